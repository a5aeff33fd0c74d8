/*
 * Checks the push-message screen for one device: the header shows the device alias, and messages
 * appear newest first with titles chosen by alarm type. A further page loads as the list is
 * scrolled. Setup goes through MessagesSetup: an account, a camera under it, 32 stored alarms,
 * login, then the screen opened with DeviceMsgActivity.startActivity. The test waits for 31
 * adapter items on the first load and 33 after scrolling to the end. It then checks that row 29's
 * lower line is visible again.
 */
package com.velravik.video.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.msharepro.camera.R;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MessagesSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.cloud.CloudStore;

/**
 * A 2000dp-tall screen lets many rows be laid out at once, so the title helper can read the top
 * rows without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceMsgActivityTest {

    private static final String CAM = "DNCAM00000000000000000001";

    @Before
    public void setUp() {
        // Clears the shared setup state before each test.
        MessagesSetup.reset();
    }

    /**
     * Reads only the children currently attached to the list; children without a title view are
     * skipped.
     */
    private static List<String> titles(Activity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.recyclerview_warning_msg);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.tv_item_msg_title);
            if (title != null) {
                titles.add(((TextView) title).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void aDevicesPushMessagesShowNewestFirstWithTheirTitlesPageByPage() throws Exception {
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        MessagesSetup.camera(alice, CAM, "Porch");
        long now = System.currentTimeMillis();
        // 32 alarms a minute apart, oldest first: 30 motion (45), then a ring (41) and a person (42)
        for (int i = 31; i >= 0; i--) {
            // Here i is how many minutes before now the alarm is stamped, so i = 0 is the newest
            // and i = 31 the oldest.
            int type = i == 0 ? 42 : i == 1 ? 41 : 45;
            // The time is written onto the stored push message after it is added, overriding its
            // stamp.
            CloudStore.get().addPushMsg(CAM, 1, type, null, null).time = now - i * 60000L;
        }
        Activity main = MessagesSetup.login("alice@example.com");

        DeviceMsgActivity.startActivity(main, CAM);
        final Activity screen = MessagesSetup.next();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_warning_msg);
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first load is expected to give 31 adapter items from the 32 stored alarms.
                return list.getAdapter().getItemCount() == 31;
            }
        });
        // Lets pending layout run so the rows and header are bound before they are read.
        AppRun.idle(1);
        assertEquals("Porch", ((TextView) screen.findViewById(R.id.tvHeaderTitle)).getText().toString());
        // The top three rows are expected in newest-first order: the i = 0 alarm, then i = 1, then
        // the newest of the run of 30.
        assertEquals(Arrays.asList(screen.getString(R.string.warn_message_human_induction),
                screen.getString(R.string.warn_message_missed_call), screen.getString(R.string.warn_message_motion)),
                titles(screen).subList(0, 3));

        // Scrolling to the end of the first load is what fetches the next page; the count then
        // grows to 33.
        list.smoothScrollToPosition(30);
        MessagesSetup.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 33;
            }
        });
        // the first page's last row is no longer the last: its line below shows again
        list.scrollToPosition(29);
        AppRun.idle(1);
        // view_3 is the line under a row; once more rows follow row 29 it must show again.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(29).itemView.findViewById(R.id.view_3).getVisibility());
    }
}
