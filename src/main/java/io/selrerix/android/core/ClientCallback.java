/*
 * Receives the MQTT client's events and turns them into broadcasts and listener calls. A lost
 * connection is broadcast and then handed to the service to reconnect. Arriving messages are
 * decoded as UTF-8 and broadcast, except for answers on the ",yaliget" topic, which also end the
 * pending get-alias request. Expand results cancel their request's timeout and are reported to the
 * listener registered under the request's callback id.
 */
package io.selrerix.android.core;

import android.content.Context;

import io.selrerix.android.SelreRixConfig;
import io.selrerix.android.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Hands what the broker sends to the app as broadcasts: a message on a topic, the answer to a get-alias
 * (topic ",yaliget") and expand answers; a lost connection is broadcast and reconnected.
 */
class ClientCallback implements MqttCallback {
    private final Context context;
    private final SelreRixService service;

    ClientCallback(Context context, SelreRixService service) {
        this.context = context;
        this.service = service;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.info("ClientCallback", "connectionLost " + cause);
        SelreRixService.sendAction(service, SelreRixConfig.ACTION_DISCONNECTED);
        // The disconnect broadcast is sent first, so receivers learn of the loss before
        // reconnecting starts.
        SelreRixService.closeAndReconnect(service);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The payload bytes are decoded as UTF-8 before the topic is checked.
        String payload = new String(message.getPayload(), "utf-8");
        Logger.info("ClientCallback", "messageArrived " + topic);
        if (",yaliget".equals(topic)) {
            // Removes handler message 1004, which is still pending for the get-alias request that
            // this answer ends.
            service.handler.removeMessages(1004);
            final IMqttActionListener l = ListenerRegistry.aliasListener;
            if (l != null) {
                // Listeners run on the service's executor, not on the client's callback thread.
                SelreRixService.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        l.onSuccess(null);
                    }
                });
            }
            // Alias answers carry no topic in the broadcast, only the payload.
            SelreRixService.sendBroadcast(context, SelreRixConfig.ACTION_ALIAS, null, payload);
            return;
        }
        SelreRixService.sendBroadcast(context, SelreRixConfig.ACTION_MESSAGE, topic, payload);
    }

    @Override
    public void expandComplete(PendingMessage request, final int code, String result) {
        // The request's timeout is dropped first, so it cannot also fail the listener afterwards.
        service.removeTimeoutMessage(1009, request);
        // A failed expand sends no broadcast; only its listener hears of it, with the code wrapped
        // in an MqttException.
        if (code == 0) {
            SelreRixService.sendBroadcast(context, SelreRixConfig.ACTION_EXPAND, request.topic, result);
        }
        final IMqttActionListener l = ListenerRegistry.getListener(request.callbackId);
        if (l != null) {
            SelreRixService.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        l.onSuccess(null);
                    } else {
                        l.onFailure(null, new MqttException(code));
                    }
                }
            });
        }
    }
}
