/* Stand-in for the player library's native video decoder (outside native code, not available): what the
 * MP4 recorders need of it. It hands decoded pictures to an OnRecordFrameCallback either as I420 bytes or
 * as a handle of a frame it keeps; the handle stays valid until the frame is freed (the recorder's native
 * writer reads it with frame() and frees it with free()). */
package com.velravik.video.jni;

import java.util.HashMap;
import java.util.Map;

public class Decoder {

    /** Receives the decoded pictures and audio of a stream being recorded. */
    public interface OnRecordFrameCallback {

        void onRecordFrameCallback(int width, int height, byte[] yuvFrame);

        void onRecordFrameCallback(int frameHandler);

        int onRecordAudioFrameCallback(byte[] audioFrame);
    }

    /** A decoded I420 picture. */
    public static class Frame {
        public final int width;
        public final int height;
        public final byte[] yuv;

        Frame(int width, int height, byte[] yuv) {
            this.width = width;
            this.height = height;
            this.yuv = yuv;
        }
    }

    private static final Map<Integer, Frame> FRAMES = new HashMap<Integer, Frame>();
    private static int nextHandle = 1;

    /** Keeps a decoded I420 picture and returns its handle. */
    public static synchronized int newFrame(int width, int height, byte[] yuv) {
        int handle = nextHandle++;
        FRAMES.put(handle, new Frame(width, height, yuv.clone()));
        return handle;
    }

    /** The picture of a handle, or null when it was freed or never given out. */
    public static synchronized Frame frame(int handle) {
        return FRAMES.get(handle);
    }

    /** Frees a picture; false when the handle was not valid. */
    public static synchronized boolean free(int handle) {
        return FRAMES.remove(handle) != null;
    }
}
