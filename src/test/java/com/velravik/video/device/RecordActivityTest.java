/*
 * Covers the SD-card record list and the playback screen of the simulated camera. Setup resets and
 * logs in, and reads the camera's clock, so records can be placed relative to it. The first test
 * searches the list, opens the older record, and drives speed and play commands that the camera
 * logs in its camera_control state. It also seeks and checks the shown time. The second opens
 * records directly and checks how seeking near the end is held back. Seeks go through the seek
 * bar's own listener, because setting the progress alone notifies nothing.
 */
package com.velravik.video.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elneren.tools.SystemValue;
import com.msharepro.camera.R;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.module.device.view.live.RecordFileSearchActivity;
import com.veldavio.microshare.util.TimeUtil;
import com.velravik.video.LiveRun;
import com.velravik.video.device.constant.VideoDataType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import stub.camera.SimCamera;

/** SD-card list of a platform device and the playback screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private SimCamera camera;
    /**
     * The camera's own clock, in the same units as record start and end times, so the records'
     * positions don't depend on the host time.
     */
    private long now;

    @Before
    public void setUp() {
        camera = LiveRun.reset(21);
        LiveRun.login();
        now = camera.now();
    }

    @Test
    public void sdListPlaysPausesSpeedsUpAndSeeks() throws Exception {
        // Two records: one started 7200 back and lasting 300, one started 3600 back and lasting
        // 60.
        camera.addRecord(now - 7200, now - 7200 + 300, 1, new byte[1000]);
        camera.addRecord(now - 3600, now - 3600 + 60, 0, new byte[1000]);
        SystemValue.shix_devicetype = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordFileSearchActivity.class);
        intent.putExtra("deviceUTCOffset", 0);
        intent.putExtra("product_type", 0);
        final RecordFileSearchActivity search = (RecordFileSearchActivity) AppRun.open(intent);
        search.findViewById(R.id.tvSearch).performClick();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.rvRecord);
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        }));
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is expected to be the older record: the extras below must give timestamp now
        // - 7200 and length 300.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(now - 7200, play.getLongExtra("timestamp", 0));
        assertEquals(300, play.getIntExtra("videlen", 0));
        final RecordActivity record = (RecordActivity) AppRun.open(play);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) AppRun.field(record, "isPlay");
            }
        }));

        // The camera logs playback commands in this cgi state; key "46" is read as a value: 2
        // after the speed button, then 1 and 2 after two play presses.
        final JSONObject control = camera.cgiState("camera_control");
        record.findViewById(R.id.btn_quck).performClick();
        assertTrue(LiveRun.until(3, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return control.optInt("46", -1) == 2;
            }
        }));
        record.findViewById(R.id.btn_play).performClick();
        assertTrue(LiveRun.until(3, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return control.optInt("46", -1) == 1;
            }
        }));
        record.findViewById(R.id.btn_play).performClick();
        assertTrue(LiveRun.until(3, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return control.optInt("46", -1) == 2;
            }
        }));

        // Progress is a percentage of the length: 50 of a 300-long record seeks to 150, and
        // playback should resume afterwards.
        seek(record, 50);
        assertEquals(TimeUtil.getTimeDesc(150), ((TextView) record.findViewById(R.id.tv_playtime)).getText().toString());
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (Boolean) AppRun.field(record, "isPlay");
            }
        }));
    }

    @Test
    public void seekingNearTheEndIsClampedByTheRecordLength() throws Exception {
        camera.addRecord(now - 7200, now - 7200 + 300, 1, new byte[1000]);
        camera.addRecord(now - 3600, now - 3600 + 100, 1, new byte[1000]);
        // Opened directly, so only the length passed in decides the clamping.
        RecordActivity longRecord = open(now - 7200, 300);
        // Near the end the shown time is held below the length: 100% (300) and 95% (285) both show
        // 280, while 90% (270) stays 270; the 100-long record at 99% shows 97 instead of 99.
        seek(longRecord, 100);
        assertEquals(TimeUtil.getTimeDesc(280), ((TextView) longRecord.findViewById(R.id.tv_playtime)).getText().toString());
        seek(longRecord, 95);
        assertEquals(TimeUtil.getTimeDesc(280), ((TextView) longRecord.findViewById(R.id.tv_playtime)).getText().toString());
        seek(longRecord, 90);
        assertEquals(TimeUtil.getTimeDesc(270), ((TextView) longRecord.findViewById(R.id.tv_playtime)).getText().toString());
        RecordActivity shortRecord = open(now - 3600, 100);
        seek(shortRecord, 99);
        assertEquals(TimeUtil.getTimeDesc(97), ((TextView) shortRecord.findViewById(R.id.tv_playtime)).getText().toString());
    }

    /**
     * Builds the playback intent as the list would, with the DISK data type, and passes the length
     * as an int extra.
     */
    private static RecordActivity open(long timestamp, long length) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class);
        intent.putExtra("device_id", LiveRun.DEVICE_ID);
        intent.putExtra("data_type", VideoDataType.DISK);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("videlen", (int) length);
        return (RecordActivity) AppRun.open(intent);
    }

    /** The user drags the seek bar to a place and lets go. */
    private static void seek(RecordActivity record, int progress) throws Exception {
        // The listener is taken from the private field, and onStopTrackingTouch is called on it,
        // because setProgress from code does not trigger the app's seek.
        SeekBar bar = (SeekBar) record.findViewById(R.id.playback_seekbar);
        bar.setProgress(progress);
        ((SeekBar.OnSeekBarChangeListener) AppRun.field(bar, "mOnSeekBarChangeListener")).onStopTrackingTouch(bar);
    }
}
