package com.velravik.video.device.lowpower;

import android.os.Handler;
import android.os.Looper;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.utils.LogUtil;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Sleep and wake of battery devices. suspend() tells the device at once; an instance per device
 * counts idle time: startTime() (re)starts the count, stopTime() stops it (video is playing), and
 * a device left idle for IDLE_TIME_MS is put to sleep.
 */
public class SuspendManager {

    private static final String TAG = SuspendManager.class.getSimpleName();
    private static final long IDLE_TIME_MS = 60 * 1000;
    private static final Map<String, SuspendManager> sManagers = new HashMap<String, SuspendManager>();

    private final String deviceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable suspendTask = new Runnable() {
        @Override
        public void run() {
            Device device = DeviceCache.getInstance().getDevice(deviceId);
            if (device != null && DeviceFeatureHelper.isSuspend(device)) {
                suspend(device, SuspendLevel.SUSPEND);
            }
        }
    };

    /**
     * Something that restarts a device's idle count when the user acts on the device.
     */
    public interface TimeCount {
        void startTime(String deviceId);
    }

    private SuspendManager(String deviceId) {
        this.deviceId = deviceId;
    }

    public static synchronized SuspendManager getInstance(String deviceId) {
        SuspendManager manager = sManagers.get(deviceId);
        if (manager == null) {
            manager = new SuspendManager(deviceId);
            sManagers.put(deviceId, manager);
        }
        return manager;
    }

    /** Puts the device to sleep (SUSPEND) or wakes it (CANCEL_SUSPEND). */
    public static void suspend(final Device device, final SuspendLevel level) {
        Velravik.get().getDeviceSdk().command().suspend(device.getCmdDeviceInfo(), level)
                .subscribe(new Action1<BaseCmdResponse>() {
                    @Override
                    public void call(BaseCmdResponse response) {
                        LogUtil.d(TAG, "suspend " + device.getDeviceId() + " " + level + " " + response.getCode());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogUtil.e(TAG, "suspend " + device.getDeviceId() + " " + level + " " + throwable);
                    }
                });
    }

    public void startTime() {
        handler.removeCallbacks(suspendTask);
        handler.postDelayed(suspendTask, IDLE_TIME_MS);
    }

    public void stopTime() {
        handler.removeCallbacks(suspendTask);
    }
}
