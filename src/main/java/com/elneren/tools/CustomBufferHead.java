package com.elneren.tools;

/**
 * Head of a buffered audio chunk: its length and a start code.
 */
public class CustomBufferHead {
    public int startcode;
    public int length;
}
