/*
 * Opens the SD-card-only screen from the live screen's "more" panel and checks playback of
 * recordings from its time bar. The camera gets two records; the test waits for the bar's clips,
 * drags the cursor into the first file, and then expects the player to move on to the second after
 * the first ends.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.msharepro.camera.R;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;
import com.velravik.player.SPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

import stub.camera.SimCamera;

/** The SD-card-only screen, opened from the live screen's "more" panel. */
@RunWith(RobolectricTestRunner.class)
public class DNSDCameraLiveActivityTest {

    @Test
    public void sdScreenFromTheMorePanelPlaysTheDraggedFileThenTheNext() throws Exception {
        // Records start 20 and about 18 minutes ago, in camera seconds, lasting 3 s and 10 s.
        SimCamera camera = LiveRun.reset(21);
        long now = camera.now();
        final long first = now - 1200;
        final long second = now - 1100;
        camera.addRecord(first, first + 3, 0, new byte[100]);
        camera.addRecord(second, second + 10, 1, new byte[100]);
        LiveRun.login();
        // Stores a time zone of 0 under this device's key, and the drag below adds no offset to
        // the record time.
        CommonUtil.SaveCommonShare(RuntimeEnvironment.getApplication(), "common.tz" + LiveRun.DEVICE_ID, null, 0);
        DNCameraLiveActivity live = LiveRun.open(DNCameraLiveActivity.class);
        // ivRecordFile opens the "more" panel; its buttonSD starts the SD screen, which
        // LiveRun.next waits for and opens.
        live.findViewById(R.id.ivRecordFile).performClick();
        PopupWindow more = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.buttonSD).performClick();
        final DNSDCameraLiveActivity sd = (DNSDCameraLiveActivity) LiveRun.next(live);

        final ScalableTimebarView bar = (ScalableTimebarView) sd.findViewById(R.id.vTimeBar);
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((List<?>) AppRun.field(bar, "clips")).size() >= 2;
            }
        }));
        // Aims 1 s into the first file, converted from seconds to ms.
        LiveRun.drag(bar, (first + 1) * 1000);
        final SPlayer player = (SPlayer) sd.findViewById(R.id.splayer);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRun.playsSd(player, first);
            }
        }));
        // The status tip must read record_play while a recording plays.
        assertEquals(sd.getString(R.string.record_play),
                ((TextView) sd.findViewById(R.id.tvPlayStatusTips)).getText().toString());
        // The 10 s second file must follow once the first ends, within 15 s.
        assertTrue(LiveRun.until(15, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRun.playsSd(player, second);
            }
        }));
    }
}
