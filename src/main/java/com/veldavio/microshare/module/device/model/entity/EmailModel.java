/*
 * Holds an SMTP mail configuration for a device and converts it to and from the device's JSON.
 * toJson and jsonToModel use the same eleven short keys, such as "server", "pwd" and "receiver1"
 * to "receiver4". A model written by toJson and read back by jsonToModel therefore keeps its
 * values as long as no field is null. The class is also marked for Jackson binding with unknown
 * properties ignored. That binding works from the getter names, such as smtpUser, not these short
 * keys.
 */
package com.veldavio.microshare.module.device.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailModel {
    private String sender;
    private String smtpUser;
    private String smtpPwd;
    private String smtpServer;
    /**
     * Port, SSL flag and upload time are ints and are written to the JSON as numbers.
     */
    private int smtpPort;
    private int smtpSsl;
    /**
     * Four receiver slots are kept, mapped one to one onto receiver1 to receiver4.
     */
    private String receiverOne;
    private String receiverTwo;
    private String receiverThree;
    private String receiverFour;
    private int smtpUploadTime;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public int getSmtpSsl() {
        return smtpSsl;
    }

    public void setSmtpSsl(int smtpSsl) {
        this.smtpSsl = smtpSsl;
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public void setSmtpUser(String smtpUser) {
        this.smtpUser = smtpUser;
    }

    public String getSmtpPwd() {
        return smtpPwd;
    }

    public void setSmtpPwd(String smtpPwd) {
        this.smtpPwd = smtpPwd;
    }

    public String getReceiverOne() {
        return receiverOne;
    }

    public void setReceiverOne(String receiverOne) {
        this.receiverOne = receiverOne;
    }

    public String getReceiverTwo() {
        return receiverTwo;
    }

    public void setReceiverTwo(String receiverTwo) {
        this.receiverTwo = receiverTwo;
    }

    public String getReceiverThree() {
        return receiverThree;
    }

    public void setReceiverThree(String receiverThree) {
        this.receiverThree = receiverThree;
    }

    public String getReceiverFour() {
        return receiverFour;
    }

    public void setReceiverFour(String receiverFour) {
        this.receiverFour = receiverFour;
    }

    public int getSmtpUploadTime() {
        return smtpUploadTime;
    }

    public void setSmtpUploadTime(int smtpUploadTime) {
        this.smtpUploadTime = smtpUploadTime;
    }

    /**
     * 转化为透传模式下smtp的json
     *
     * @param emailModel
     * @return
     * @throws JSONException
     */
    public static String toJson(EmailModel emailModel) throws JSONException {
        // A null field is dropped from the output, because JSONObject.put removes the key when
        // given null. jsonToModel would then throw on that missing key.
        JSONObject obj = new JSONObject();
        obj.put("server", emailModel.getSmtpServer());
        obj.put("user", emailModel.getSmtpUser());
        obj.put("pwd", emailModel.getSmtpPwd());
        obj.put("sender", emailModel.getSender());
        obj.put("receiver1", emailModel.getReceiverOne());
        obj.put("receiver2", emailModel.getReceiverTwo());
        obj.put("receiver3", emailModel.getReceiverThree());
        obj.put("receiver4", emailModel.getReceiverFour());
        // smtpUploadTime is written as "smtpupload", the key jsonToModel reads.
        obj.put("smtpupload", emailModel.getSmtpUploadTime());
        obj.put("port", emailModel.getSmtpPort());
        obj.put("ssl", emailModel.getSmtpSsl());
        return obj.toString();
    }

    /**
     * 转化为透传模式下的smtp的model
     *
     * @param json
     * @return
     * @throws JSONException
     */
    public static EmailModel jsonToModel(String json) throws JSONException {
        EmailModel emailModel = new EmailModel();
        // All eleven keys are required. getString or getInt throws JSONException on the first one
        // missing, and no partial model is returned.
        JSONObject obj = new JSONObject(json);
        emailModel.setSender(obj.getString("sender"));
        emailModel.setSmtpServer(obj.getString("server"));
        // getInt also accepts a number sent as a string, such as "25", since JSONObject coerces
        // it. A non-numeric value throws JSONException.
        emailModel.setSmtpPort(obj.getInt("port"));
        emailModel.setSmtpUser(obj.getString("user"));
        emailModel.setSmtpPwd(obj.getString("pwd"));
        emailModel.setSmtpUploadTime(obj.getInt("smtpupload"));
        emailModel.setSmtpSsl(obj.getInt("ssl"));
        emailModel.setReceiverOne(obj.getString("receiver1"));
        emailModel.setReceiverTwo(obj.getString("receiver2"));
        emailModel.setReceiverThree(obj.getString("receiver3"));
        emailModel.setReceiverFour(obj.getString("receiver4"));

        return emailModel;

    }

}
