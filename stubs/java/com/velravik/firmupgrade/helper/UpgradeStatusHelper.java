/* Stand-in for the firmware upgrade SDK's status helper (outside code, not available): where a device's
 * firmware upgrade stands: 0 none running (or finished), 1 downloading, 2 installing, 4 failed. */
package com.velravik.firmupgrade.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UpgradeStatusHelper {

    public static final int IDLE = 0;
    public static final int DOWNLOADING = 1;
    public static final int INSTALLING = 2;
    public static final int FAILED = 4;

    private static final Map<String, Integer> STATUS = new HashMap<>();

    public static int getUpgradeStatus(Context context, String deviceId) {
        synchronized (STATUS) {
            Integer status = STATUS.get(deviceId);
            return status == null ? IDLE : status;
        }
    }

    public static void setUpgradeStatus(String deviceId, int status) {
        synchronized (STATUS) {
            STATUS.put(deviceId, status);
        }
    }

    /** marks the device as downloading unless an upgrade already runs; false if one runs */
    public static boolean begin(String deviceId) {
        synchronized (STATUS) {
            Integer status = STATUS.get(deviceId);
            if (status != null && (status == DOWNLOADING || status == INSTALLING)) {
                return false;
            }
            STATUS.put(deviceId, DOWNLOADING);
            return true;
        }
    }
}
