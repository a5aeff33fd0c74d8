package com.velravik.video.device.model.impl;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.device.bean.MultiDevice;
import com.velravik.video.device.bean.SingleDevice;
import com.velravik.video.device.bean.VideoDevice;
import com.velravik.video.device.constant.VideoDataType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The devices a player shows, each with the media states of its channels. NVR devices get one
 * state per channel, all others a single state.
 */
public class VideoPlayerModel {

    /** Channels of an NVR, as VideoControlManager plays them. */
    private static final int NVR_CHANNELS = 4;

    private final VideoDataType videoDataType;
    private final LinkedList<VideoDevice> devices = new LinkedList<VideoDevice>();
    private final Map<String, VideoDevice> deviceMap = new HashMap<String, VideoDevice>();
    private int curSelectScreen;

    public VideoPlayerModel(VideoDataType videoDataType) {
        this.videoDataType = videoDataType;
    }

    /**
     * Replaces the devices, in the order given; all their states start as IDLE. A null list
     * leaves the model empty.
     */
    public void setDevices(List<Device> deviceList) {
        devices.clear();
        deviceMap.clear();
        if (deviceList == null) {
            return;
        }
        for (Device device : deviceList) {
            VideoDevice videoDevice;
            if (videoDataType == VideoDataType.ONLINE_NVR) {
                videoDevice = new MultiDevice.Builder()
                        .setDevice_id(device.getDeviceId())
                        .setDeviceType(device.getProductTypes())
                        .setChanNum(NVR_CHANNELS)
                        .setTotal_chan(NVR_CHANNELS)
                        .setAviliable_chan(NVR_CHANNELS)
                        .setOnlineType(device.getOnlineType())
                        .build();
            } else {
                videoDevice = new SingleDevice.Builder()
                        .setDevice_id(device.getDeviceId())
                        .setDeviceType(device.getProductTypes())
                        .setCur_chan(1)
                        .setTotal_chan(1)
                        .setAviliable_chan(1)
                        .setOnlineType(device.getOnlineType())
                        .build();
            }
            devices.add(videoDevice);
            deviceMap.put(device.getDeviceId(), videoDevice);
        }
    }

    /** index: the player window that is selected. */
    public void setCurSelectScreen(int index) {
        curSelectScreen = index;
    }

    public LinkedList<VideoDevice> getDevices() {
        return devices;
    }

    public Map<String, VideoDevice> getDeviceMap() {
        return deviceMap;
    }
}
