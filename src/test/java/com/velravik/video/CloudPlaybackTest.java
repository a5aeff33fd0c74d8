/*
 * Checks that a paid device's one-minute cloud clip, recorded earlier today, plays when the time
 * bar cursor is dragged to its middle, on two cloud screen classes. setUp resets the simulated
 * cloud and camera, pays the cloud service, stores the clip and logs in. Each test then opens a
 * screen, waits for its seven day queries, drags the bar and polls the player through assertPlays.
 * The second test first opens the calendar popup and checks that the clip's day is marked before
 * picking that day.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.msharepro.camera.R;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stub.cloud.CloudStore;

/** Playing a cloud clip from the cloud time bar screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackTest {

    /** The screens keep their time bar in device time at this offset (s). */
    private static final int OFFSET = 28800;

    /**
     * Start of the clip in ms, whole seconds; it sets the drag target and the expected cloud id
     * "deviceId_clip".
     */
    private long clip;

    @Before
    public void setUp() {
        LiveRun.reset(16);
        long now = System.currentTimeMillis();
        // Paid 30 days ahead; the 30L keeps the product in long, since 30 * 24 * 3600 * 1000 =
        // 2,592,000,000 would overflow an int.
        LiveRun.pay(LiveRun.DEVICE_ID, now + 30L * 24 * 3600 * 1000);
        // The clip starts halfway between today's midnight and one minute before now, rounded down
        // to whole seconds, so it lies today and ends before now; Math.max keeps it at midnight
        // when less than a minute of the day has passed. At 10:00, the gap is 9 h 59 min, so the
        // clip starts 4 h 59 min 30 s after midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // a minute-long clip today, before now
        clip = (midnight.getTimeInMillis() + Math.max(0, now - 60000 - midnight.getTimeInMillis()) / 2) / 1000 * 1000;
        // Channel 1; the end is 60 s after the start, which is the duration assertPlays expects.
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, clip, clip + 60000, "a.mp4", null);
        LiveRun.login();
    }

    @Test
    public void cloudScreenPlaysTheClipUnderTheDraggedCursor() throws Exception {
        DNCloudCameraLiveActivity live = LiveRun.open(DNCloudCameraLiveActivity.class);
        // The screen must have loaded its seven days of records before the bar has anything under
        // the cursor.
        LiveRun.waitForSevenDays(live);
        ScalableTimebarView bar = (ScalableTimebarView) live.findViewById(R.id.vTimeBar);
        // Aims 30 s into the clip; OFFSET is in seconds, so it is scaled to ms to match the bar's
        // device time.
        LiveRun.drag(bar, clip + 30000 + OFFSET * 1000L);
        assertPlays(live);
    }

    @Test
    public void calendarScreenMarksTheDayAndPlaysAClipOfThePickedDay() throws Exception {
        DNCloudCameraLiveActivityTest live = LiveRun.open(DNCloudCameraLiveActivityTest.class);
        LiveRun.waitForSevenDays(live);
        // On this screen ivVoice opens the calendar popup, found through the latest popup window
        // Robolectric recorded.
        live.findViewById(R.id.ivVoice).performClick();
        CalendarView calendar = (CalendarView) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.calendarView);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(clip);
        // Day of month of the clip in the default time zone; its cell must carry a ColorDrawable
        // of the mark colour.
        TextView cell = cell(calendar, day.get(Calendar.DAY_OF_MONTH));
        assertTrue(cell.getBackground() instanceof ColorDrawable);
        assertEquals(0xFF40db25, ((ColorDrawable) cell.getBackground()).getColor());
        cell.performClick();

        ScalableTimebarView bar = (ScalableTimebarView) live.findViewById(R.id.vTimeBar);
        LiveRun.drag(bar, clip + 30000 + OFFSET * 1000L);
        assertPlays(live);
    }

    /**
     * Polls up to 5 s of app time until the player shows the clip's cloud id and has moved past
     * position 0, then checks the 60 s duration.
     */
    private void assertPlays(Activity live) throws Exception {
        final SPlayer player = (SPlayer) live.findViewById(R.id.splayer);
        final UniqueId id = new UniqueId.CloudId(LiveRun.DEVICE_ID + "_" + clip);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isInScreen(id, true) && player.getCurrentPosition(id) > 0;
            }
        }));
        assertEquals(60000, player.getDuration(id));
    }

    /**
     * Scans rows then cells and returns the first cell whose text equals the day number; throws
     * AssertionError when no cell matches.
     */
    private static TextView cell(CalendarView calendar, int day) {
        for (int r = 0; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView cell = (TextView) row.getChildAt(c);
                if (cell.getText().toString().equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }
}
