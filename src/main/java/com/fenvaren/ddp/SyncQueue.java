package com.fenvaren.ddp;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A fixed set of reusable buffers passed between a producer and a consumer. The producer takes an
 * empty buffer, fills it and puts it; the consumer takes a filled buffer, uses it and puts it back
 * empty. consumerPut also seeds the queue with its empty buffers.
 */
public class SyncQueue<T> {

    private final ArrayBlockingQueue<T> mEmpty;
    private final ArrayBlockingQueue<T> mFilled;

    public SyncQueue(int capacity) {
        mEmpty = new ArrayBlockingQueue<>(capacity);
        mFilled = new ArrayBlockingQueue<>(capacity);
    }

    /** An empty buffer to fill; waits while all buffers hold data. */
    public T producerTake() throws InterruptedException {
        return mEmpty.take();
    }

    /** Hands a filled buffer to the consumer. */
    public void producerPut(T buffer) throws InterruptedException {
        mFilled.put(buffer);
    }

    /** The oldest filled buffer; waits until one is there. */
    public T consumerTake() throws InterruptedException {
        return mFilled.take();
    }

    /** Gives a used buffer back to the producer. */
    public void consumerPut(T buffer) {
        mEmpty.offer(buffer);
    }

    /** Drops the data waiting: every filled buffer becomes empty again. */
    public void reset() {
        T buffer;
        while ((buffer = mFilled.poll()) != null) {
            mEmpty.offer(buffer);
        }
    }
}
