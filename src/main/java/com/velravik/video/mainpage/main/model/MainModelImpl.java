/*
 * Supplies the main page's data through the SDK: getDevices asks the platform device service for a
 * device list and re-emits the list held in its result, and logout returns the account service's
 * Observable as is. Neither method sets a scheduler; the presenter chooses the thread it observes
 * on.
 */
package com.velravik.video.mainpage.main.model;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.result.device.GetDeviceListResult;
import com.velravik.sdk.platform.result.v5.userlogin.UserLogoutResult;
import com.velravik.sdk.platform.service.v5.AccountService;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class MainModelImpl implements MainModel{

    @Override
    public Observable<List<Device>> getDevices() {
        Observable<List<Device>> listObservable = Velravik.get().getPlatformDeviceService()
                .getDeviceList(1890, 1, Integer.MAX_VALUE).flatMap(new Func1<GetDeviceListResult, Observable<List<Device>>>() {
                    @Override
                    public Observable<List<Device>> call(GetDeviceListResult getDeviceListResult) {
                        List<String> ids = new ArrayList<>();
                        List<Device> devices = getDeviceListResult.getDeviceList();
                        if (devices != null && !devices.isEmpty()) {
                            for (Device device : devices) {
                                ids.add(device.getDeviceId());
                            }
                        }

                        // Emits the list exactly as the result holds it, so subscribers may
                        // receive null or an empty list.
                        return Observable.just(devices);
                    }
                });
        return listObservable;
    }

    @Override
    public Observable<UserLogoutResult> logout() {
        return AccountService.getService().logout(1);
    }
}
