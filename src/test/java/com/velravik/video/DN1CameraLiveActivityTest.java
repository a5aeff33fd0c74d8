/*
 * Checks the bare live screen for a device of type 21: it plays the device's live stream, and
 * leaving the screen stops that stream. Leaving is tested both before the delayed start comes due
 * and after playback has begun.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.msharepro.camera.R;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;
import com.veldavio.microshare.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The bare live screen of the selected platform device. */
@RunWith(RobolectricTestRunner.class)
public class DN1CameraLiveActivityTest {

    @Test
    public void playsTheSelectedDevicesVideo() throws Exception {
        LiveRun.reset(21);
        LiveRun.login();
        DN1CameraLiveActivity live = LiveRun.open(DN1CameraLiveActivity.class);
        final SPlayer player = (SPlayer) live.findViewById(R.id.splayer);
        // The live stream is identified by the device id alone.
        final UniqueId id = new UniqueId.DeviceId(LiveRun.DEVICE_ID);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isInScreen(id, true) && player.getCurrentPosition(id) > 0;
            }
        }));
    }

    @Test
    public void leavingTheScreenClosesTheStreamEvenBeforeItStarted() throws Exception {
        LiveRun.reset(21);
        LiveRun.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DN1CameraLiveActivity.class);
        final UniqueId id = new UniqueId.DeviceId(LiveRun.DEVICE_ID);
        // setup runs the screen through create, start and resume; it is torn down at once, before
        // its delayed start.
        ActivityController<DN1CameraLiveActivity> early = Robolectric.buildActivity(DN1CameraLiveActivity.class, intent).setup();
        early.pause().stop().destroy();
        AppRun.idle(2);                     // the start planned for 200 ms later comes due
        // Position 0 shows that the start which came due after destroy did not play anything.
        assertEquals(0, ((SPlayer) early.get().findViewById(R.id.splayer)).getCurrentPosition(id));

        // A second instance with the same intent, this time left running until playback begins.
        ActivityController<DN1CameraLiveActivity> late = Robolectric.buildActivity(DN1CameraLiveActivity.class, intent).setup();
        final SPlayer player = (SPlayer) late.get().findViewById(R.id.splayer);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition(id) > 0;
            }
        }));
        late.pause().stop().destroy();
        AppRun.idle(1);
        // After teardown and 1 s of app time, the position is sampled; 2 more seconds must not
        // move it.
        int left = player.getCurrentPosition(id);
        AppRun.idle(2);
        assertEquals(left, player.getCurrentPosition(id));
    }
}
