/* Stand-in for the native library "mp4recorder" of the MP4 recorders (outside native code, not available):
 * the calls com.velravik.video.mp4.Mp4Recorder and Mp4Recorder22 declare native, one instance per
 * recorder, writing a real MP4 file through Mp4Writer. Decoded frames arrive as handles of the decoder
 * stand-in (com.velravik.video.jni.Decoder), encoded H.264 as Annex-B bytes. Returns 1 on success and
 * -1 when nothing was written. On the host the recorders' native methods are bound to it by Robolectric
 * shadows (see README). */
package stub.media;

import com.velravik.video.jni.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4RecorderLib {

    private Mp4Writer writer;

    /** Opens the file; width and height are 0 when the frames bring their size. */
    public synchronized int startRecord(String filePath, int fps, int sampleRate, int channel, int sampleBit,
                                        int width, int height) {
        try {
            writer = new Mp4Writer(filePath, fps, sampleRate, channel, sampleBit);
            writer.setSize(width, height);
            return 1;
        } catch (IOException e) {
            writer = null;
            return -1;
        }
    }

    public synchronized void stopRecord() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            writer = null;
        }
    }

    public synchronized int writeAudioData(byte[] data) {
        try {
            return writer != null && writer.writeAudio(data) ? 1 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Writes the decoded frame of a handle (the caller frees the handle). */
    public synchronized int writeVideoDataAddr(int frameType, boolean isKeyFrame, int frameHandle) {
        Decoder.Frame frame = Decoder.frame(frameHandle);
        try {
            return writer != null && frame != null && writer.writeYuv(frame.width, frame.height, frame.yuv) ? 1 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Writes encoded H.264 (Annex-B) from the buffer's start. */
    public synchronized int writeVideoData(int frameType, boolean isKeyFrame, ByteBuffer buffer, int length) {
        byte[] data = new byte[length];
        ByteBuffer view = buffer.duplicate();
        view.position(0);
        view.get(data);
        try {
            return writer != null && writer.writeAvc(data, length) ? 1 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Repeats the last picture for a frame that did not arrive in time. */
    public synchronized int writePreVideoData() {
        try {
            return writer != null && writer.repeatLast() ? 1 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    public int freeVideoDataAddr(int frameHandle) {
        return Decoder.free(frameHandle) ? 1 : -1;
    }
}
