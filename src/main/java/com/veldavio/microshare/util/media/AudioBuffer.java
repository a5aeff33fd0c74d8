package com.veldavio.microshare.util.media;

/**
 * One chunk of PCM audio: the bytes and how many of them are valid.
 */
public class AudioBuffer {

    private byte[] data;
    private int size;

    public AudioBuffer(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }
}
