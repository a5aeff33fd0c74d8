/*
 * Checks the account's system-message screen end to end. The first test stores share offers from
 * two other accounts, opens the screen from the main screen's message tab, agrees to one offer and
 * rejects the other. It then checks the row texts, the stored request states and the device tab
 * after returning. The second test stores 35 share-cancel messages and expects them to arrive in
 * pages, newest first. It checks that the first message of each page is marked read in the store,
 * and that clearing empties both the store and the list.
 */
package com.velravik.video.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.msharepro.camera.R;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MessagesSetup;
import com.veldavio.microshare.ShellRun;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

    @Before
    public void setUp() {
        // Resets the shared setup state so each test starts with no accounts or messages.
        MessagesSetup.reset();
    }

    /** bob offers his device to alice, as the platform's share service records it. */
    private static void offer(CloudStore.User from, CloudStore.User to, String deviceId, String alias) {
        // Registers the camera under the offering account, records a share request for it, and
        // sends the receiver a platform message that carries the request's id. That id lets an
        // agree or reject on the row act on this request.
        MessagesSetup.camera(from, deviceId, alias);
        CloudStore.ShareRequest r = CloudStore.get().addShareRequest(from.userId, to.userId, deviceId);
        PlatformSupport.addShareMessage(to.userId, ShareActionType.OWN_SHARE_DEVICE, from.userId, deviceId, r.id);
    }

    /** The rows shown, top to bottom. */
    private static List<View> rows(Activity screen) {
        // Collects only attached children that have a content view, so non-message children are
        // left out.
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recyclerview_system_message);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_content) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row about the device, scrolled into view. */
    private static View row(Activity screen, String deviceName) {
        // Scrolls one position at a time and idles the main looper 100 ms so the list lays out.
        // After each step it searches the attached rows for content containing the name. It throws
        // an AssertionError once every position has been tried.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_system_message);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View row : rows(screen)) {
                if (text(row, R.id.tv_content).contains(deviceName)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row about " + deviceName);
    }

    /** The names the device tab lists. */
    private static List<String> deviceNames(Activity main) {
        // Builds each row straight from the adapter with no recycled view, so every device is
        // read, not just those on screen.
        ListView devices = (ListView) main.findViewById(com.veldavio.microshare.R.id.lvDevice);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            View row = devices.getAdapter().getView(i, null, devices);
            names.add(((TextView) row.findViewById(com.veldavio.microshare.R.id.tvDevName)).getText().toString());
        }
        return names;
    }

    @Test
    public void aShareFromAnotherAccountIsAgreedAndTheDeviceJoinsTheListAnotherIsRejected() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        CloudStore.User bob = MessagesSetup.account("bob@example.com");
        CloudStore.User carol = MessagesSetup.account("carol@example.com");
        // The Garage request is added first and the Shed request second; the wait below reads them
        // back as shareRequests index 0 and index 1.
        offer(bob, alice, "DNCAM00000000000000000002", "Garage");
        offer(carol, alice, "DNCAM00000000000000000003", "Shed");
        final Activity main = MessagesSetup.login("alice@example.com");
        // Offered devices do not appear in the receiver's list until an offer is agreed.
        assertTrue(deviceNames(main).isEmpty());

        // Switches the main screen to its message tab; clicking the first entry there opens the
        // system-message screen.
        ShellRun.touch(main.findViewById(com.veldavio.microshare.R.id.llMsg));
        AppRun.idle(1);
        ListView tab = (ListView) main.findViewById(com.veldavio.microshare.R.id.list_msg);
        tab.performItemClick(tab.getAdapter().getView(0, null, tab), 0, 0);
        // The main screen is paused before the next activity is taken, so it can be resumed later
        // with comeBack.
        MessagesSetup.leave(main);
        final Activity screen = MessagesSetup.next();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_system_message);
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test expects 3 adapter items for the two stored offers.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        View garage = row(screen, "Garage");
        // An unhandled offer reads as sender, share text, device name and to-me text, with the
        // agree button shown.
        assertEquals("bob@example.com " + screen.getString(R.string.system_message_share) + " Garage "
                + screen.getString(R.string.system_message_to_me), text(garage, R.id.tv_content));
        assertEquals(View.VISIBLE, garage.findViewById(R.id.tv_agree).getVisibility());

        // Agrees to Garage, then finds the Shed row, which may need scrolling, and rejects it.
        garage.findViewById(R.id.tv_agree).performClick();
        row(screen, "Shed").findViewById(R.id.tv_reject).performClick();
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both requests have left PENDING, since both calls finish
                // asynchronously.
                return CloudStore.get().shareRequests.get(1).state != CloudStore.ShareRequest.PENDING
                        && CloudStore.get().shareRequests.get(0).state != CloudStore.ShareRequest.PENDING;
            }
        });
        AppRun.idle(1);
        assertEquals(screen.getString(R.string.system_message_i_agree) + " bob@example.com "
                + screen.getString(R.string.system_message_shared) + " Garage", text(row(screen, "Garage"), R.id.tv_content));
        assertEquals(View.GONE, row(screen, "Garage").findViewById(R.id.tv_agree).getVisibility());
        // The rejected request ends REFUSED in the store.
        assertEquals(CloudStore.ShareRequest.REFUSED, CloudStore.get().shareRequests.get(1).state);

        // Back finishes the screen, and comeBack resumes the main screen so its device tab
        // reloads.
        screen.findViewById(R.id.lyBack).performClick();
        assertTrue(screen.isFinishing());
        MessagesSetup.comeBack(main);
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deviceNames(main).contains("Garage");
            }
        });
        // The rejected device must not join the list.
        assertFalse(deviceNames(main).contains("Shed"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theAccountsMessagesComePageByPageNewestFirstTheFirstOfEachIsMarkedReadAndClearEmptiesThem() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        CloudStore.User bob = MessagesSetup.account("bob@example.com");
        MessagesSetup.camera(bob, "DNCAM00000000000000000002", "Garage");
        long now = System.currentTimeMillis();
        // Stored oldest first, so store index 0 is the oldest message and index 34, stamped now,
        // the newest.
        for (int i = 34; i >= 0; i--) {
            // oldest first, a minute apart; the newest is "now"
            PlatformSupport.addShareMessage(alice.userId, ShareActionType.OWNER_CANNEL_SHARE, bob.userId,
                    "DNCAM00000000000000000002", 0).time = now - i * 60000L;
        }
        MessagesSetup.login("alice@example.com");
        final Activity screen = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class));
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_system_message);
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first load is expected to give 31 adapter items.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 31;
            }
        });
        final List<CloudStore.SysMessage> stored = CloudStore.get().sysMessagesOf(alice.userId);
        // Only the first, newest message of the page is marked read.
        assertTrue(stored.get(34).read);
        assertFalse(stored.get(33).read);

        // Scrolling to the end fetches the next page; the count is expected to reach 36.
        list.smoothScrollToPosition(30);
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 36;
            }
        });
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // If the first page held store indices 34 down to 5, the second page starts at
                // index 4, and only that message is expected to be marked read.
                return stored.get(4).read;
            }
        });
        assertFalse(stored.get(3).read);
        // the first page's last row is no longer the last: its line below shows again
        list.scrollToPosition(29);
        AppRun.idle(1);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(29).itemView.findViewById(R.id.view_3).getVisibility());
        // Scrolls to the last row and idles so the final rows are laid out.
        list.smoothScrollToPosition(35);
        AppRun.idle(2);
        List<View> shown = rows(screen);
        String oldest = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(stored.get(0).time));
        // The bottom row shown should carry the oldest message's time in yyyy/MM/dd HH:mm form.
        assertEquals(oldest, text(shown.get(shown.size() - 1), R.id.tv_time));

        // Opens the clear dialog; clicking its tvExit view performs the clear, as the wait for an
        // empty store shows.
        screen.findViewById(R.id.tvOperator).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvExit).performClick();
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CloudStore.get().sysMessagesOf(alice.userId).isEmpty();
            }
        });
        AppRun.idle(1);
        // No message rows remain once the list has refreshed.
        assertEquals(0, rows(screen).size());
        // Once all are cleared the empty view shows, and clear asks no more.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        screen.findViewById(R.id.tvOperator).performClick();
        // The earlier dialog object is checked after the second click, and it is not showing.
        assertFalse(dialog.isShowing());
    }
}
