/*
 * Drives the AudioControlManager singleton through one playback and one capture session under
 * Robolectric. For playback, three buffers taken from the manager's queue are filled and handed
 * back, and a shadow-track listener collects the bytes the track writes. For capture, a fake
 * microphone source yields a fixed sample, and the record callback collects the bytes and their
 * target device. Each half polls for up to about 2 s before stopping and asserting.
 */
package com.fenvaren.ddp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.velravik.player.content.RecordCallback;
import com.velravik.sdk.platform.entity.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** The audio module as a talk/listen caller uses it: playback from its queue, capture to a callback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioControlManagerTest.ShadowPcmAudioTrack.class)
public class AudioControlManagerTest {

    /** Robolectric's AudioTrack hears byte writes only; 16-bit writes reach its listeners the same way. */
    @Implements(AudioTrack.class)
    public static class ShadowPcmAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Each 16-bit sample becomes two bytes, low byte first; for example 0x0102 becomes 02
            // 01.
            byte[] bytes = new byte[size * 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(data, offset, size);
            // The byte count the stock write reports is halved back into samples, the unit a short
            // write returns.
            return native_write_byte(bytes, 0, bytes.length, format, blocking) / 2;
        }
    }

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
    /**
     * The writes here and playedSize both lock played, because the track may write on a thread
     * other than the polling test.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        }
    };

    @After
    public void tearDown() {
        // The listener list and the record source are static in the shadows, so they are reset
        // after the test to keep them from reaching other tests.
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void playsQueuedAudioAndHandsCapturedAudioToTheCallback() throws Exception {
        AudioControlManager audio = AudioControlManager.get();
        audio.initApm(RuntimeEnvironment.getApplication());

        // listen: the caller fills buffers of the queue; the track plays them in order
        ShadowAudioTrack.addAudioDataListener(speaker);
        audio.startAudioTrack(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        SyncQueue<short[]> queue = audio.getQueue();
        for (int n = 1; n <= 3; n++) {
            short[] buffer = queue.producerTake();
            // n * 0x0101 makes both bytes of every sample equal n (0x0101, 0x0202, 0x0303), so the
            // first and last bytes show the buffer order.
            Arrays.fill(buffer, (short) (n * 0x0101));
            queue.producerPut(buffer);
        }
        // Waits for 480 bytes: three buffers of 80 samples at 2 bytes each, so each queue buffer
        // must hold 80 samples. It gives up after 100 polls of 20 ms.
        for (int i = 0; i < 100 && playedSize() < 3 * 80 * 2; i++) {
            Thread.sleep(20);
        }
        audio.stopAudioTrack();
        byte[] bytes = played.toByteArray();
        assertEquals(3 * 80 * 2, bytes.length);
        // First byte 1 and last byte 3 mean the buffers played in the order they were put back.
        assertEquals(1, bytes[0]);
        assertEquals(3, bytes[bytes.length - 1]);
        // Stopping the track must also clear the manager's playback thread.
        assertNull(audio.getThread());

        // talk: 10 ms frames of the microphone, as little-endian bytes, for the device
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every microphone sample is 0x1234, which as little-endian bytes is 34 12.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 0x1234);
                return sizeInShorts;
            }
        });
        final Device device = new Device();
        final Device[] target = new Device[1];
        audio.startAudioRecord(device, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audio.setRecordCallback(new RecordCallback() {
            @Override
            public void onRecordData(Device to, byte[] data, int length) {
                target[0] = to;
                synchronized (heard) {
                    heard.write(data, 0, length);
                }
            }
        });
        // Waits for 320 bytes, two 160-byte frames; 160 bytes is 80 samples of 2 bytes, or 10 ms
        // at 8000 Hz.
        for (int i = 0; i < 100 && heardSize() < 160 * 2; i++) {
            Thread.sleep(20);
        }
        audio.stopAudioRecord();
        audio.closeApm();
        byte[] frame = Arrays.copyOf(heard.toByteArray(), 4);
        assertArrayEquals(new byte[]{0x34, 0x12, 0x34, 0x12}, frame);
        // The byte total must be a whole number of 160-byte frames, so no partial frame reached
        // the callback.
        assertTrue(heard.size() % 160 == 0);
        // The callback must receive a Device equal to the one passed to startAudioRecord.
        assertEquals(device, target[0]);
    }

    private int playedSize() {
        synchronized (played) {
            return played.size();
        }
    }

    private int heardSize() {
        synchronized (heard) {
            return heard.size();
        }
    }
}
