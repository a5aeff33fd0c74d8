/*
 * Supplies the settings screen's data as RxJava Observables from three sources. The Device itself
 * comes from the in-memory SystemValue.mDNDeviceList, base info from the platform device-info
 * service, and firmware versions from FirmwaveChecker. Each lookup takes one device id, and the
 * two remote calls wrap it in a single-element list.
 */
package com.velravik.video.setting.model;

import com.velravik.firmupgrade.checker.FirmwaveChecker;
import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.firmupgrade.util.UpgradeTypeUtil;
import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceBaseInfo;
import com.velravik.sdk.platform.result.deviceinfo.v4.DeviceBaseInfoResultV4;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.MicroShareApplication;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SettingModelImpl implements SettingModel {
    @Override
    public Observable<Device> getDevice(String deviceId) {
        Device dnDevice = null;
        if (SystemValue.mDNDeviceList != null) {
            // The loop has no break on a match, so if the list holds the same id twice the last
            // matching entry is returned; entries without a Device are skipped.
            for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                SHIXDeviceBean sdb = SystemValue.mDNDeviceList.get(i);
                if(sdb.getDnDevice()!=null){
                    if (sdb.getDnDevice().getDeviceId().equals(deviceId)) {
                        dnDevice = sdb.getDnDevice();
                    }
                }

            }
        }
        // Emits whatever the scan found, null included. When the list is null or has no match,
        // null is emitted rather than an error.
        return Observable.just(dnDevice);

    }

    @Override
    public Observable<DeviceBaseInfo> getDeviceBaseInfo(String deviceId) {
        List<String> deviceIds = new ArrayList<>();
        deviceIds.add(deviceId);

        return Velravik.get()
                .getPlatformDeviceInfoService()
                .getDeviceBaseInfo(729, deviceIds)
                .flatMap(new Func1<DeviceBaseInfoResultV4, Observable<DeviceBaseInfo>>() {
                    @Override
                    public Observable<DeviceBaseInfo> call(DeviceBaseInfoResultV4 deviceBaseInfoResultV4) {
                        List<DeviceBaseInfo> deviceBaseInfoList = deviceBaseInfoResultV4.getDeviceBaseInfoList();
                        // A null or empty list becomes an error. Otherwise only the first entry is
                        // emitted, which is the one for the single id requested.
                        if (deviceBaseInfoList == null || deviceBaseInfoList.isEmpty()) {
                            return Observable.error(new Throwable("get device base info fail"));
                        }

                        return Observable.just(deviceBaseInfoList.get(0));
                    }
                });
    }
    @Override
    public Observable<List<DevFirmwaveInfo>> getDeviceFirmwaveVersion(String deviceId) {
        List<String> deviceIds = new ArrayList<>();
        deviceIds.add(deviceId);

        // The account name comes from the cached user and the upgrade type is derived from the
        // device id. The Observable is returned as is, with no scheduling or error handling here.
        return FirmwaveChecker.checkFirmwave(MicroShareApplication.get(),
                UserCache.getCache().getUser().getAccountName(),
                deviceIds,
                UpgradeTypeUtil.getUpgradeType(deviceId));
    }
}
