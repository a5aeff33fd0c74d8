package com.veldavio.microshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(open(launch));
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
