/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): the listener told when an asynchronous action ends. */
package org.eclipse.paho.client.mqttv3;

public interface IMqttActionListener {
    void onSuccess(IMqttToken asyncActionToken);

    void onFailure(IMqttToken asyncActionToken, Throwable exception);
}
