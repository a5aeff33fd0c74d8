/*
 * Records ten made-up frames, each with an audio chunk, through each of the two MP4 recorders. It
 * then checks the file's duration as Mp4Writer reads it back. After each frame the test waits
 * until the recorder has freed that frame's decoder handle, so every frame is written before the
 * next one arrives.
 */
package com.velravik.video.mp4;

import static org.junit.Assert.assertEquals;

import com.velravik.video.jni.Decoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import stub.media.Mp4Writer;

/** The MP4 recorders as the player's record path uses them: frames handed to them end up in an .mp4 file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMp4Recorder.class, ShadowMp4Recorder22.class})
public class Mp4RecorderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void mp4RecorderWritesTheFramesItIsGiven() throws Exception {
        String path = new File(dir.getRoot(), "a.mp4").getPath();
        Mp4Recorder recorder = new Mp4Recorder();
        recorder.setRecordFilePath(path);
        recorder.setFps(10);
        recorder.setWidth(48);
        recorder.setHeight(64);
        recorder.setSampleRate(8000);
        recorder.setChannel(1);
        recorder.setSampleBit(16);
        recorder.start();
        for (int i = 0; i < 10; i++) {
            int handle = Decoder.newFrame(48, 64, frame(48, 64, i));
            recorder.onRecordFrameCallback(handle);
            // 320 bytes is 160 16-bit mono samples, which is 20 ms at 8000 Hz.
            recorder.onRecordAudioFrameCallback(new byte[320]);
            written(handle);
        }
        recorder.stop();
        assertEquals(10 * 100, Mp4Writer.durationMs(path));       // 10 frames at 10 fps
    }

    @Test
    public void mp4Recorder22WritesTheFramesItIsGiven() throws Exception {
        String path = new File(dir.getRoot(), "b.mp4").getPath();
        // No width or height is set because this recorder's startRecord takes none; its shadow
        // passes 0 for both.
        Mp4Recorder22 recorder = new Mp4Recorder22();
        recorder.setRecordFilePath(path);
        recorder.setFps(20);
        recorder.setSampleRate(8000);
        recorder.setChannel(1);
        recorder.setSampleBit(16);
        recorder.start();
        for (int i = 0; i < 10; i++) {
            int handle = Decoder.newFrame(64, 48, frame(64, 48, i));
            recorder.onRecordFrameCallback(handle);
            recorder.onRecordAudioFrameCallback(new byte[320]);
            written(handle);
        }
        recorder.stop();
        assertEquals(10 * 50, Mp4Writer.durationMs(path));        // 10 frames at its fixed 20 fps
    }

    /** The recorder frees a frame's handle once it has written it (app time stands still: no filler frames). */
    private static void written(int handle) throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about 2 s, then returns anyway. A frame that
        // is never freed does not fail the test here; only the duration check at the end can catch
        // it.
        for (int i = 0; i < 200 && Decoder.frame(handle) != null; i++) {
            Thread.sleep(10);
        }
    }

    private static byte[] frame(int width, int height, int n) {
        // YUV 4:2:0 size: 48×64 gives 3072 luma bytes plus 1536 chroma bytes, 4608 in all. Only
        // the luma plane is filled, with n*20, so each frame differs from the last.
        byte[] yuv = new byte[width * height * 3 / 2];
        Arrays.fill(yuv, 0, width * height, (byte) (n * 20));
        return yuv;
    }
}
