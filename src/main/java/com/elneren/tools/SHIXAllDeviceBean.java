/*
 * Holds one device's saved settings as a Serializable record: a numeric type plus name, id, user,
 * password, AP and share strings, each read and written through a plain getter and setter with no
 * checks.
 */
package com.elneren.tools;

import java.io.Serializable;

public class SHIXAllDeviceBean implements Serializable {
    private static final long serialVersionUID = 1L; // 序列化后的版本号(标识) == 反序列化时的版本号(标识)

    /**
     * Returns the fixed stream version 1L; data written with one value cannot be read back by a
     * class declaring a different one.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Fields start at 0 and empty strings rather than null, so an unset bean returns "" from every
     * String getter, though a setter can still store null.
     */
    private int dev_type = 0;
    private String dev_name = "";
    private String dev_id = "";
    private String dev_user = "";
    private String dev_pwd = "";
    private String dev_ap = "";
    private String dev_share = "";

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getDev_user() {
        return dev_user;
    }

    public void setDev_user(String dev_user) {
        this.dev_user = dev_user;
    }

    public String getDev_pwd() {
        return dev_pwd;
    }

    public void setDev_pwd(String dev_pwd) {
        this.dev_pwd = dev_pwd;
    }

    public String getDev_ap() {
        return dev_ap;
    }

    public void setDev_ap(String dev_ap) {
        this.dev_ap = dev_ap;
    }

    public String getDev_share() {
        return dev_share;
    }

    public void setDev_share(String dev_share) {
        this.dev_share = dev_share;
    }
}
