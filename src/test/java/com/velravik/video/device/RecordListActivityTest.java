/*
 * Checks that the record list opened through RecordListActivity.startActivity for cloud video
 * shows only today's records, earliest first, each row as a start and end time. The test stores
 * two cloud records from today and one from two days back, pays for the device and logs in. It
 * then captures the intent the starter fires from a plain host activity and opens it. Finally it
 * waits for the adapter to hold two items, lays the list out and reads the rows.
 */
package com.velravik.video.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.msharepro.camera.R;
import com.veldavio.microshare.AppRun;
import com.velravik.video.LiveRun;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.util.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;
import java.util.concurrent.Callable;

import stub.cloud.CloudStore;

/** The record list of a device, opened through its own starter. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {

    @Test
    public void listsTodaysCloudRecordsOldestFirst() throws Exception {
        LiveRun.reset(16);
        long now = System.currentTimeMillis();
        // Sets a paid term ending 30 days after now (30 × 24 × 3600 × 1000 = 2,592,000,000 ms)
        // before any record is added.
        LiveRun.pay(LiveRun.DEVICE_ID, now + 30L * 24 * 3600 * 1000);
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        // Milliseconds are set to 999, not 0, so the base is just past the day's start; with the
        // local default time zone it is still today.
        midnight.set(Calendar.MILLISECOND, 999);
        // Halfway from that base to now; at noon, for example, late is about 06:00 and early, a
        // quarter of the way, about 03:00, so both lie today and early comes before late.
        long late = midnight.getTimeInMillis() + (now - midnight.getTimeInMillis()) / 2;
        long early = midnight.getTimeInMillis() + (now - midnight.getTimeInMillis()) / 4;
        // The later record is stored first, so the order on screen shows the list's own sorting
        // and not insertion order.
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, late, late + 30000, "late.mp4", null);
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, early, early + 60000, "early.mp4", null);
        // Two days before early, so it lies outside today and must not be counted.
        CloudStore.get().addCloudRecord(LiveRun.DEVICE_ID, 1, early - 2 * 24 * 3600 * 1000L,
                early - 2 * 24 * 3600 * 1000L + 60000, "old.mp4", null);
        LiveRun.login();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the starter only records the intent; the next two lines fetch it and
        // open the screen.
        RecordListActivity.startActivity(caller, LiveRun.DEVICE_ID, VideoDataType.CLOUD);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecordListActivity screen = (RecordListActivity) AppRun.open(intent);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // Polls until the adapter exists and holds exactly today's two records.
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        }));
        assertEquals(screen.getString(R.string.cloud_record),
                ((TextView) screen.findViewById(com.velravik.sdk.R.id.title)).getText().toString());
        // A RecyclerView creates view holders only after measure and layout, so without these the
        // row helper would find none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Row 0 is the earlier record even though it was stored second; each row reads as start, "
        // - ", end.
        assertEquals(DateTimeUtil.getTimeString(early, pattern) + " - " + DateTimeUtil.getTimeString(early + 60000, pattern),
                row(list, 0));
        assertEquals(DateTimeUtil.getTimeString(late, pattern) + " - " + DateTimeUtil.getTimeString(late + 30000, pattern),
                row(list, 1));
    }

    /**
     * Returns the record_time text of a laid-out row; a position with no bound holder throws a
     * NullPointerException.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.record_time))
                .getText().toString();
    }
}
