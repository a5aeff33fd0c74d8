/* Stand-in for the firmware upgrade SDK's helper (outside code, not available): the last firmware check of a
 * device, per account and upgrade type; and the firmware facts of the stand-in cloud (stub.cloud.CloudStore)
 * and the simulated cameras (stub.camera) that the checker and the upgrader share. */
package com.velravik.firmupgrade.helper;

import android.content.Context;

import com.velravik.firmupgrade.entity.DevFirmwaveInfo;

import java.util.HashMap;
import java.util.Map;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.cloud.CloudStore;

public class FirmwaveHelper {

    private static final Map<String, DevFirmwaveInfo> CHECKED = new HashMap<>();

    /** the last check of the device for the account and upgrade type, or null if never checked */
    public static DevFirmwaveInfo getDevFirmwaveInfoByType(Context context, String account, String deviceId, int type) {
        synchronized (CHECKED) {
            return CHECKED.get(key(account, deviceId, type));
        }
    }

    public static void keep(String account, int type, DevFirmwaveInfo info) {
        synchronized (CHECKED) {
            CHECKED.put(key(account, info.getDeviceId(), type), info);
        }
    }

    /** the version the device runs: the camera's own when it is out there, else what the cloud last heard */
    public static String currentVersion(String deviceId) {
        SimCamera camera = SimCameras.find(deviceId);
        if (camera != null) {
            synchronized (camera) {
                return camera.param(9985).optString("sys_ver", null);
            }
        }
        return CloudStore.get().firmware(deviceId).current;
    }

    /** the highest firmware published for the device's type, or null */
    public static CloudStore.FirmwareInfo newest(String deviceId) {
        SimCamera camera = SimCameras.find(deviceId);
        CloudStore.Device d = CloudStore.get().device(deviceId);
        int type = camera != null ? camera.getDeviceType() : d != null ? d.deviceType : -1;
        CloudStore.FirmwareInfo best = null;
        for (CloudStore.FirmwareInfo f : CloudStore.get().newestFirmwares(type)) {
            if (f.newest != null && (best == null || compare(f.newest, best.newest) > 0)) {
                best = f;
            }
        }
        return best;
    }

    /** compares dotted version numbers part by part ("1.0.10" is above "1.0.9"); null is lowest */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private static String key(String account, String deviceId, int type) {
        return account + "|" + deviceId + "|" + type;
    }
}
