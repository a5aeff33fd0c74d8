/*
 * Handles the result of a connect attempt. Both outcomes first cancel the connect timeout and
 * clear the connecting flag.
 */
package io.selrerix.android.core;

import io.selrerix.android.SelreRixConfig;
import io.selrerix.android.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

/** On connect: broadcast it and send what was kept meanwhile; on failure reconnect, registering anew when the broker refused the credentials. */
class ConnectListener implements IMqttActionListener {
    private final SelreRixService service;

    ConnectListener(SelreRixService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Logger.info("ConnectListener", "connected");
        service.removeConnectTimeout();
        service.setConnecting(false);
        // The retry count starts again from zero after a good connection.
        SelreRixService.resetRetryCount(service, 0);
        SelreRixService.sendAction(service, SelreRixConfig.ACTION_CONNECTED);
        // Messages held while offline are sent only after the connected broadcast.
        SelreRixService.sendCachedMessage(service);
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Logger.error("ConnectListener", "connect failed", exception);
        service.removeConnectTimeout();
        service.setConnecting(false);
        if (exception instanceof MqttException) {
            int code = ((MqttException) exception).getReasonCode();
            // Either authentication code clears the stored client info, so the next attempt
            // registers anew instead of repeating rejected credentials.
            if (code == MqttException.REASON_CODE_FAILED_AUTHENTICATION || code == MqttException.REASON_CODE_NOT_AUTHORIZED) {
                SelreRixService.clearClientInfo(service);
            }
        }
        // Every failure ends in a reconnect, whatever the cause.
        SelreRixService.closeAndReconnect(service);
    }
}
