package com.velravik.video.device.util;

import com.velravik.sdk.platform.constant.cloud.ServiceType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.device.Device;

import java.util.List;

/**
 * The cloud service type a device is sold: by its product types, in the order IPC, DVR/NVR,
 * doorbell, garage door; ALL otherwise.
 */
public class ServiceTypeUtil {

    public static ServiceType getServiceType(Device device) {
        List<ProductType> types = device.getProductTypes();
        if (types == null) {
            return ServiceType.ALL;
        }
        if (types.contains(ProductType.IPC)) {
            return ServiceType.IPCAM;
        }
        if (types.contains(ProductType.DVR) || types.contains(ProductType.NVR)) {
            return ServiceType.DVR_NVR;
        }
        if (types.contains(ProductType.DOORBELL)) {
            return ServiceType.DOORBELL;
        }
        if (types.contains(ProductType.VISUAL_GARAGE_DOOR)) {
            return ServiceType.GARAGE_DOOR;
        }
        return ServiceType.ALL;
    }
}
