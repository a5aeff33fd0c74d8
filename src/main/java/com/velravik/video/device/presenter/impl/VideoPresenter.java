/*
 * Drives live and recorded video playback for a view by forwarding every IVideoPresenter call to a
 * VideoControlManager built from the data type, SPlayer and card-play flag. It relays the
 * manager's media-state and click events back to the view. Media-state changes and single clicks
 * are posted to the main looper before reaching the view, while double clicks are delivered on the
 * calling thread. Static helpers format second and millisecond counts as clock strings.
 */
package com.velravik.video.device.presenter.impl;

import android.os.Handler;
import android.os.Looper;

import com.velravik.player.SPlayer;
import com.velravik.player.content.RecordCallback;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.MultiChannelDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.window.ScreenType;
import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.listener.OnMediaStateListener;
import com.velravik.video.device.listener.OnPlayerClickListener;
import com.velravik.video.device.model.ControlManager;
import com.velravik.video.device.model.impl.VideoControlManager;
import com.velravik.video.device.presenter.IVideoPresenter;
import com.velravik.video.device.view.ILivePlayView;
import com.velravik.video.device.view.IPlayerGestureView;
import com.elneren.tools.CommonUtil;
import com.zrk.fisheye.render.FishEyeRender;

public class VideoPresenter implements IVideoPresenter,OnMediaStateListener,OnPlayerClickListener{

	/**
	 * Both view fields come from the one constructor argument, each only if it implements that
	 * interface, so either may be null. Every callback checks its field before use.
	 */
	private ILivePlayView videoPlayView;
	private IPlayerGestureView playerGestureView;
	private ControlManager controlManager;
	
	/**
	 * Defaults the card-play flag to false.
	 */
	public VideoPresenter(ILivePlayView playView,VideoDataType type,SPlayer sPlayer){
		this(playView,type,sPlayer,false);
	}
	public VideoPresenter(IBaseView playView,VideoDataType type,SPlayer sPlayer, boolean isCardPlay){
		if(playView instanceof ILivePlayView)
			videoPlayView = (ILivePlayView) playView;
		if(playView instanceof IPlayerGestureView)
			playerGestureView = (IPlayerGestureView)playView;
		// The manager is always a VideoControlManager, which is what lets getRecordState and
		// snapHead cast it. The presenter then registers itself as both the media-state and the
		// click listener.
		controlManager = new VideoControlManager(type,sPlayer,isCardPlay);
		controlManager.setOnMediaStateListener(this);
		controlManager.setOnPlayerClickListener(this);
	}

	@Override
	public void initPlay(int virtual_width, float ratio, ScreenType screenType) {
		controlManager.initPlay(virtual_width,ratio,screenType);
	}

	@Override
	public void resize(int virtual_width, float ratio) {
		controlManager.resize(virtual_width,ratio);
	}

	@Override
	public void prepare() {
		controlManager.prepare();
	}

	@Override
	public void startVideo() {
		controlManager.startVideo();
	}

	/**
	 * Runs the manager's clickAudio on a new thread for each call, so this method returns before
	 * that work finishes.
	 */
	@Override
	public void clickAudio() {
		new Thread(){
			@Override
			public void run() {
				super.run();
				controlManager.clickAudio();;
			}
		}.start();
	}

	@Override
	public MediaState getRecordState() {
		// The cast holds because the constructor is the only place controlManager is assigned, and
		// it always assigns a VideoControlManager.
		VideoControlManager c = (VideoControlManager) controlManager;
		return c.getRecordState();
	}

	@Override
	public void snapHead() {
		VideoControlManager c = (VideoControlManager) controlManager;
		c.snapHead();
	}

	@Override
	public void startAudio() {
		controlManager.startAudio();
	}

	@Override
	public void stopAudio() {
		controlManager.stopAudio();
	}

	@Override
	public void startTalk() {
		controlManager.startTalk();
	}

	@Override
	public void stopTalk() {
		controlManager.stopTalk();
	}

	@Override
	public void setIsSilence(boolean isSilence) {
		controlManager.setIsSilence(isSilence);
	}

	@Override
	public void clickTalk() {
		controlManager.clickTalk();
	}

	@Override
	public void clickRecord() {
		controlManager.clickRecord();
	}
	
	@Override
	public void stopVideo() {
		controlManager.stopVideo();
	}
	
	@Override
	public void stopVideo(boolean bDisconnectDevice) {
		controlManager.stopVideo(bDisconnectDevice);
	}
	
	@Override
	public void stopVideoData() {
		if (null != controlManager){
			controlManager.stopVideoData();
		}
	}
	
	@Override
	public void capture() {
		controlManager.capture();
	}

	@Override
	public void stopRecord() {
		controlManager.stopRecord();
	}

	@Override
	public void release() {
		controlManager.release();
	}

	@Override
	public void replaceWith(String id) {
		controlManager.selectSubScreen(id);
	}

	@Override
	public void startVideo(boolean playingVideo) {
		controlManager.startVideo(playingVideo);
	}

	@Override
	public void pause() {
		controlManager.pause();
	}

	@Override
	public void resume() {
		controlManager.resume();
	}

	@Override
	public int getCurrentPosition() {
		return controlManager.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return controlManager.getDuration();
	}

	@Override
	public void seekTo(int msic) {
		controlManager.seekTo(msic);
	}

	@Override
	public void setChannel(int channel) {
		controlManager.setChannel(channel);
	}

	@Override
	public void changeChannels(int[] channels) {
		controlManager.changeChannel(channels);;
	}

	@Override
	public void setData(String id) {
		controlManager.setId(id);;
	}
	
	@Override
	public void updateData(String id) {
		controlManager.updateData(id);
	}

	@Override
	public void setCloudPlayData(CloudRecordDevice recordDevice) {
		controlManager.setCloudRecordData(recordDevice);
	}

	@Override
	public void setSDRecordData(SdRecordDevice sdRecordDevice) {
		controlManager.setSDRecordData(sdRecordDevice);
	}

	@Override
	public void setLocalRecordData(String localrecord_datapath) {
		controlManager.setLocalRecordData(localrecord_datapath);
	}

	@Override
	public void setMultiChanData(MultiChannelDevice multiChanDevice) {
		controlManager.setMultiChanDevice(multiChanDevice);
	}

	@Override
	public void multiply() {
		controlManager.switchScreenState();
	}
	
	@Override
	public void setRecordCallback(RecordCallback recordCallback) {
		controlManager.setRecordCallback(recordCallback);
	}

	@Override
	public void setCameraType(FishEyeRender.CameraType cameraType) {
		controlManager.setCameraType(cameraType);
	}
	@Override
	public void setInstallOrientation(FishEyeRender.DisplayScene displayScene) {
		controlManager.setInstallOrientation(displayScene);
	}	
	
	//OnMediaStateListener implementation
	@Override
	public void onVideoStateChange(final String id, final MediaState state) {
		// Each media-state callback captures its arguments as final and posts to the main looper,
		// so the view is updated on the UI thread whichever thread the manager reports from.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != videoPlayView){
					videoPlayView.showVideoState(id,state);
				}
			}
		});
	}
	
	@Override
	public void onAudioStateChange(final MediaState state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != videoPlayView){
					videoPlayView.showAudioState(state);
				}
			}
		});
	}

	@Override
	public void onTalkStateChange(final MediaState state) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != videoPlayView){
					videoPlayView.showTalkState(state);
				}
			}
		});
	}
	
	@Override
	public void onRecordStateChange(final MediaState recordState,final int time,final String filepath) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The raw time goes through switchTime, so it is read as seconds; 75 becomes
				// 00:01:15.
				if (null != videoPlayView){
					videoPlayView.showRecordState(recordState,switchTime(time),filepath);
				}
			}
		});
	}
	
	@Override
	public void onCaptureStateChange(final MediaState captureState,final String picpath) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != videoPlayView){
					videoPlayView.showCaptureState(captureState,picpath);
				}
			}
		});
	}
	//OnPlayerClickListener implementation
	@Override
	public void onSingleClick(final String channel) {
		// Logs first, then posts the click and its channel string to the main looper for the
		// gesture view.
		CommonUtil.Log3(1, "onSingleClick2");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != playerGestureView){
					playerGestureView.onSingleClick(channel);
				}
			}
		});
	}
	
	/**
	 * Unlike a single click, this reaches the gesture view on the calling thread without posting.
	 */
	@Override
	public void onDoubleClick() {
		CommonUtil.Log3(1, "onDoubleClick2");
		if (null != playerGestureView){
			playerGestureView.onDoubleClick();
		}
	}
	/**
	 * Formats a seconds count as HH:MM:SS without wrapping hours. For 3725, s1 is 5, m1 is 62 and
	 * h1 is 1, then m1 becomes 2, giving 01:02:05. For 360000 the result is 100:00:00.
	 */
	public static String switchTime(int time){
		String h,m,s;
		int s1 = time %60;
		int m1 = time /60;
		int h1 = m1 /60;
		m1 %= 60;
		h = (h1 >= 10) ? h1 + "": "0" + h1;
		m = (m1 >= 10) ? m1 + "": "0" + m1;
		s = (s1 >= 10) ? s1+"" : "0"+s1;
		return h+":"+m+":"+s;
	}

	/**
	 * Takes milliseconds, drops the sub-second part, wraps hours modulo 24 and leaves out the hour
	 * field when the wrapped hour is 0. So 125000 gives 02:05, 3725000 gives 01:02:05, and
	 * 86400000 wraps to hour 0 and gives 00:00.
	 */
	public static String switchRecordTime(int time){
		String h,m,s;
		int s1 = (time /1000) % 60;
		int m1 = (time /1000) / 60;
		int h1 = m1 /60;
		m1 %= 60;
		h1 %=24;
		h = (h1 >= 10) ? h1 + "": "0" + h1;
		m = (m1 >= 10) ? m1 + "": "0" + m1;
		s = (s1 >= 10) ? s1+"" : "0"+s1;
		return h1 > 0 ? (h+":"+m+":"+s) : (m+":"+s);
	}
	
	/**
	 * 格式化计时器时间，返回格式化为hh:mm:ss后的时间字符串
	 * @param time 要格式化的的时间(单位S)
	 * @return
	 */
	public static String formatTimerTime(int time)
	{
		// Same split as switchTime: 59 gives 00:00:59 and 3661 gives 01:01:01. Appending the int 0
		// below adds the same character as the string "0".
		int hour = time / 3600;
		int min = (time % 3600) / 60;
		int sec = (time % 3600) % 60;
		
		StringBuilder strBuilder = new StringBuilder();
		
		if(hour<10)
		{
			strBuilder.append("0");
		}
		strBuilder.append(hour);
		strBuilder.append(":");
		if(min<10)
		{
			strBuilder.append(0);
		}
		strBuilder.append(min);
		strBuilder.append(":");
		if (sec < 10)
		{
			strBuilder.append(0);
		}
		strBuilder.append(sec);
		return strBuilder.toString();
	}
}
