/*
 * Holds SD card recording settings and status, built from one of two JSON layouts that name the
 * same values differently. jsonToModel reads the snake_case layout and treats sdcard_remainsize
 * and record_sd_status_v1 as optional. jsonToModelDN reads the shorter keys and requires sdfree.
 * Both fall back to 110 when record_sd_status_v1 is absent, so 110 marks an unreported V1 status,
 * but only jsonToModel also maps a reported -100 to 110.
 */
package com.veldavio.microshare.module.device.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elneren.tools.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note SDCard配置项
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SDCardModel {

    private int recordStream = 0; //Status - recording stream
    private int recordCover; //Status - recording cover status
    private int recordAudio; //Status - recording audio status
    private int timeScheduleEnable; //Status - recording time schedule status
    private int sdcardStatus; // Status - SD card recording status
    private int sdcardTotalSize; // SD card capacity size
    private int sdcardFreeSize; // Status - SD card remaining capacity, -1 if unknown
    private int record_sd_status_v1 = 110;// Status - V1 SD card recording status, 110 if not reported

    public int getSdcardFreeSize() {
        return sdcardFreeSize;
    }

    public void setSdcardFreeSize(int sdcardFreeSize) {
        this.sdcardFreeSize = sdcardFreeSize;
    }

    public int getRecord_sd_status_v1() {
        return record_sd_status_v1;
    }

    public void setRecord_sd_status_v1(int record_sd_status_v1) {
        this.record_sd_status_v1 = record_sd_status_v1;
    }

    public int getRecordCover() {
        return recordCover;
    }

    public void setRecordCover(int recordCover) {
        this.recordCover = recordCover;
    }

    public int getRecordAudio() {
        return recordAudio;
    }

    public void setRecordAudio(int recordAudio) {
        this.recordAudio = recordAudio;
    }

    public int getTimeScheduleEnable() {
        return timeScheduleEnable;
    }

    public void setTimeScheduleEnable(int timeScheduleEnable) {
        this.timeScheduleEnable = timeScheduleEnable;
    }

    public int getSdcardStatus() {
        return sdcardStatus;
    }

    public void setSdcardStatus(int sdcardStatus) {
        this.sdcardStatus = sdcardStatus;
    }

    public int getSdcardTotalSize() {
        return sdcardTotalSize;
    }

    public void setSdcardTotalSize(int sdcardTotalSize) {
        this.sdcardTotalSize = sdcardTotalSize;
    }

    public int getRecordStream() {
        return recordStream;
    }

    public void setRecordStream(int recordStream) {
        this.recordStream = recordStream;
    }

    public static SDCardModel jsonToModel(String json) throws JSONException {

        SDCardModel sdCardModel = new SDCardModel();
        JSONObject obj = new JSONObject(json);

        // These six keys are required; any missing or non-numeric value throws JSONException and
        // no model is returned.
        sdCardModel.setRecordCover(obj.getInt("record_cover"));
        sdCardModel.setRecordAudio(obj.getInt("record_audio"));
        sdCardModel.setTimeScheduleEnable(obj.getInt("time_schedule_enable"));
        sdCardModel.setSdcardStatus(obj.getInt("sdcard_status"));
        sdCardModel.setSdcardTotalSize(obj.getInt("sdcard_totalsize"));
        sdCardModel.setRecordStream(obj.getInt("record_stream"));

        // Remaining space is optional here: a missing or non-numeric sdcard_remainsize leaves -1,
        // so callers can tell an unknown value from a real 0.
        try {
            int record_sdcard_remainsize = obj.getInt("sdcard_remainsize");
            sdCardModel.setSdcardFreeSize(record_sdcard_remainsize);
        }catch (Exception e){
            sdCardModel.setSdcardFreeSize(-1);
        }

        // A missing key falls back to 110 and is logged with marker 2; a present one is logged
        // with marker 1.
        int record_sd_status_v1;
        try {
            record_sd_status_v1 = obj.getInt("record_sd_status_v1");
            CommonUtil.Log2(1,"SHIXSD Record_sd_status_v1 1:"+record_sd_status_v1);
        }catch (Exception e){
            record_sd_status_v1 = 110;
            CommonUtil.Log2(1,"SHIXSD Record_sd_status_v1 2:"+record_sd_status_v1);
        }

        // A reported -100 is folded into the same 110 value, so {"record_sd_status_v1":-100} and
        // an absent key both store 110, while 3 is stored as 3.
        if (record_sd_status_v1==-100){
            record_sd_status_v1 = 110;
        }
        sdCardModel.setRecord_sd_status_v1(record_sd_status_v1);

        return sdCardModel;
    }

    /**
     * Unlike jsonToModel, sdfree is required here and throws when absent instead of becoming -1. A
     * reported -100 for record_sd_status_v1 is stored unchanged; only an absent or non-numeric
     * value becomes 110. No logging is done.
     */
    public static SDCardModel jsonToModelDN(String json) throws JSONException {
        SDCardModel sdCardModel = new SDCardModel();
        JSONObject obj = new JSONObject(json);

        sdCardModel.setRecordCover(obj.getInt("record_cover_enable"));
        sdCardModel.setRecordAudio(obj.getInt("record_audio"));
        sdCardModel.setTimeScheduleEnable(obj.getInt("record_time_enable"));
        sdCardModel.setSdcardStatus(obj.getInt("record_sd_status"));
        sdCardModel.setSdcardTotalSize(obj.getInt("sdtotal"));
        sdCardModel.setRecordStream(obj.getInt("recordstream"));
        sdCardModel.setSdcardFreeSize(obj.getInt("sdfree"));

        int record_sd_status_v1;
        try {
            record_sd_status_v1 = obj.getInt("record_sd_status_v1");
        }catch (Exception e){
            record_sd_status_v1 = 110;
        }
        sdCardModel.setRecord_sd_status_v1(record_sd_status_v1);

        return sdCardModel;
    }



}
