/*
 * Connects CloudHelper's cloud-state lookup to a CloudStateView. Each loadCloudState call
 * subscribes once to the helper's observable and routes all three callbacks to the Android main
 * thread, so the view can update widgets directly. The view given to the constructor is held for
 * the presenter's whole life.
 */
package com.velravik.video.cloud.presenter;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.cloud.CloudHelper;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.cloud.view.CloudStateView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class CloudStatePresenterImpl implements CloudStatePresenter {

    private CloudStateView mView;

    public CloudStatePresenterImpl(CloudStateView view) {
        mView = view;
    }

    /**
     * Asks the server for the devices' cloud state. The view gets the list, then the end of the
     * load; or the failure. An empty device list only ends the load.
     */
    @Override
    public void loadCloudState(List<Device> devices) {
        // observeOn moves only the callbacks to the main thread; CloudHelper decides where the
        // lookup itself runs.
        CloudHelper.getCloudInoByDevList(devices)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DeviceCloudInfo>>() {
                    @Override
                    public void call(List<DeviceCloudInfo> deviceCloudInfos) {
                        // The null checks let every callback return quietly when the presenter was
                        // built with a null view.
                        if (mView != null) {
                            mView.onShowCloudState(deviceCloudInfos);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mView != null) {
                            // A PlatformApiError carries a description from the platform. Any
                            // other throwable falls back to getMessage, which may be null.
                            if (throwable instanceof PlatformApiError) {
                                mView.onLoadCloudStateFailed(((PlatformApiError) throwable).getErrorDescription());
                            } else {
                                mView.onLoadCloudStateFailed(throwable.getMessage());
                            }
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        if (mView != null) {
                            mView.onShowCloudStateComplete();
                        }
                    }
                });
    }
}
