package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/** Tells a unsubscribe's listener that it failed. */
class UnsubscribeFailedTask implements Runnable {
    private final IMqttActionListener listener;
    private final Throwable exception;

    UnsubscribeFailedTask(SelreRixService service, IMqttActionListener listener, Throwable exception) {
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public void run() {
        listener.onFailure(null, exception);
    }
}
