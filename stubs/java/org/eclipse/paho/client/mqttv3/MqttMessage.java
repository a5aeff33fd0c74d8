/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): a message's payload. */
package org.eclipse.paho.client.mqttv3;

public class MqttMessage {
    private final byte[] payload;

    public MqttMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
