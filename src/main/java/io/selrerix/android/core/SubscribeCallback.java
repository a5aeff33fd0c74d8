/*
 * Paho's listener for a subscribe, or for any action whose time-out code and log word are passed
 * to the four-argument constructor; UnsubscribeCallback passes 1003. Either outcome removes the
 * time-out message first, whatever the callback id. On success the topics are logged joined with
 * "$$$". The caller's listener is taken once from ListenerRegistry and called on
 * SelreRixService.executor.
 */
package io.selrerix.android.core;

import io.selrerix.android.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/** Ends a subscribe (or, as UnsubscribeCallback, an unsubscribe): its time-out, its listener. */
class SubscribeCallback implements IMqttActionListener {
    private final SelreRixService service;
    private final PendingMessage msg;
    /**
     * Message code of this action's time-out, for example 1002 for a subscribe; it must match the
     * code the time-out was posted with, or removal misses it.
     */
    private final int timeoutType;
    /**
     * Word put before the topic list in the success log line.
     */
    private final String done;

    SubscribeCallback(SelreRixService service, PendingMessage msg) {
        this(service, msg, 1002, "subscribed ");
    }

    SubscribeCallback(SelreRixService service, PendingMessage msg, int timeoutType, String done) {
        this.service = service;
        this.msg = msg;
        this.timeoutType = timeoutType;
        this.done = done;
    }

    @Override
    public void onSuccess(final IMqttToken asyncActionToken) {
        service.removeTimeoutMessage(timeoutType, msg);
        Logger.info(getClass().getSimpleName(), done + SelreRixService.join(service, asyncActionToken.getTopics(), "$$$"));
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
        service.removeTimeoutMessage(timeoutType, msg);
        IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);
        if (l != null) {
            // The failure reaches the listener with a null token, since SubscribeFailedTask
            // inherits PublishFailedTask's run.
            SelreRixService.executor.execute(new SubscribeFailedTask(service, l, exception));
        }
    }
}
