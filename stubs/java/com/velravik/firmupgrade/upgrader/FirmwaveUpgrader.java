/* Stand-in for the firmware upgrade SDK's upgrader (outside code, not available): upgrades a simulated camera
 * (stub.camera) to the newest firmware the stand-in cloud (stub.cloud.CloudStore) publishes for its type:
 * the download runs with progress, then the camera installs it and restarts, then it runs the new version.
 * The status goes 1 (downloading), 2 (installing), 0 (done), or 4 when the upgrade cannot run. */
package com.velravik.firmupgrade.upgrader;

import android.content.Context;

import com.velravik.firmupgrade.helper.FirmwaveHelper;
import com.velravik.firmupgrade.helper.UpgradeStatusHelper;
import com.velravik.sdk.utils.LogUtil;

import org.json.JSONException;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;

public class FirmwaveUpgrader {

    private static final String TAG = "FirmwaveUpgrader";
    private static final long STEP_MS = 150;
    private static final long INSTALL_MS = 600;

    public static void upgrade(Context context, final String account, final String deviceId, int upgradeType) {
        if (!UpgradeStatusHelper.begin(deviceId)) {
            LogUtil.d(TAG, "upgrade of " + deviceId + " already running");
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                UpgradeStatusHelper.setUpgradeStatus(deviceId, install(account, deviceId)
                        ? UpgradeStatusHelper.IDLE : UpgradeStatusHelper.FAILED);
            }
        }, "firmware-upgrade");
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean install(String account, String deviceId) {
        CloudStore store = CloudStore.get();
        CloudStore.User u = store.user(account);
        SimCamera camera = SimCameras.find(deviceId);
        CloudStore.FirmwareInfo newest = FirmwaveHelper.newest(deviceId);
        String current = FirmwaveHelper.currentVersion(deviceId);
        if (u == null || !store.canSee(u.userId, deviceId) || camera == null || !camera.isOnline()
                || newest == null || FirmwaveHelper.compare(newest.newest, current) <= 0) {
            LogUtil.e(TAG, "no upgrade for " + deviceId + " (running " + current + ")");
            return false;
        }
        try {
            for (int progress = 0; progress <= 100; progress += 10) {
                LogUtil.d(TAG, deviceId + " downloading " + newest.newest + ": " + progress + "%");
                Thread.sleep(STEP_MS);
                if (!camera.isOnline()) {
                    LogUtil.e(TAG, deviceId + " went offline while downloading");
                    return false;
                }
            }
            UpgradeStatusHelper.setUpgradeStatus(deviceId, UpgradeStatusHelper.INSTALLING);
            camera.setOnline(false);
            try {
                Thread.sleep(INSTALL_MS);
                synchronized (camera) {
                    camera.param(9985).put("sys_ver", newest.newest);
                }
            } finally {
                camera.setOnline(true);
            }
        } catch (InterruptedException | JSONException e) {
            LogUtil.e(TAG, "upgrade of " + deviceId + " broke off: " + e);
            return false;
        }
        synchronized (store) {
            store.firmware(deviceId).current = newest.newest;
        }
        LogUtil.d(TAG, deviceId + " now runs " + newest.newest);
        return true;
    }
}
