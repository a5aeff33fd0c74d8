package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;

/** Tells the alias listener that no alias came in time. */
class GetAliasTimeOutTask extends ActionTimeoutTask {

    GetAliasTimeOutTask(SelreRixService service, IMqttActionListener listener) {
        super(service, listener);
    }
}
