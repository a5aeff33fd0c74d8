/*
 * The abstract base for a video device: it stores the device id, product types, channel numbers
 * and online type, and declares per-channel get and set methods for the video, audio, talk and
 * record MediaState. MultiDevice keeps one state per channel and SingleDevice keeps one state
 * shared by all channels. The fields are package-private so the subclass builders in this package
 * can assign them directly.
 */
package com.velravik.video.device.bean;

import com.velravik.player.listener.MediaState;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;

import java.util.List;

public abstract class VideoDevice {

    String device_id;
    List<ProductType> deviceType;
    /**
     * MultiDevice's Builder seeds one state entry per channel from this value, while SingleDevice
     * stores its current channel here.
     */
    int chan_num;
    int total_chan;
    /** 当前设备的在线通道数 */
    int avilable_chan;

    OnlineType onlineType;

    public String getDevice_id() {
        return device_id;
    }

    public List<ProductType> getDeviceType() {
        return deviceType;
    }

    public int getChan_num() {
        return chan_num;
    }

    /**
     * Changing chan_num after building adds or removes no channel state entries.
     */
    public void setChan_num(int chan_num) {
        this.chan_num = chan_num;
    }

    public int getTotal_chan() {
        return total_chan;
    }

    public int getAvilable_chan() {
        return avilable_chan;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    /**
     * What chan selects depends on the subclass: a map key in MultiDevice, ignored in
     * SingleDevice.
     */
    public abstract MediaState getVideoState(int chan);

    public abstract MediaState getAudioState(int chan);

    public abstract MediaState getTalkState(int chan);

    public abstract MediaState getRecordState(int chan);

    public abstract void setVideoState(int chan, MediaState state);

    public abstract void setAudioState(int chan, MediaState state);

    public abstract void setTalkState(int chan, MediaState state);

    public abstract void setRecordState(int chan, MediaState state);

}
