/*
 * Drives the device-sharing screens end to end against stub cloud and camera back ends. An owner
 * invites another account, that account agrees from its system messages, and the device then
 * appears in its list. Other tests cover input refusals, cancelling a sharer, and a sharer-list
 * fetch that fails. Each test starts from ShellRun.reset with two accounts and one simulated
 * camera that is added to the owner only. Asynchronous results are awaited through AppRun polling
 * helpers.
 */
package com.velravik.video.share.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elneren.tools.SystemValue;
import com.msharepro.camera.R;
import com.velravik.video.account.model.LoginModelImpl;
import com.velravik.video.message.SystemMessageActivity;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

@RunWith(RobolectricTestRunner.class)
public class AddSharerActivityTest {

    private static final String DEVICE = "DNCAM00000000000000000001";
    private CloudStore.User owner;
    private CloudStore.User friend;

    @Before
    public void setUp() {
        ShellRun.reset();
        owner = ShellRun.account("owner@example.com");
        friend = ShellRun.account("friend@example.com");
        SimCameras.add(DEVICE, 16);
        CloudStore.get().addDevice(owner.userId, DEVICE, "Garage", 16);
    }

    /**
     * Blocks until the app's global device list has exactly size entries. With 0 it waits, after
     * the account switch, for the list to hold none of the owner's devices.
     */
    private static void waitForList(final int size) throws Exception {
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SystemValue.mDNDeviceList.size() == size;
            }
        });
    }

    /**
     * Counts the adapter's entries, not child views, so rows that are not laid out still count.
     */
    private static int rows(Activity screen) {
        return ((ListView) screen.findViewById(R.id.lvSharer)).getAdapter().getCount();
    }

    /** The owner shares the device from the list; the other account sees the share message, agrees and sees the device. */
    @Test
    public void theOwnerSharesTheDeviceAndTheOtherAccountGetsIt() throws Exception {
        MainActivity main = ShellRun.login("owner@example.com");
        waitForList(1);
        ListView list = (ListView) main.findViewById(R.id.lvDevice);
        // Long-pressing the first device opens its options dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The third item (index 2) is the one that leads to AddSharerActivity, as the next line
        // expects.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
        final AddSharerActivity share = AppRun.next(AddSharerActivity.class);
        AppRun.type(share, R.id.etAccount, "friend@example.com");
        share.findViewById(R.id.tvShare).performClick();
        AppRun.waitForToast(share.getString(R.string.share_send_invitation_ok));
        // One pending request for the friend proves the invitation reached the cloud store, not
        // just that the toast showed.
        assertEquals(1, CloudStore.get().shareRequestsTo(friend.userId).size());

        // Clears the "loguserpwd" preferences before the second login, so nothing the owner's
        // login stored there carries into the friend's session.
        main.getSharedPreferences("loguserpwd", 0).edit().clear().commit();
        MainActivity other = ShellRun.login("friend@example.com");
        waitForList(0);
        final Activity messages = AppRun.open(new Intent(other, SystemMessageActivity.class));
        // The message list fills asynchronously, so this waits until a row mentioning Garage is
        // bound.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(messages) != null;
            }
        });
        // The expected text is built from the same string resources, so it holds in any locale. It
        // is the sender account, the share phrase, the alias, then the to-me phrase, joined by
        // single spaces.
        assertEquals("owner@example.com " + messages.getString(R.string.system_message_share) + " Garage "
                + messages.getString(R.string.system_message_to_me),
                ((TextView) row(messages).findViewById(R.id.tv_content)).getText().toString());
        row(messages).findViewById(R.id.tv_agree).performClick();
        // Agreeing is proven here only on the cloud side; the app's own list is checked after the
        // restart below.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudStore.get().canSee(friend.userId, DEVICE);
            }
        });
        messages.finish();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Drives MainActivity's onRestart directly, as returning from the messages screen would,
        // and then expects it to reload a list that holds the shared device.
        instrumentation.callActivityOnRestart(other);
        waitForList(1);
        assertEquals("Garage", SystemValue.mDNDeviceList.get(0).getDnDevice().getAlias());
    }

    /**
     * Scans only the list's current children for a content TextView containing Garage. It returns
     * null while no such row is bound, and the caller's wait polls on that null.
     */
    private static View row(Activity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recyclerview_system_message);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_content) != null
                    && ((TextView) child.findViewById(R.id.tv_content)).getText().toString().contains("Garage")) {
                return child;
            }
        }
        return null;
    }

    /** Yourself, an unknown account and a present sharer are refused; a sharer's row cancels the share. */
    @Test
    public void sharersAreListedCheckedAndCancelled() throws Exception {
        // The friend is a sharer before the screen opens, so its list should hold exactly that
        // account.
        CloudStore.get().share(DEVICE, friend.userId);
        // Logs in through the app's model, blocking on the first result, so the screen opens
        // without going through MainActivity.
        new LoginModelImpl().login("owner@example.com", ShellRun.PASSWORD).toBlocking().first();
        final AddSharerActivity share = (AddSharerActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), AddSharerActivity.class).putExtra("deviceId", DEVICE));
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(share) == 1;
            }
        });
        assertEquals("friend@example.com", ((ListView) share.findViewById(R.id.lvSharer)).getAdapter().getItem(0));

        // Empty input, the own account and an existing sharer are asserted at once, so their
        // toasts come without waiting. The unknown account is awaited with waitForToast instead.
        share.findViewById(R.id.tvShare).performClick();
        assertEquals(share.getString(R.string.hint_input_account), ShadowToast.getTextOfLatestToast());
        AppRun.type(share, R.id.etAccount, "owner@example.com");
        share.findViewById(R.id.tvShare).performClick();
        assertEquals(share.getString(R.string.share_user_is_yourself), ShadowToast.getTextOfLatestToast());
        AppRun.type(share, R.id.etAccount, "friend@example.com");
        share.findViewById(R.id.tvShare).performClick();
        assertEquals(share.getString(R.string.share_user_is_sharer), ShadowToast.getTextOfLatestToast());
        AppRun.type(share, R.id.etAccount, "nobody@example.com");
        share.findViewById(R.id.tvShare).performClick();
        AppRun.waitForToast(share.getString(R.string.share_user_not_exist));
        // None of the four refused attempts left a share request in the cloud store.
        assertTrue(CloudStore.get().shareRequests.isEmpty());

        ListView sharers = (ListView) share.findViewById(R.id.lvSharer);
        // Tapping the sharer's row asks for confirmation; the positive button cancels the share.
        sharers.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(share) == 0;
            }
        });
        assertTrue(!CloudStore.get().canSee(friend.userId, DEVICE));
    }

    /** Signed in on another phone: the sharer list cannot be fetched, and the screen stays, empty, without a crash. */
    @Test
    public void aFailedSharerListLeavesTheScreenEmpty() throws Exception {
        // A one-slot array lets the anonymous handler store into a final variable. Anything
        // reported to this thread's uncaught exception handler while the screen loads ends up
        // there for the assert below.
        final Throwable[] crash = new Throwable[1];
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash[0] = e;
            }
        });
        CloudStore.get().share(DEVICE, friend.userId);
        new LoginModelImpl().login("owner@example.com", ShellRun.PASSWORD).toBlocking().first();
        // A second login straight at the cloud stub stands for the other phone; the app keeps the
        // session it got from the line above.
        CloudStore.get().login("owner@example.com", PlatformSupport.md5(ShellRun.PASSWORD));
        AddSharerActivity share = (AddSharerActivity) AppRun.open(
                new Intent(RuntimeEnvironment.getApplication(), AddSharerActivity.class).putExtra("deviceId", DEVICE));
        AppRun.idle(2);
        // Resets the handler before asserting, so later code on this thread does not report into
        // this array.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
        // Zero rows, although the friend is a sharer, shows the failed fetch left the list empty.
        assertEquals(0, rows(share));
    }
}
