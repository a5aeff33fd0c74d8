/*
 * Callback interface that a device screen implements so it can receive results: the latest
 * firmware per device model, outcomes of device requests, and loaded device lists.
 */
package com.veldavio.microshare.module.device.view.inter;

import com.veldavio.microshare.base.view.IView;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.Firmware;

import java.util.List;
import java.util.Map;

/**
 * 设备View层接口（在Fragment/Activity中实现该接口）
 *
 */
public interface IDeviceView extends IView {
    /**
     * 获取最新固件
     * @param moduleMap 设备型号和升级版本对应关系
     */
    void afterGetNewFirmware(Map<String, List<Firmware>> moduleMap);

    /**
     * Each of these four callbacks pairs a success flag with a message for the screen to show.
     */
    void afterGetDeviceQRCode(boolean success, String message);

    void afterAddOrUpdateDevice(boolean success, String message);

    void afterBindDevice(boolean success, String message);

    void afterDeleteDevice(boolean success, String message);

    void loadDevices(List<Device> devices,boolean isFirstLoadData);
}
