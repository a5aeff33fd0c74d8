package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttException;

/** Tells the alias listener that no alias came in time. */
class GetAliasTimeOutTask implements Runnable {
    private final IMqttActionListener listener;

    GetAliasTimeOutTask(SelreRixService service, IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onFailure(null, new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT));
    }
}
