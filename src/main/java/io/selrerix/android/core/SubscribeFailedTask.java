package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/** Tells a subscribe's listener that it failed. */
class SubscribeFailedTask extends PublishFailedTask {

    SubscribeFailedTask(SelreRixService service, IMqttActionListener listener, Throwable exception) {
        super(service, listener, exception);
    }
}
