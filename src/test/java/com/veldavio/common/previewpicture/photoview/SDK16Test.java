/*
 * Checks that SDK16.postOnAnimation queues a step for the view rather than running it at once, and
 * that the step runs once the main looper moves on.
 */
package com.veldavio.common.previewpicture.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A zooming picture view's step runs on the next animation frame, not at once. */
@RunWith(RobolectricTestRunner.class)
public class SDK16Test {

    @Test
    public void runsTheStepOnTheNextAnimationFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // The counter is a one-element array because the anonymous Runnable can only capture a
        // final local, yet it must change the count.
        final int[] runs = new int[1];

        SDK16.postOnAnimation(view, new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        // Nothing has run yet, so the post did not call the Runnable on the spot.
        assertEquals(0, runs[0]);
        // Advancing the paused main looper by 100 ms of emulated time lets the queued step run,
        // and the count shows it ran exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, runs[0]);
    }
}
