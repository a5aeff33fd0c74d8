package com.velravik.video.addDevice.entity;

/**
 * The Wi-Fi network a new device is to join.
 */
public class WifiInfoEntity {

    private String ssid;
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
