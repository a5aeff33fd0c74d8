/*
 * Links cloud and SD-card record views to a CloudSDControlManager. Request methods pass ids, dates
 * and channels to the manager, and year/month/day arguments are first turned into one long start
 * time by DateTimeUtil.formatDate. The manager reports results back through the OnCallbackListener
 * methods, which hand them to whichever view interfaces the constructor's view implements. The SD
 * state, record list and SD record start callbacks are posted to the main looper. The cloud state,
 * cloud state list and cloud record start callbacks call the view on the thread that invoked them.
 */
package com.velravik.video.device.presenter.impl;

import android.os.Handler;
import android.os.Looper;

import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.listener.OnCallbackListener;
import com.velravik.video.device.model.ControlManager;
import com.velravik.video.device.model.impl.CloudSDControlManager;
import com.velravik.video.device.presenter.ICloudAndSDPresenter;
import com.velravik.video.device.view.ICloudAndSdView;
import com.velravik.video.device.view.ICloudSdPlayView;
import com.velravik.video.device.view.ICloudView;
import com.velravik.video.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudAndSdPresenter implements ICloudAndSDPresenter,
		OnCallbackListener {
	/**
	 * Each view field is set only when the constructor's view implements that interface, so any of
	 * them can stay null. Every callback checks its field before use.
	 */
	ICloudAndSdView  iCloudAndSdView;
	ICloudSdPlayView iCloudSdPlayView;
	ICloudView iCloudView;
	ControlManager controlManager;
	/**
	 * One view object may implement several of these interfaces and then fills more than one
	 * field. The presenter registers itself as the manager's callback listener here, so results
	 * from any later request come back to this object.
	 */
	public CloudAndSdPresenter(IBaseView playView,VideoDataType type) {
		if(playView instanceof ICloudAndSdView)
			iCloudAndSdView  = (ICloudAndSdView)playView;
		if(playView instanceof ICloudView)
		 iCloudView = (ICloudView)playView; 
		if(playView instanceof ICloudSdPlayView){
			iCloudSdPlayView = (ICloudSdPlayView)playView;
			
		}
		controlManager = new CloudSDControlManager(type);
		controlManager.setOnCallbackListener(this);
	}

	@Override
	public void setData(String id) {
		controlManager.setId(id);
	}

	@Override
	public void getSDState() {
		controlManager.getSdState();
	}

	/**
	 * The manager never sees year, month and day. It receives only the single long that formatDate
	 * builds from them, the same conversion handleSelectDate uses.
	 */
	@Override
	public void getSDRecordList(int year, int month, int day) {
		controlManager.getSDRecordList(DateTimeUtil.formatDate(year, month,
				day));
	}

	@Override
	public void getSDRecordList(int year, int month, int day, int channel) {
		controlManager.getSDRecordList(DateTimeUtil.formatDate(year, month,
				day), channel);
	}

	@Override
	public void getSDPlayerInfo(long starttime) {
		controlManager.getSDRecordPlayInfo(starttime);
	}

	@Override
	public void getCloudState() {
		controlManager.getCloudState();
	}
	@Override
	public void getCloudStateList(List<Device> deviceList) {
		controlManager.getCloudStateByList(deviceList);
	}

	@Override
	public void getCloudRecordList(long startTime) {
		controlManager.getCloudRecordList(startTime);
	}

	@Override
	public void getCloudPlayerInfo(long starttime) {
		controlManager.getCloudRecordPlayInfo(starttime);
	}

	/**
	 * Only computes the start time and passes it to the view; no record list is requested here.
	 */
	@Override
	public void handleSelectDate(int year, int month, int day) {
		long startTime;
		startTime = DateTimeUtil.formatDate(year, month, day);
		if (null != iCloudAndSdView){
			iCloudAndSdView.selectDateTime(startTime);
		}
	}

	@Override
	public void getSDRecordList(long startTime, int channel) {
		controlManager.getSDRecordList(startTime, channel);
	}
	@Override
	public void getSDPlayerInfo(long startTime, int channel) {
		controlManager.getSDRecordPlayInfo(startTime,channel);
	}

	@Override
	public void getCloudRecordList(long startTime, int channel) {
		controlManager.getCloudRecordList(startTime, channel);
	}
	@Override
	public void getCloudPlayerInfo(final long startTime, final int channel) {
		controlManager.getCloudRecordPlayInfo(startTime,channel);
	}
	@Override
	public void getCloudPlayerInfoByPushMsg(PushMsg pushMsg) {
		controlManager.getCloudRecordPlayInfoByPushMsg(pushMsg);
	}

	/**
	 * The response is captured as final so the posted runnable can hand it to the view on the main
	 * thread, whichever thread the manager called from.
	 */
	@Override
	public void onSDStateCallback(final GetBaseInfoResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != iCloudAndSdView){
					iCloudAndSdView.showSDState(response);
				}
			}

		});
	}

	/**
	 * Unlike onSDStateCallback above, this updates the view on the calling thread without posting.
	 */
	@Override
	public void onCloudStateCallback(DeviceCloudInfo deviceCloudInfo) {
		if (null != iCloudAndSdView){
			iCloudAndSdView.showCloudInfo(deviceCloudInfo);
		}
	}
	@Override
	public void onCloudStateListCallback(List<DeviceCloudInfo> deviceCloudInfoList) {
		if (null != iCloudView){
			iCloudView.showCloudInfoList(deviceCloudInfoList);
		}
	}

	/**
	 * The list is sorted in place inside the posted runnable, so the reordering happens on the
	 * main thread, ascending by start time. Long.compare gives the order without the overflow that
	 * subtracting two long times could cause. Collections.sort is stable, so records with equal
	 * start times keep their incoming order.
	 */
	@Override
	public void onRecordListCallback(
			final ArrayList<CloudRecordInfo> recordInfoList) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Collections.sort(recordInfoList, new Comparator<CloudRecordInfo>() {

					@Override
					public int compare(CloudRecordInfo lhs, CloudRecordInfo rhs) {
						return Long.compare(lhs.getStartTime(), rhs.getStartTime());
					}

				});
				if (null != iCloudAndSdView){
					iCloudAndSdView.showRecordList(recordInfoList);
				}
			}

		});
	}

	/**
	 * The device and result code reach the play view on the calling thread, with no post to the
	 * main looper.
	 */
	@Override
	public void onCloudRecordStartCallback(boolean start, final int code, final CloudRecordDevice deviceCloudInfo) {
		if (null != iCloudSdPlayView){
			iCloudSdPlayView.handleCloudStartVideo(deviceCloudInfo,code);
		}
	}

	/**
	 * Posted to the main looper like the other SD callbacks, so the play view handles the SD start
	 * on the main thread.
	 */
	@Override
	public void onSDRecordStartCallback(final SdRecordDevice deviceCloudInfo) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (null != iCloudSdPlayView){
					iCloudSdPlayView.handleSDStartVideo(deviceCloudInfo);
				}
			}
		});
	}
}
