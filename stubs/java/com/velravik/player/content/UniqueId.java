/* Stand-in for the video player SDK's stream id (outside code, not available): names what a player
 * window plays, a live device, channels of a recorder, or a cloud, SD-card or local recording. Two ids
 * of the same kind and value are equal. */
package com.velravik.player.content;

import java.util.Arrays;

public abstract class UniqueId {

    /** The id as text: the device id, the channel numbers, or the recording id. */
    public abstract String getUniqueId();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getUniqueId().equals(((UniqueId) o).getUniqueId());
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getUniqueId() + ")";
    }

    /** An id that is a text of its own: a device id or a recording id. */
    abstract static class TextId extends UniqueId {
        private final String id;

        TextId(String id) {
            this.id = id;
        }

        @Override
        public String getUniqueId() {
            return id;
        }
    }

    public static class DeviceId extends TextId {
        public DeviceId(String deviceId) {
            super(deviceId);
        }
    }

    public static class ChannelNumber extends UniqueId {
        private final int[] channels;

        public ChannelNumber(int[] channels) {
            this.channels = channels.clone();
        }

        public int[] getChannels() {
            return channels.clone();
        }

        @Override
        public String getUniqueId() {
            return Arrays.toString(channels);
        }
    }

    public static class MultiChannelNumber extends UniqueId {
        private final int[][] matrix;

        public MultiChannelNumber(int[][] matrix) {
            this.matrix = matrix;
        }

        public int[][] getMatrix() {
            return matrix;
        }

        @Override
        public String getUniqueId() {
            return Arrays.deepToString(matrix);
        }
    }

    public static class CloudId extends TextId {
        public CloudId(String id) {
            super(id);
        }
    }

    public static class SdId extends TextId {
        public SdId(String id) {
            super(id);
        }
    }

    public static class LocalRecordId extends TextId {
        public LocalRecordId(String id) {
            super(id);
        }
    }
}
