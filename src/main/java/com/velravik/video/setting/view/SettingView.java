package com.velravik.video.setting.view;

import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.video.base.mvp.IBaseView;

/**
 * @describle : 设置页面视图
 */
public interface SettingView extends IBaseView {

    /** 加载设备数据中 */
    void onLoading();

    /** 成功加载设备数据 */
    void onLoadFinish();

    /** 获得设备所有者 */
    void onGetOwner(String devOwner);

    /** 设备生产厂商 */
    void onGetProducer(String producer);

    /** 设备型号 */
    void onGetProductType(String productType);

    /** 设备固件版本信息 */
    void onGetDeviceFirmwaveVersion(String ssVersion, String fsVersion, boolean hasNewVersion);

    /** 获得设备id */
    void onGetDeviceId(String devId, String devAlias);

    /** 得到升级信息 */
    void onFirmwaveInfo(DevFirmwaveInfo firmwaveInfo, DevFirmwaveInfo upgradeInfo);

    /** 删除成功 */
    void onDeviceDeleted();

    /** 删除失败 */
    void onDeviceDeletedFail();

    /** 获得升级内容 */
    void onGetUpdateFirmwaveInfo(String devId, String firmwaveVersion, String content);
}
