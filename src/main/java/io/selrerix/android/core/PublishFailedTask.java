/*
 * A Runnable that calls a failed action's listener with a null token and the failure, so the call
 * can run on the executor.
 */
package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/** Tells a publish's listener that it failed. */
class PublishFailedTask implements Runnable {
    private final IMqttActionListener listener;
    private final Throwable exception;

    PublishFailedTask(SelreRixService service, IMqttActionListener listener, Throwable exception) {
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public void run() {
        listener.onFailure(null, exception);
    }
}
