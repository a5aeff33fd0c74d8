package io.selrerix.android.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import io.selrerix.android.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/** The callers' listeners, and the calls that bring the service up. */
public class ListenerRegistry {
    /** Told the answer to a get-alias publish (topic ",yaliget", no callback id), or its time-out. */
    public static IMqttActionListener aliasListener;

    private static final Map<Integer, IMqttActionListener> listeners = new HashMap<Integer, IMqttActionListener>();

    private static int nextId = 0;

    /**
     * Keeps a listener for one action; its id goes in the action intent's "callback_id" extra. Ids run
     * 0..127 and start again: the service finds its time-out messages by the boxed id's identity, which
     * holds only for the cached Integers -128..127.
     */
    public static synchronized int register(IMqttActionListener listener) {
        int id = nextId;
        nextId = (nextId + 1) % 128;
        listeners.put(id, listener);
        return id;
    }

    /** The listener of an action, handed out once. */
    static synchronized IMqttActionListener getListener(int callbackId) {
        return listeners.remove(callbackId);
    }

    /** Starts the service, which connects when it is created, unless the app has stopped push. */
    static void ensureConnected(Context context) {
        if (!isPushStopped(context)) {
            context.startService(new Intent(context, SelreRixService.class));
        }
    }

    /** Asks the service for a keep-alive ping (which reconnects when needed) delay ms from now. */
    static void scheduleReconnect(Context context, long delay) {
        if (isPushStopped(context)) {
            return;
        }
        Intent intent = new Intent(context, SelreRixService.class);
        intent.setAction("io.selrerix.android.core.KEEP_ALIVE");
        intent.putExtra("time", (int) delay);
        context.startService(intent);
    }

    /** Reports carry the serving cell and Wi-Fi access points, so they are sent only with location permission. */
    static boolean isReportEnabled(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** True while the app keeps push off: preference "push_stopped" (PrefsUtil) is 1. */
    public static boolean isPushStopped(Context context) {
        return PrefsUtil.getInt(context, "push_stopped", 0) == 1;
    }
}
