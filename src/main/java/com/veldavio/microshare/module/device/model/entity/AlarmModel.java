/*
 * Holds a camera's alarm settings as fourteen int fields and converts them to and from the
 * camera's JSON text. jsonToModel reads each snake_case key into its field, the setters let a
 * screen change single values, and toJson writes the same fourteen keys back. A model read with
 * jsonToModel and passed to toJson therefore round-trips every value unchanged, since both methods
 * use the same key for each field.
 */
package com.veldavio.microshare.module.device.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's alarm settings (parameter 8216 read, 8215 write). 0/1 switches unless noted.
 */
public class AlarmModel {
    /**
     * Every setting is kept as a plain int, switches included, so it passes through getInt and put
     * without any conversion.
     */
    private int motionArmedEnable;
    /** 1..10 */
    private int motionSensitivity;
    private int inputArmedEnable;
    private int ioInLevel;
    private int pirEnable;
    /** 0 = off, else the level */
    private int audioSensitivity;
    private int audioArmedEnable;
    private int ioLinkageEnable;
    private int ioOutLevel;
    /** preset to turn to on alarm, 0 = none */
    private int alarmPresetsit;
    private int mailEnable;
    private int alarmVideoEnable;
    private int uploadImgNum;
    private int uploadImgEnable;

    public int getMotionArmedEnable() {
        return motionArmedEnable;
    }

    public void setMotionArmedEnable(int motionArmedEnable) {
        this.motionArmedEnable = motionArmedEnable;
    }

    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    /**
     * No range check is done here: a value outside 1..10 is stored and later written by toJson
     * exactly as given.
     */
    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public int getInputArmedEnable() {
        return inputArmedEnable;
    }

    public void setInputArmedEnable(int inputArmedEnable) {
        this.inputArmedEnable = inputArmedEnable;
    }

    public int getIoInLevel() {
        return ioInLevel;
    }

    public void setIoInLevel(int ioInLevel) {
        this.ioInLevel = ioInLevel;
    }

    public int getPirEnable() {
        return pirEnable;
    }

    public void setPirEnable(int pirEnable) {
        this.pirEnable = pirEnable;
    }

    public int getAudioSensitivity() {
        return audioSensitivity;
    }

    public void setAudioSensitivity(int audioSensitivity) {
        this.audioSensitivity = audioSensitivity;
    }

    public int getAudioArmedEnable() {
        return audioArmedEnable;
    }

    public void setAudioArmedEnable(int audioArmedEnable) {
        this.audioArmedEnable = audioArmedEnable;
    }

    public int getIoLinkageEnable() {
        return ioLinkageEnable;
    }

    public void setIoLinkageEnable(int ioLinkageEnable) {
        this.ioLinkageEnable = ioLinkageEnable;
    }

    public int getIoOutLevel() {
        return ioOutLevel;
    }

    public void setIoOutLevel(int ioOutLevel) {
        this.ioOutLevel = ioOutLevel;
    }

    public int getAlarmPresetsit() {
        return alarmPresetsit;
    }

    public void setAlarmPresetsit(int alarmPresetsit) {
        // Stored as given; 0 means no preset, as the field comment says, and no other value is
        // checked.
        this.alarmPresetsit = alarmPresetsit;
    }

    public int getMailEnable() {
        return mailEnable;
    }

    public void setMailEnable(int mailEnable) {
        this.mailEnable = mailEnable;
    }

    public int getAlarmVideoEnable() {
        return alarmVideoEnable;
    }

    public void setAlarmVideoEnable(int alarmVideoEnable) {
        this.alarmVideoEnable = alarmVideoEnable;
    }

    public int getUploadImgNum() {
        return uploadImgNum;
    }

    public void setUploadImgNum(int uploadImgNum) {
        this.uploadImgNum = uploadImgNum;
    }

    public int getUploadImgEnable() {
        return uploadImgEnable;
    }

    public void setUploadImgEnable(int uploadImgEnable) {
        this.uploadImgEnable = uploadImgEnable;
    }

    /**
     * The camera's alarm JSON; every key is required.
     */
    public static AlarmModel jsonToModel(String json) throws JSONException {
        // new JSONObject throws JSONException on malformed text, and each getInt below throws when
        // its key is absent or its value is not a number, so a reply missing any one key yields no
        // model at all rather than a partly filled one.
        JSONObject obj = new JSONObject(json);
        AlarmModel model = new AlarmModel();
        // The key spelled here for each field must match the one in toJson; changing one side
        // alone would read a value into one field and send it back under another key.
        model.setMotionArmedEnable(obj.getInt("motion_armed"));
        model.setMotionSensitivity(obj.getInt("motion_sensitivity"));
        model.setInputArmedEnable(obj.getInt("input_armed"));
        model.setIoInLevel(obj.getInt("ioin_level"));
        model.setPirEnable(obj.getInt("pir_enable"));
        model.setAudioSensitivity(obj.getInt("audio_sensitivity"));
        model.setAudioArmedEnable(obj.getInt("audio_armed"));
        model.setIoLinkageEnable(obj.getInt("iolinkage"));
        model.setIoOutLevel(obj.getInt("ioout_level"));
        model.setAlarmPresetsit(obj.getInt("alarm_presetsit"));
        model.setMailEnable(obj.getInt("mail"));
        model.setAlarmVideoEnable(obj.getInt("alarm_video"));
        model.setUploadImgNum(obj.getInt("upload_img_num"));
        model.setUploadImgEnable(obj.getInt("upload_img"));
        return model;
    }

    /**
     * Writes all fourteen fields, so unset fields are sent as 0 rather than left out; for example
     * a model made with new and given only setMotionArmedEnable(1) is sent with every other switch
     * and level at 0.
     */
    public static String toJson(AlarmModel model) throws JSONException {
        JSONObject obj = new JSONObject();
        // The model argument must not be null, since every line calls one of its getters.
        obj.put("motion_armed", model.getMotionArmedEnable());
        obj.put("motion_sensitivity", model.getMotionSensitivity());
        obj.put("input_armed", model.getInputArmedEnable());
        obj.put("ioin_level", model.getIoInLevel());
        obj.put("pir_enable", model.getPirEnable());
        obj.put("audio_sensitivity", model.getAudioSensitivity());
        obj.put("audio_armed", model.getAudioArmedEnable());
        obj.put("iolinkage", model.getIoLinkageEnable());
        obj.put("ioout_level", model.getIoOutLevel());
        obj.put("alarm_presetsit", model.getAlarmPresetsit());
        obj.put("mail", model.getMailEnable());
        obj.put("alarm_video", model.getAlarmVideoEnable());
        obj.put("upload_img_num", model.getUploadImgNum());
        obj.put("upload_img", model.getUploadImgEnable());
        // The result is compact JSON text with the same keys jsonToModel expects, so it can be
        // parsed back by that method.
        return obj.toString();
    }
}
