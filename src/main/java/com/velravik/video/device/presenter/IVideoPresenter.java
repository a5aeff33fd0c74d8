/*
 * Declares the playback operations a video view drives through its presenter: layout setup, live
 * start and stop, audio, talk, recording, capture, seeking, channel choice, fisheye settings, and
 * loading data from an id, cloud record, SD record, local path or multi-channel device.
 * VideoPresenter implements each method by forwarding it to its control manager.
 */
package com.velravik.video.device.presenter;

import com.velravik.player.content.RecordCallback;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.MultiChannelDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.window.ScreenType;
import com.velravik.video.base.mvp.IBasePresenter;
import com.zrk.fisheye.render.FishEyeRender;

public interface IVideoPresenter extends IBasePresenter{
	void initPlay(int virtual_width, float ratio, ScreenType screenType);
	void resize(int virtual_width, float ratio);
	void release();
	void prepare();
	void startVideo();
	void clickAudio();
	MediaState getRecordState();
	void snapHead();
	void startAudio();
	void stopAudio();
	void startTalk();
	void stopTalk();
	void setIsSilence(boolean isSilence);
	void clickTalk();
	void clickRecord();
	void stopVideo();
	void stopVideo(boolean bDisconnectDevice);
	void stopVideoData();
	void capture();
	void stopRecord();
	/**
	 * In VideoPresenter the id goes to the control manager's sub-screen selection. It does not go
	 * to setId, which is the call setData uses.
	 */
	void replaceWith(String id);
	void startVideo(boolean playingVideo);
	void pause();
	void resume();
	int getCurrentPosition();
	int getDuration();
	void seekTo(int msec);
	void setChannel(int channel);
	void changeChannels(int[] channels);
	void setData(String id);
	void updateData(String id);
	void setCloudPlayData(CloudRecordDevice device);
	void setSDRecordData(SdRecordDevice device);
	void setLocalRecordData(String localrecord_datapath);
	void setMultiChanData(MultiChannelDevice device);
	/**
	 * VideoPresenter forwards this to the control manager's switchScreenState.
	 */
	void multiply();
	void setRecordCallback(RecordCallback callback);
	void setCameraType(FishEyeRender.CameraType cameraType);
	void setInstallOrientation(FishEyeRender.DisplayScene displayScene);
}
