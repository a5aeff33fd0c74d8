/*
 * A video device that holds a single MediaState each for video, audio, talk and record, whatever
 * channel is asked about. Its constructor is private, so instances come only from the Builder,
 * which copies the id, product types, channel counts and online type into the VideoDevice fields.
 * The four states start as IDLE.
 */
package com.velravik.video.device.bean;

import com.velravik.player.listener.MediaState;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;

import java.util.List;

public class SingleDevice extends VideoDevice {

    private MediaState mVideoState;
    private MediaState mAudioState;
    private MediaState mTalkState;
    private MediaState mRecordState;

    private SingleDevice() {
    }

    @Override
    public MediaState getVideoState(int chan) {
        // The chan argument is ignored, so every channel number reads the same state.
        return mVideoState;
    }

    @Override
    public MediaState getAudioState(int chan) {
        return mAudioState;
    }

    @Override
    public MediaState getTalkState(int chan) {
        return mTalkState;
    }

    @Override
    public MediaState getRecordState(int chan) {
        return mRecordState;
    }

    @Override
    public void setVideoState(int chan, MediaState state) {
        // Setting a state for any channel overwrites the one shared value.
        mVideoState = state;
    }

    @Override
    public void setAudioState(int chan, MediaState state) {
        mAudioState = state;
    }

    @Override
    public void setTalkState(int chan, MediaState state) {
        mTalkState = state;
    }

    @Override
    public void setRecordState(int chan, MediaState state) {
        mRecordState = state;
    }

    public static class Builder {

        String device_id;
        List<ProductType> deviceType;

        int cur_chan;
        int total_chan;
        int aviliable_chan;
        OnlineType onlineType;
        /**
         * The Builder has no setters for these four states, so every built device starts with all
         * of them IDLE.
         */
        private MediaState mVideoState = MediaState.IDLE;
        private MediaState mAudioState = MediaState.IDLE;
        private MediaState mTalkState = MediaState.IDLE;
        private MediaState mRecordState = MediaState.IDLE;

        public Builder setDevice_id(String device_id) {
            this.device_id = device_id;
            return this;
        }

        public Builder setDeviceType(List<ProductType> deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setCur_chan(int cur_chan) {
            this.cur_chan = cur_chan;
            return this;
        }

        public Builder setTotal_chan(int total_chan) {
            this.total_chan = total_chan;
            return this;
        }


        public Builder setAviliable_chan(int aviliable_chan) {
            this.aviliable_chan = aviliable_chan;
            return this;
        }

        public Builder setOnlineType(OnlineType onlineType) {
            this.onlineType = onlineType;
            return this;
        }

        public SingleDevice build() {
            SingleDevice singleDevice = new SingleDevice();
            singleDevice.deviceType = deviceType;
            singleDevice.device_id = device_id;
            singleDevice.avilable_chan = aviliable_chan;
            // The current channel given through setCur_chan is stored as chan_num, so for this
            // type chan_num holds a channel number, not a count.
            singleDevice.chan_num = cur_chan;
            singleDevice.total_chan = total_chan;
            singleDevice.onlineType = onlineType;
            singleDevice.mRecordState = mRecordState;
            singleDevice.mVideoState = mVideoState;
            singleDevice.mAudioState = mAudioState;
            singleDevice.mTalkState = mTalkState;
            return singleDevice;
        }
    }
}
