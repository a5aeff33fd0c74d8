/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): the client's callback for a lost connection, an arrived message and the answer to
 * an extended (expand) command. */
package org.eclipse.paho.client.mqttv3;

import io.selrerix.android.core.PendingMessage;

public interface MqttCallback {
    void connectionLost(Throwable cause);

    void messageArrived(String topic, MqttMessage message) throws Exception;

    /** code 0: done, result holds the broker's answer; else the broker's error code */
    void expandComplete(PendingMessage request, int code, String result);
}
