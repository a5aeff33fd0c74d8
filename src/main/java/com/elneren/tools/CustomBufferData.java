package com.elneren.tools;

/**
 * A buffered audio chunk: head and PCM bytes.
 */
public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
