/*
 * Exercises the older live screen of a device of type 21 against a simulated camera. The first
 * test plays SD-card recordings from the time bar, including the camera's time zone offset, and
 * checks that the next file follows. The second counts failure toasts while the camera is offline,
 * then checks recovery and the restart after a time-out. The last only opens and leaves the screen
 * at once. toasts reads Robolectric's toast record, so the count is reset between screens.
 */
package com.velravik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.msharepro.camera.R;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.widget.scaletimebar.ScalableTimebarView;
import com.velravik.player.SPlayer;
import com.velravik.player.content.UniqueId;
import com.velravik.player.listener.MediaState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stub.camera.SimCamera;

/** The older live screen of a platform device: SD-card time bar playback and the retries of a failed start. */
@RunWith(RobolectricTestRunner.class)
public class DNCameraLiveActivityTest {

    /**
     * Simulated camera from reset; tests set its parameters, records, online and sleep state.
     */
    private SimCamera camera;

    @Before
    public void setUp() {
        camera = LiveRun.reset(21);
    }

    @Test
    public void timeBarShowsTheSdRecordsAndPlaysTheDraggedFileThenTheNext() throws Exception {
        // Sets the camera's time zone to 3600 s, which the time bar must take over as its
        // utcOffset.
        camera.param(8214).put("timezone", 3600);
        // Camera times are in seconds: records start 30 and about 28 minutes ago and last 3 s and
        // 10 s.
        long now = camera.now();
        final long first = now - 1800;
        final long second = now - 1700;
        camera.addRecord(first, first + 3, 1, new byte[100]);
        camera.addRecord(second, second + 10, 0, new byte[100]);
        LiveRun.login();
        final DNCameraLiveActivity live = LiveRun.open(DNCameraLiveActivity.class);
        final ScalableTimebarView bar = (ScalableTimebarView) live.findViewById(R.id.vTimeBar);
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // a first visit: the bar takes the camera's time zone from get_status
                return ((List<?>) AppRun.field(bar, "clips")).size() >= 2 && (Integer) AppRun.field(bar, "utcOffset") == 3600;
            }
        }));

        // The bar runs in ms with the 3600 s offset added, aiming 1 s into the first file; first =
        // 1000 gives (1000 + 1 + 3600) * 1000 = 4,601,000.
        LiveRun.drag(bar, (first + 1 + 3600) * 1000);
        final SPlayer player = (SPlayer) live.findViewById(R.id.splayer);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRun.playsSd(player, first);
            }
        }));
        // In recording playback the tip reads record_play, the button back to live is shown and
        // the live stream is no longer on screen.
        assertEquals(live.getString(R.string.record_play), AppRun.text(live, R.id.tvPlayStatusTips));
        assertEquals(View.VISIBLE, live.findViewById(R.id.llPlayLive).getVisibility());
        assertFalse(player.isInScreen(new UniqueId.DeviceId(LiveRun.DEVICE_ID), true));

        // Once the 3 s first file ends, the second must start within 15 s.
        assertTrue(LiveRun.until(15, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveRun.playsSd(player, second);
            }
        }));
    }

    @Test
    public void failedStartIsRetriedTwiceAndATimeOutWakesTheCamera() throws Exception {
        LiveRun.login();
        camera.setOnline(false);
        final String failed = RuntimeEnvironment.getApplication().getString(R.string.video_loadingfail);
        ActivityController<DNCameraLiveActivity> first = Robolectric.buildActivity(DNCameraLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DNCameraLiveActivity.class)).setup();
        // Three failure toasts: the first start and two retries.
        assertTrue(LiveRun.until(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toasts(failed) == 3;
            }
        }));
        // The condition is always false, so this runs the full 2 s, leaving time for any further
        // retry to show.
        LiveRun.until(2, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
        assertEquals(3, toasts(failed));
        final UniqueId live = new UniqueId.DeviceId(LiveRun.DEVICE_ID);
        // Nothing ever played while the camera was offline.
        assertEquals(0, ((SPlayer) first.get().findViewById(R.id.splayer)).getCurrentPosition(live));
        first.pause().stop().destroy();

        // Clears the toast record so the new screen's toasts count from zero.
        ShadowToast.reset();
        DNCameraLiveActivity retried = LiveRun.open(DNCameraLiveActivity.class);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toasts(failed) == 1;
            }
        }));
        // After one failed attempt the camera comes online; playback must start with no further
        // failure toast.
        camera.setOnline(true);
        final SPlayer player = (SPlayer) retried.findViewById(R.id.splayer);
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getCurrentPosition(live) > 0;
            }
        }));
        assertEquals(1, toasts(failed));

        // Three seconds of play first, so a restart can be seen as a lower position.
        AppRun.idle(3);
        final int before = player.getCurrentPosition(live);
        // the player reports a time-out: the screen wakes the camera and starts the video again
        camera.setSleeping(true);
        // Calls the screen's state callback directly with a time-out; it must show the time-out
        // toast and wake the camera.
        retried.showVideoState(LiveRun.DEVICE_ID, MediaState.TIME_OUT);
        assertEquals(retried.getString(R.string.video_loadingtimeout), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isSleeping());
        assertTrue(LiveRun.until(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A position lower than before shows the video was started again from the
                // beginning.
                int position = player.getCurrentPosition(live);
                return position > 0 && position < before;
            }
        }));
    }

    @Test
    public void leavingTheScreenRightAfterOpeningItDoesNotCrash() throws Exception {
        LiveRun.login();
        // Passes as long as teardown and the pending start raise no exception.
        Robolectric.buildActivity(DNCameraLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DNCameraLiveActivity.class)).setup().pause().stop().destroy();
        AppRun.idle(1);                     // the video start it had planned for 200 ms later comes due
    }

    /** How many toasts were shown, when the latest says the text; else -1. */
    private static int toasts(String text) {
        // Returns -1 whenever another text is latest, so a wait on a count only ends once the
        // failure text is the latest toast.
        return text.equals(ShadowToast.getTextOfLatestToast()) ? ShadowToast.shownToastCount() : -1;
    }
}
