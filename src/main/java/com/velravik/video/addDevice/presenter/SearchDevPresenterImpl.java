/*
 * Searches for devices that can be added and keeps the view's list of them up to date. Device ids
 * arrive from three sources: the device SDK's local search, the DanaSmartLink search, and a server
 * poll by check code that is started through a local broadcast. Each source adds a bare
 * DeviceInfoEntity to the shared DevInfoEntityCache only when the id is not already there. A
 * separate 10-second poll sends the cached entities to the query model, merges the returned
 * details back and hands the sorted list to the view. startSearchDevice starts all of this, and
 * stopSearchDevice cancels both polls, unregisters the callbacks and receiver, and clears the
 * cache.
 */
package com.velravik.video.addDevice.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.SdkManager;
import com.velravik.sdk.device.bean.LocalDevice;
import com.velravik.sdk.device.callback.OnLocalSearchCallback;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.result.v5.airlink.GetWifiDevicesResult;
import com.velravik.sdk.utils.LogUtil;
import com.velravik.video.addDevice.entity.DeviceInfoEntity;
import com.velravik.video.addDevice.model.IQueryDevInfoModel;
import com.velravik.video.addDevice.model.QueryDevModelImpl;
import com.velravik.video.addDevice.util.DevInfoEntityCache;
import com.velravik.video.addDevice.view.ISearchDevView;
import com.velravik.video.jni.DanaSmartLink;
import com.veldavio.microshare.MicroShareApplication;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchDevPresenterImpl implements ISearchDevPresenter, OnLocalSearchCallback, DanaSmartLink.SearchCallbackListener {
    private static final String TAG = SearchDevPresenterImpl.class.getSimpleName();

    private ISearchDevView mView;
    private IQueryDevInfoModel mQueryModel;

    private volatile boolean mIsSearching = false;
    private Subscription mOnSearchDeviceInfoResultBack; //扫描到内网设备，查询设备状态的rxjava从对象
    private Subscription mSearchInTargetWifi; //查询外网设备用到的rxjava订阅对象
    /**
     * Created and registered in startSearchDevice, then unregistered and set back to null in
     * stopSearchDevice, so the next start registers a fresh receiver.
     */
    private CheckCodeQueryBroadcastReceiver mCheckCodeQueryReceiver;

    public SearchDevPresenterImpl(ISearchDevView view) {
        mView = view;
        mQueryModel = new QueryDevModelImpl();
    }

    @Override
    public void startSearchDevice() {
        setIsSearching(true);
        SdkManager sdk = Velravik.get()
                .getDeviceSdk();
        // The presenter registers itself for onDeviceSearched before the local search starts.
        sdk.cbDispatcher().searchDispatcher().register(this);
        sdk.command().startSearchLocalDevice();

        // This presenter is also the listener for smart-link results, which arrive in
        // onSearchCallback.
        DanaSmartLink.getInstance().startSearchDevices(this);


        if (mView != null) {
            mView.onStartSearchingDevice();
        }
        // The info poll starts right away, and ids found by either search are picked up on later
        // ticks as they enter the cache.
        queryDeviceInfo();
        // The null check keeps a repeated start from registering a second receiver.
        if (mCheckCodeQueryReceiver == null) {
            mCheckCodeQueryReceiver = new CheckCodeQueryBroadcastReceiver();
            IntentFilter itfilter = new IntentFilter();
            itfilter.addAction(CheckCodeQueryBroadcastReceiver.ACTION_OBTAIN_CHECKCODE);
            itfilter.addAction(CheckCodeQueryBroadcastReceiver.ACTION_STOP_QUERY_DEV_IN_WIFI);
            LocalBroadcastManager.getInstance(MicroShareApplication.get())
                    .registerReceiver(mCheckCodeQueryReceiver, itfilter);
            Log.e("checkCode","register checkcode qurey");
        }
    }

    @Override
    public void stopSearchDevice() {
        setIsSearching(false);
        SdkManager sdk = Velravik.get()
                .getDeviceSdk();
        sdk.cbDispatcher().searchDispatcher().unregister();
        sdk.command().stopSearchLocalDevice();
        DanaSmartLink.getInstance().stopSearchDevices();

        // The check-code poll in mSearchInTargetWifi is stopped here too, since the receiver that
        // would deliver ACTION_STOP_QUERY_DEV_IN_WIFI is unregistered below.
        stopQueryDeviceIdInTargetWifi();
        // Guarded because this subscription exists only after a start.
        if (mOnSearchDeviceInfoResultBack != null && !mOnSearchDeviceInfoResultBack.isUnsubscribed()) {
            mOnSearchDeviceInfoResultBack.unsubscribe();
        }
        if (mView != null) {
            mView.onStopSearchingDevice();
        }
        // The cache is a shared singleton, so clearing it here discards every id and detail
        // gathered during this search.
        DevInfoEntityCache.getInstance().clear();

        if (mCheckCodeQueryReceiver != null) {
            LocalBroadcastManager.getInstance(MicroShareApplication.get())
                    .unregisterReceiver(mCheckCodeQueryReceiver);
            mCheckCodeQueryReceiver = null;
        }
    }


    @Override
    public void onDeviceSearched(int errCode, LocalDevice searchDevice) {
        // Only an id not yet cached gets a new entity, so details already merged for that id by
        // the info poll are not replaced by a bare one.
        if (DevInfoEntityCache.getInstance().getDeviceInfoEntity(searchDevice.getDevice_id()) == null) {
            DeviceInfoEntity entity = new DeviceInfoEntity();
            entity.setDeviceId(searchDevice.getDevice_id());
            DevInfoEntityCache.getInstance().updateDevInfo(entity);
        }
        Log.e(TAG, "onDeviceSearched: deviceId = " + searchDevice.getDevice_id());
    }

    private void queryDeviceInfo() {
        LogUtil.d(TAG, "queryDeviceInfo");
        // interval(0, 10000) ticks at once and then every 10 s. Each tick queries the whole cache
        // as it is at that moment, so newly found ids are included from the next tick.
        mOnSearchDeviceInfoResultBack = Observable
                .interval(0, 10000, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<List<DeviceInfoEntity>>>() {
                    @Override
                    public Observable<List<DeviceInfoEntity>> call(Long aLong) {
                        LogUtil.d(TAG, "onSearchDeviceInfoResultBack flatMap");
                        return mQueryModel
                                .obtainDeviceInfos(DevInfoEntityCache.getInstance()
                                        .getDeviceInfoEntityList());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DeviceInfoEntity>>() {
                    @Override
                    public void call(List<DeviceInfoEntity> searchDeviceInfoEntities) {
                        // The cache is updated only while a view is attached; with a null view,
                        // that tick's results are dropped.
                        if (mView != null) {
                            LogUtil.d(TAG, "onSearchDeviceInfoResultBack");
                            // The results are merged into the cache first, and the view gets the
                            // cache's full sorted list rather than the raw results.
                            DevInfoEntityCache.getInstance()
                                    .updateSearchDevList(searchDeviceInfoEntities);
                            List<DeviceInfoEntity> deviceInfoEntityList = DevInfoEntityCache.getInstance()
                                    .getDeviceInfoEntityList();
                            DevInfoEntityCache.getInstance()
                                    .sortList(deviceInfoEntityList);
                            mView.onSearchDeviceInfoResultBack(deviceInfoEntityList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.d(TAG, "onSearchDeviceInfoResultBack throwable");
                        // An error ends the Rx stream, so the poll is restarted by calling this
                        // method again. That call replaces mOnSearchDeviceInfoResultBack with the
                        // new subscription and ticks immediately, so stopSearchDevice cancels
                        // whichever poll is current.
                        queryDeviceInfo();
                    }
                });

    }

    private void setIsSearching(boolean isSearching) {
        mIsSearching = isSearching;
    }

    private boolean isIsSearching() {
        return mIsSearching;
    }


    /**
     * An inner class, so onReceive runs the enclosing presenter's check-code poll methods. It is
     * registered with the app-local LocalBroadcastManager for the two actions below.
     */
    public class CheckCodeQueryBroadcastReceiver extends BroadcastReceiver {

        public static final String ACTION_OBTAIN_CHECKCODE = "ACTION_OBTAIN_CHECKCODE";
        public static final String ACTION_STOP_QUERY_DEV_IN_WIFI = "ACTION_STOP_QUERY_DEV_IN_WIFI";
        public static final String EXTRA_CHECK_CODE = "check_code";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("checkCode","receive ");
            if (intent != null) {
                String action = intent.getAction();
                Log.e("checkCode", "action =  " + action);
                if (ACTION_OBTAIN_CHECKCODE.equals(action)) {
                    String checkCode = intent.getStringExtra(EXTRA_CHECK_CODE);
                    Log.e("checkCode", "receive " + checkCode);
                    // A second check code stops the earlier poll and starts another in its place.
                    queryDeviceIdInTargetWifi(checkCode);
                } else if (ACTION_STOP_QUERY_DEV_IN_WIFI.equals(action)) {
                    stopQueryDeviceIdInTargetWifi();
                }
            }
        }
    }

    @Override
    public void onSearchCallback(String deviceid) {
        // Same rule as onDeviceSearched: an id already in the cache keeps its entity.
        if (DevInfoEntityCache.getInstance().getDeviceInfoEntity(deviceid) == null) {
            DeviceInfoEntity entity = new DeviceInfoEntity();
            entity.setDeviceId(deviceid);
            DevInfoEntityCache.getInstance().updateDevInfo(entity);
        }
        LogUtil.d("iotDevSearch", "onSearchCallback: deviceId = " + deviceid);

    }

    @Override
    public void onSearchError() {

    }

    /**
     * 停止轮询绑定设备的deviceid
     */
    public void stopQueryDeviceIdInTargetWifi() {
        // The guard allows calls when no poll has been started or it was already stopped.
        if (mSearchInTargetWifi != null && !mSearchInTargetWifi.isUnsubscribed()) {
            mSearchInTargetWifi.unsubscribe();
        }
    }

    /**
     * 轮询绑定设备的deviceid，并加入到deviceInfo缓存中
     */
    public void queryDeviceIdInTargetWifi(String checkcode) {
        // Stopping first keeps at most one check-code poll running in mSearchInTargetWifi.
        stopQueryDeviceIdInTargetWifi();
        // Ticks at once and then every 2 s, and does not stop when devices are found; it ends only
        // on ACTION_STOP_QUERY_DEV_IN_WIFI, a new check code, stopSearchDevice or an error.
        mSearchInTargetWifi = Observable.interval(0,2000,TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<GetWifiDevicesResult>>() {
                    @Override
                    public Observable<GetWifiDevicesResult> call(Long aLong) {
                        // The account name is read from the user cache on every tick. A failed
                        // request is logged and replaced by an empty result, so one failure skips
                        // a tick instead of ending the poll. An exception thrown while building
                        // the request ends the poll and reaches the error handler below.
                        return Velravik.get().getAirlinkService()
                                .getDevicesInTargetWifi(1, UserCache.getCache().getUser().getAccountName(),checkcode)
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        LogUtil.d(TAG, "queryDeviceIdInTargetWifi request failed: " + throwable);
                                    }
                                })
                                .onErrorResumeNext(Observable.<GetWifiDevicesResult>empty());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetWifiDevicesResult>() {
                    @Override
                    public void call(GetWifiDevicesResult result) {
                        // A null or empty id list adds nothing. Each new id enters the cache as a
                        // bare entity and gets its details on the next tick of the 10-second info
                        // poll.
                        List<String>  deviceIds = result.getDeviceIdsInWifi();
                        if (deviceIds != null && deviceIds.size() > 0) {
                            Iterator<String> iterator = deviceIds.iterator();
                            while (iterator.hasNext()) {
                                String deviceId = iterator.next();
                                if (DevInfoEntityCache.getInstance().getDeviceInfoEntity(deviceId) == null) {
                                    DeviceInfoEntity entity = new DeviceInfoEntity();
                                    entity.setDeviceId(deviceId);
                                    DevInfoEntityCache.getInstance().updateDevInfo(entity);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reaching here means the check-code poll has ended, and unlike the info
                        // poll it is not restarted.
                        LogUtil.d(TAG, "queryDeviceIdInTargetWifi throwable: " + throwable);
                    }
                });
    }
}
