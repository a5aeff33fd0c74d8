/* Stand-in for the platform SDK's device helper (outside code, not available): ownership and kind of a
 * platform device, ordering of device lists, and closing every device session. */
package com.velravik.sdk.utils.device;

import com.velravik.sdk.device.SdkManager;
import com.velravik.sdk.device.constant.DeviceType;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.device.Device;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceHelper {

    /** Owned by the logged-in account (not shared with it). */
    public static boolean isMyDevice(Device device) {
        return UserCache.getCache().getUser() != null
                && UserCache.getCache().getUser().getAccountName().equals(device.getOwnerAccount());
    }

    /** Hangs on a hub rather than standing on its own. */
    public static boolean isSubDevice(Device device) {
        return device.getHubDeviceId() != null;
    }

    /** Has a camera: any product type but a bare hub. */
    public static boolean isVideoDevice(Device device) {
        List<ProductType> types = device.getProductTypes();
        if (types == null) {
            return false;
        }
        for (ProductType type : types) {
            if (type != ProductType.HUB) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFishDevice(Device device) {
        return device.getDeviceType() == DeviceType.FISH_EYE_IPC;
    }

    /** How the owner is shown: the owner's account. */
    public static String getDeviceOwnerAlias(Device device) {
        return device.getOwnerAccount();
    }

    public static void sortVideoDevice(List<Device> devices, DeviceComparator comparator) {
        Collections.sort(devices, comparator);
    }

    /** Ends every device session of the device SDK. */
    public static void closeAll() {
        SdkManager.get().closeAll();
    }

    /** Online devices first (higher online number first), then by alias, then by id. */
    public static class DeviceComparator implements Comparator<Device> {
        @Override
        public int compare(Device a, Device b) {
            int online = num(b.getOnlineType()) - num(a.getOnlineType());
            if (online != 0) {
                return online;
            }
            int alias = String.valueOf(a.getAlias()).compareTo(String.valueOf(b.getAlias()));
            return alias != 0 ? alias : String.valueOf(a.getDeviceId()).compareTo(String.valueOf(b.getDeviceId()));
        }

        private static int num(OnlineType type) {
            return type == null ? -1 : type.getNum();
        }
    }
}
