/*
 * Records video and audio into an MP4 file through native methods, fed by callbacks that push
 * frames into small bounded queues, each drained by one single-thread worker per stream. start()
 * opens the native recording, picks a video path (raw YUV frames encoded to H.264 by a MediaCodec
 * encoder in offerData, or native frame handles passed to writeVideoDataAddr), resets frame timing
 * and launches both workers. stop() clears the shared running flag, waits briefly on each stream's
 * lock, shuts the executors down and releases queued frames before closing the native recording.
 * Both video paths pad the output to a fixed frame rate: calLostFrameCount compares elapsed time
 * with frames counted, and the gap is filled by repeating the last frame. The running flag, the
 * locks and the queues are shared by the callback threads, the workers and start/stop.
 */
package com.velravik.video.mp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.velravik.video.jni.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class Mp4Recorder implements Decoder.OnRecordFrameCallback {

    static {
        // Loads the native library behind every native method below; it runs once when the class
        // is initialised, so a missing library makes that initialisation fail.
        System.loadLibrary("mp4recorder");
    }

    private static final String TAG = Mp4Recorder.class.getSimpleName();
    /**
     * Static, so the counter is shared by all instances: threads are named TAG#0, TAG#1 and so on
     * in creation order, with the video and audio executors each taking the next number.
     */
    private static ThreadFactory THREADFACTORY = new ThreadFactory() {
        private AtomicInteger mThreadCount = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, TAG + "#" + mThreadCount.getAndIncrement());
        }
    };

    /**
     * Held by the video worker for each loop pass; stop() takes it so the queues are not torn down
     * in the middle of a pass.
     */
    private ReentrantLock mVideoLock = new ReentrantLock();
    private ReentrantLock mAudioLock = new ReentrantLock();
    /**
     * Bounded to three frames; the callbacks use non-blocking offer, so a frame arriving while
     * three are queued is dropped rather than blocking the producer.
     */
    private ArrayBlockingQueue<byte[]> mYuvVideoFrameAddrCache = new ArrayBlockingQueue<byte[]>(3);
    /**
     * Holds native frame handles; each one is released with freeVideoDataAddr by the worker after
     * writing it, or by clearVideoCacheFrame at stop.
     */
    private ArrayBlockingQueue<Integer> mAddrVideoFrameAddrCache = new ArrayBlockingQueue<Integer>(3);
    private ArrayBlockingQueue<byte[]> mAudioFrameCache = new ArrayBlockingQueue<byte[]>(3);
    private int mp4Handler;
    private boolean mIsRunning;
    private ExecutorService videoEs;
    private ExecutorService audioEs;
    private Runnable mVideoRecordRunnable;
    private RecordAudioRunnable mAudioRecordRunnable;


    public void setRecordFilePath(String filePath) {
        mFilePath = filePath;
    }

    private String mFilePath;

    public void setFps(int fps) {
        this.mFps = fps;
        // Interval in whole milliseconds, truncated: 30 fps gives 1000/30 = 33.3, stored as 33; 25
        // fps gives 40. A value of 0 makes the float division infinite, which the int cast turns
        // into Integer.MAX_VALUE, so no padding frames are computed.
        mFrameInterval = (int) (1000.0f / mFps);
    }

    private int mFps;
    private int mWidth;
    private int mHeight;

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setSampleRate(int mSampleRate) {
        this.mSampleRate = mSampleRate;
    }

    public void setChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    public void setSampleBit(int mSampleBit) {
        this.mSampleBit = mSampleBit;
    }

    private int mSampleRate;
    private int mChannel;
    private int mSampleBit;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int start() {
        // true: frames are YUV and get encoded by MediaCodec; false: frames are native addresses
        boolean useNdk = true;
        try {
            //真正开启录像
            startRecord(mFilePath, mFps, mSampleRate, mChannel, mSampleBit, mWidth, mHeight);
            // The encoder is created on both branches, but it is configured and started only when
            // the frame is at least as wide as it is tall; portrait sizes take the native-handle
            // path.
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            if (mWidth < mHeight) {
                useNdk = false;
            } else {
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
                // A fixed 5,000,000 bit/s target in variable bitrate mode, a sync frame every
                // second, planar YUV 4:2:0 input and baseline profile; incoming YUV buffers have
                // to use this planar layout, width×height×3/2 bytes long.
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 5000000);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mMediaCodec.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            useNdk = false;
        } catch (Exception e) {
            e.printStackTrace();
            useNdk = false;
        }
        // stop() sets the queues to null, so they are rebuilt here before a restart; the callbacks
        // treat a null queue as not recording.
        if (mYuvVideoFrameAddrCache == null) {
            mYuvVideoFrameAddrCache = new ArrayBlockingQueue<byte[]>(3);
        }
        if (mAddrVideoFrameAddrCache == null) {
            mAddrVideoFrameAddrCache = new ArrayBlockingQueue<Integer>(3);
        }
        if (mAudioFrameCache == null) {
            mAudioFrameCache = new ArrayBlockingQueue<byte[]>(3);
        }
        // After shutdown() an executor accepts no new tasks, so a restart creates new
        // single-thread executors; one thread per stream keeps each stream's frames in queue
        // order.
        if (videoEs == null || videoEs.isShutdown()) {
            videoEs = Executors.newSingleThreadExecutor(THREADFACTORY);
        }
        if (audioEs == null || audioEs.isShutdown()) {
            audioEs = Executors.newSingleThreadExecutor(THREADFACTORY);
        }
        if (useNdk) {
            mVideoRecordRunnable = new RecordYuvVideoRunnable();
        } else {
            mVideoRecordRunnable = new RecordAddrVideoRunnable();
        }
        mAudioRecordRunnable = new RecordAudioRunnable();
        // Sets the time origin for calLostFrameCount on every start, so a later start measures
        // lost frames against the new session.
        firstFrameTime = System.currentTimeMillis();
        recordedFrameCount = 0;
        // The flag is set before the workers are submitted, because each worker loop exits as soon
        // as it reads false.
        setIsRunning(true);
        videoEs.execute(mVideoRecordRunnable);
        audioEs.execute(mAudioRecordRunnable);
        count = 0;
        // 1 means the MediaCodec path was chosen, 2 the native-handle path, including after any
        // setup failure.
        return useNdk ? 1 : 2;
    }

    public void stop() {
        // Clearing the flag first lets each worker leave its loop after the current pass and stops
        // the callbacks from queueing; native handles arriving afterwards are freed at once.
        setIsRunning(false);
        try {
            // On the native-handle path the encoder was never configured, so MediaCodec.stop()
            // throws IllegalStateException here; it is only logged and the rest of the shutdown
            // still runs.
            mMediaCodec.stop();
            mMediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean videoLocked = false;
        try {
            // If the lock was not obtained, the cleanup still runs but unlock() is skipped.
            videoLocked = mVideoLock.tryLock(3, TimeUnit.SECONDS);
            if (videoEs != null) {
                // shutdown() lets the running task finish without interrupting it; the loop then
                // ends on the cleared flag.
                videoEs.shutdown();
            }
            mVideoRecordRunnable = null;
            // The queues are set to null here and are recreated by start(). After a stop,
            // incoming frames are ignored because the callbacks check for null.
            clearVideoCacheFrame();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (videoLocked) {
                mVideoLock.unlock();
            }
        }
        boolean audioLocked = false;
        try {
            audioLocked = mAudioLock.tryLock(3, TimeUnit.SECONDS);
            if (audioEs != null) {
                audioEs.shutdown();
            }
            mAudioRecordRunnable = null;
            clearAudioCacheFrame();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (audioLocked) {
                mAudioLock.unlock();
            }
        }
        // The native recording is closed last, after both workers have been told to stop and their
        // queues released.
        stopRecord();
    }

    private void clearAudioCacheFrame() {
        if (mAudioFrameCache != null) {
            mAudioFrameCache.clear();
            mAudioFrameCache = null;
        }
    }


    private void clearVideoCacheFrame() {
        // YUV arrays need no native release, so the queue is simply dropped.
        if (mYuvVideoFrameAddrCache != null) {//释放数据集
            mYuvVideoFrameAddrCache.clear();
            mYuvVideoFrameAddrCache = null;
        }
        if (mAddrVideoFrameAddrCache != null) {//释放数据集
            // Each handle still queued is freed before the queue is dropped, since no worker takes
            // it after stop.
            Iterator<Integer> iterator = mAddrVideoFrameAddrCache.iterator();
            while (iterator.hasNext()) {
                Integer addr = iterator.next();
                freeVideoDataAddr(addr);
            }
            mAddrVideoFrameAddrCache.clear();
            mAddrVideoFrameAddrCache = null;
        }
    }

    public void setIsRunning(boolean mIsRunning) {
        this.mIsRunning = mIsRunning;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Counts the frame in totalCount and queues it only while recording; it returns 1 in every
     * case, including when the frame was dropped.
     */
    public int writeVideo(int width, int height, byte[] yuvFrame) {
        ++totalCount;
        if (isRunning() && mYuvVideoFrameAddrCache != null) {
            try {
                mYuvVideoFrameAddrCache.offer(yuvFrame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }


    /**
     * Frames written on the native-handle path, padding included; reset by start().
     */
    private volatile int count = 0;
    /**
     * Every video frame delivered to the callbacks, whether it was queued or dropped.
     */
    private volatile int totalCount = 0;
    private volatile long firstFrameTime = 0;
    /**
     * Compared with elapsed time in calLostFrameCount; on the native-handle path it rises once per
     * written or padded frame, on the YUV path once per encoder output written by offerData after
     * the configuration data.
     */
    private volatile int recordedFrameCount = 0;
    private int mFrameInterval = DEFAULT_FRAME_INTERVAL;
    private int needTotalFrame;

    @Override
    public void onRecordFrameCallback(int width, int height, byte[] yuvFrame) {
        ++totalCount;
        if (isRunning() && mYuvVideoFrameAddrCache != null) {
            try {
                mYuvVideoFrameAddrCache.offer(yuvFrame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRecordFrameCallback(int frameHandler) {
        ++totalCount;
        if (isRunning() && mAddrVideoFrameAddrCache != null) {
            try {
                boolean result = mAddrVideoFrameAddrCache.offer(frameHandler);
                if (!result) {
                    freeVideoDataAddr(frameHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            freeVideoDataAddr(frameHandler);
        }
    }

    class RecordAddrVideoRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning()) {
                mVideoLock.lock();
                try {
                    // The 5 ms timeout keeps the loop returning to the running check and to
                    // padding even when no frames arrive.
                    Integer frameAddr = mAddrVideoFrameAddrCache.poll(5, TimeUnit.MILLISECONDS);
                    if (frameAddr != null) {//收到原视频帧
                        // Each frame is written with the key-frame flag set and type MPEG4_TYPE,
                        // then freed as soon as the write returns.
                        writeVideoDataAddr(MPEG4_TYPE, true, frameAddr);
                        ++count;
                        freeVideoDataAddr(frameAddr);
                        increaseRecordedFrame();
                        // With a 33 ms interval, 1,000 ms after start 30 frames are due; if 27
                        // have been counted, three repeats are written, each after a 2 ms pause. A
                        // negative result runs the loop zero times.
                        int i = calLostFrameCount();
                        for (int j = 0; j < i; j++) {
                            Thread.sleep(2);
                            writePreVideoData();
                            ++count;
                            increaseRecordedFrame();
                        }
                    } else {
                        // Padding also runs when no frame arrived, so a stalled source still
                        // yields repeated frames at the set rate.
                        int i = calLostFrameCount();
                        for (int j = 0; j < i; j++) {
                            Thread.sleep(2);
                            writePreVideoData();
                            ++count;
                            increaseRecordedFrame();
                        }
                    }
                } catch (Exception e) {
                    setIsRunning(false);
                } finally {
                    mVideoLock.unlock();
                }
            }
        }
    }

    class RecordYuvVideoRunnable implements Runnable {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            while (isRunning()) {
                mVideoLock.lock();
                try {
                    byte[] frameAddr = mYuvVideoFrameAddrCache.poll(5, TimeUnit.MILLISECONDS);
                    if (frameAddr != null) {//收到原视频帧
                        // The last frame received is kept in preYuvBuf so that padding can feed it
                        // to the encoder again.
                        preYuvBuf = frameAddr;
                        offerData(preYuvBuf);
                    }
                    // The gap is measured against encoder outputs counted by offerData. Until the
                    // first frame arrives preYuvBuf is null and offerData returns at once, so the
                    // gap grows (60 frames due after 2 s at 33 ms) and the first pass with a frame
                    // repeats it for the whole gap.
                    int i = calLostFrameCount();
                    for (int j = 0; j < i; j++) {
                        Thread.sleep(1);
                        offerData(preYuvBuf);
                    }
                } catch (Exception e) {
                    setIsRunning(false);
                } finally {
                    mVideoLock.unlock();
                }
            }
        }
    }

    @Override
    public int onRecordAudioFrameCallback(byte[] audioFrame) {
        // A null frame is rejected with -1; otherwise 1 is returned whether the frame was queued
        // or dropped.
        if (audioFrame == null) {
            return -1;
        }
        if (isRunning() && mAudioFrameCache != null) {
            try {
                mAudioFrameCache.offer(audioFrame);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    class RecordAudioRunnable implements Runnable {
        @Override
        public void run() {
            while (isRunning()) {
                mAudioLock.lock();
                try {
                    // Audio frames are written in arrival order with no padding; a poll that times
                    // out just loops.
                    byte[] data = mAudioFrameCache.poll(5, TimeUnit.MILLISECONDS);
                    if (data != null) {
                        writeAudioData(data);
                    }
                } catch (Exception e) {
                    setIsRunning(false);
                } finally {
                    mAudioLock.unlock();
                }
            }
        }
    }


    private void increaseRecordedFrame() {
        recordedFrameCount++;
    }

    private int getRecordedFrameCount() {
        return recordedFrameCount;
    }

    private int calLostFrameCount() {
        // A zero origin means start() has not run, so no padding is requested.
        if (firstFrameTime == 0) {
            return 0;
        }
        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime - firstFrameTime;
        /**
         * 计算出应该写入的帧数:
         * 总时间/帧间隔
         */
        needTotalFrame = (int) ((float) diffTime / mFrameInterval);
        // Negative when more frames were counted than are due; callers then loop zero times.
        int lostFrame = needTotalFrame - getRecordedFrameCount();
        return lostFrame;
    }

    public native int freeVideoDataAddr(int frameAddr);

    public native void stopRecord();

    native int startRecord(String filePath, int fps, int sampleRate, int channel, int sampleBit, int width, int height);

    public native int writeAudioData(byte[] data);

    public native int writeVideoDataAddr(int frameType, boolean isKeyFame, int buffer);

    /**
     * Called by offerData with type 1 and a buffer read from position 0 for the given byte count.
     */
    public native int writeVideoData(int frameType, boolean isKeyFame, ByteBuffer buffer, int length);

    public native int writePreVideoData();


    /**
     * A direct copy of the first encoder output that starts with the expected header bytes; once
     * it is non-null, offerData stops searching for it and writes frames, and it is written again
     * ahead of later outputs whose byte 4 matches.
     */
    ByteBuffer ppsData;


    /**
     * Set by the first frame written after ppsData, so that frame does not get ppsData repeated in
     * front of it right after ppsData was written.
     */
    private boolean hasWriteFirstIFrame = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void offerData(byte[] yuvBuf) {
        if (yuvBuf == null) {
            return;
        }
        // A timeout of -1 blocks until the encoder frees an input buffer, so the video worker
        // waits here while it holds the video lock.
        int index = mMediaCodec.dequeueInputBuffer(-1);
        if (index >= 0) {
            // getInputBuffers() is the array-based API available since Jelly Bean; the buffer is
            // cleared so the copy starts at position 0, and every frame is queued with
            // presentation time 0 and no flags.
            ByteBuffer bb = mMediaCodec.getInputBuffers()[index];
            bb.clear();
            bb.put(yuvBuf);
            mMediaCodec.queueInputBuffer(index, 0, yuvBuf.length, 0, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Output is drained without waiting: with timeout 0, a negative status comes back when
        // nothing is ready, and also for the format-changed and buffers-changed notices, and any
        // negative status ends the loop until the next call.
        int outIndex = mMediaCodec.dequeueOutputBuffer(info, 0);
        while (outIndex >= 0) {
            ByteBuffer bb = mMediaCodec.getOutputBuffers()[outIndex];
            if (ppsData == null) {
                // Each output is copied out and checked for a four-byte 0 0 0 1 start code
                // followed by 0x67; an output that fails the check is released without being
                // written or counted.
                pps = new byte[info.size];
                bb.get(pps);
                if (pps[0] == 0 && pps[1] == 0 && pps[2] == 0 && pps[3] == 1 && pps[4] == 0x67) {
                    ppsData = ByteBuffer.allocateDirect(info.size);
                    ppsData.put(pps);
                    ppsData.position(0);
                    // Written once as a key frame with type 1; from here on, outputs take the else
                    // branch.
                    writeVideoData(1, true, ppsData, ppsData.capacity());
                }
            } else {
                // The position is reset so writeVideoData reads info.size bytes from the start of
                // the buffer.
                bb.position(0);
                if (!hasWriteFirstIFrame) {
                    hasWriteFirstIFrame = true;
                } else {
                    // Index 4 is the byte right after a four-byte start code.
                    if (bb.get(4) == 0x25 || bb.get(4) == 0x65) {//收到的数据是IFrame数据包
                        writeVideoData(1, true, ppsData, ppsData.capacity());//解析前先说PPS帧
                    }
                }
                // Here the key-frame flag comes from the codec's sync-frame flag, while the
                // native-handle path always passes true.
                writeVideoData(1, (info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0, bb, info.size);
                increaseRecordedFrame();
            }
            // Each output buffer must be handed back to the codec, or the encoder runs out of
            // output buffers.
            mMediaCodec.releaseOutputBuffer(outIndex, false);
            outIndex = mMediaCodec.dequeueOutputBuffer(info, 0);
        }
    }


    private MediaCodec mMediaCodec;
    private static final String MIME_TYPE = "video/avc";
    /**
     * Used as the interval, about 30 fps, until setFps is called.
     */
    private static final int DEFAULT_FRAME_INTERVAL = 33;
    byte[] preYuvBuf;
    byte[] pps = null;
    /**
     * Frame type passed on the native-handle path; the encoder path passes 1.
     */
    private static final int MPEG4_TYPE = 2;
}
