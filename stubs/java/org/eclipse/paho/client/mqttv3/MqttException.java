/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): a failure with Paho's reason codes. */
package org.eclipse.paho.client.mqttv3;

public class MqttException extends Exception {
    public static final short REASON_CODE_FAILED_AUTHENTICATION = 4;
    public static final short REASON_CODE_NOT_AUTHORIZED = 5;
    public static final short REASON_CODE_CLIENT_EXCEPTION = 0;
    public static final short REASON_CODE_CLIENT_TIMEOUT = 32000;
    public static final short REASON_CODE_CLIENT_CONNECTED = 32100;
    public static final short REASON_CODE_CLIENT_ALREADY_DISCONNECTED = 32101;
    public static final short REASON_CODE_CLIENT_NOT_CONNECTED = 32104;
    public static final short REASON_CODE_CONNECTION_LOST = 32109;
    public static final short REASON_CODE_CLIENT_CLOSED = 32111;

    private final int reasonCode;

    public MqttException(int reasonCode) {
        super("MQTT reason code " + reasonCode);
        this.reasonCode = reasonCode;
    }

    public MqttException(Throwable cause) {
        super(String.valueOf(cause), cause);
        this.reasonCode = REASON_CODE_CLIENT_EXCEPTION;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
