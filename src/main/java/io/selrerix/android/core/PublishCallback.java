/*
 * Paho's listener for one publish. On either outcome it first cancels the publish time-out, but
 * only when the action has a callback id. It then takes the caller's listener out of
 * ListenerRegistry and runs the caller's callback on SelreRixService.executor rather than on the
 * MQTT callback thread.
 */
package io.selrerix.android.core;

import io.selrerix.android.SelreRixConfig;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/** Ends a publish: its time-out, its listener; a set alias (topic ",yali") is broadcast. */
class PublishCallback implements IMqttActionListener {
    private final SelreRixService service;
    private final PendingMessage msg;

    PublishCallback(SelreRixService service, PendingMessage msg) {
        this.service = service;
        this.msg = msg;
    }

    @Override
    public void onSuccess(final IMqttToken asyncActionToken) {
        if (msg.callbackId != -1) {
            service.removeTimeoutMessage(1001, msg);
        }
        // Only a successful set-alias publish is broadcast with ACTION_ALIAS, carrying the payload
        // that was sent.
        if (SelreRixService.checkIsSetAliasAction(service, asyncActionToken)) {
            SelreRixService.sendBroadcast(service.getApplicationContext(), SelreRixConfig.ACTION_ALIAS, null, msg.payload);
        }
        // getListener removes the entry, so the listener is told at most once. Id -1 is never
        // handed out by register, so it finds nothing.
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
        if (msg.callbackId != -1) {
            service.removeTimeoutMessage(1001, msg);
        }
        IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);
        if (l != null) {
            SelreRixService.executor.execute(new PublishFailedTask(service, l, exception));
        }
    }
}
