/*
 * Keeps app-wide state in static fields that any class can read and write, among them login, push,
 * AP-configuration and playback flags and the device list mDNDeviceList. The filter methods scan
 * that list in order and return a new list of the platform Device objects that pass every
 * requested test; entries whose platform device is null are always skipped. The two- and
 * three-argument product-type overloads forward to the four-argument one with the extra flags set
 * to false.
 */
package com.elneren.tools;

import android.media.MediaPlayer;

import com.velravik.sdk.device.constant.DeviceType;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.mainpage.main.presenter.MainPresenter;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class SystemValue {
    public static MainPresenter mainPresenter;

    public static boolean isRefreshAP = false; //刷新AP模式
    public static boolean isGoToAPView = false; //跳到AP模式配网界面
    public static int isLonginForAP= 0;
    public static int iTimeCountMaxWork = 0;
    public static int isSuspend = 0;
    public static int isHeartBeatSend = 0; // 是否已发送
    public static boolean isInListingOrPlay = false; // 是否在对讲或者监听
    public static int phoneType = 0; // 手机类型
    public static boolean isPushOpen = true; // 默认同意接收推送
    public static boolean isInGroud = true;
    public static boolean isRecivePush = false;
    public static String RecivePushId = "";
    public static String ReciveMessage = "";
    public static boolean isLoginSucess = false; // 是否登录成功
    /**
     * Holds the veldavio Device type, unlike mDNDeviceList, whose beans are the only source the
     * filter methods below read.
     */
    public static ArrayList<Device> shixDevicesArray = new ArrayList<>();
    public static boolean isInfoChange = false; // 设备信息改变的标识
    public static List<SHIXDeviceBean> mDNDeviceList = new ArrayList<>();

    public static int shix_position = 0;
    public static int shix_devicetype = 10;
    public static boolean isAddOrApConfig = false; // 记录是添加设备还是AP配置

    public static MediaPlayer mPlayer = null;
    public static String BELL_UDID = "";

    public static boolean isWaitRefresh = false;
    public static int finishCount = 0;

    //    按设备类型筛选设备列表
    public static List<com.velravik.sdk.platform.entity.device.Device> getDeviceByDeviceType(DeviceType deviceType, boolean isMyDevice, boolean onlyOnline) {
        List<com.velravik.sdk.platform.entity.device.Device> deviceList = new ArrayList<>();
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean dnBean = SystemValue.mDNDeviceList.get(i);
            com.velravik.sdk.platform.entity.device.Device device = dnBean.getDnDevice();
            if (device == null) {
                continue;
            } else if (isMyDevice && !DeviceHelper.isMyDevice(device)) {
                continue;
            } else if (onlyOnline ? (device.getOnlineType() != OnlineType.ONLINE) : false) {
                continue;
            } else if (deviceType == device.getDeviceType()) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    /**
     * With isMyDevice true, only devices owned by the user are returned.
     */
    public static List<com.velravik.sdk.platform.entity.device.Device> getDeviceByProductType(ProductType productType, boolean isMyDevice, boolean onlyOnline, boolean singProductType) {
        List<com.velravik.sdk.platform.entity.device.Device> deviceList = new ArrayList<>();
        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
            SHIXDeviceBean dnBean = SystemValue.mDNDeviceList.get(i);
            com.velravik.sdk.platform.entity.device.Device device = dnBean.getDnDevice();
            if (device == null) {
                continue;
            } else if (isMyDevice && !DeviceHelper.isMyDevice(device)) {
                continue;
            } else if (onlyOnline ? (device.getOnlineType() != OnlineType.ONLINE) : false) {
                continue;
            }

            // A device with null productTypes is never added, whatever singProductType is.
            List<ProductType> productTypes = device.getProductTypes();
            // Example: a device with productTypes [A, B] queried for A is skipped when
            // singProductType is true, since its size 2 exceeds 1, but added when false; a
            // one-entry list [A] is added either way.
            if (singProductType ? (productTypes != null && productTypes.size() > 1) : false) { // 为True则排除有多重产品设备类型的设备
                continue;
            } else {
                if (productTypes != null && productTypes.contains(productType)) {
                    deviceList.add(device);
                }
            }
        }
        return deviceList;
    }

    //    按产品类型筛选设备列表
    public static List<com.velravik.sdk.platform.entity.device.Device> getDeviceByProductType(ProductType productType, boolean isMyDevice) {
        // Chains to the three-argument overload with onlyOnline false, which passes
        // singProductType false, so every non-null device listing productType qualifies, subject
        // only to the isMyDevice test.
        return getDeviceByProductType(productType, isMyDevice, false);
    }

    public static List<com.velravik.sdk.platform.entity.device.Device> getDeviceByProductType(ProductType productType, boolean isMyDevice, boolean onlyOnline) {
        return getDeviceByProductType(productType, isMyDevice, onlyOnline, false);
    }
}
