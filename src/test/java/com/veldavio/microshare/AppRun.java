package com.veldavio.microshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would under Robolectric: the launcher activity from the manifest, then
 * each screen it opens, with the user granting the permissions the app asks for.
 */
public final class AppRun {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private AppRun() {
    }

    /** Starts the launcher activity and follows the screens it opens; returns the one it settles on. */
    public static Activity start() throws Exception {
        grantAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(open(launch));
    }

    /** The user grants every permission the app asks for. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Leaves every screen of this run of the app that is still showing, as the user leaving it would. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            Activity activity = controller.get();
            if (activity.getApplication() == RuntimeEnvironment.getApplication()
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    /** The user comes back to the screen, which the screens it opened had hidden. */
    public static void back(Activity screen) {
        for (ActivityController<? extends Activity> controller : OPENED) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
    }

    /** Lets time pass, then opens each screen started meanwhile, until none is started. */
    public static Activity follow(Activity current) throws Exception {
        for (int hops = 0; hops < 10; hops++) {
            idle(5);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = open(next);
        }
        return current;
    }

    /** Runs the main looper for the given seconds of app time. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Runs the main looper a step of app time at a time, with a real pause after each for background threads,
     * until the condition holds or the steps run out; whether it holds.
     */
    public static boolean until(int steps, Duration step, long pauseMillis, Callable<Boolean> condition)
            throws Exception {
        for (int i = 0; i < steps; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(pauseMillis);
        }
        return condition.call();
    }

    /** Polls (1 s of app time, 50 ms of real time a step) until the condition holds; fails after 200 steps. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        assertTrue("condition not met in time", until(200, Duration.ofSeconds(1), 50, condition));
    }

    /** Waits until the view shows the text. */
    public static void waitForText(final Activity screen, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(screen, id));
            }
        });
    }

    /** Waits until the list shows the number of rows. */
    public static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Waits until the latest toast shows the text. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The next started intent, waiting for background work as waitFor does; fails if none. */
    public static Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        assertTrue("no screen was started", until(200, Duration.ofSeconds(1), 50, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        return next[0];
    }

    /** The next started screen, opened; fails if none or one of another type was started. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type.cast(open(intent));
    }

    /** A private field of the object or of a class it extends (screens keep their helpers and views there). */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** In the picker dialog shown last: turns the wheel to the entry and confirms. */
    public static void pick(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        find(root, NumberPicker.class).setValue(index);
        clickText(root, string(R.string.btn_confirm));
    }

    /** The first view of the type in the tree, the root included; null if none. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the first view of the tree that shows the text; whether there was one. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen's name and its visible texts. */
    public static String describe(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return "Screen: " + activity.getClass().getName() + "\nTexts:" + texts;
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
