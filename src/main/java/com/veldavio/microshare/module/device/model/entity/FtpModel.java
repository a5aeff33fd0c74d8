/*
 * Holds one FTP upload configuration and converts it to and from a flat JSON object. The JSON uses
 * short keys (server, user, pwd, port, dir, mode, upload_interval) that differ from the field
 * names. toJson and jsonToModel use the same seven keys, so a string built by one can be read by
 * the other as long as every string field is non-null.
 */
package com.veldavio.microshare.module.device.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note FTP配置项
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class FtpModel {

    private String ftpServer; // FTP server address
    private String ftpUser; // FTP username
    private String ftpPwd; // FTP password
    private int ftpPort;  // FTP port
    private int ftpMode; // FTP mode
    private int uploadIntervalTime; // FTP picture upload interval

    private String ftpDir; //ftp folder


    public String getFtpServer() {
        return ftpServer;
    }

    public void setFtpServer(String ftpServer) {
        this.ftpServer = ftpServer;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpPwd() {
        return ftpPwd;
    }

    public void setFtpPwd(String ftpPwd) {
        this.ftpPwd = ftpPwd;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        this.ftpPort = ftpPort;
    }

    public int getFtpMode() {
        return ftpMode;
    }

    public void setFtpMode(int ftpMode) {
        this.ftpMode = ftpMode;
    }


    public int getUploadIntervalTime() {
        return uploadIntervalTime;
    }

    public void setUploadIntervalTime(int uploadIntervalTime) {
        this.uploadIntervalTime = uploadIntervalTime;
    }

    public String getFtpDir() {
        return ftpDir;
    }

    public void setFtpDir(String ftpDir) {
        this.ftpDir = ftpDir;
    }

    /**
     * Static, so it reads only the given model and never this instance. With org.json, putting a
     * null value removes the key, so a null server, user, pwd or dir is left out of the output.
     */
    public static String toJson(FtpModel ftpModel) throws JSONException {

        JSONObject obj = new JSONObject();
        obj.put("server", ftpModel.getFtpServer());
        obj.put("upload_interval", ftpModel.getUploadIntervalTime());
        obj.put("user", ftpModel.getFtpUser());
        obj.put("pwd", ftpModel.getFtpPwd());
        obj.put("port", ftpModel.getFtpPort());
        obj.put("dir", ftpModel.getFtpDir());
        obj.put("mode", ftpModel.getFtpMode());

        return obj.toString();
    }


    /**
     * All seven keys are required: getString and getInt throw JSONException when a key is missing,
     * so a string from toJson with a null field cannot be read back. The int keys also accept
     * numeric strings, which org.json coerces, so "port":"21" yields 21.
     */
    public static FtpModel jsonToModel(String json) throws JSONException {

        FtpModel ftpModel = new FtpModel();
        JSONObject obj = new JSONObject(json);
        ftpModel.setFtpServer(obj.getString("server"));
        ftpModel.setFtpUser(obj.getString("user"));
        ftpModel.setFtpPwd(obj.getString("pwd"));
        ftpModel.setFtpPort(obj.getInt("port"));
        ftpModel.setFtpDir(obj.getString("dir"));
        ftpModel.setFtpMode(obj.getInt("mode"));
        ftpModel.setUploadIntervalTime(obj.getInt("upload_interval"));

        return ftpModel;
    }
}
