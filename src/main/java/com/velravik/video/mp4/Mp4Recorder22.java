/*
 * Records an MP4 through native methods from native video frame handles and raw audio buffers,
 * each queued by a callback and written by its own single-thread worker. start() creates executors
 * and queues as needed, resets frame timing, launches both workers and then opens the native
 * recording, returning its result. stop() clears the shared running flag, takes each stream's
 * lock, shuts down and drops the executors, frees queued handles and closes the recording. The
 * video worker keeps a fixed frame rate by comparing elapsed time with frames counted and writing
 * repeats through writePreVideoData for the gap. The byte-array video callback does nothing, so
 * only handle-based frames are recorded.
 */
package com.velravik.video.mp4;

import android.support.annotation.NonNull;
import android.util.Log;

import com.velravik.video.jni.Decoder;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class Mp4Recorder22 implements Decoder.OnRecordFrameCallback {

    static {
        // Loads the same native library as Mp4Recorder; under JNI naming, the native methods here
        // are looked up under this class's own name.
        System.loadLibrary("mp4recorder");
    }

    private static final String TAG = Mp4Recorder22.class.getSimpleName();
    /**
     * Static counter shared by all instances of this class, giving thread names TAG#0, TAG#1 and
     * so on, separate from Mp4Recorder's counter.
     */
    private static ThreadFactory THREADFACTORY = new ThreadFactory() {
        private AtomicInteger mThreadCount = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, TAG + "#" + mThreadCount.getAndIncrement());
        }
    };

    private ReentrantLock mVideoLock = new ReentrantLock();
    private ReentrantLock mAudioLock = new ReentrantLock();
    /**
     * Capacity three with non-blocking offer; a queued handle is freed by the worker after writing
     * it or by clearVideoCacheFrame at stop.
     */
    private ArrayBlockingQueue<Integer> mVideoFrameAddrCache = new ArrayBlockingQueue<Integer>(3);
    private ArrayBlockingQueue<byte[]> mAudioFrameCache = new ArrayBlockingQueue<byte[]>(3);
    private int mp4Handler;
    private boolean mIsRunning;
    private ExecutorService videoEs;
    private ExecutorService audioEs;
    private RecordVideoRunnable mVideoRecordRunnable;
    private RecordAudioRunnable mAudioRecordRunnable;

    /**
     * 设置录像的文件路径
     *
     * @param filePath 路径名称
     */
    public void setRecordFilePath(String filePath) {
        mFilePath = filePath;
    }

    private String mFilePath;

    /**
     * 设置录像的fps
     */
    public void setFps(int fps) {
        this.mFps = fps;
        mFps = 20;
        // (int)(1000.0f / mFps) with mFps at 20 gives 50 ms, and 20 is also the fps start() passes
        // to the native recording.
        mFrameInterval = (int) (1000.0f / mFps);
    }

    private int mFps;

    /**
     * 设置录像的单通道采样率
     */
    public void setSampleRate(int mSampleRate) {
        this.mSampleRate = mSampleRate;
    }

    /**
     * 设置录像的通道数
     */
    public void setChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * 设置录像的采样位数
     */
    public void setSampleBit(int mSampleBit) {
        this.mSampleBit = mSampleBit;
    }

    private int mSampleRate;
    private int mChannel;
    private int mSampleBit;

    /**
     * 开始录像
     */
    public int start() {
        // stop() sets the executors and queues to null, so a restart builds new ones here.
        if (videoEs == null) {
            videoEs = Executors.newSingleThreadExecutor(THREADFACTORY);
        }
        if (audioEs == null) {
            audioEs = Executors.newSingleThreadExecutor(THREADFACTORY);
        }

        if (mVideoFrameAddrCache == null) {
            mVideoFrameAddrCache = new ArrayBlockingQueue<Integer>(3);
        }
        if (mAudioFrameCache == null) {
            mAudioFrameCache = new ArrayBlockingQueue<byte[]>(3);
        }

        mVideoRecordRunnable = new RecordVideoRunnable();
        mAudioRecordRunnable = new RecordAudioRunnable();
        // The time origin is reset on every start, so a restart measures lost frames against
        // the new session. It is set before the workers start, which measure from it.
        firstFrameTime = System.currentTimeMillis();
        recordedFrameCount = 0;
        setIsRunning(true);
        videoEs.execute(mVideoRecordRunnable);
        audioEs.execute(mAudioRecordRunnable);
        count = 0;
        // The native recording is opened after both workers have been submitted, and its result
        // becomes start()'s result.
        return startRecord(mFilePath, mFps, mSampleRate, mChannel, mSampleBit);
    }

    public void stop() {
        // Logs count, the frames written since start, padding included.
        Log.e("rec890", "record total Frame = " + count);
        setIsRunning(false);
        // lock() waits with no time limit for the video worker to finish its current pass; with
        // the flag already cleared, the worker then leaves its loop.
        mVideoLock.lock();
        try {
            if (videoEs != null) {
                videoEs.shutdown();
                // Set to null so the next start() creates a fresh executor; shutdown() lets the
                // last pass finish without interrupting it.
                videoEs = null;
            }
            mVideoRecordRunnable = null;
            clearVideoCacheFrame();
        } finally {
            mVideoLock.unlock();
        }
        mAudioLock.lock();
        try {
            if (audioEs != null) {
                audioEs.shutdown();
                audioEs = null;
            }
            mAudioRecordRunnable = null;
            clearAudioCacheFrame();
        } finally {
            mAudioLock.unlock();
        }
        // The native recording is closed last, after both queues are released.
        stopRecord();
    }

    private void clearAudioCacheFrame() {
        if (mAudioFrameCache != null) {
            mAudioFrameCache.clear();
            mAudioFrameCache = null;
        }
    }

    private void clearVideoCacheFrame() {
        if (mVideoFrameAddrCache != null) {//释放数据集
            // Each handle still queued is freed, since no worker takes it after stop.
            Iterator<Integer> iterator = mVideoFrameAddrCache.iterator();
            while (iterator.hasNext()) {
                Integer addr = iterator.next();
                freeVideoDataAddr(addr);
            }
            mVideoFrameAddrCache.clear();
            mVideoFrameAddrCache = null;
        }
    }

    public void setIsRunning(boolean mIsRunning) {
        this.mIsRunning = mIsRunning;
    }

    public boolean isRunning() {
        return mIsRunning;
    }


    private volatile int count = 0;
    private volatile int totalCount = 0;
    private volatile long firstFrameTime = 0;
    private volatile int recordedFrameCount = 0;
    private int mFrameInterval = DEFAULT_FRAME_INTERVAL;
    private int needTotalFrame;

    @Override
    public void onRecordFrameCallback(int width, int height, byte[] buffer) {
    }

    @Override
    public void onRecordFrameCallback(int frameHandler) {
        ++totalCount;
        if (isRunning() && mVideoFrameAddrCache != null) {
            try {
                boolean result = mVideoFrameAddrCache.offer(frameHandler);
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

    class RecordVideoRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning()) {
                mVideoLock.lock();
                try {
                    // The 5 ms timeout keeps the loop returning to the running check and to
                    // padding when no frames arrive.
                    Integer frameAddr = mVideoFrameAddrCache.poll(5, TimeUnit.MILLISECONDS);
                    if (frameAddr != null) {//收到原视频帧
                        // Written with the key-frame flag set and type MPEG4_TYPE, then freed as
                        // soon as the write returns.
                        writeVideoDataAddr(MPEG4_TYPE, true, frameAddr);
                        ++count;
                        freeVideoDataAddr(frameAddr);
                        increaseRecordedFrame();
                        // With the 50 ms interval, 1,000 ms after start 20 frames are due; if 17
                        // were counted, three repeats are written 2 ms apart. A negative gap skips
                        // the loop.
                        int i = calLostFrameCount();
                        Log.e("rec890", "lostFrameCount write i = " + i);
                        for (int j = 0; j < i; j++) {
                            Thread.sleep(2);
                            int ret2 = writePreVideoData();
                            Log.e("rec890", "writePreVideoData 240 ret = " + ret2);
                            ++count;
                            increaseRecordedFrame();
                        }
                    } else {
                        // Padding also runs when no frame arrived, so a stalled source still
                        // yields repeated frames.
                        int i = calLostFrameCount();
                        Log.e("rec890", "lostFrameCount write i = " + i);
                        for (int j = 0; j < i; j++) {
                            Thread.sleep(2);
                            int ret2 = writePreVideoData();
                            Log.e("rec890", "writePreVideoData 249 ret = " + ret2);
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
                    // Audio is written in arrival order with no padding; a timed-out poll just
                    // loops.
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
        // Relies on start() having set firstFrameTime before the video worker, the only caller,
        // runs.
        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime - firstFrameTime;
        /**
         * 计算出应该写入的帧数:
         * 总时间/帧间隔
         */
        needTotalFrame = (int) ((float) diffTime / mFrameInterval);
        // Negative when more frames were counted than are due; the caller's loop then runs zero
        // times.
        int lostFrame = needTotalFrame - getRecordedFrameCount();
        return lostFrame;
    }

    native int startRecord(String filePath, int fps, int sampleRate, int channel, int sampleBit);

    public native void stopRecord();

    public native int writePreVideoData();

    public native int freeVideoDataAddr(int buffer);

    public native int writeAudioData(byte[] data);

    public native int writeVideoDataAddr(int frameType, boolean isKeyFame, int buffer);

    public native int writeVideoData(int frameType, boolean isKeyFame, ByteBuffer buffer, int length);


    private static final int DEFAULT_FRAME_INTERVAL = 33;
    /**
     * Frame type passed to writeVideoDataAddr for each written handle.
     */
    private static final int MPEG4_TYPE = 2;
}
