/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has the members the
 * push library calls): the options sent with a connect. */
package org.eclipse.paho.client.mqttv3;

public class MqttConnectOptions {
    private String userName;
    private char[] password;
    private int keepAliveInterval = 60;
    private boolean cleanSession = true;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    @Override
    public String toString() {
        return "userName=" + userName + ", keepAliveInterval=" + keepAliveInterval + ", cleanSession=" + cleanSession;
    }
}
