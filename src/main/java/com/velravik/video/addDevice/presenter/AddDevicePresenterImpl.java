/*
 * Checks whether a device id can be added, and adds it, passing each outcome to the view.
 * checkDevStatus fetches the device's existence, added and online state from the model, and
 * handleStatus turns that one result into at most one view callback. addDevice binds the id under
 * an alias and reports success or failure. Both calls observe on the Android main thread, so every
 * view callback runs there.
 */
package com.velravik.video.addDevice.presenter;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.deviceinfo.AddedState;
import com.velravik.sdk.platform.constant.deviceinfo.ExistedState;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.sdk.platform.result.device.AddDeviceResult;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.addDevice.model.AddDeviceModel;
import com.velravik.video.addDevice.model.AddDeviceModelImpl;
import com.velravik.video.addDevice.view.AddDeviceView;
import com.msharepro.camera.R;
import com.veldavio.microshare.MicroShareApplication;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 根据设备id添加设备的时候,用于实现对设备的各个检查
 */
public class AddDevicePresenterImpl implements IAddDevicePresenter {

    /**
     * Receives every callback, and each use is guarded by a null check.
     */
    private AddDeviceView mView;
    /**
     * Built in the constructor, so this presenter always uses AddDeviceModelImpl.
     */
    private AddDeviceModel mModel;

    public AddDevicePresenterImpl(AddDeviceView view) {
        mView = view;
        mModel = new AddDeviceModelImpl();
    }

    @Override
    public void checkDevStatus(String deviceId) {
        // The subscription is not kept, so a check that is already under way still reaches
        // handleStatus on the main thread.
        mModel.checkDeviceState(deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceAddedOnlineInfoV4>() {
                    @Override
                    public void call(DeviceAddedOnlineInfoV4 info) {
                        handleStatus(info);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Platform errors pass their description to the view; any other failure
                        // passes its message.
                        if (throwable instanceof PlatformApiError) {
                            if (mView != null) {
                                mView.onDeviceStatusCheckFailed(((PlatformApiError) throwable).getErrorDescription());
                            }
                        } else if (mView != null) {
                            mView.onDeviceStatusCheckFailed(throwable.getMessage());
                        }

                    }
                });
    }

    @Override
    public void addDevice(String deviceId, String alias) {
        // Only success or failure matters here: the AddDeviceResult value itself is not read, and
        // completion does nothing.
        mModel.addDevice(deviceId, alias)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AddDeviceResult>() {
                    @Override
                    public void call(AddDeviceResult result) {
                        if (mView != null) {
                            mView.onAddDevSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // As in checkDevStatus, a PlatformApiError passes its description; other
                        // errors pass their message.
                        if (throwable instanceof PlatformApiError) {
                            if (mView != null) {
                                mView.onAddDevFailed(((PlatformApiError) throwable).getErrorDescription());
                            }
                        } else if (mView != null) {
                            mView.onAddDevFailed(throwable.getMessage());
                        }

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    // 用于处理检查设备状体的结果,将结果回调给view层
    private void handleStatus(DeviceAddedOnlineInfoV4 info) {
        // States are checked in order: existence first, then who added the device, and online
        // state only for a device nobody has added. For example, an existing device with
        // OTHER_ADDED reports its owner name and is never checked for being online, whatever its
        // online type.
        if (info.getExistedState() == ExistedState.ID_NOT_EXISTED) {    //设备不存在
            if (mView != null) {
                // The message is read from the app's string resources, so it follows the app's
                // current locale.
                mView.onDeviceIdIllegal(MicroShareApplication.get().getString(R.string.device_not_exist));
            }
        } else {
            AddedState state = info.getAddedState();
            if (state == AddedState.OTHER_ADDED) { //设备已经被其他账号添加
                if (mView != null) {
                    mView.onDeviceAddedByOther(info.getDeviceId(), info.getOwnerName());
                }
            } else if (state == AddedState.SELF_ADDED) {    // 设备已经被自己添加
                if (mView != null) {
                    mView.onDeviceAddedByMyself();
                }
            } else {        // 设备还没有被添加过,查询设备状态
                // Any AddedState other than OTHER_ADDED and SELF_ADDED reaches this branch and is
                // treated as not yet added.
                OnlineType type = info.getOnlineType();
                // OTHER is grouped with OFFLINE, so only an online type outside these two lets the
                // device be added.
                if (type == OnlineType.OFFLINE || type == OnlineType.OTHER) {  //设备是离线状态
                    if (mView != null) {
                        mView.onDeviceOffline(info.getDeviceId());
                    }
                } else {    //设备是在线的
                    if (mView != null) {
                        mView.onDeviceCanAdd(info.getDeviceId());
                    }
                }
            }
        }
    }
}
