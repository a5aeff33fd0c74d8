package io.selrerix.android.core;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/** A ping answered ends its time-out; a failed one drops the connection and connects again. */
class PingListener implements IMqttActionListener {
    private final SelreRixService service;

    PingListener(SelreRixService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        service.removePingTimeout();
        SelreRixService.lastPingTime = System.currentTimeMillis();
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        service.removePingTimeout();
        service.handlePingFailed();
    }
}
