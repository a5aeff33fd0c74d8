/*
 * Callbacks a presenter uses to report the check-then-add flow: one for each outcome of checking a
 * device id's state, plus success or failure of the add itself.
 */
package com.velravik.video.addDevice.view;

import com.velravik.video.base.mvp.IBaseView;

/**
 * View told the outcome of checking and adding a device.
 */
public interface AddDeviceView extends IBaseView {

    void onAddDevSuccess();

    void onAddDevFailed(String errorMsg);

    void onDeviceAddedByOther(String deviceId, String account);

    void onDeviceAddedByMyself();

    void onDeviceOffline(String devId);

    void onDeviceCanAdd(String deviceId);

    void onDeviceIdIllegal(String result);

    void onDeviceStatusCheckFailed(String msg);
}
