/*
 * Process-wide singleton that turns Device entries into SDK sessions. createDevice and its
 * variants ask DeviceSDK for a user id and store it on the Device, and later calls use that id to
 * open, close, reconnect or destroy the session. Several calls act only when the stored id is
 * above zero. Reconnects and battery status queries run on a shared thread pool, and
 * getDeviceStatusResId maps the status codes stored on a Device to display strings.
 */
package com.veldavio.microshare.util;

import android.util.Log;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.threadpool.ThreadPoolExecutor;

import java.util.HashMap;
import java.util.Map;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Created lazily on the first getInstance call.
     */
    private static DeviceManager instance;
    private Map<String, Device> deviceMap;

    private DeviceManager() {
        deviceMap = new HashMap<String, Device>();
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }


    /**
     * Returns true and stores the id only when the SDK returns an id above zero; on failure the
     * Device keeps its previous id.
     */
    public boolean createDevice(Device device) {
        Log.e(TAG, "Create device, user:" + device.getDeviceMgrUser() + ",deviceId:" + device.getDeviceId());
        long uid = DeviceSDK.getInstance().createDevice(device.getDeviceMgrUser(),
                device.getDeviceMgrUserPwd(), device.getDeviceIP(), device.getDevicePort(),
                device.getDeviceId(), 1);
        if (uid > 0) {
            device.setUserId(uid);
            return true;
        }
        return false;
    }


    /**
     * Closes the current session before creating a new one; if creation fails, the Device keeps
     * the id of the closed session.
     */
    public void recreateDevice(Device device) {
        DeviceSDK.getInstance().closeDevice(device.getUserId());

        long uid = DeviceSDK.getInstance().createDevice(device.getDeviceMgrUser(),
                device.getDeviceMgrUserPwd(), device.getDeviceIP(), device.getDevicePort(),
                device.getDeviceId(), 1);
        if (uid > 0) {
            device.setUserId(uid);
        }
    }


    /**
     * Closes and then reopens the same user id without creating a new one; an id of 0 or below
     * does nothing.
     */
    public void reCreateAndConnectDevice(Device device) {
        CommonUtil.Log(1, "SHIXAP----reCreateAndConnectDevice id:" + device.getUserId());
        if (device.getUserId() > 0) {
            CommonUtil.Log(1, "SHIXAP----closeDevice start");
            DeviceSDK.getInstance().closeDevice(device.getUserId());
            CommonUtil.Log(1, "SHIXAP----closeDevice end");
        }
        if (device.getUserId() > 0) {
            DeviceSDK.getInstance().openDevice(device.getUserId());
        }
    }

    public void reConnectAPDevice(Device device) {
        if (device.getUserId() > 0) {
            DeviceSDK.getInstance().openDevice(device.getUserId());
        }
    }


    /**
     * Uses CommonUtil.AP_HOST and AP_PORT instead of the device's own address and port, and passes
     * 0 where createDevice passes 1.
     */
    public void CreateAPDevice(Device device) {
        CommonUtil.Log(1, "SHIXAPTEST recreate device, deviceId:" + device.getDeviceId() + ", user:" + device.getDeviceMgrUser());
        CommonUtil.Log(1, "SHIXAPTEST recreate device, deviceId:" + device.getDeviceId() + ", user:" + device.getDeviceMgrUser());
        long uid = DeviceSDK.getInstance().createDevice(device.getDeviceMgrUser(),
                device.getDeviceMgrUserPwd(), CommonUtil.AP_HOST, CommonUtil.AP_PORT,
                device.getDeviceId(), 0);
        if (uid > 0) {
            device.setUserId(uid);
        }
    }


    public void closeDevice(long userId) {
        if (userId > 0) {
            DeviceSDK.getInstance().closeDevice(userId);
        }
    }


    /**
     * Returns the SDK result unchanged.
     */
    public int connectDevice(Device device) {
        return DeviceSDK.getInstance().connectDevice(device.getUserId(), device.getDeviceType());
    }


    /**
     * The status is read when the pooled task runs, not when this is called. A device whose status
     * is 204, shown as online by getDeviceStatusResId, is skipped.
     */
    public void reConnectDevice(final Device device) {
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                if (device.getDeviceStatus() != 204) {
                    Log.e(TAG, "reconnect device: " + device.getDeviceId());
                    DeviceSDK.getInstance().reconnectDevice(device.getUserId(), device.getDeviceType());
                }
            }
        });

    }


    /**
     * The query runs on the shared pool, so this returns before the SDK call completes.
     */
    public void getBatDeviceStatus(final long userId) {
        ThreadPoolExecutor.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                DeviceSDK.getInstance().getBatDeviceStatus(userId);
            }
        });
    }


    /**
     * Sets status 8, shown as disconnected, before closing and destroying the session; the Device
     * keeps its user id.
     */
    public void destoryDevice(Device device) {
        if (device.getUserId() > 0) {
            device.setDeviceStatus(8);
            DeviceSDK.getInstance().closeDevice(device.getUserId());
            DeviceSDK.getInstance().destoryDevice(device.getUserId());
        }
    }

    /**
     * Codes without a case, e.g. 9 or 205, map to device_status_unknown.
     */
    public int getDeviceStatusResId(Device device) {
        int resId;
        switch (device.getDeviceStatus()) {
            case -1:
                resId = R.string.ap_statues;
                break;

            case 8:
                resId = R.string.device_status_disconnect;
                break;

            case 200:
                resId = R.string.device_status_offline;
                break;

            case 201:
                resId = R.string.device_status_sleep;
                break;

            case 204:
                resId = R.string.device_status_online;
                break;

            case 202:
                resId = R.string.device_status_connecting;
                break;

            case 203:
                resId = R.string.device_status_connect_error;
                break;

            case 1:
                resId = R.string.device_status_user_error;
                break;

            case 2:
                resId = R.string.device_status_max_user;
                break;

            case 3:
                resId = R.string.device_status_stream_error;
                break;

            case 4:
                resId = R.string.device_status_video_lost;
                break;

            case 5:
                resId = R.string.device_status_invalid_id;
                break;

            case 6:
                resId = R.string.device_status_not_online;
                break;

            case 7:
                resId = R.string.device_status_connect_timeout;
                break;

            default:
                resId = R.string.device_status_unknown;
                break;
        }
        return resId;
    }
}
