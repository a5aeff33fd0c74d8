package io.selrerix.android.core;

/**
 * An action asked of the service: type 1 subscribe, 2 publish, 3 unsubscribe, 4 expand. topic may join
 * several topics with "$$$"; callbackId is a ListenerRegistry id, or -1.
 */
public class PendingMessage {
    public final int type;
    public final String topic;
    public final String payload;
    public final int qos;
    public final String sender;
    public final int callbackId;
    public byte command;

    PendingMessage(int type, String topic, String payload, int qos, String sender, int callbackId) {
        this.type = type;
        this.topic = topic;
        this.payload = payload;
        this.qos = qos;
        this.sender = sender;
        this.callbackId = callbackId;
    }

    @Override
    public String toString() {
        return "type=" + type + " topic=" + topic + " command=" + command + " sender=" + sender + " callbackId=" + callbackId;
    }
}
