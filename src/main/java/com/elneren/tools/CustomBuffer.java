package com.elneren.tools;

import java.util.LinkedList;

/**
 * A first-in first-out queue of audio chunks, shared between a producer and AudioPlayer.
 */
public class CustomBuffer {

    private final LinkedList<CustomBufferData> dataList = new LinkedList<>();

    public synchronized void addData(CustomBufferData data) {
        dataList.addLast(data);
    }

    /** The oldest chunk, or null when the queue is empty. */
    public synchronized CustomBufferData RemoveData() {
        return dataList.isEmpty() ? null : dataList.removeFirst();
    }

    public synchronized void ClearAll() {
        dataList.clear();
    }
}
