/*
 * VideoControlManager drives an SPlayer on behalf of the ControlManager interface. The constructor
 * picks a device list by VideoDataType, filters and sorts it, hands it to the model and the
 * player, and registers itself as the player's state, click and connect listener. Most actions
 * first call prepareData, which resolves device and currentVideoDevice from
 * SystemValue.mDNDeviceList or the model, then address the player through the current uniqueId.
 * That key is rebuilt by prepare, setId, updateData, setChannel, changeChannel, selectSubScreen
 * and double clicks. Player callbacks write each new media state back into currentVideoDevice for
 * its current channel, which clickAudio, clickTalk and clickRecord later read to decide between
 * starting and stopping.
 */
package com.velravik.video.device.model.impl;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.player.SPlayer;
import com.velravik.player.Utils;
import com.velravik.player.content.RecordCallback;
import com.velravik.player.content.UniqueId;
import com.velravik.player.entity.ChannelDevice;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.LocalRecord;
import com.velravik.player.entity.MultiChannelDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.listener.OnConnectListener;
import com.velravik.player.listener.OnDoubleClickListener;
import com.velravik.player.listener.OnMediaStateChangedListener;
import com.velravik.player.listener.OnSingleClickListener;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.device.constant.DeviceType;
import com.velravik.sdk.platform.constant.cloud.CloudRecordStorageType;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.utils.LogUtil;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.cache.UserCache;
import com.velravik.video.device.bean.VideoDevice;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.model.ControlManager;
import com.velravik.video.util.FileUtils;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.util.FileHelper;
import com.zrk.fisheye.render.FishEyeRender;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Fields such as device, id, uniqueId, currentVideoDevice, videoPlayModel, channels, the record
 * sources and their ids are not declared here; they are inherited and shared by every method
 * below.
 */
public class VideoControlManager extends ControlManager implements OnMediaStateChangedListener, OnSingleClickListener, OnDoubleClickListener, OnConnectListener {

    /**
     * Last path handed to capture, reported to the listener by onCaptureStateChanged; startRecord
     * also points it at the recording's thumbnail.
     */
    private String capturePath;
    /**
     * Set by startRecord; reported by onVideoRecordStateChanged and read by getRecordThumbPath.
     */
    private String recordFilePath;

    public VideoControlManager(VideoDataType type, SPlayer splayer, boolean isCardPlayer) {

        List<Device> mDevices = null;
        sPlayer = splayer;
        // Must be assigned before the switch, because filterDevice reads isCardPlayer to decide
        // whether IPC_HUB devices are kept.
        this.isCardPlayer = isCardPlayer;
        // GARAGE, DOORBELL and IPC_HUB all store ONLINE_IPC as videoDataType, so every later
        // switch treats them as online IPC; only the default branch keeps the given type, while
        // the model below is still built with the original type.
        switch (type) {
            case ONLINE_IPC:
                mDevices = filterDevice(SystemValue.getDeviceByProductType(ProductType.IPC, false));
                // filterDevice returns a new ArrayList, so adding the DV devices here does not
                // touch the list SystemValue returned.
                mDevices.addAll(filterDevice(SystemValue.getDeviceByProductType(ProductType.DV, false)));
                videoDataType = VideoDataType. ONLINE_IPC;
                break;
            case GARAGE:
                mDevices = filterDevice(SystemValue.getDeviceByProductType(ProductType.VISUAL_GARAGE_DOOR, false));
                videoDataType = VideoDataType. ONLINE_IPC;
                break;
            case DOORBELL:
                mDevices = filterDevice(SystemValue.getDeviceByProductType(ProductType.DOORBELL, false));
                videoDataType = VideoDataType. ONLINE_IPC;
                break;
            case IPC_HUB:
                // Hub devices skip filterDevice, so offline hubs stay in the list.
                mDevices = SystemValue.getDeviceByDeviceType(DeviceType.IPC_HUB, false, true);
                videoDataType = VideoDataType. ONLINE_IPC;
                break;
            default:
                mDevices = filterDevice(SystemValue.getDeviceByProductType(ProductType.IPC, false));
                videoDataType = type;
                break;
        }
        videoPlayModel = new VideoPlayerModel(type);
        CommonUtil.Log5(1,"VideoControlManager size:"+mDevices.size());
        // With no devices, neither the model nor the player gets a source, but the listeners are
        // still registered.
        if (mDevices != null && mDevices.size() > 0) {
            DeviceHelper.sortVideoDevice(mDevices, new DeviceHelper.DeviceComparator());
            videoPlayModel.setDevices(mDevices);

            // For NVR the player source is not set here; prepare later sets it from channelDevice
            // or multiChannelDevice.
            if(videoDataType==VideoDataType.ONLINE_NVR){
                videoPlayModel.setCurSelectScreen(0);
            }else{
                // The source is set first so the player's selected index can be copied into the
                // model, keeping both on the same screen.
                sPlayer.setSource(mDevices);
                videoPlayModel.setCurSelectScreen(sPlayer.getCurrentSelectedIndex());
            }
        }
        setListener();
    }

    /**
     * Registers this object for all four callback types it implements; the constructor calls it
     * last.
     */
    public void setListener() {
        sPlayer.setOnMediaStateChangedListener(this);
        sPlayer.setOnSingleClickListener(this);
        sPlayer.setOnDoubleClickListener(this);
        sPlayer.setOnConnectListener(this);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // A null uniqueId means no stream key was ever built, so there is nothing to stop.
        if (uniqueId != null) {
            CommonUtil.Log5(1,"VideoControlManager release");
            // Both branches close the video, since stopVideo() delegates to stopVideo(true); the
            // difference is that a suspended device also stops audio and talk with ignoreCmd true.
            if(DeviceFeatureHelper.isSuspend(device)){
                CommonUtil.Log5(1, "VideoControlManager stopVideo true");
                stopVideo(true);
                stopAudio(true);
                stopTalk(true);
            }else{
                stopVideo();
                stopAudio();
                stopTalk();
            }
            // The recording is stopped after the streams in either branch, which also stops the
            // timer.
            stopRecord();
        }
    }

    /**
     * Resolves the device pair every action needs. In ONLINE_IPC mode, device must already be set,
     * because its id is matched against SystemValue.mDNDeviceList; the matching instance replaces
     * device, and the model entry with that id becomes currentVideoDevice. If nothing matches,
     * both keep their previous values. In every other mode, the model's first device is always
     * used, and an empty Device is created only when device is null.
     */
    private boolean prepareData() {
        LinkedList<VideoDevice> video = videoPlayModel.getDevices();
        if (video != null && video.size() > 0) {
            CommonUtil.Log5(1,"VideoControlManager prepareData videoDataType:"+videoDataType);
            switch (videoDataType) {

                case ONLINE_IPC:
                    for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                        SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
                        Device deviceT = deviceBean.getDnDevice();
                        if (deviceT != null && deviceT.getDeviceId().equals(device.getDeviceId())) {
                            device = deviceT;
                            setCurrentVideoDevice(videoPlayModel.getDeviceMap().get(device.getDeviceId()));

                            CommonUtil.Log(1, "SHIXVIDEO prepareData:" + id + "  this.device:" + device.getDeviceId());
                            CommonUtil.Log5(1,"VideoControlManager prepareData id:"+device.getDeviceId());
                            break;
                        }
                    }
                    break;
                default:
                    if (device == null) {
                        device = new Device();
                        CommonUtil.Log5(1,"device = new Device()");
                    }
                    CommonUtil.Log5(1,"SHIXTALK id:"+video.get(0).getDevice_id());
                    setCurrentVideoDevice(video.get(0));
                    break;
            }
        }
        // True only when both are set; on an empty model, this depends on whatever an earlier call
        // left behind.
        return (currentVideoDevice != null) && (device != null);
    }

    @Override
    public void prepare() {
        CommonUtil.Log5(1, "SHIXVIDEO prepare:" + id + "  videoDataType:" + videoDataType);
        if (prepareData()) {
            // Every type except RECORD turns card play on before the per-type setup.
            if (videoDataType != VideoDataType.RECORD) sPlayer.setCardPlay(true);
            switch (videoDataType) {
                // ONLINE_IPC shares the GARAGE and DOORBELL branch; its key is the plain device id
                // held in id.
                case ONLINE_IPC:

                case GARAGE:
                case DOORBELL:
                    sPlayer.setCardPlay(true);
                    uniqueId = new UniqueId.DeviceId(id);
                    CommonUtil.Log5(1,"VideoControlManager prepare:"+id+"  videoDataType:"+videoDataType
                    +"  uniqueId:"+uniqueId+"   getOnlineType:"+currentVideoDevice.getOnlineType());
                    // An offline device is only logged; prepare still finishes and leaves the key
                    // set.
                    if(currentVideoDevice.getOnlineType() != OnlineType.ONLINE){
                        CommonUtil.Log5(1, "currentVideoDevice.getOnlineType() != OnlineType.ONLINE");
                    }
                    break;
                case ONLINE_NVR:
                    // Split NVR/DVR devices are keyed by the multi-channel matrix and sourced from
                    // multiChannelDevice; other NVRs are keyed by the channels array from setId.
                    // startVideo, changeChannel, setChannel and onDoubleClick repeat this choice.
                    DeviceType deviceType = device.getDeviceType();
                    switch (deviceType) {
                        case NVR_SPLIT: //画中画
                        case DVR_SPLIT:
                            uniqueId = new UniqueId.MultiChannelNumber(multiChannelDevice.getMatrix());
                            sPlayer.setSource(multiChannelDevice);
                            break;
                        default:
                            uniqueId = new UniqueId.ChannelNumber(channels);
                            sPlayer.setSource(channelDevice);
                            break;
                    }
                    break;
                // cloud_id and cloudRecordDevice come from setCloudRecordData; the storage type is
                // set after the source.
                case CLOUD:
                case CLOUD_SINGLE:
                    uniqueId = new UniqueId.CloudId(cloud_id);
                    sPlayer.setSource(cloudRecordDevice);
                    sPlayer.setCloudRecordStorageType(CloudRecordStorageType.FILE_STORAGE);
                    break;
                // sd_id and sdRecordDevice come from setSDRecordData.
                case DISK:
                    uniqueId = new UniqueId.SdId(sd_id);
                    sPlayer.setSource(sdRecordDevice);
                    break;
                // local_id and localRecord come from setLocalRecordData.
                case RECORD:
                    uniqueId = new UniqueId.LocalRecordId(local_id);
                    sPlayer.setSource(localRecord);
                    break;
            }
        }
    }

    @Override
    public void startVideo(boolean reset) {
        super.startVideo(reset);
        if (prepareData()) {
            switch (videoDataType) {
                case ONLINE_NVR:
                    // An NVR starts only while its model entry reports ONLINE.
                    if(currentVideoDevice.getOnlineType()==OnlineType.ONLINE) {
                        sPlayer.startVideo(uniqueId,reset);
                        UniqueId unique;
                        DeviceType deviceType = device.getDeviceType();
                        switch (deviceType) {
                            case NVR_SPLIT: //画中画
                            case DVR_SPLIT:
                                unique = new UniqueId.MultiChannelNumber(multiChannelDevice.getMatrix());
                                break;
                            default:
                                unique = new UniqueId.ChannelNumber(channels);
                                break;
                        }
                        // The key given to cacheIfChannels is rebuilt from multiChannelDevice or
                        // channels, not taken from uniqueId, so a single channel chosen by
                        // setChannel is not what gets cached.
                        sPlayer.cacheIfChannels(unique);
                    }
                    break;
                case RECORD:
                    // Local records start unconditionally, with no state check.
                    sPlayer.startVideo(uniqueId,reset);
                    break;
                default:
                    MediaState media = currentVideoDevice.getVideoState(currentVideoDevice.getChan_num());
                    CommonUtil.Log5(1,"VideoControlManager MediaState:"+media+"  getChan_num:"+currentVideoDevice.getChan_num()+"  uniqueId:"+uniqueId);
                    CommonUtil.Log5(1,"id:"+id+"   currentVideoDevice.getDevice_id():"+currentVideoDevice.getDevice_id());
                    // Starts when the key belongs to another device or the stream is in a stopped
                    // or failed state. For example, the same device in RUNNING is left alone,
                    // while one in TIME_OUT is restarted; STARTING is not listed, so a start
                    // already in progress is not repeated.
                    if (!id.equals(currentVideoDevice.getDevice_id())
                            || (media == MediaState.STOPPING || media == MediaState.STOPPED || media == MediaState.IDLE || media == MediaState.TIME_OUT || media == MediaState.START_FAIL)) {
                            CommonUtil.Log5(1, "sPlayer.startVideo");
                            sPlayer.startVideo(uniqueId,reset);
                    }
                    break;
            }
        }
    }

    @Override
    public void startVideo() {
        // The no-argument form always resets.
        startVideo(true);
    }

    @Override
    public void clickAudio() {
        // Unlike the other toggles, this one skips prepareData, so currentVideoDevice must already
        // be set. States not listed, such as STARTING or STOPPING, are ignored. OTHER_ERROR and
        // START_FAIL can restart audio here but not talk.
        switch (currentVideoDevice.getAudioState(currentVideoDevice.getChan_num())) {
            case RUNNING:
            case STARTED:
                stopAudio();
                break;
            case OTHER_ERROR:
            case START_FAIL:
            case STOPPED:
            case IDLE:
                startAudio();
                break;
        }
    }

    @Override
    public void clickTalk() {
        if (prepareData()) {
            // Talk restarts only from STOPPED or IDLE; a START_FAIL state leaves it untouched.
            switch (currentVideoDevice.getTalkState(currentVideoDevice.getChan_num())) {
                case RUNNING:
                case STARTED:
                    stopTalk();
                    break;
                case STOPPED:
                case IDLE:
                    startTalk();
                    break;
            }
        }
    }

    @Override
    public void startTalk() {
        if (prepareData()) {
            sPlayer.talk(uniqueId);
        }
    }

    @Override
    public void stopTalk() {
        if (prepareData()) {
            // The no-argument stop always passes ignoreCmd false; release uses the overload below
            // with true for suspended devices.
            sPlayer.stopTalk(uniqueId,false,false);
        }
    }

    public void stopTalk(boolean ignoreCmd) {
        if (prepareData()) {
            sPlayer.stopTalk(uniqueId, ignoreCmd,false);
        }
    }

    /**
     * The timer starts only when the click starts a recording.
     * stopRecord() stops the timer again.
     */
    @Override
    public void clickRecord() {

        if (prepareData()) {
            // Only STOPPED or IDLE starts a recording; any other state, such as STARTING, is
            // ignored.
            switch (currentVideoDevice.getRecordState(currentVideoDevice.getChan_num())) {
                case RUNNING:
                case STARTED:
                    stopRecord();
                    break;
                case STOPPED:
                case IDLE:
                    startTimer();
                    startRecord();
                    break;
            }
        }
    }

    public MediaState getRecordState() {
        // Reports IDLE when no device pair can be resolved.
        return prepareData()?currentVideoDevice.getRecordState(currentVideoDevice.getChan_num()):MediaState.IDLE;
    }

    /**
     * The recording and its thumbnail share one time-based name. For example, if currentTimeMillis
     * gives 12345, the video goes to VIDEO_PATH + "12345.mp4" and the frame to VIDEO_PATH +
     * "12345.jpg".
     */
    private void startRecord() {

        String path=FileHelper.VIDEO_PATH + System.currentTimeMillis();
        recordFilePath= path + ".mp4";
        CommonUtil.Log(1, "recordFilePath:" + recordFilePath);
        sPlayer.videoRecord(uniqueId, recordFilePath);
        // This capture also overwrites capturePath, so the next onCaptureStateChanged reports the
        // thumbnail path.
        capture(path+".jpg", false, false);

    }


    private String getRecordThumbPath() {

        // Requires UserCache to hold a user; the account name and recordFilePath are passed to
        // FileUtils along with the ".mp4" suffix.
        String sUserCode = UserCache.getCache().getUser().getAccountName();
        return FileUtils.getRecordFileThumbPath(sUserCode, recordFilePath, ".mp4");
    }

    @Override
    public void stopVideo() {
        stopVideo(true);
    }

    @Override
    public void stopVideo(boolean close) {
        // super runs first, and nothing reaches the player until a currentVideoDevice exists.
        super.stopVideo(close);
        if (currentVideoDevice != null) {
            LogUtil.d("VideoPlayer", "stop  id :" + uniqueId.getUniqueId());
            // An NVR is stopped only while its model entry reports ONLINE, mirroring startVideo.
            if(videoDataType == VideoDataType.ONLINE_NVR){
                if(currentVideoDevice.getOnlineType()==OnlineType.ONLINE) {
                    sPlayer.stopVideo(uniqueId, close);
                }
            }else{
                MediaState media = currentVideoDevice.getVideoState(currentVideoDevice.getChan_num());
                CommonUtil.Log5(1,"VideoControlManager stopVideo videoState:"+media+"  getChan_num:"+currentVideoDevice.getChan_num()+"  uniqueId:"+uniqueId);
                if (id.equals(currentVideoDevice.getDevice_id()) && media != MediaState.RUNNING
                        && media != MediaState.STARTED && media == MediaState.STARTING) {
                }
                // In the four-screen layout the whole group is stopped instead of the single
                // stream.
                if(sPlayer.getScreenType()==ScreenType.Four){
                    sPlayer.stopGroup(close);
                }else {
                    sPlayer.stopVideo(uniqueId, close);
                }
            }
        }
    }

    @Override
    public void stopVideoData() {
        // Stops only the data for the current key, after the base class has handled it.
        super.stopVideoData();
        if (sPlayer!=null){
            if (sPlayer != null) {
                sPlayer.stopVideoPlaying(uniqueId);
            }
        }
    }

    @Override
    public void startAudio() {
        if (prepareData()) {
            sPlayer.startAudio(uniqueId);
        }
    }

    @Override
    public void stopAudio() {
        // Defaults ignoreCmd to false; release passes true for suspended devices.
        stopAudio(false);
    }

    public void stopAudio(boolean ignoreCmd) {
        if (prepareData()) {
            sPlayer.stopAudio(uniqueId, ignoreCmd,false);
        }
    }

    @Override
    public void setIsSilence(boolean isSilence) {
        // Applies to the player as a whole, not to one uniqueId.
        sPlayer.setSilence(isSilence);
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        // The same callback is kept by the base class and registered as the player's audio data
        // callback.
        super.setRecordCallback(callback);
        sPlayer.setAudioDataCallback(callback);
    }

    @Override
    public void stopRecord() {
        // The timer stops first, and prepareData is not called, so this runs even without a
        // resolved device; release, switchScreenState and onDoubleClick rely on that.
        stopTimer();
        sPlayer.stopVideoRecord(uniqueId);
    }

    @Override
    public void changeChannel(int[] cha) {
        // For split devices only cha[0] is kept, in a 1x1 matrix; other types use the whole array.
        // For example, cha = {3, 4} gives [[3]] on NVR_SPLIT but ChannelNumber({3, 4}) on NVR.
        // device must be set, because its type is read.
        super.changeChannel(cha);
        DeviceType deviceType = device.getDeviceType();
        switch (deviceType) {
            case NVR_SPLIT: //画中画
            case DVR_SPLIT:

                int[][] channels = new int[1][1];
                channels[0][0] = cha[0];
                uniqueId = new UniqueId.MultiChannelNumber(channels);
                break;
            default:
                int[] channel = cha;
                uniqueId = new UniqueId.ChannelNumber(channel);
                break;
        }
        sPlayer.changeChannel(uniqueId);
    }

    @Override
    public void setChannel(int channel) {
        // Builds the same key shape as changeChannel for one channel but does not tell the player;
        // the new key takes effect at the next call that uses uniqueId.
        DeviceType deviceType = device.getDeviceType();
        switch (deviceType) {
            case NVR_SPLIT: //画中画
            case DVR_SPLIT:
                int[][] channels = new int[1][1];
                channels[0][0] = channel;
                uniqueId = new UniqueId.MultiChannelNumber(channels);
                break;
            default:
                int[] channel_nvr = {channel};
                uniqueId = new UniqueId.ChannelNumber(channel_nvr);
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        sPlayer.pause(uniqueId);
    }

    @Override
    public void resume() {
        super.resume();
        sPlayer.resume(uniqueId);
    }

    @Override
    public void capture() {
        // Photos go to IMAGE_PATH under a millisecond name and ask for album storage; startRecord
        // passes false instead.
        String path = FileHelper.IMAGE_PATH + System.currentTimeMillis() + ".jpg";
        capture(path, false, true);
        CommonUtil.Log(1, "capture() path:" + path);
    }

    void capture(String path, boolean videoThumb, boolean needToAlbum) {
        // capturePath is set before any check, so even a capture that produces no file changes the
        // path onCaptureStateChanged reports. The body reads only path; both flags are passed
        // through without being consulted.
        capturePath=path;
        if (prepareData() && !TextUtils.isEmpty(path)) {
           // The screenshot is taken synchronously from the player; a null bitmap is only logged,
           // and no file is written.
           Bitmap bitmap= sPlayer.getScreenShotBitmap(uniqueId);
            if(bitmap!=null){
                CommonUtil.Log(1, "bitmap.size:" + bitmap.getByteCount());
                saveBmpToSDcard(bitmap,capturePath);
            }else {
                CommonUtil.Log(1, "bitmap == null");
            }

        }
    }

    @Override
    public void snapHead() {
        if (prepareData()) {
            Bitmap bitmap = sPlayer.getScreenShotBitmap(uniqueId);
            if(bitmap!=null){
                // One head image per device id at JPEG quality 50; an existing file is deleted
                // first, so the newest snapshot replaces it.
                String path = FileHelper.HEAD_PATH + currentVideoDevice.getDevice_id()+ ".jpg" ;
                CommonUtil.Log2(1, "SHIXNDEV  save head pic path:" + path);
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The stream is flushed only when compress succeeds, and is always closed.
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)) {
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    // Write errors are printed and swallowed; the caller gets no signal.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns false both for a missing path and when File throws, for example on a null argument.
     */
    public boolean fileIsExists(String strFile)
    {
        boolean bExists=false;
        try
        {
            File f=new File(strFile);
            if(f.exists())
            {
                bExists=true;
            }
        }
        catch(Exception e)
        {
            bExists=false;
        }

        return bExists;
    }

    /**
     * Does not delete an existing file first; opening the stream replaces its contents. Errors are
     * printed and swallowed, like in snapHead.
     */
    private void saveBmpToSDcard(Bitmap bitmap,String filePath) {
        try {
            File file = new File(filePath);
            FileOutputStream out = new FileOutputStream(file);
            // Full-quality JPEG. As in snapHead, the stream is flushed only when compress reports
            // success.
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Position, duration and seek are all addressed by the current key, with whatever units
        // the player uses.
        return sPlayer.getCurrentPosition(uniqueId);
    }

    @Override
    public int getDuration() {
        return sPlayer.getDuration(uniqueId);
    }

    @Override
    public void seekTo(int misc) {
        // The base class sees the seek before the player does.
        super.seekTo(misc);
        sPlayer.seekTo(uniqueId, misc);
    }

    @Override
    public void selectSubScreen(String id) {
        // The old key is built from the device on the player's selected screen; with no selection,
        // null is passed on to exchange.
        Device dev = (Device) sPlayer.get(sPlayer.getCurrentSelectedIndex());
        UniqueId old_uniqueId = null;
        if (dev != null)
            old_uniqueId = new UniqueId.DeviceId(dev.getDeviceId());
        this.id = id;
        // If the new id is not in SystemValue.mDNDeviceList, device keeps its previous value,
        // while id and uniqueId still switch.
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
            Device dev1 = deviceBean.getDnDevice();
            if (dev1 != null && dev1.getDeviceId().equals(id)) {
                device = dev1;
                break;
            }
        }
        uniqueId = new UniqueId.DeviceId(this.id);
        // A device already on screen is released from its current place first, so exchange can
        // move it into the selected slot.
        if (sPlayer.isInScreen(uniqueId, true))
            sPlayer.release(uniqueId, false);
        sPlayer.exchange(old_uniqueId, uniqueId);


    }

    @Override
    public void switchScreenState() {
        // When the player reports isIntegrate, talk, audio and recording are stopped before it
        // splits and starts the group that holds the current key; otherwise it only integrates.
        if (sPlayer.isIntegrate()) {
            stopTalk();
            stopAudio();
            stopRecord();
            sPlayer.split();
            sPlayer.startGroup(sPlayer.calculateGroupIndex(uniqueId));
        } else {
            sPlayer.integrate();
        }
    }

    @Override
    public void initPlay(int width, float aspectRatio, ScreenType type) {
        // The base class is told first, then the size is applied, then the screen layout is bound.
        super.initPlay(width, aspectRatio, type);
        setSize(width, aspectRatio);
        sPlayer.bindScreen(type);
    }

    @Override
    public void resize(int width, float aspectRatio) {
        // Same sizing as initPlay, but the existing window is updated instead of rebinding the
        // screen.
        super.resize(width, aspectRatio);
        setSize(width, aspectRatio);
        sPlayer.updateWindow();
    }

    private void setSize(int width, float aspectRatio) {
        // Proportions are relative to the whole screen. For example, width 540 with aspect 16/9 on
        // a 1080-wide screen gives an x share of 0.5, and a height share of 303.75 divided by the
        // screen height; the layout height below truncates to 303.
        sPlayer.setProportion(width / (float) Utils.screenWidth(MicroShareApplication.get()), (width / aspectRatio) / (float) Utils.screenHeight(MicroShareApplication.get()));
        sPlayer.setAspectRatio(aspectRatio);
        ViewGroup.LayoutParams params = sPlayer.getLayoutParams();
        params.width = width;
        params.height = (int) (width / aspectRatio);
        sPlayer.setLayoutParams(params);
    }

    @Override
    public void setId(String id) {
        super.setId(id);
        CommonUtil.Log(1,"接收到的ID："+id);
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
            Device dev = deviceBean.getDnDevice();
            if (dev != null && dev.getDeviceId().equals(id)) {
                device = dev;
                CommonUtil.Log(1,"根据ID指定device");
                break;
            }
        }
        if(videoDataType==VideoDataType.ONLINE_NVR) {
            List<Device> devices = new ArrayList<Device>();
            devices.add(device);
            videoPlayModel = new VideoPlayerModel(videoDataType);
            videoPlayModel.setDevices(devices);
            // An NVR always gets four channels, numbered 1 to 4, and channelDevice pairs them with
            // the device for prepare.
            channels = new int[4];
            for( int i = 0; i < channels.length && i < 4; ++i ) {
                channels[i]=i+1;
            }
            channelDevice = new ChannelDevice(device,channels);
        }
    }

    @Override
    public void updateData(String id) {
        super.updateData(id);
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean deviceBean = SystemValue.mDNDeviceList.get(i);
            Device dev = deviceBean.getDnDevice();
            if (dev != null && dev.getDeviceId().equals(id)) {
                device = dev;
                break;
            }
        }
        uniqueId = new UniqueId.DeviceId(id);
        setCurrentVideoDevice(videoPlayModel.getDeviceMap().get(id));
    }


    @Override
    public void setCloudRecordData(CloudRecordDevice cloudDevice) {
        cloudRecordDevice = cloudDevice;
        cloud_id = cloudDevice.getCloudRecordPlayInfos().get(0).getId();
        Device dev = cloudDevice.getDevice();
        List<Device> devs = new ArrayList<Device>();
        devs.add(dev);
        videoPlayModel.setDevices(devs);
        currentVideoDevice = videoPlayModel.getDevices().get(0);
    }

    @Override
    public void setSDRecordData(SdRecordDevice sdRecordDevice) {
        super.setSDRecordData(sdRecordDevice);
        this.sdRecordDevice = sdRecordDevice;
        Device dev = sdRecordDevice.getDevice();
        List<Device> devs = new ArrayList<Device>();
        devs.add(dev);
        videoPlayModel.setDevices(devs);
        sd_id = sdRecordDevice.getSdRecords().get(0).getId();
        currentVideoDevice = videoPlayModel.getDevices().get(0);
    }

    @Override
    public void setLocalRecordData(String path) {
        super.setLocalRecordData(path);
        // When the raw list is null or empty, the model gets a list holding only a placeholder
        // Device. local_id adds a timestamp so the same file opened twice gets a new id.
        List<Device> devs = SystemValue.getDeviceByProductType(ProductType.IPC, false);
        if ((devs == null) || (devs.size() == 0)) {
            device = new Device();
            List<ProductType> productTypes = new ArrayList<ProductType>();
            productTypes.add(ProductType.IPC);
            device.setProductTypes(productTypes);
            devs = new ArrayList<Device>();
            devs.add(device);
        } else
            device = devs.get(0);
        videoPlayModel.setDevices(devs);
        // id is overwritten too, so onSingleClick and the DeviceId-based paths see the local
        // record id.
        local_id = path + System.currentTimeMillis();
        id = local_id;
        localRecord = new LocalRecord();
        localRecord.setContext(MicroShareApplication.get());
        localRecord.setFilePath(path);
        localRecord.setId(id);

    }

    @Override
    public void setMultiChanDevice(MultiChannelDevice muiltDevice) {
        super.setMultiChanDevice(muiltDevice);
        multiChannelDevice = muiltDevice;
    }

    @Override
    public void onVideoStateChanged(UniqueId id, MediaState state) {
        if (currentVideoDevice != null) {
            currentVideoDevice.setVideoState(currentVideoDevice.getChan_num(), state);
        }
        if (state == MediaState.RUNNING && !isCardPlayer) {
            saveDevThumbnail(id);
        }
        if (onMediaStateListener != null) {
            Log.d("tlq", "tlq uniqueId=" + id);
            // The listener receives the key as a string, and callbacks without a key value are not
            // forwarded.
            if (id != null && id.getUniqueId() != null) {
                onMediaStateListener.onVideoStateChange(String.valueOf(id.getUniqueId()), state);
            }
        }
    }



    @Override
    public void onAudioStateChanged(UniqueId id, MediaState state) {
        // This log reads currentVideoDevice only inside the null check below. The same applies
        // in onTalkStateChanged.
        if (currentVideoDevice != null) {
            CommonUtil.Log5(1, "AT onAudioStateChanged mediaState:" + state+"  num:"+currentVideoDevice.getChan_num());
            currentVideoDevice.setAudioState(currentVideoDevice.getChan_num(), state);
        }
        if (onMediaStateListener != null) {
            // Only the state is forwarded; the listener does not learn which stream changed.
            onMediaStateListener.onAudioStateChange(state);
        }
    }

    private void saveDevThumbnail(UniqueId id) {
    }

    @Override
    public void onCaptureStateChanged(UniqueId id, MediaState state) {
        if (onMediaStateListener != null) {
            onMediaStateListener.onCaptureStateChange(state, capturePath);
        }
    }

    @Override
    public void onTalkStateChanged(UniqueId id, MediaState state) {
        if (currentVideoDevice != null) {
            CommonUtil.Log5(1,"AT onTalkStateChanged mediaState:"+state+"  num:"+currentVideoDevice.getChan_num());
            currentVideoDevice.setTalkState(currentVideoDevice.getChan_num(), state);
        }
        if (onMediaStateListener != null) {
            onMediaStateListener.onTalkStateChange(state);
        }
    }

    @Override
    public void onVideoRecordStateChanged(UniqueId id, MediaState state) {
        if (currentVideoDevice != null) {
            currentVideoDevice.setRecordState(currentVideoDevice.getChan_num(), state);
        }
        switch (state) {
            // Terminal states report recordFilePath with 0 in the middle argument and stop the
            // timer that clickRecord started; STARTED, STOPPING and any unlisted state, such as
            // RUNNING, do nothing further.
            case START_FAIL:
            case STOPPED:
            case IDLE:
                if (onMediaStateListener != null) {
                    onMediaStateListener.onRecordStateChange(state, 0, recordFilePath);
                }
                stopTimer();
                break;
            case STARTED:
                break;
            case STOPPING:
                break;
        }
    }



    @Override
    protected void startTimer() {
        super.startTimer();
    }



    @Override
    public void onDoubleClick(View v) {
        if (onPlayerClickListener != null) {
            onPlayerClickListener.onDoubleClick();
        }

        // The type is read before device is replaced below, so the switch acts on the type of the
        // device that was current before the click.
        DeviceType deviceType = device.getDeviceType();
        if (sPlayer.isIntegrate()) {
            // The device on the selected screen becomes current, and updateData rebuilds the key
            // and model entry for it.
            device = (Device) sPlayer.get(sPlayer.getCurrentSelectedIndex());
            updateData(this.device.getDeviceId());
            switch (deviceType) {
                case NVR_SPLIT: //画中画
                case DVR_SPLIT:
                    int[][] channels = new int[1][1];
                    channels[0][0] = sPlayer.getSelectedScreenChannel();
                    uniqueId =  new UniqueId.MultiChannelNumber(channels);
                    // The model entry is moved to the selected screen's channel so later state
                    // callbacks land on that channel.
                    currentVideoDevice.setChan_num(sPlayer.getSelectedScreenChannel());
                    break;
                case IPC:
                case FISH_EYE_IPC:
                case NVR:
                case IPC_HUB:
                case RING:
                case GARAGE_DOOR_OPENER_WITH_CAMERA:
                    // For camera-like types, every other device in the selected screen's group is
                    // stopped with close, and only the selected one keeps playing.
                    List<Object> deviceList = sPlayer.getGroup(sPlayer.calculateGroupIndex(sPlayer.getCurrentSelectedIndex()));
                    Device selectDev = (Device) sPlayer.get(sPlayer.getCurrentSelectedIndex());
                    for (Object object : deviceList) {
                        Device device = (Device) object;
                        if (!device.getDeviceId().equals(selectDev.getDeviceId())) {
                            sPlayer.stopVideo(new UniqueId.DeviceId(device.getDeviceId()), true);
                        }
                    }
                    break;
                default:
                    int[] channel = {sPlayer.getSelectedScreenChannel()};
                    uniqueId = new UniqueId.ChannelNumber(channel);
                    currentVideoDevice.setChan_num(sPlayer.getSelectedScreenChannel());
                    break;
            }

        } else {
            switch (deviceType) {
                case NVR_SPLIT: //画中画
                case DVR_SPLIT:
                    // When isIntegrate is false, split devices get back the full matrix key that
                    // prepare built.
                    uniqueId = new UniqueId.MultiChannelNumber(multiChannelDevice.getMatrix());
                    break;
                case FISH_EYE_IPC:
                case IPC:
                case NVR:
                case IPC_HUB:
                case RING:
                case GARAGE_DOOR_OPENER_WITH_CAMERA:
                    // Recording, talk and audio are stopped before the group starts, in the same
                    // order switchScreenState uses.
                    stopRecord();
                    stopTalk();
                    stopAudio();
                    sPlayer.startGroup(sPlayer.calculateGroupIndex(uniqueId));
                    break;
                default:
                    // Other types get back the full channel array from setId.
                    uniqueId = new UniqueId.ChannelNumber(channels);
                    break;
            }
        }

    }

    @Override
    public void onSingleClick(View v) {
        CommonUtil.Log3(1, "onSingleClick1");
        if (onPlayerClickListener != null) {
            // The listener receives the stored id, which for local records is local_id.
            onPlayerClickListener.onSingleClick(id);
        }
    }


    /**
     * Keeps devices that are not OFFLINE and are IPC, fish-eye IPC, DV, ring or garage-door
     * camera; IPC_HUB is kept only for a card player. The Observable is subscribed without a
     * scheduler, so the callback runs for each device on the calling thread before the list is
     * returned.
     */
    List<Device> filterDevice(List<Device> devices) {
        final List<Device> deviceList = new ArrayList<Device>();
        Observable.from(devices).flatMap(new Func1<Device, Observable<?>>() {
            @Override
            public Observable<?> call(Device device) {
                DeviceType type = device.getDeviceType();
                if (device.getOnlineType() != OnlineType.OFFLINE) {
                    switch (type) {
                        case IPC:
                        case FISH_EYE_IPC:
                        case DV:
                        case RING:
                        case GARAGE_DOOR_OPENER_WITH_CAMERA:
                            deviceList.add(device);
                            break;
                        case IPC_HUB:
                            if (isCardPlayer)
                                deviceList.add(device);
                            break;
                        default:
                            break;
                    }
                }
                return null;
            }
        }).subscribe();
        return deviceList;
    }

    @Override
    public void onTimeout(int index) {
    }

    @Override
    public void onRetry(int index) {
        switch (videoDataType) {
                case ONLINE_IPC:
                    Device dev = (Device) sPlayer.get(index);
                    sPlayer.startVideo(new UniqueId.DeviceId(dev.getDeviceId()));
                    break;
            default:
                startVideo();
                break;
        }

    }

    @Override
    public void setCameraType(FishEyeRender.CameraType type) {
        super.setCameraType(type);
        sPlayer.setFishCameraType(uniqueId, type);
    }

    @Override
    public void setInstallOrientation(FishEyeRender.DisplayScene type) {
        super.setInstallOrientation(type);
        sPlayer.setFishEyeOrientation(uniqueId, type);
    }
}
