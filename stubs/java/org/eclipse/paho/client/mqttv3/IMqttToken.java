/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): the token of an asynchronous action, naming the topics it was about. */
package org.eclipse.paho.client.mqttv3;

public interface IMqttToken {
    String[] getTopics();
}
