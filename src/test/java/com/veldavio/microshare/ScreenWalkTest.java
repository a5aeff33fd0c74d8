/*
 * Walks the app by touch on a 360x740 dp phone. It logs in, visits the message, me and device
 * tabs, opens a message, the file list, the logout dialog, a camera's live view and the add-device
 * screen, and after each step asserts that every shown control, text and image has a size, lies in
 * its window and, for controls, is the view a touch at its middle reaches. Touches go through the
 * root view so hit-testing picks the target. AppRun.back returns to the main screen between the
 * screens it opens.
 */
package com.veldavio.microshare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.add.AddDeviceByTypeActivity;
import com.veldavio.microshare.module.me.view.MyFileActivity;
import com.velravik.video.message.SystemMessageActivity;
import com.velravik.video.NDNCameraLiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.SimCameras;
import stub.cloud.CloudStore;

/**
 * The app on a phone of 360 by 740 dp, followed by touch from its start: each screen and dialog on the way
 * shows its controls and texts with a size, on the screen, and not covered where a finger lands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private static final String DEVICE_ID = "DNCAM00000000000000000001";

    @Before
    public void setUp() {
        // The cloud, the simulated cameras and the app's static state are cleared so that nothing
        // from an earlier test leaks in.
        ShellRun.reset();
    }

    @Test
    public void everyScreenFromTheStartCanBeSeenAndTouched() throws Exception {
        // The account gets one online camera, so the device list is expected to show exactly one
        // row.
        CloudStore.User me = ShellRun.account("me@example.com");
        SimCameras.add(DEVICE_ID, 16);
        CloudStore.get().addDevice(me.userId, DEVICE_ID, "Porch", 16);

        Activity login = AppRun.start();
        assertUsable(login.getWindow().getDecorView());
        AppRun.type(login, R.id.etAccount, "me@example.com");
        AppRun.type(login, R.id.etPwd, ShellRun.PASSWORD);
        touch(login.findViewById(R.id.tvLogin));
        // ShellRun.until follows the started screens (any splash or guide between them) until it
        // reaches MainActivity, and fails otherwise.
        MainActivity main = (MainActivity) ShellRun.until(login, MainActivity.class);
        ListView devices = (ListView) main.findViewById(R.id.lvDevice);
        // The walk waits until the camera row has loaded, since the device row is touched later.
        AppRun.waitForRows(devices, 1);
        assertUsable(main.getWindow().getDecorView());

        touch(main.findViewById(R.id.llMsg));
        ListView messages = (ListView) main.findViewById(R.id.list_msg);
        assertTrue(messages.isShown());
        assertUsable(main.getWindow().getDecorView());
        // The first message row is touched, and it must open SystemMessageActivity.
        touch(messages.getChildAt(0));
        assertUsable(AppRun.next(SystemMessageActivity.class).getWindow().getDecorView());
        AppRun.back(main);
        touch(main.findViewById(R.id.llMe));
        assertUsable(main.getWindow().getDecorView());
        touch(main.findViewById(R.id.llMyFile));
        assertUsable(AppRun.next(MyFileActivity.class).getWindow().getDecorView());
        AppRun.back(main);
        touch(main.findViewById(R.id.tvLogout));
        // The logout confirmation is read as the latest dialog, and touching its cancel control
        // must close it.
        Dialog logout = ShadowDialog.getLatestDialog();
        assertTrue(logout.isShowing());
        assertUsable(logout.getWindow().getDecorView());
        touch(logout.findViewById(R.id.tvCancel));
        assertFalse(logout.isShowing());

        touch(main.findViewById(R.id.llEqu));
        // Touching the first camera row must open the live view.
        touch(devices.getChildAt(0));
        assertUsable(AppRun.next(NDNCameraLiveActivity.class).getWindow().getDecorView());
        AppRun.back(main);
        touch(main.findViewById(R.id.ivAdd));
        assertUsable(AppRun.next(AddDeviceByTypeActivity.class).getWindow().getDecorView());
    }

    /** A finger put down and lifted at the middle of the view, on the window that shows it. */
    private static void touch(View view) {
        // The middle of the view is computed in window coordinates, for example a view at (20,
        // 300) of size 100x40 gives (70, 320).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching to the root view, not to the view itself, lets the window's hit-testing
        // decide which view receives the touch, so a covered view would not get it.
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets the click posted on ACTION_UP, and any screen start it
        // causes, go through.
        AppRun.idle(1);
    }

    /** Fails on a shown control, text or image of the window that is 0 px, off the window or covered at its middle. */
    private static void assertUsable(View window) {
        AppRun.idle(1);
        check(window, window, false);
    }

    private static void check(View window, View view, boolean scrolled) {
        // A view that is gone or invisible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view.isClickable();
        if (control || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            String name = describe(view);
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect place = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            // Views inside a scrolling container may lie past the window's edge, so for them only
            // the size is checked.
            assertTrue(name + " is off the screen at " + place, scrolled
                    || new Rect(0, 0, window.getWidth(), window.getHeight()).contains(place));
            // intersect clips place to the window in place and is false when nothing is visible,
            // so the touch test aims at the middle of the visible part.
            if (control && place.intersect(0, 0, window.getWidth(), window.getHeight())) {
                View touched = touched(window, place.centerX(), place.centerY());
                // The loop climbs from the touched view toward the control. If the control is not
                // an ancestor, the climb reaches the root, whose parent is not a View, and the
                // assertion fails with the covering view's name.
                for (View v = touched; v != view; v = (View) v.getParent()) {
                    assertTrue(name + " is covered by " + describe(touched), v.getParent() instanceof View);
                }
            }
        }
        if (view instanceof ViewGroup) {
            // Once set, the scrolled flag passes down to every descendant of a ScrollView, list or
            // RecyclerView.
            boolean scrolls = scrolled || view instanceof ScrollView || view instanceof AbsListView
                    || view.getClass().getSimpleName().equals("RecyclerView");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(window, ((ViewGroup) view).getChildAt(i), scrolls);
            }
        }
    }

    /** The view a touch at the point (in the view's own coordinates) goes to: the top clickable one under it. */
    private static View touched(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first because later children are drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // The point is moved into the child's coordinates using the parent's scroll, the
                // child's position and its translation. For example, x = 150 with no scroll and
                // the child's left at 100 gives cx = 50.
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    View found = touched(child, cx, cy);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        // A view that is neither clickable nor long-clickable yields null, so the search falls
        // back to the siblings beneath it or to a clickable parent.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static String describe(View view) {
        // Views without an id are named by class and text alone.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The context's class name says which screen or dialog the failing view belongs to.
        return view.getContext().getClass().getSimpleName() + ": " + view.getClass().getSimpleName() + " " + id + text;
    }
}
