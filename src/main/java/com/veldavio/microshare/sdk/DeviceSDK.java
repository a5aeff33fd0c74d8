/*
 * Wraps the static native calls in NativeCaller behind one shared DeviceSDK object, and turns the
 * native layer's callbacks into calls on listener interfaces. init loads the library and registers
 * the current instance with SetCallBack, so the native side calls the CallBack_* methods on that
 * object. Control methods take the handle returned by createDevice as their first argument and
 * return the native result code unchanged. Each listener is held through a SoftReference and
 * checked before every dispatch. The list of status listeners is shared and guarded by the
 * instance lock in the add, remove, CallBack_Event and CallBack_P2PMode paths.
 */
package com.veldavio.microshare.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.sdk.entity.RecordFile;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备SDK.
 * 
 */
public class DeviceSDK {

    private static final String TAG = "DeviceSDK";

    /** 单例的SDK对象. */
    private static DeviceSDK deviceSDK;

    /**
     * Set to true only when InitLib returns 1, and no shown code sets it back to false. While it
     * is false, each getInstance call runs init again.
     */
    private static boolean isInit = false;

    /**
     * Every listener field holds a SoftReference, so the caller must keep its own strong reference
     * or the listener may be collected and its callbacks silently skipped. Each setter replaces
     * the previous listener of that kind.
     */
    private SoftReference<DeviceParamsCallback> deviceParamsCallback;

    private SoftReference<PlayCallback> playCallback;

    private SoftReference<AlarmCallback> alarmCallback;

    private SoftReference<PictureCallback> pictureCallback;

    private SoftReference<RecordFileCallback> recordFileCallback;

    private SoftReference<SearchDeviceCallback> searchDeviceCallback;

    private SoftReference<PlayRecordCallback> playRecordCallback;

    /**
     * The only listener kind that allows several registrations at once. Cleared references stay in
     * the list until CallBack_P2PMode or removeDeviceStatusCallback removes them.
     */
    private List<SoftReference<DeviceStatusCallback>> devStatusCallbackRefs = new ArrayList<SoftReference<DeviceStatusCallback>>();

    /**
     * Instances are created only by getInstance and init.
     */
    private DeviceSDK() {
    }

    /**
     * 获取SDK对象.
     * 
     * @return 单例的DeviceSDK对象
     */
    public static DeviceSDK getInstance() {
        // init assigns a fresh instance to deviceSDK, so listeners set on an object returned by an
        // earlier getInstance call are not reached by later native callbacks.
        if (!isInit) {
            init("");
        }
        if (null == deviceSDK) {
            deviceSDK = new DeviceSDK();
        }
        return deviceSDK;
    }

    /**
     * serv is passed straight to InitLib; getInstance passes an empty string. A return value of 1
     * counts as success.
     */
    public static int init(String serv) {
        int result = NativeCaller.InitLib(serv);
        if (result == 1) isInit = true;
        // The instance is replaced and registered whether or not InitLib succeeded.
        deviceSDK = new DeviceSDK();
        // Registers this object as the target of the native callbacks, which reach the CallBack_*
        // methods and VideoData below.
        NativeCaller.SetCallBack(deviceSDK);
        return result;
    }

    /**
     * Besides starting native search, registers this instance as the search callback target so
     * that results arrive at its CallBack_SearchDevice.
     */
    public int initSearchDevice() {
        int result = NativeCaller.SearchDeviceInit();
        NativeCaller.SetSearchCallBack(this);
        return result;
    }

    public int unInitSearchDevice() {
        return NativeCaller.SearchDeviceUninit();
    }

    public int searchDevice() {
        return NativeCaller.SearchDevice();
    }

    /**
     * 创建设备对象.
     * 
     * @param strUsername 设备登录用户名
     * @param strPwd 设备登录密码
     * @param strHost 设备地址 可为域名或IP
     * @param nPort 设备端口
     * @param StrDid 设备惟一识别编号
     * @param NetType 网络类型
     * @return UserID 设备用户对象
     */
    public long createDevice(String strUsername, String strPwd, String strHost,
            int nPort, String StrDid, int NetType) {
        // The returned long is the handle passed as userId or nUserID to almost every other method
        // here, until destoryDevice releases it.
        return NativeCaller.CreateInstance(strUsername, strPwd, strHost, nPort, StrDid, NetType);
    }

    /**
     * 连接设备.
     * 
     * @param nUserID 设备用户对象
     * @param deviceType 设备类型
     * @return 连接结果
     */
    public int connectDevice(long nUserID, int deviceType) {
        // Logged at error level so it appears even when lower levels are filtered.
        Log.e(TAG, "connect device v2, userId:" + nUserID + ", deviceType:" + deviceType);
        int nRet = NativeCaller.Startv2(nUserID, deviceType);
        return nRet;
    }

    /**
     * 连接一个离线的设备.
     * 
     * @param nUserID 设备用户对象
     * @param deviceType 设备类型（参考connectDevice）
     * @return 连接结果
     */
    public int reconnectDevice(long nUserID, int deviceType) {
        Log.e(TAG, "reconnect device v2, userId:" + nUserID + ", deviceType:" + deviceType);
        // Stops the existing session before Startv2 runs again on the same handle; the Stop result
        // is ignored and only the Startv2 result is returned.
        NativeCaller.Stop(nUserID);
        int nRet = NativeCaller.Startv2(nUserID, deviceType);
        return nRet;
    }

    /**
     * 设备状态
     * 
     * @param nUserID 设备用户对象
     * @return 返回状态
     */
    public int getBatDeviceStatus(long nUserID) {
        return NativeCaller.GetBatDeviceStatus(nUserID);
    }

    /**
     * 打开设备.
     * 
     * @param nUserID 设备用户对象
     * @return 打开结果
     */
    public int openDevice(long nUserID) {
        // Unlike connectDevice, the device type is fixed at 1L here instead of coming from the
        // caller.
        int nRet = NativeCaller.Startv2(nUserID, 1L);
        return nRet;
    }

    /**
     * 关闭设备.
     * 
     * @param nUserID 设备用户对象
     * @return 设备关闭结果
     */
    public int closeDevice(long nUserID) {
        // Stops the connection only; the handle stays valid until destoryDevice is called.
        int nRet = NativeCaller.Stop(nUserID);
        return nRet;
    }

    /**
     * 销毁设备对象.
     * 
     * @param UserID 设备用户对象
     * @return 设备销毁结果
     */
    public int destoryDevice(long UserID) {
        int nRet = NativeCaller.DestroyInstance(UserID);
        return nRet;
    }

    /**
     * 获取设备参数.
     * 
     * @param nUserID 设备用户对象
     * @param nType 获取参数类型
     * @return 获取结果
     */
    public int getDeviceParam(long nUserID, int nType) {
        int nRet = NativeCaller.GetParam(nUserID, nType);
        return nRet;
    }

    /**
     * 设置设备参数.
     * 
     * @param nUserID 设备用户对象
     * @param nType 设置参数类型
     * @param param 设置参数
     * @return 设置结果
     */
    public int setDeviceParam(long nUserID, int nType, String param) {
        int nRet = NativeCaller.SetParam(nUserID, nType, param);
        return nRet;
    }

    /**
     * 开始实时播放.
     * 
     * @param nUserID 设备用户对象
     * @param nChannel 码流ID
     * @param nStreamType 子码流ID
     * @return 开始播放的结果
     */
    public int startPlayStream(long nUserID, int nChannel, int nStreamType) {
        Log.e(TAG, "[StartStream] userId:" + nUserID + ", streamId:" + nChannel + ", subStreamId:" + nStreamType);
        // nChannel is forwarded as the stream ID and nStreamType as the sub-stream ID, as the log
        // line above labels them.
        int nRet = NativeCaller.StartStream(nUserID, nChannel, nStreamType);
        return nRet;
    }

    /**
     * 停止实时播放.
     * 
     * @param nUserID 设备用户对象
     * @return 停止播放的结果
     */
    public int stopPlayStream(long nUserID) {
        int nRet = NativeCaller.StopStream(nUserID);
        return nRet;
    }

    /**
     * 设置视频渲染器.
     * 
     * @param nUserID 设备用户对象
     * @param render 与视频流对应的渲染器
     */
    public void setRender(long nUserID, Object render) {
        // The render object is passed as Object to native code, which decides how to use it.
        NativeCaller.SetRender(nUserID, render);
    }

    /**
     * PTZ控制.
     * 
     * @param UserID 设备用户对象
     * @param nType 控制类型
     * @return 控制结果
     */
    public int ptzControl(long UserID, int nType) {
        int nRet = NativeCaller.PtzControl(UserID, nType);
        return nRet;
    }

    /**
     * 开始播放音频.
     * 
     * @param UserID 设备用户对象
     * @param AudioId 音频ID
     * @return 结果
     */
    public int startPlayAudio(long UserID, int AudioId) {
        int nRet = NativeCaller.StartAudio(UserID, AudioId);
        return nRet;
    }

    /**
     * 停止播放音频.
     * 
     * @param UserID 设备用户对象
     * @return 结果
     */
    public int stopPlayAudio(long UserID) {
        int nRet = NativeCaller.StopAudio(UserID);
        return nRet;
    }

    /**
     * 启动语音对讲.
     * 
     * @param UserID 设备用户对象
     * @return 结果
     */
    public int startTalk(long UserID) {
        int nRet = NativeCaller.StartTalk(UserID);
        return nRet;
    }

    /**
     * 停止语音对讲.
     * 
     * @param UserID 设备用户对象
     * @return 结果
     */
    public int stopTalk(long UserID) {
        int nRet = NativeCaller.StopTalk(UserID);
        return nRet;
    }

    /**
     * 发送对讲数据.
     * 
     * @param userID 设备用户对象
     * @param data 数据
     * @param size 数据长度
     * @return 发送结果
     */
    public int sendTalkData(long userID, byte[] data, int size) {
        // The array and its length are passed separately to the native call.
        int nRet = NativeCaller.SendTalkData(userID, data, size);
        return nRet;
    }

    /**
     * 设置视频回放渲染器.
     * 
     * @param nUserID 设备用户对象
     * @param render 与视频流对应的渲染器
     * @return 设置结果.
     */
    public int setRecordRender(long nUserID, Object render) {
        // The playback renderer is set apart from the live one set by setRender.
        int nResult = NativeCaller.SetRecordRender(nUserID, render);
        return nResult;
    }

    /**
     * 停止视频回放.
     * 
     * @param nUserID 设备用户对象
     * @param filename 文件名
     * @return 停止结果.
     */
    public int stopPlayRecord(long nUserID, String filename) {
        return NativeCaller.StopPlayRecord(nUserID, filename);
    }

    /**
     * 网络探测.
     */
    public void networkDetect() {
        NativeCaller.NetworkDetect();
    }

    /**
     * 反初始化SDK.
     * 
     * @return 反初始化结果
     */
    public int unInitialize() {
        // Does not reset isInit, so isInit() keeps returning true after this call.
        return NativeCaller.UnInitLib();
    }

    /**
     * 开始录像.
     * 
     * @param userid 设备用户对象
     * @param filename 要保存的视频名称
     * @param width 视频宽度
     * @param height 视频高度
     * @param frame 视频帧
     * @return 开始录像结果
     */
    public int startRecordVideo(long userid, String filename, int width,
            int height, int frame) {
        // Width, height and frame are forwarded unchanged to StartRecord.
        return NativeCaller.StartRecord(userid, filename, width, height, frame);
    }

    /**
     * 结束录像.
     * 
     * @param userid 设备用户对象
     * @return 结束结果
     */
    public int stopRecordVideo(long userid) {
        return NativeCaller.StopRecord(userid);
    }

    /**
     * 快照.
     * 
     * @param userid 设备用户对象
     * @param filename 要保存的截图文件名
     * @return 快照结果
     */
    public int capturePicture(long userid, String filename) {
        return NativeCaller.CapturePicture(userid, filename);
    }

    /**
     * Thin pass-through that returns the native result.
     */
    public int Connect(long userid) {
        return NativeCaller.Connect(userid);
    }

    /**
     * enableLanSearch is an int flag forwarded unchanged.
     */
    public int StartBat(long userid, int enableLanSearch) {
        return NativeCaller.StartBat(userid, enableLanSearch);
    }

    /**
     * Returns true once any init call has received 1 from InitLib.
     */
    public static boolean isInit() {
        return isInit;
    }

    /**
     * 按时间搜寻回放.
     * 
     * @param userid 设备用户对象
     * @param starttime 查询录像文件列表的起始时间
     * @param endtime 查询录像文件列表的结束时间
     * @return 按时间搜寻回放结果
     */
    public int searchRecordFileByTime(long userid, long starttime, long endtime) {
        // Returns only the native result code; the file list is not part of the return value.
        return NativeCaller.SearchRecordFileByTime(userid, starttime, endtime);
    }

    /**
     * The time argument is forwarded unchanged to StartPlayRecordByTime.
     */
    public int playRecordFileAtTime(long userid, String filename, long time) {
        Log.e(TAG, "[StartPlayRecordByTime] userId:" + userid + ", fileName:" + filename + ", time:" + time);
        return NativeCaller.StartPlayRecordByTime(userid, filename, time);
    }

    /*******************************************************************************
     * For callback
     ******************************************************************************/

    public void CallBack_SnapShot(long userId, byte[] buff, int len) {
        Log.e(TAG, "[CallBack_SnapShot]");
        // decodeByteArray reads the first len bytes and returns null when they are not a decodable
        // image, in which case no listener is called.
        Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, len);
        // The listener is called only if it was set and the softly held object has not been
        // collected.
        if (bitmap != null && pictureCallback != null && pictureCallback.get() != null) {
            pictureCallback.get().onSnapShot(userId, bitmap);
        }
    }

    public void CallBack_TfPicture(long userId, byte[] buff, int len) {
        Log.e(TAG, "[CallBack_TfPicture]");
        // Same decoding path as CallBack_SnapShot, but the result goes to onGetTfPicture.
        Bitmap bitmap = BitmapFactory.decodeByteArray(buff, 0, len);
        if (bitmap != null && pictureCallback != null && pictureCallback.get() != null) {
            pictureCallback.get().onGetTfPicture(userId, bitmap);
        }
    }

    /**
     * The parameter value arrives as a raw string and is passed on without parsing.
     */
    public void CallBack_GetParam(long userId, long nType, String param) {
        Log.i(TAG, "[CallBack_GetParam] paramType:" + nType + ", param:" + param);
        if (deviceParamsCallback != null && deviceParamsCallback.get() != null) {
            deviceParamsCallback.get().onGetParamsResult(userId, nType, param);
        }
    }

    /**
     * Here the third value is the integer result of the set request, not a parameter value.
     */
    public void CallBack_SetParam(long userId, long nType, int param) {
        Log.i(TAG, "[CallBack_SetParam] paramType:" + nType + ", result:" + param);
        if (deviceParamsCallback != null && deviceParamsCallback.get() != null) {
            deviceParamsCallback.get().onSetParamsResult(userId, nType, param);
        }
    }

    public void CallBack_Event(long userId, long status) {
        Log.i(TAG, "[CallBack_Event] userId:" + userId + ", status:" + status);
        // Uses the same monitor as addDeviceStatusCallback and removeDeviceStatusCallback, so the
        // list cannot change during iteration and raise ConcurrentModificationException.
        synchronized (this) {
            // Narrowing keeps only the low 32 bits; for example a status of 4294967297 becomes 1.
            int deviceStatus = new Long(status).intValue();
            Iterator<SoftReference<DeviceStatusCallback>> iterator = devStatusCallbackRefs.iterator();
            while (iterator.hasNext()) {
                SoftReference<DeviceStatusCallback> callback = iterator.next();
                // Cleared references are skipped here but not removed from the list.
                if (callback != null && callback.get() != null) {
                    callback.get().onDeviceStatusChanged(userId, deviceStatus);
                }
            }
        }
    }

    public void VideoData(long UserID, byte[] VideoBuf, int h264Data, int nLen,
            int Width, int Height, int time) {
        // Only prints the h264Data value to standard output; the buffer is not passed to any
        // listener.
        System.out.println("h264Data == " + h264Data);
    }

    public void callBackAudioData(long userId, byte[] pcm, int size) {
        Log.e(TAG, "callBackAudioData");
        // The PCM buffer and its size are handed on unchanged.
        if (playCallback != null && playCallback.get() != null) {
            playCallback.get().onReceiveAudioData(userId, pcm, size);
        }
    }

    /**
     * Still forwards the position to onPlayPositionChanged although it is marked deprecated.
     */
    @Deprecated
    public void CallBack_RecordPlayPos(long userId, int pos) {
        if (playCallback != null && playCallback.get() != null) {
            playCallback.get().onPlayPositionChanged(userId, pos);
        }
    }

    public void CallBack_VideoData(long userId, byte[] data, int type, int size) {
        // The frame type and size are forwarded with the raw buffer; the bytes are not decoded
        // here.
        if (playCallback != null && playCallback.get() != null) {
            playCallback.get().onReceiveVideoData(userId, data, type, size);
        }
    }

    public void CallBack_RecordPicture(long UserID, byte[] buff, int len) {
    }

    /**
     * Forwards the RGB buffer with its width, height and bit count to onReceiveRGBVideoData.
     */
    void CallBack_RGB(long userId, byte[] rgb, int w, int h, int bitcount) {
        if (playCallback != null && playCallback.get() != null) {
            playCallback.get().onReceiveRGBVideoData(userId, rgb, w, h, bitcount);
        }
    }

    public void CallBack_RecordFileList(long userId, int filesize, String recordfile, String filetime, int zero) {
    }

    public void CallBack_RecordFileListV2(long UserID, String jsonStr) {
    }

    public void CallBack_AlarmMessage(long userId, int alarmType) {
        // alarmType is passed through as an int without interpretation.
        if (alarmCallback != null && alarmCallback.get() != null) {
            alarmCallback.get().onReceiveAlarm(userId, alarmType);
        }
    }

    /**
     * Walks the list under the same lock that CallBack_Event uses.
     */
    public synchronized void CallBack_P2PMode(long userId, int mode) {
        // Unlike CallBack_Event, this pass also prunes the list.
        Log.i(TAG, "[CallBack_P2PMode] mode:" + mode);
        Iterator<SoftReference<DeviceStatusCallback>> iterator = devStatusCallbackRefs.iterator();
        while (iterator.hasNext()) {
            // get() is read once into a local, so the referent cannot be cleared between the null
            // check and the call.
            DeviceStatusCallback callback = iterator.next().get();
            if (callback != null) {
                callback.onDeviceP2PModeChanged(userId, mode);
            } else {
                // Iterator.remove removes the entry without breaking the ongoing iteration;
                // removing through the list itself would raise ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    public void CallBack_SearchDevice(String jsonStr) {
        // The search result is delivered as the raw JSON string.
        if (searchDeviceCallback != null && searchDeviceCallback.get() != null) {
            searchDeviceCallback.get().onSearchDeviceResult(jsonStr);
        }
    }

    public void CallBack_RecordFileByTime(long userId, String jsonStr) {
        Log.e(TAG, "[CallBack_RecordFileByTime] result:" + jsonStr);
        if (recordFileCallback != null && recordFileCallback.get() != null) {
            // Whenever a listener is set, it receives a non-null list, which may be empty.
            List<RecordFile> recordFiles = new ArrayList<RecordFile>();
            // A null or empty string skips parsing and delivers the empty list.
            if (!StringUtil.isEmpty(jsonStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Expects a top-level object with a "file_record" array; if that key is
                    // missing, getJSONArray throws JSONException.
                    JSONArray array = jsonObject.getJSONArray("file_record");
                    JSONObject obj;
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);
                        RecordFile recordFile = new RecordFile();
                        recordFile.setFileName(obj.getString("filename"));
                        // Times arrive as JSON strings and are parsed with Long.valueOf; a
                        // non-numeric string throws NumberFormatException, which the JSONException
                        // catch below does not catch.
                        recordFile.setStartTime(Long.valueOf(obj
                                .getString("file_starttime")));
                        recordFile.setEndTime(Long.valueOf(obj
                                .getString("file_endtime")));
                        // Entries whose end time is 0 are dropped before file_type is read; for
                        // example {"filename":"a","file_starttime":"100","file_endtime":"0"} never
                        // reaches the list.
                        if (recordFile.getEndTime() == 0) {
                            continue;
                        }
                        recordFile.setFileType(obj.getInt("file_type"));
                        recordFiles.add(recordFile);
                    }
                } catch (JSONException e) {
                    // On a JSON error the loop stops, and the entries parsed so far are still
                    // delivered below.
                    e.printStackTrace();
                }
            }
            recordFileCallback.get().onSearchRecordFileResult(userId, recordFiles);
        }
    }

    public void CallBack_PlayRecordFileEvent(long userId, long status, String fileName) {
        Log.d(TAG, "[CallBack_PlayRecordFileEvent] userId:" + userId + ", status:" + status);
        if (playRecordCallback != null && playRecordCallback.get() != null) {
            // status stays a long here, unlike CallBack_Event, which narrows to int.
            playRecordCallback.get().onPlayStatusChanged(userId, status, fileName);
        }
    }

    public void CallBack_PlayRecordFileByTime(long userId, long time, String fileName) {
        Log.d(TAG, "[CallBack_PlayRecordFileByTime] userId:" + userId + ", time:" + time);
        if (playRecordCallback != null && playRecordCallback.get() != null) {
            // Reports playback progress; time is forwarded unchanged with the file name.
            playRecordCallback.get().onPlayTimeChanged(userId, time, fileName);
        }
    }

    /*******************************************************************************
     * SDK callback interface
     ******************************************************************************/

    /**
     * 播放回调接口.
     * 
     */
    public interface PlayCallback {

        /**
         * Fed by CallBack_VideoData.
         */
        void onReceiveVideoData(long userId, byte[] data, int type, int size);

        /**
         * Fed by CallBack_RGB.
         */
        void onReceiveRGBVideoData(long userId, byte[] rgb, int w, int h, int bitcount);

        /**
         * Fed by callBackAudioData.
         */
        void onReceiveAudioData(long userId, byte[] pcm, int size);

        /**
         * Fed by the deprecated CallBack_RecordPlayPos.
         */
        void onPlayPositionChanged(long userId, int pos);
    }

    /**
     * 设备状态回调接口.
     */
    public interface DeviceStatusCallback {

        /**
         * 设备状态改变回调函数.
         * 
         * @param userId UserID
         * @param deviceStatus 设备状态
         */
        void onDeviceStatusChanged(long userId, int deviceStatus);

        /**
         * 设备P2P连接模式改变回调函数.
         * 
         * @param userId UserID
         * @param mode p2p模式
         */
        void onDeviceP2PModeChanged(long userId, int mode);

    }

    /**
     * 视频文件查询接口.
     * 
     */
    public interface RecordFileCallback {
        /**
         * The list is never null, but it can be empty when the JSON is empty, malformed or
         * contains only entries with an end time of 0.
         */
        void onSearchRecordFileResult(long userId, List<RecordFile> recordFileList);
    }

    /**
     * 视频回放回调接口.
     * 
     */
    public interface PlayRecordCallback {

        /**
         * 播放状态改变事件.
         * 
         * @param userId 字段含义：UserID
         * @param status 字段含义：播放状态
         * @param filename 字段含义：播放的录像文件名
         * 
         */
        void onPlayStatusChanged(long userId, long status, String filename);

        /**
         * 视频回放时间信息.
         * 
         * @param userId 字段含义：UserID
         * @param time 字段含义：视频播放时间
         * @param filename 字段含义：播放的录像文件名
         */
        void onPlayTimeChanged(long userId, long time, String filename);
    }

    public interface SearchDeviceCallback {
        /**
         * Receives the unparsed JSON string from CallBack_SearchDevice.
         */
        void onSearchDeviceResult(String jsonStr);
    }

    public interface AlarmCallback {
        /**
         * Called from CallBack_AlarmMessage with the native alarm code.
         */
        void onReceiveAlarm(long userId, int alarmType);
    }

    public interface PictureCallback {
        /**
         * The Bitmap passed here is never null; undecodable data does not reach the listener.
         */
        void onSnapShot(long userId, Bitmap bmp);

        void onGetTfPicture(long userId, Bitmap bmp);
    }

    public interface DeviceParamsCallback {
        /**
         * Get results carry the value as a string, while set results carry only an int outcome.
         */
        void onGetParamsResult(long userId, long nType, String param);

        void onSetParamsResult(long userId, long nType, int result);
    }

    public void setPictureCallback(PictureCallback callback) {
        // Passing null disables picture dispatch, since the SoftReference's get() then returns
        // null.
        pictureCallback = new SoftReference<DeviceSDK.PictureCallback>(
                callback);
    }

    /*******************************************************************************
     * Callback setting
     ******************************************************************************/

    public synchronized void addDeviceStatusCallback(DeviceStatusCallback callback) {
        // A null listener is ignored, so the list never holds a reference wrapping null from this
        // path.
        if (null == callback) {
            return;
        }

        SoftReference<DeviceStatusCallback> devStatusCallbackRef = new SoftReference<DeviceSDK.DeviceStatusCallback>(
                callback);
        // No duplicate check is made, so adding the same listener twice notifies it twice per
        // event.
        devStatusCallbackRefs.add(devStatusCallbackRef);
    }

    public synchronized void removeDeviceStatusCallback(DeviceStatusCallback callback) {
        Iterator<SoftReference<DeviceStatusCallback>> iterator = devStatusCallbackRefs.iterator();
        while (iterator.hasNext()) {
            // Matches by identity and removes every matching entry. Passing null also removes all
            // entries whose referent has been collected, because their get() returns null.
            if (iterator.next().get() == callback) {
                iterator.remove();
            }
        }
    }

    public void setDeviceParamsCallback(DeviceParamsCallback callback) {
        // Replaces any earlier params listener; both get and set results go to this one listener.
        deviceParamsCallback = new SoftReference<DeviceSDK.DeviceParamsCallback>(callback);
    }

    public void setRecordFileCallback(RecordFileCallback callback) {
        // Receives the parsed lists from CallBack_RecordFileByTime.
        recordFileCallback = new SoftReference<DeviceSDK.RecordFileCallback>(callback);
    }

    /**
     * 设置播放监听.
     * 
     * @param playCallback 播放监听对象
     */
    public void setPlayCallback(PlayCallback playCallback) {
        // Only one play listener exists at a time; it receives video, RGB, audio and position
        // callbacks.
        this.playCallback = new SoftReference<DeviceSDK.PlayCallback>(
                playCallback);
    }

    public void setAlarmCallback(AlarmCallback alarmCallback) {
        // Replaces any earlier alarm listener.
        this.alarmCallback = new SoftReference<DeviceSDK.AlarmCallback>(alarmCallback);
    }

    public void setSearchDeviceCallback(SearchDeviceCallback callback) {
        // Search results reach this listener only through the instance registered in
        // initSearchDevice.
        searchDeviceCallback = new SoftReference<DeviceSDK.SearchDeviceCallback>(callback);
    }

    public void setPlayRecordCallback(PlayRecordCallback callback) {
        // Receives both playback status events and playback time updates.
        playRecordCallback = new SoftReference<DeviceSDK.PlayRecordCallback>(callback);
    }
}
