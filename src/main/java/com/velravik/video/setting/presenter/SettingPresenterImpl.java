/*
 * Drives the device settings screen: it fetches device details, deletes devices, reads firmware
 * versions and polls for firmware updates, handing results to the SettingView on the Android main
 * thread. Device details and firmware versions come through the SettingModel. Deletion calls
 * DeviceInfoService or a hub's HubFunc directly, chosen by whether the cached device is owned and
 * whether it is a sub-device. The update poll runs on an RxJava interval whose Subscription is
 * kept in checkObservable until cancelUpdateCheck disposes of it. Most actions end by calling
 * startTime on the device's SuspendManager.
 */
package com.velravik.video.setting.presenter;

import android.util.Log;

import com.velravik.firmupgrade.checker.FirmwaveChecker;
import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.firmupgrade.helper.FirmwaveHelper;
import com.velravik.firmupgrade.util.UpgradeTypeUtil;
import com.velravik.sdk.iotdevice.func.base.NotSupportFuncException;
import com.velravik.sdk.iotdevice.func.hub.HubFunc;
import com.velravik.sdk.iotdevice.func.hub.result.DeleteSubDeviceResult;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceBaseInfo;
import com.velravik.sdk.platform.result.v5.deviceinfo.UserDeviceDelResult;
import com.velravik.sdk.platform.result.v5.deviceinfo.UserDeviceShareDelResult;
import com.velravik.sdk.platform.service.v5.DeviceInfoService;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.device.lowpower.SuspendManager;
import com.velravik.video.setting.model.SettingModel;
import com.velravik.video.setting.view.SettingView;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.MicroShareApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Also implements SuspendManager.TimeCount, and the request methods reuse its startTime after
 * dispatching their calls.
 */
public class SettingPresenterImpl implements SettingPresenter, SuspendManager.TimeCount {
    SettingModel model;
    SettingView view;

    /**
     * Holds the subscription of the latest startUpdateCheck poll. It is null until that method is
     * first called, and cancelUpdateCheck disposes of it.
     */
    Subscription checkObservable;

    /**
     * The model supplies data and the view receives every result; neither is checked for null
     * here.
     */
    public SettingPresenterImpl(SettingModel settingModel, SettingView settingView) {
        this.model = settingModel;
        this.view = settingView;
    }

    @Override
    public void loadInfos(final String deviceId) {
        // The two model requests below run independently and are not chained. The view may
        // therefore receive the producer before or after the alias, owner and product type. Errors
        // from either request are dropped by the empty onError methods.
        model.getDevice(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Device>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Device device) {
                        if (view != null) {
                            view.onGetDeviceId(deviceId, device.getAlias());
                            view.onGetOwner(DeviceHelper.getDeviceOwnerAlias(device));
                            // Only the first of the device's product types is shown; the alias and
                            // owner come from the same Device.
                            view.onGetProductType(device.getProductTypes().get(0).toString());
                        }
                    }
                });

        // The producer name comes from the platform base-info call, which the model reduces to its
        // first entry or turns into an error when the list is empty.
        model.getDeviceBaseInfo(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DeviceBaseInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(DeviceBaseInfo deviceBaseInfo) {
                        if (view != null) {
                            view.onGetProducer(deviceBaseInfo.getFactoryName());
                        }
                    }
                });
        // Runs right after the requests are dispatched, not after they finish, because both are
        // asynchronous.
        startTime(deviceId);

    }

    @Override
    public void deleteDevice(final String deviceId,String coreCode) {
        // Every result and error callback below clears this loading state with onLoadFinish, as
        // does the not-found branch.
        view.onLoading();
        Device dnDevice = null;
        // Uses the same lookup as SettingModelImpl.getDevice: the loop does not stop at a match,
        // so with duplicate ids the last entry wins.
        if (SystemValue.mDNDeviceList !=null && SystemValue.mDNDeviceList.size()>0) {
            for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                SHIXDeviceBean sdb = SystemValue.mDNDeviceList.get(i);
                if(sdb.getDnDevice()!=null){
                    if (sdb.getDnDevice().getDeviceId().equals(deviceId)) {
                        dnDevice = sdb.getDnDevice();
                    }
                }

            }
        }
        // If no device is found, nothing is sent and startTime is skipped; the loading state from
        // above is cleared and the failure is reported.
        if(dnDevice !=null){
            // For a found device the three branches cover every case. Owned top-level devices go
            // through delDevice, owned sub-devices through their hub, and devices the user does
            // not own through delSharedDevice.
            if(DeviceHelper.isMyDevice(dnDevice) && !DeviceHelper.isSubDevice(dnDevice)){
                Log.e("DELETEDEVICE","delete my device");
                DeviceInfoService.getDeviceInfoService().delDevice(1,deviceId).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<UserDeviceDelResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // This path clears the loading state and reports failure. onNext
                                // reports success, and onCompleted adds nothing.
                                CommonUtil.Log(1,"delete  device throwable2"+e.toString());
                                view.onLoadFinish();
                                view.onDeviceDeletedFail();
                            }

                            @Override
                            public void onNext(UserDeviceDelResult userDeviceDelResult) {
                                if (view != null) {
                                    view.onLoadFinish();
                                    view.onDeviceDeleted();
                                }
                            }
                        });
            }else if(DeviceHelper.isMyDevice(dnDevice) && DeviceHelper.isSubDevice(dnDevice)){
                Log.e("DELETEDEVICE","delete my sub device");
                // The hub is looked up in DeviceCache by the sub-device's hub id and bound to a
                // new HubFunc. A NotSupportFuncException from that step is only printed, and the
                // delete request below is still made.
                Device hub = null;
                HubFunc hubFunc = new HubFunc();
                try {
                    hub = DeviceCache.getInstance().getDevice(dnDevice.getHubDeviceId());
                    hubFunc.install(hub);
                } catch (NotSupportFuncException e) {
                    e.printStackTrace();
                }
                // Success and failure arrive in the two Action1 callbacks, and both clear the
                // loading state before reporting the outcome.
                hubFunc.deleteSubDevice(1,deviceId).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<DeleteSubDeviceResult>() {
                            @Override
                            public void call(DeleteSubDeviceResult deleteSubDeviceResult) {
                                Log.e("DELETEDEVICE","delete sub device deleteSubDeviceResult"+deleteSubDeviceResult.toString());
                                if (view != null) {
                                    view.onLoadFinish();
                                    view.onDeviceDeleted();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                CommonUtil.Log(1,"delete  device throwable3"+throwable.toString());
                                if (view != null) {
                                    view.onLoadFinish();
                                    view.onDeviceDeletedFail();
                                }
                            }
                        });
            }else if(!DeviceHelper.isMyDevice(dnDevice)){
                // A device this user does not own goes through delSharedDevice rather than
                // delDevice.
                Log.e("DELETEDEVICE","delete share device");
                DeviceInfoService.getDeviceInfoService().delSharedDevice(1,deviceId).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserDeviceShareDelResult>() {
                            @Override
                            public void call(UserDeviceShareDelResult userDeviceShareDelResult) {
                                if (view != null) {
                                    view.onLoadFinish();
                                    view.onDeviceDeleted();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                //取消分享
                                CommonUtil.Log(1,"delete  device throwable1"+throwable.toString());
                                view.onLoadFinish();
                                view.onDeviceDeletedFail();
                            }
                        });
            }
            // Runs once for whichever branch was taken, before its request completes; the
            // not-found branch below skips it.
            startTime(deviceId);
        }else{
            view.onLoadFinish();
            view.onDeviceDeletedFail();
        }
    }
    @Override
    public void loadFirmwaveVersion(String deviceId){

       // Only the first DevFirmwaveInfo in the result is used. A null or empty list sends nothing
       // to the view, and errors are only logged.
       model.getDeviceFirmwaveVersion(deviceId)
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Action1<List<DevFirmwaveInfo>>() {
           @Override
           public void call(List<DevFirmwaveInfo> devFirmwaveInfos) {
               Log.e("firmwave","devFirmwaveInfos");
               if(devFirmwaveInfos!=null && devFirmwaveInfos.size()>0){
                   DevFirmwaveInfo devFirmwaveInfo = devFirmwaveInfos.get(0);
                   devFirmwaveInfo.getNewestFirmwaveInfo().getRomVersion();
                   devFirmwaveInfo.getNewestFirmwaveInfo().getRomChangeLog();
                   // The view gets the device id from the result, the current firmware's ROM
                   // version and the upgrade flag.
                   view.onGetDeviceFirmwaveVersion(devFirmwaveInfo.getDeviceId(),
                           devFirmwaveInfo.getCurrentFirmwaveInfo().getRomVersion(),devFirmwaveInfo.isNeedUpgrade());
               }
           }
       }, new Action1<Throwable>() {
           @Override
           public void call(Throwable throwable) {
               Log.e("firmwave","devFirmwaveInfos error = "+throwable.getMessage());
           }
       });
        // Called as soon as the request is dispatched, not when it completes.
        startTime(deviceId);
        }

    @Override
    public void startUpdateCheck(final String deviceId){
        // The single-id list is final so that the interval callback can reuse it on every tick.
        final List<String> deviceIds = new ArrayList<>();
        deviceIds.add(deviceId);

        // Observable.interval waits 6000 ms before its first tick, so the first check runs six
        // seconds after this call and then every six seconds until cancelUpdateCheck. flatMap
        // subscribes to each tick's check as it arrives, so a check that takes longer than six
        // seconds can overlap the next one.
        checkObservable = Observable.interval(6000,TimeUnit.MILLISECONDS)
               .flatMap(new Func1<Long, Observable<List<DevFirmwaveInfo>>>() {
                   @Override
                   public Observable<List<DevFirmwaveInfo>> call(Long aLong) {
                       // Both failure routes yield an empty Observable, so a bad tick produces no
                       // emission but does not end the interval. onErrorResumeNext covers errors
                       // raised by the check stream, and the catch covers RuntimeExceptions thrown
                       // while building it.
                       try {
                           return FirmwaveChecker.checkFirmwave(MicroShareApplication.get(),
                                   UserCache.getCache().getUser().getAccountName(),
                                   deviceIds,
                                   UpgradeTypeUtil.getUpgradeType(deviceId))
                                   .onErrorResumeNext(Observable.<List<DevFirmwaveInfo>>empty());
                       } catch (RuntimeException e) {
                           Log.e("firmwave","check firmwave error = "+e.getMessage());
                           return Observable.empty();
                       }
                   }
               })
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Action1<List<DevFirmwaveInfo>>() {
                   @Override
                   public void call(java.util.List<DevFirmwaveInfo> devFirmwaveInfos) {
                       // The emitted list is not read. Each tick instead queries FirmwaveHelper
                       // twice for this account and device, with type 1 for currentInfo and 0 for
                       // newestInfo, and passes both results to the view.
                       DevFirmwaveInfo currentInfo =
                               FirmwaveHelper.getDevFirmwaveInfoByType(MicroShareApplication.get(),
                                       UserCache.getCache().getUser().getAccountName(),
                                       deviceId,
                                       1);
                       DevFirmwaveInfo newestInfo = FirmwaveHelper.getDevFirmwaveInfoByType(MicroShareApplication.get(),
                               UserCache.getCache().getUser().getAccountName(),
                               deviceId,
                               0);

                       view.onFirmwaveInfo(currentInfo, newestInfo);
                   }
               }, new Action1<Throwable>() {
                   // An error that reaches this point ends the poll without notice; per-check
                   // failures were already turned into empty results upstream.
                   @Override
                   public void call(Throwable throwable) {
                   }
               });
        // Called once per startUpdateCheck call, not on each poll tick.
        startTime(deviceId);
    }

    @Override
    public void cancelUpdateCheck(){
        // The guard makes this a no-op before any poll has started or after it has already been
        // cancelled, so it can be called repeatedly.
        if(checkObservable!=null && !checkObservable.isUnsubscribed()){
            checkObservable.unsubscribe();
        }
    }

    @Override
    public void startTime(String deviceId) {
        // Each device id gets its own SuspendManager from getInstance, and startTime is called on
        // it.
        SuspendManager.getInstance(deviceId).startTime();
    }

}
