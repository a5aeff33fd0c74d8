package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/** Tells a unsubscribe's listener that it failed. */
class UnsubscribeFailedTask extends PublishFailedTask {

    UnsubscribeFailedTask(SelreRixService service, IMqttActionListener listener, Throwable exception) {
        super(service, listener, exception);
    }
}
