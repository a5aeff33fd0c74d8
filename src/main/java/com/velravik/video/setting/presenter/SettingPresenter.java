/*
 * Declares the actions the settings view can trigger: loading device details, deleting a device,
 * reading its firmware version, and starting or cancelling a repeated update check.
 */
package com.velravik.video.setting.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

public interface SettingPresenter extends IBasePresenter {
    /**
     * 加载基本设备信息
     */
    void loadInfos(String deviceId);

    /**
     * 删除设备
     */
    void deleteDevice(String deviceId,String coreCode);
    void loadFirmwaveVersion(String deviceId);
    void startUpdateCheck(String deviceId);
    void cancelUpdateCheck();
}
