/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): in-memory persistence. The stand-in client keeps its in-flight actions itself, so
 * only the constructor is needed. */
package org.eclipse.paho.client.mqttv3.persist;

public class MemoryPersistence {
}
