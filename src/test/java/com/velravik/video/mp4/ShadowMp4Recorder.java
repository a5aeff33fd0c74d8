package com.velravik.video.mp4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

import stub.media.Mp4RecorderLib;

/**
 * Binds the native methods of Mp4Recorder (library "mp4recorder", not available on the host) to its
 * stand-in, stub.media.Mp4RecorderLib. Registering this shadow makes Robolectric instrument Mp4Recorder,
 * which also turns its System.loadLibrary call into a no-op.
 */
@Implements(Mp4Recorder.class)
public class ShadowMp4Recorder {

    private final Mp4RecorderLib lib = new Mp4RecorderLib();

    @Implementation
    protected int startRecord(String filePath, int fps, int sampleRate, int channel, int sampleBit, int width, int height) {
        return lib.startRecord(filePath, fps, sampleRate, channel, sampleBit, width, height);
    }

    @Implementation
    protected void stopRecord() {
        lib.stopRecord();
    }

    @Implementation
    protected int writeAudioData(byte[] data) {
        return lib.writeAudioData(data);
    }

    @Implementation
    protected int writeVideoDataAddr(int frameType, boolean isKeyFame, int buffer) {
        return lib.writeVideoDataAddr(frameType, isKeyFame, buffer);
    }

    @Implementation
    protected int writeVideoData(int frameType, boolean isKeyFame, ByteBuffer buffer, int length) {
        return lib.writeVideoData(frameType, isKeyFame, buffer, length);
    }

    @Implementation
    protected int writePreVideoData() {
        return lib.writePreVideoData();
    }

    @Implementation
    protected int freeVideoDataAddr(int frameAddr) {
        return lib.freeVideoDataAddr(frameAddr);
    }
}
