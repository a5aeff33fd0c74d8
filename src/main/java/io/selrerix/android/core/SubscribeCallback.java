package io.selrerix.android.core;

import io.selrerix.android.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/** Ends a subscribe: its time-out, its listener. */
class SubscribeCallback implements IMqttActionListener {
    private final SelreRixService service;
    private final PendingMessage msg;

    SubscribeCallback(SelreRixService service, PendingMessage msg) {
        this.service = service;
        this.msg = msg;
    }

    @Override
    public void onSuccess(final IMqttToken asyncActionToken) {
        service.removeTimeoutMessage(1002, msg);
        Logger.info("SubscribeCallback", "subscribed " + SelreRixService.join(service, asyncActionToken.getTopics(), "$$$"));
        final IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);
        if (l != null) {
            SelreRixService.executor.execute(new Runnable() {
                @Override
                public void run() {
                    l.onSuccess(asyncActionToken);
                }
            });
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        service.removeTimeoutMessage(1002, msg);
        IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);
        if (l != null) {
            SelreRixService.executor.execute(new SubscribeFailedTask(service, l, exception));
        }
    }
}
