/*
 * Streams cloud-stored recording segments over HTTP with OkHttp and hands the bytes to a listener
 * in chunks, moving from one signed segment URL to the next. startDownload runs on its own
 * background thread. It builds the client, asks CloudService for signed URLs and takes the first
 * one, then enters downloading(). That loop fetches the whole object once to read its size and the
 * trailing description block, issues a ranged GET from mOffset, and decides whether to fetch the
 * next segment, retry or finish. The download thread, callers of stop, pause and resume, and the
 * main-looper timeout handler share the URL queue and the volatile stop and pause flags.
 */
package com.velravik.sdk.cloud.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.velravik.sdk.http.okhttp.okhttpclient.OkHttpClientFactory;
import com.velravik.sdk.http.okhttp.okhttpclient.OkHttpClientType;
import com.velravik.sdk.platform.constant.cloud.CloudRecordStorageType;
import com.velravik.sdk.platform.entity.cloud.CloudSecurityToken;
import com.velravik.sdk.platform.entity.cloud.MsgSecurityToken;
import com.velravik.sdk.platform.entity.cloud.SignInfo;
import com.velravik.sdk.platform.entity.cloud.UserCloudToken;
import com.velravik.sdk.platform.request.cloud.GetCloudSecurityTokensRequest;
import com.velravik.sdk.platform.result.cloud.GetCloudSecurityTokensResult;
import com.velravik.sdk.platform.result.cloud.GetMsgSecurityTokensResult;
import com.velravik.sdk.platform.service.CloudService;
import com.velravik.sdk.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class CloudRecordDownloadHelper {
    /**
     * Used by both queryObjectUsableRange and calculateUsableRange. In index mode mOffset becomes
     * total size minus this value, so the ranged request starts exactly at the tail block.
     */
    private static final int FILE_STORAGE_APPEND_FILE_TAIL_INFO_SIZE = 2 * 1024; //文件存储类型多余信息大小(文件末尾会附带一段描述文件开头的数据，如下载的时候-1，那么不需要这部分数据)
    /**
     * In catch-picture mode, checkObjectDownloadOver treats the object as finished once
     * mTotalDownloadSize reaches 2,097,152 bytes, even if the usable range end has not been
     * reached.
     */
    private static final int DEFAULT_CATCH_PICTURE_SIZE = 2 * 1024 * 1024;//默认抓拍图片大小
    /**
     * Posted as a delayed MSG_CATCH_PIC_TIME_OUT message before each ranged request in
     * catch-picture mode. When it fires, mContinueDownloading is cleared.
     */
    private static final int MAX_CATCH_PIC_TOLERATE_TIME = 30 * 1000;  //最大的抓拍图片可容忍等待时间

    private static final int DEFAULT_CONNECTION_TIME_OUT = 20 * 1000;  //连接超时
    private static final int DEFAULT_SOCKET_TIME_OUT = 20 * 1000;  //socket读取超时
    private static final int DEFAULT_MAX_CONCURRENT_REQ = 5; //OSS最大并发下载数
    private static final int DEFAULT_MAX_ERROR_RETRY_TIMES = 5; //OSS最大错误重试次数
    /**
     * retryDownload compares with <=, so the counter passes through 0, 1, 2 and 3. That allows
     * four retries. The fifth consecutive failure resets the counter and ends the download.
     */
    private static final int MAX_RETRY_DOWNLOAD_TIMES = 3;

    private static final String TAG = "nel-cloud";      //log tag
    private static final int MSG_CATCH_PIC_TIME_OUT = 1;
    private static final String HOST_PROTOCOL = "http://";  //协议
    /**
     * When set, startDownload calls initTestOssClient instead of initOkHttpClient. With that
     * choice no OkHttp client is created and downloading() is not entered.
     */
    static boolean tested = false;     //测试用
    public static UserCloudToken testUserCloudToken = null;       //测试用
    private Context mContext;
    /**
     * Sent as cur_time in the record-token request when type is 1, and as the time argument of the
     * message-token request otherwise.
     */
    private long mAlarmTime;                                                
    /**
     * Start byte of the next ranged request. Each chunk read advances it, so a retry resumes where
     * the last attempt stopped. On the first file it is replaced by the value stored in the tail,
     * and it is reset to 0 after each completed object.
     */
    private long mOffset;
    /**
     * Holds the full signed URL that both HTTP requests use, not just a key. It is null when the
     * token queue was empty.
     */
    private String mObjectName;    
    private boolean mAutoDownloadNext = false;
    private CloudRecordStorageType mCloudType;
    private boolean mIsCatchPic = false;

    private long mTotalSize;                          
    private String mUuid;                             
    private String mDeviceId;                      
    private Range mUsableRange;                  
    private int mTotalDownloadSize = 0;        
    /**
     * Index of the last byte received. It starts at range begin minus 1, so after len bytes it
     * equals begin + len - 1 and can be compared directly with the inclusive range end.
     */
    private long mDownloadedIndex = -1;
    /**
     * Previous segment URL. preJudgeFileIsContinuity compares its 8-digit number with the new one.
     */
    private String mLastObjectName;
    
    private OkHttpClient mOkHttpClient;    
    
    private OnDownloadDatasListener mDownloadDatasListener;
    private OnDownloadErrorCallback mDownloadErrorCallback;
    private OnDownloadStateListener mDownloadStateListener;
    /**
     * Volatile because it is cleared from other threads, by stopDownload and by the main-looper
     * timeout handler. The download thread checks it after every chunk.
     */
    private volatile boolean mContinueDownloading = true;       
    /**
     * Both codecs are taken from tail bytes 2 and 1 in queryObjectUsableRange and passed unchanged
     * to every data callback.
     */
    private int mVideoCodec;                                           
    private int mAudioCodec;                                            
    private boolean mIsIndexMode;                                   
    /**
     * Set when the next segment number is not the previous number plus one, which ends the
     * download in non-record modes. Callers can read it through isNotContinueFile.
     */
    private boolean isNotContinueFile;
    
    /**
     * Bounded to 20 entries at construction. put waits while the queue is full, while poll and
     * take remove URLs in arrival order.
     */
    private LinkedBlockingQueue<String> mUrlBlockQueue;     //视频url队列
    private int mRetryDownloadTimes = 0;                //重试次数
    @SuppressLint("HandlerLeak")
    Handler  mTolerateTimeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CATCH_PIC_TIME_OUT:
                    setContinueDownloading(false);
                    break;
            }
        }
    };
    /**
     * Monitor for pause and resume. resume clears isPausing before notifyAll under this lock, so a
     * waiter re-checks the flag and leaves its wait loop.
     */
    private Object mPauseLock = new Object();    
    private volatile boolean isPausing = false;
    /**
     * While true, the next successful range query reads the start offset from tail bytes 24 to 27
     * and then clears this flag. Later objects therefore start at 0.
     */
    private boolean misFirstFile = false;
    /**
     * putData ignores new URLs while this is true. initOkHttpClient and reStartDownload reset it.
     */
    boolean isStopped;                           
    /**
     * Value 1 selects record tokens and sequential segment naming. Any other value uses message
     * tokens and requires a continuity check before moving on. Value 0 also makes
     * gainNextObjectName return at once instead of waiting on the queue.
     */
    private int type=1;                           
    /**
     * Alarm-time constructor: no object name is given, so startDownload must fetch one. The
     * first-file flag makes the start offset come from the first object's tail. Index mode stays
     * false.
     */
    public CloudRecordDownloadHelper(Context context, String deviceId, long size, String uuid, boolean isCatchPic,
                                     CloudRecordStorageType cloudType, int offset, long alarmTime,
                                     boolean autoDownloadNext, int type) {
        setFirstFile(true);
        mContext = context;
        mAlarmTime = alarmTime;
        mOffset = offset;
        mAutoDownloadNext = autoDownloadNext;
        mCloudType = cloudType;
        mIsCatchPic = isCatchPic;
        mUuid = uuid;
        mDeviceId = deviceId;
        mTotalSize = size;
        mUrlBlockQueue = new LinkedBlockingQueue<>(20);
        this.type = type;
    }
    private void setFirstFile(boolean value){
        this.misFirstFile = value;
    }
    private boolean isIsFirstFile(){
        return misFirstFile;
    }
    public static void setTest(boolean t){
        tested = t;
    }
    /**
     * Object-name constructor: the first-file flag stays false, so mOffset keeps the given value
     * unless index mode replaces it. type keeps its default of 1, so startDownload still runs the
     * record-token request and replaces mObjectName with the polled URL.
     */
    public CloudRecordDownloadHelper(Context context, String deviceId, long size, String uuid, boolean isCatchPic, CloudRecordStorageType cloudType, int offset,
                                     String objectName, boolean autoDownloadNext, boolean isIndexMode) {
        mContext = context;
        mObjectName = objectName;
        mOffset = offset;
        mAutoDownloadNext = autoDownloadNext;
        mCloudType = cloudType;
        mIsCatchPic = isCatchPic;
        mUuid = uuid;
        mIsIndexMode = isIndexMode;
        mDeviceId = deviceId;
        mTotalSize = size;
        mUrlBlockQueue = new LinkedBlockingQueue<>(20);
        setContinueDownloading(true);
    }

    /**
     * Same as the object-name constructor with index mode off.
     */
    public CloudRecordDownloadHelper(Context context, String deviceId, long size, String uuid, boolean isCatchPic, CloudRecordStorageType cloudType, int offset,
                                     String object, boolean autoDownloadNext) {
        this(context, deviceId, size, uuid, isCatchPic, cloudType, offset, object, autoDownloadNext, false);
    }
    /**
     * Each call creates its own single-thread executor. Calling shutdown right after execute lets
     * that thread end once the whole download chain, including blocking latches and recursive
     * calls, returns.
     */
    public void startDownload() {
        LogUtil.e(TAG, "CloudRecordDownloadHelper(" + this + "): startDownload");

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                if (tested) {
                    initTestOssClient();
                } else {
                    initOkHttpClient();
                }
            }
        });
        executor.shutdown();
    }
    /**
     * The flags are set before the queue is cleared and resume is called. A thread woken from
     * pause then finishes its chunk, sees mContinueDownloading false, and returns false.
     * retryDownload then goes straight to invokeDownloadOver.
     */
    public void stopDownload() {
        setNotContinueFile(false);
        setContinueDownloading(false);
        isStopped = true;
        mUrlBlockQueue.clear();
        resume();
    }
    /**
     * Runs on a new background thread. The next range query reads the start offset
     * from the tail again because the first-file flag is reset.
     */
    public void reStartDownload() {
        setNotContinueFile(false);
        // With no previous name, preJudgeFileIsContinuity treats the next segment as continuous.
        mLastObjectName = null;
        setFirstFile(true);
        setContinueDownloading(true);
        isStopped = false;
        // Reuses the existing client, mObjectName and mOffset. No token request is made and the
        // retry counter is not reset.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                downloading();
            }
        });
        executor.shutdown();
    }

    /**
     * Drives one object to completion and then continues by calling itself for the next object,
     * for a grown object, or through retryDownload. Each step therefore adds a stack frame on the
     * download thread.
     */
    private void downloading() {
        boolean queryRangeRet = queryObjectUsableRange();
        if (queryRangeRet) {
            // FILE_STORAGE example: a total of 102400 gives usable end 100351. If the tail stored
            // offset 512, the request is bytes=512-100351.
            Range range = new Range(mOffset, mUsableRange.getEnd());
            boolean downloadRet = downloadObjectWithRange(range);
            if (downloadRet) {
                // Queried again because the object may have grown. mTotalSize and the usable end
                // are refreshed, while mOffset is kept because the first-file flag is already
                // cleared.
                queryRangeRet = queryObjectUsableRange();
                if (queryRangeRet) {
                    boolean downloadOver = checkObjectDownloadOver();
                    if (downloadOver) {
                        clearDownloadCacheWhenOver();
                        if (mDownloadStateListener != null) {
                            mDownloadStateListener.onDownloadSuccess(mObjectName);
                        }
                        if (mAutoDownloadNext) {
                            mLastObjectName = mObjectName;
                            mObjectName = gainNextObjectName();
                            if (mObjectName == null) {
                                invokeDownloadOver();
                            } else {
                                if (!isContinueDownloading()) {
                                    invokeDownloadOver();
                                } else {
                                    // Record mode moves to the next segment directly. Other modes
                                    // first require its number to follow the previous one.
                                    if (type==1) {
                                        downloading();
                                    } else {
                                        boolean isContinuous = preJudgeFileIsContinuity();
                                        if (!isContinuous) {
                                            invokeDownloadOver();
                                        } else {
                                            downloading();
                                        }
                                    }
                                }
                            }
                        } else {
                            invokeDownloadOver();
                        }
                    } else {
                        // The range finished, but the refreshed end now lies beyond
                        // mDownloadedIndex because the object grew. The loop continues from
                        // mOffset.
                        if (!isContinueDownloading()) {
                            invokeDownloadOver();
                        } else {
                            downloading();
                        }
                    }
                } else {
                    // A failed second query ends the download without a retry.
                    invokeDownloadOver();
                }
            } else {
                // Both query and download failures go through the same bounded retry. mOffset has
                // kept its progress, so the retry does not restart from zero.
                retryDownload();
            }
        } else {
            retryDownload();
        }
    }
    public boolean isNotContinueFile() {
        return isNotContinueFile;
    }
    private void setNotContinueFile(boolean value) {
        isNotContinueFile = value;
    }
    /**
     * Compares the 8 characters after the last slash, parsed as integers. For example, 00000041
     * followed by 00000042 is continuous, while 00000044 sets isNotContinueFile and returns false.
     * Both names must have at least 8 digit characters at that position, otherwise substring or
     * parseInt throws.
     */
    private boolean preJudgeFileIsContinuity() {
        if (TextUtils.isEmpty(mLastObjectName) && !TextUtils.isEmpty(mObjectName)) {
            return true;
        }
        String objectNamePre = mLastObjectName.substring(0, mLastObjectName.lastIndexOf("/") + 1);
        String objectNameTail = mLastObjectName.substring(objectNamePre.length(), objectNamePre.length() + 8);

        String curtObjectName = mObjectName;
        String tempName = "";
        if (!TextUtils.isEmpty(curtObjectName)) {
            tempName = curtObjectName.substring(objectNamePre.length(), objectNamePre.length() + 8);
        }
        if (TextUtils.isEmpty(tempName)) {
            invokeDownloadOver();
            return false;
        } else {
            int nextIndex = Integer.parseInt(objectNameTail) + 1;
            int curIndex = Integer.parseInt(tempName);

            if (nextIndex != curIndex) {
                setNotContinueFile(true);
                return false;
            }
        }
        return true;
    }


    /**
     * Blocks until the token request finishes, then takes the first queued URL, if any, as
     * mObjectName.
     */
    private void getCloudRecordPlayInfo(final String deviceId, final long alarmTime, final int chanNo) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        GetCloudSecurityTokensRequest.Request request = new GetCloudSecurityTokensRequest.Request();
        // Asks for one token anchored at the alarm time on channel 1.
        request.setNum(1);
        request.setCur_time(alarmTime);
        request.setChan_no(chanNo);
        request.setDevice_id(deviceId);

        CloudService.getService().getCloudSecurityTokens(1006, request)
                .flatMap(new Func1<GetCloudSecurityTokensResult, Observable<CloudSecurityToken>>() {
                    @Override
                    public Observable<CloudSecurityToken> call(GetCloudSecurityTokensResult result) {
                        // Only the first token's first sign entry is checked. A missing or failed
                        // entry becomes an error, which the Action1<Throwable> below turns into
                        // onDownloadError and a released latch.
                        final CloudSecurityToken token = result.getCloudSecurityTokens().get(0);
                        List<SignInfo> signInfoList = token.getSign_info();
                        if (signInfoList == null || signInfoList.size() == 0 || signInfoList.get(0).getRet_code() != 0) {
                            return Observable.error(new Throwable("获取消息视频列表为空"));
                        }
                        return Observable.from(result.getCloudSecurityTokens());
                    }
                })
                .subscribe(new Action1<CloudSecurityToken>() {
                    @Override
                    public void call(final CloudSecurityToken cloudSecurityToken) {
                        // Each sign entry with ret_code 0 becomes a URL built as url_prefix + name
                        // + url_suffix + sign and is queued in order.
                        Observable.from(cloudSecurityToken.getSign_info())
                                .filter(new Func1<SignInfo, Boolean>() {
                                    @Override
                                    public Boolean call(SignInfo signInfo) {
                                        return signInfo.getRet_code() == 0;
                                    }
                                })
                                .flatMap(new Func1<SignInfo, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(SignInfo signInfo) {
                                        return Observable.just(cloudSecurityToken.getUrl_prefix()
                                                + signInfo.getName() + cloudSecurityToken.getUrl_suffix() + signInfo.getSign());
                                    }
                                }).subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                countDownLatch.countDown();
                                if (mDownloadErrorCallback != null) {
                                    mDownloadErrorCallback.onDownFileNull();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onNext(String s) {
                                try {
                                    mUrlBlockQueue.put(s);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        countDownLatch.countDown();
                        if (mDownloadErrorCallback != null) {
                            mDownloadErrorCallback.onDownloadError(new Exception(throwable.getMessage()));
                        }
                    }
                });

        try {
            // If the request fails, the latch still opens. The queue is then empty and no URL is
            // taken.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // A zero timeout returns null at once when nothing was queued. downloading() then
            // fails its range query and retries up to four times, 500 ms apart, before
            // invokeDownloadOver.
            mObjectName = mUrlBlockQueue.poll(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as getCloudRecordPlayInfo, but for message tokens at mAlarmTime. The first queued
     * URL becomes mObjectName, or null when none arrived.
     */
    private void handleAlarmShortVideoData() {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        CloudService.getService().getMsgSecurityTokens(10032, mDeviceId, mAlarmTime, 2)
                .flatMap(new Func1<GetMsgSecurityTokensResult, Observable<MsgSecurityToken>>() {
                    @Override
                    public Observable<MsgSecurityToken> call(GetMsgSecurityTokensResult result) {
                        final MsgSecurityToken token = result.getMsgSecurityTokens().get(0);
                        List<SignInfo> signInfoList = token.getSign_info();
                        if (signInfoList == null || signInfoList.size() == 0 || signInfoList.get(0).getRet_code() != 0) {
                            return Observable.error(new Throwable("获取消息视频列表为空"));
                        }
                        return Observable.from(result.getMsgSecurityTokens());
                    }
                })
                .subscribe(new Action1<MsgSecurityToken>() {
                    @Override
                    public void call(final MsgSecurityToken msgSecurityToken) {
                        Observable.from(msgSecurityToken.getSign_info())
                                .filter(new Func1<SignInfo, Boolean>() {
                                    @Override
                                    public Boolean call(SignInfo signInfo) {
                                        return signInfo.getRet_code() == 0;
                                    }
                                })
                                .flatMap(new Func1<SignInfo, Observable<String>>() {
                                    @Override
                                    public Observable<String> call(SignInfo signInfo) {
                                        return Observable.just(msgSecurityToken.getUrl_prefix()
                                                + signInfo.getName() + msgSecurityToken.getUrl_suffix() + signInfo.getSign());
                                    }
                                }).subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                countDownLatch.countDown();
                                if (mDownloadErrorCallback != null) {
                                    mDownloadErrorCallback.onDownFileNull();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onNext(String s) {
                                try {
                                    mUrlBlockQueue.put(s);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        countDownLatch.countDown();
                        if (mDownloadErrorCallback != null) {
                            mDownloadErrorCallback.onDownloadError(new Exception(throwable.getMessage()));
                        }
                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            mObjectName = mUrlBlockQueue.poll(0, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * The listeners are invoked on the download thread, not on the main thread.
     */
    public void setOnDownloadDatasListener(OnDownloadDatasListener downloadDatasListener) {
        this.mDownloadDatasListener = downloadDatasListener;
    }
    public void setOnDownloadErrorCallback(OnDownloadErrorCallback downloadErrorCallback) {
        this.mDownloadErrorCallback = downloadErrorCallback;
    }
    public void setOnDownloadStateListener(OnDownloadStateListener downloadStateListener) {
        this.mDownloadStateListener = downloadStateListener;
    }
    /**
     * The client is built only once and reused by restarts. isStopped is cleared before the token
     * request so putData accepts URLs. The initial URL must be fetched before downloading()
     * starts, because every request uses mObjectName.
     */
    private void initOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = OkHttpClientFactory.createClient(OkHttpClientType.DEFAULT);
        }
        isStopped = false;
        if (type==1) {
            getCloudRecordPlayInfo(mDeviceId, mAlarmTime, 1);
        } else {
            handleAlarmShortVideoData();
        }
        downloading();
    }

    public static void setTestUserCloudToken(UserCloudToken token) {
        testUserCloudToken = token;
    }

    private void initTestOssClient() {
    }
    //查询对象的可用范围
    private boolean queryObjectUsableRange() {
        boolean ret = false;
        if (mOkHttpClient == null || TextUtils.isEmpty(mObjectName)) {
            return false;
        }

        // A plain GET with no Range header, so the full body is read into memory at the bytes()
        // call below to reach the tail.
        Request request = new Request.Builder()
                .url(mObjectName)
                .build();

        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            // contentLength is -1 when the server does not report a length. For FILE_STORAGE that
            // is below 2048, so calculateUsableRange returns null and the query fails.
            mTotalSize = response.body().contentLength();
            if (mIsIndexMode) {
                // Example: a total of 10240 gives offset 8192, so the ranged request covers
                // exactly the 2048-byte tail block.
                mOffset = mTotalSize - FILE_STORAGE_APPEND_FILE_TAIL_INFO_SIZE;
            }
            mUsableRange = calculateUsableRange();        
            if (mUsableRange == null) {
                return false;
            }
            byte[] buffer = response.body().bytes();
            // For non-file storage the tail begins at usable end + 1, which equals mTotalSize. The
            // method then returns true without reading codecs or an offset. For example, a total
            // of 5000 gives end 4999 and tailBegin 5000.
            long tailBegin = mCloudType == CloudRecordStorageType.FILE_STORAGE
                    ? mTotalSize - FILE_STORAGE_APPEND_FILE_TAIL_INFO_SIZE : mUsableRange.getEnd() + 1;
            if (tailBegin == mTotalSize) {
                return true;
            }
            // At least 28 tail bytes are needed because the offset occupies bytes 24 to 27. The
            // buffer must also hold the whole object for the copy below.
            if (mTotalSize > buffer.length || tailBegin < 0 || mTotalSize - tailBegin < 28) {
                return false;
            }
            byte[] bufferCopy= Arrays.copyOfRange(buffer, (int) tailBegin, (int) mTotalSize);
            // Java bytes are signed, so codec values above 127 arrive as negative ints.
            mAudioCodec = bufferCopy[1];
            mVideoCodec = bufferCopy[2];
            if (isIsFirstFile()) {
                // Applied only to the first object, so later objects start from 0 after
                // clearDownloadCacheWhenOver.
                mOffset = bytesToInt(bufferCopy, 24);
                setFirstFile(false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        ret = true;

        if (mUsableRange == null) {
            ret = false;
        }

        return ret;
    }
    /**
     * Little-endian assembly of four bytes. Masking each shifted byte prevents sign extension, so
     * {0x00, 0x02, 0x00, 0x00} gives 512.
     */
    private static int bytesToInt(byte[] bytes, int offset) {
        int addr = bytes[offset] & 0xFF;
        addr |= ((bytes[offset + 1] << 8) & 0xFF00);
        addr |= ((bytes[offset + 2] << 16) & 0xFF0000);
        addr |= ((bytes[offset + 3] << 24) & 0xFF000000);
        return addr;
    }
    /**
     * FILE_STORAGE objects under 2048 bytes have no usable range. For a total of 10240, index mode
     * yields 0..10239 including the tail, while normal mode yields 0..8191. Other storage types
     * always yield 0..total-1.
     */
    private Range calculateUsableRange() {
        Range usableRange;
        if (mCloudType == CloudRecordStorageType.FILE_STORAGE) {
            if (mTotalSize < FILE_STORAGE_APPEND_FILE_TAIL_INFO_SIZE) {
                usableRange = null;
            } else {
                if (mIsIndexMode) {
                    usableRange = new Range(0, mTotalSize - 1);
                } else {
                    usableRange = new Range(0, mTotalSize - FILE_STORAGE_APPEND_FILE_TAIL_INFO_SIZE - 1);
                }
            }
        } else {
            usableRange = new Range(0, mTotalSize - 1);
        }
        return usableRange;
    }

    private boolean isContinueDownloading() {
        return mContinueDownloading;
    }
    private void setContinueDownloading(boolean value) {
        mContinueDownloading = value;
    }

    /**
     * Example: with usable end 8191 and a range starting at 512, mDownloadedIndex starts at 511
     * and reaches 8191 after 7680 bytes, which completes the object.
     */
    private boolean checkObjectDownloadOver() {
        boolean ret = false;
        if (mUsableRange != null) {
            if (mIsCatchPic) {
                if ((mDownloadedIndex) >= mUsableRange.getEnd() || (mTotalDownloadSize) >= DEFAULT_CATCH_PICTURE_SIZE) {
                    ret = true;
                }
            } else {
                if ((mDownloadedIndex) >= mUsableRange.getEnd()) {
                    ret = true;
                }
            }
        }
        return ret;
    }
    // 云录像模式下按序号请求下一段的签名地址，再从队列中取出下一个地址
    private String gainNextObjectName() {
        if (type == 1) {
            // Reads the 8-digit segment number after the last slash of the current URL. It needs
            // at least 8 digit characters there.
            String preObjectName = mObjectName.substring(0, mObjectName.lastIndexOf("/") + 1);
            String objectNameTail = mObjectName.substring(preObjectName.length(), preObjectName.length() + 8);
            int nextIndex = Integer.parseInt(objectNameTail);

            // Pads to 8 digits: 7 becomes "00000008" and 123 becomes "00000124". Values from 1000
            // are formatted to 8 digits, so 1234 gives "00001235".
            if (nextIndex + 1 < 10) {
                objectNameTail = "0000000" + (nextIndex + 1);
            } else if (nextIndex + 1 < 100) {
                objectNameTail = "000000" + (nextIndex + 1);
            } else if (nextIndex + 1 < 1000) {
                objectNameTail = "00000" + (nextIndex + 1);
            } else {
                objectNameTail = String.format(Locale.US, "%08d", nextIndex + 1);
            }
            // A new token is requested only when no URL is already queued. Otherwise the queued
            // URL is used and the computed number is not sent.
            if (mUrlBlockQueue.isEmpty()) {
                final CountDownLatch nextLatch = new CountDownLatch(1);
                ArrayList<String> items = new ArrayList<>();
                items.add(objectNameTail);
                GetCloudSecurityTokensRequest.Request request = new GetCloudSecurityTokensRequest.Request();
                request.setChan_no(1);
                request.setDevice_id(mDeviceId);
                // The prefix runs from the first occurrence of the device id to the last slash.
                // substring throws if the id does not appear in the URL.
                String prefix = preObjectName.substring(preObjectName.indexOf(mDeviceId));
                request.setPrefix(prefix);
                request.setItems(items);
                CloudService.getService().getCloudSecurityTokens(101, request)
                        .flatMap(new Func1<GetCloudSecurityTokensResult, Observable<CloudSecurityToken>>() {
                            @Override
                            public Observable<CloudSecurityToken> call(GetCloudSecurityTokensResult result) {
                                return Observable.from(result.getCloudSecurityTokens());
                            }
                        })
                        .flatMap(new Func1<CloudSecurityToken, Observable<String>>() {
                            @Override
                            public Observable<String> call(CloudSecurityToken cloudSecurityToken) {
                                // A nonzero ret_code becomes an error. onError only releases the
                                // latch, so the queue stays empty, this method returns null, and
                                // downloading() calls invokeDownloadOver.
                                SignInfo signInfo = cloudSecurityToken.getSign_info().get(0);
                                if (signInfo.getRet_code() != 0){
                                    return Observable.error(new Exception("播放结束"));
                                }

                                return Observable.just(cloudSecurityToken.getUrl_prefix()
                                                + signInfo.getName() + cloudSecurityToken.getUrl_suffix() + signInfo.getSign());
                            }
                        })
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                nextLatch.countDown();
                            }

                            @Override
                            public void onError(Throwable e) {
                                nextLatch.countDown();
                            }

                            @Override
                            public void onNext(String s) {
                                putData(s);
                            }
                        });
                try {
                    nextLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mUrlBlockQueue.isEmpty()) {
                    return null;
                }
            }
        }
        String objectName = null;
        try {
            // poll returns null at once on an empty queue. take waits until some thread supplies a
            // URL through putData.
            if (type==0) {
                objectName = mUrlBlockQueue.poll();
            } else{
                objectName = mUrlBlockQueue.take();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return objectName;
    }
    /**
     * Public so outside code can feed segment URLs. Duplicates already in the queue and URLs
     * arriving after a stop are dropped. put waits while 20 URLs are queued.
     */
    public void putData(String url){
        try {
            if (!mUrlBlockQueue.contains(url) && !isStopped) {
                mUrlBlockQueue.put(url);
            }
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }
    /**
     * Cancels every pending catch-picture timeout. It then sends a one-byte placeholder buffer
     * with endOfWrite true, the only place in this class that passes endOfWrite as true.
     */
    private void invokeDownloadOver() {
        LogUtil.e(TAG, "CloudRecordDownloadHelper(" + this + "): invokeDownloadOver");
        if (mTolerateTimeHandler != null) {
            mTolerateTimeHandler.removeMessages(MSG_CATCH_PIC_TIME_OUT);
        }
        if (mDownloadDatasListener != null) {
            byte[] buffer = new byte[1];
            mDownloadDatasListener.onDownloadDatasCallback(mUuid, mObjectName, mVideoCodec, mAudioCodec, buffer, buffer.length, false, true);
        }
    }

    private boolean downloadObjectWithRange(Range range) {
        boolean ret = false;
        LogUtil.e("nel-cloud", "CloudRecordDownloadHelper(" + this + "): range :" + range);
        if (TextUtils.isEmpty(mObjectName)) {
            LogUtil.e("nel-cloud", "CloudRecordDownloadHelper(" + this + "): downloading false mObjectName empty");
            return ret;
        } else {
            LogUtil.e("nel-cloud", "CloudRecordDownloadHelper(" + this + "): downloading file = " + mObjectName);
        }
        Range tempRange;
        if (range == null) {
            tempRange = new Range(0, -1);
        } else {
            tempRange = range;
        }

        // The header carries an inclusive byte range, for example bytes=512-8191.
        Request request = new Request.Builder()
                .url(mObjectName)
                .addHeader("RANGE", "bytes=" + range.getBegin() + "-" + range.getEnd())
                .build();

        InputStream inputStream = null;
        try {
            //防止服务器堵塞，做出的容错机制
            if (mIsCatchPic) {
                // Each call posts another delayed message. invokeDownloadOver removes all pending
                // ones.
                mTolerateTimeHandler.sendEmptyMessageDelayed(MSG_CATCH_PIC_TIME_OUT, MAX_CATCH_PIC_TOLERATE_TIME);        //30s
            }

            mDownloadedIndex = tempRange.getBegin() - 1;
            inputStream = mOkHttpClient.newCall(request).execute().body().byteStream();
            int len;
            byte[] buffer = new byte[16 * 1024];
            // The same 16 KiB buffer is reused for every read, so a listener has to consume or
            // copy the first len bytes before returning.
            while ((len = inputStream.read(buffer)) != -1) {
                // The pause check runs after a read returns and before the bytes are counted.
                // Re-checking isPausing under the lock keeps a resume that lands between the outer
                // check and wait from being missed.
                while (isPausing()) {  //挂起下载
                    LogUtil.e("nel-cloud", "downloading inputStream pause");
                    synchronized (mPauseLock) {
                        try {
                            if (isPausing()) {
                                mPauseLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // mOffset advances together with the index, so a retry requests only the bytes not
                // yet delivered.
                mDownloadedIndex += len;
                mOffset += len;
                mTotalDownloadSize += len;
                // On the chunk that reaches the end, FILE_STORAGE objects report endOfFile true.
                // endOfWrite stays false for every storage type here.
                if (checkObjectDownloadOver()) {
                    if (mDownloadDatasListener != null) {
                        boolean endOfFile = false;
                        boolean endOfWrite = false;
                        if (mCloudType == CloudRecordStorageType.FILE_STORAGE) {
                            endOfFile = true;
                            if (!mAutoDownloadNext) {
                                endOfWrite = false;
                            } else {
                                endOfWrite = false;
                            }

                        } else {    //只有流概念模式
                            if (mCloudType == CloudRecordStorageType.STREAM_STORAGE) {
                                endOfWrite = false;
                            }
                        }
                        mDownloadDatasListener.onDownloadDatasCallback
                                (mUuid, mObjectName, mVideoCodec, mAudioCodec, buffer, len, endOfFile, endOfWrite);
                    }
                } else {
                    if (mDownloadDatasListener != null) {
                        mDownloadDatasListener.onDownloadDatasCallback(mUuid, mObjectName, mVideoCodec, mAudioCodec, buffer, len, false, false);
                    }
                }
                // A stop or timeout takes effect only after the current chunk has been delivered.
                if (!isContinueDownloading()) {
                    return false;
                }
            }
            // True only if the end was actually reached. A body shorter than the requested range
            // returns false and leads to a retry.
            ret = checkObjectDownloadOver();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e("nel-cloud", "downloading false = " + e.getMessage());
            ret = false;
            // The error is reported, and the caller's retryDownload then tries again from the
            // current mOffset.
            if (mDownloadErrorCallback != null) {
                mDownloadErrorCallback.onDownloadError(e);
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    /**
     * Returns null for a null or empty array. len must not exceed the array length. {0x0A, (byte)
     * 0xFF} with len 2 gives "0aff".
     */
    public static String bytesToHexString(byte[] src, int len) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private void retryDownload() {
        // 断点续传，调用后不会从起点开始下载.
        if (isContinueDownloading()) {
            // The counter is reset only here, after giving up, and in clearDownloadCacheWhenOver.
            // Failures on the same object therefore accumulate across retries.
            if (mRetryDownloadTimes <= MAX_RETRY_DOWNLOAD_TIMES) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mRetryDownloadTimes++;
                downloading();
            } else {
                mRetryDownloadTimes = 0;
                setContinueDownloading(false);
                invokeDownloadOver();
            }
        } else {
            invokeDownloadOver();
        }
    }

    /**
     * Resets progress so the next object starts at byte 0 with a fresh retry budget.
     */
    private void clearDownloadCacheWhenOver() {
        mRetryDownloadTimes = 0;
        mOffset = 0;
        mDownloadedIndex = -1;
        mTotalDownloadSize = 0;
    }
    /**
     * Takes effect after the read in progress returns, when the download loop checks the flag.
     */
    public void pause() {
        isPausing = true;
    }
    public void resume() {
        isPausing = false; 
        synchronized (mPauseLock) {
            mPauseLock.notifyAll(); 
        }
    }
    private boolean isPausing() {
        return isPausing;
    }
    /**
     * onDownFileNull is raised when a token subscription completes. onDownloadError is raised for
     * token request failures and for IOExceptions during a ranged download.
     */
    public interface OnDownloadErrorCallback {
        void onDownFileNull();
        void onDownloadError(Exception e);
    }
    /**
     * Called once per chunk on the download thread, and once more from invokeDownloadOver with
     * endOfWrite true.
     */
    public interface OnDownloadDatasListener {
        void onDownloadDatasCallback(String uuid, String objectName, int videoCodec, int audioCodec, byte[] buffer,
                                     int length, boolean endOfFile, boolean endOfWrite);
    }
    /**
     * Receives the URL of each object that downloaded completely.
     */
    public interface OnDownloadStateListener {
        void onDownloadSuccess(String objectName);
    }
}
