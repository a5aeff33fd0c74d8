/*
 * A video device that keeps its video, audio, talk and record MediaState separately for each
 * channel number, in four maps keyed by channel. The Builder collects the id, product types,
 * channel counts and online type, copies them into the VideoDevice fields, and seeds channels 1
 * through chan_num as IDLE in every map. The getters return null for any channel that was never
 * seeded or set, and the setters add or replace one channel's entry.
 */
package com.velravik.video.device.bean;

import android.support.v4.util.ArrayMap;

import com.velravik.player.listener.MediaState;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;

import java.util.List;
import java.util.Map;

public class MultiDevice extends VideoDevice {
    /**
     * Keys are channel numbers, starting at 1 as the Builder seeds them.
     */
    private Map<Integer, MediaState> mVideoStateMap;
    private Map<Integer, MediaState> mAudioStateMap;
    private Map<Integer, MediaState> mTalkStateMap;
    private Map<Integer, MediaState> mRecordStateMap;

    /**
     * The constructor is package-private and creates the empty maps that Builder.build fills.
     */
    MultiDevice() {
        mVideoStateMap = new ArrayMap<>();
        mAudioStateMap = new ArrayMap<>();
        mTalkStateMap = new ArrayMap<>();
        mRecordStateMap = new ArrayMap<>();
    }

    @Override
    public MediaState getVideoState(int chan) {
        // The int channel is boxed for the lookup, and a channel with no entry yields null rather
        // than IDLE.
        return mVideoStateMap.get(chan);
    }

    @Override
    public MediaState getAudioState(int chan) {
        return mAudioStateMap.get(chan);
    }

    @Override
    public MediaState getTalkState(int chan) {
        return mTalkStateMap.get(chan);
    }

    @Override
    public MediaState getRecordState(int chan) {
        return mRecordStateMap.get(chan);
    }

    @Override
    public void setVideoState(int chan, MediaState state) {
        // put replaces an existing channel's state, or adds a key for a channel beyond chan_num.
        mVideoStateMap.put(chan, state);
    }

    @Override
    public void setAudioState(int chan, MediaState state) {
        mAudioStateMap.put(chan, state);
    }

    @Override
    public void setTalkState(int chan, MediaState state) {
        mTalkStateMap.put(chan, state);
    }

    @Override
    public void setRecordState(int chan, MediaState state) {
        mRecordStateMap.put(chan, state);
    }

    public static class Builder {

        String device_id;
        List<ProductType> deviceType;
        int chan_num;
        int total_chan;
        int aviliable_chan;
        OnlineType onlineType;

        public Builder setDevice_id(String device_id) {
            this.device_id = device_id;
            return this;
        }

        public Builder setDeviceType(List<ProductType> deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder setChanNum(int chan_num) {
            this.chan_num = chan_num;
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


        /**
         * For example, chan_num 3 yields keys 1, 2 and 3 mapped to IDLE in all four maps, while
         * chan_num 0 or a negative value leaves them empty.
         */
        public MultiDevice build() {
            MultiDevice multiDevice = new MultiDevice();
            multiDevice.deviceType = deviceType;
            multiDevice.device_id = device_id;
            // The available channel count set through setAviliable_chan is stored in the base
            // field avilable_chan.
            multiDevice.avilable_chan = aviliable_chan;
            multiDevice.chan_num = chan_num;
            multiDevice.total_chan = total_chan;
            multiDevice.onlineType = onlineType;

            // The loop variable is a boxed Integer, so each key is already the Integer the maps
            // store.
            for (Integer i = 1; i <= chan_num;i++)
            {
                multiDevice.mRecordStateMap.put(i,MediaState.IDLE);
                multiDevice.mVideoStateMap.put(i,MediaState.IDLE);
                multiDevice.mAudioStateMap.put(i,MediaState.IDLE);
                multiDevice.mTalkStateMap .put(i,MediaState.IDLE);
            }
            return multiDevice;
        }
    }
}
