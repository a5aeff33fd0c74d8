/*
 * Holds a device's clock settings and builds them from the device's JSON reply. The two static
 * parsers read the same four values and differ only in the time-zone key: jsonToModel reads
 * "timezone" and jsonToModelDN reads "tz".
 */
package com.veldavio.microshare.module.device.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DateModel {
    /**
     * now, timeZone and ntpEnable are kept as plain ints exactly as parsed, with no unit
     * conversion or range check.
     */
    private int now;
    private int timeZone;
    private int ntpEnable;
    private String ntpServer;

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int getNtpEnable() {
        return ntpEnable;
    }

    public void setNtpEnable(int ntpEnable) {
        this.ntpEnable = ntpEnable;
    }

    public String getNtpServer() {
        return ntpServer;
    }

    public void setNtpServer(String ntpServer) {
        this.ntpServer = ntpServer;
    }

    public static DateModel jsonToModel(String json) throws JSONException {
        DateModel dateModel = new DateModel();
        // Each key is required. A missing one makes getInt or getString throw JSONException, and
        // no model is returned.
        JSONObject obj = new JSONObject(json);
        dateModel.setNow(obj.getInt("now"));
        dateModel.setTimeZone(obj.getInt("timezone"));
        dateModel.setNtpEnable(obj.getInt("ntp_enable"));
        dateModel.setNtpServer(obj.getString("ntp_svr"));
        return dateModel;
    }


    /**
     * 透传设备转化（时区字段为tz）
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static DateModel jsonToModelDN(String json) throws JSONException {
        DateModel dateModel = new DateModel();
        JSONObject obj = new JSONObject(json);
        dateModel.setNow(obj.getInt("now"));
        dateModel.setTimeZone(obj.getInt("tz"));
        dateModel.setNtpEnable(obj.getInt("ntp_enable"));
        dateModel.setNtpServer(obj.getString("ntp_svr"));
        return dateModel;
    }
}
