package com.velravik.video;

import static org.junit.Assert.assertTrue;

import com.msharepro.camera.R;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        final UniqueId id = new UniqueId.DeviceId(LiveRun.DEVICE_ID);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.isInScreen(id, true) && player.getCurrentPosition(id) > 0;
            }
        }));
    }
}
