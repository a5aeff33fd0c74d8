/*
 * Runnable that fails an action's listener with a client timeout when no answer came in time.
 */
package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

/** Tells an action's listener that no answer came in time. */
class ActionTimeoutTask implements Runnable {
    private final IMqttActionListener listener;

    ActionTimeoutTask(SelreRixService service, IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // No token exists for a timed-out action, so the listener gets null with the timeout
        // reason code.
        listener.onFailure(null, new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT));
    }
}
