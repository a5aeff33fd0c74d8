/* Stand-in for the platform SDK's entry point (outside code, not available): hands out the SDK's services,
 * which work on the stand-in cloud (stub.cloud.CloudStore) and the simulated cameras (stub.camera). The
 * SDK's context is the running application. */
package com.velravik.sdk;

import android.app.ActivityThread;
import android.content.Context;

import com.velravik.sdk.device.SdkManager;
import com.velravik.sdk.platform.constant.base.ApiType;
import com.velravik.sdk.platform.service.AirlinkService;
import com.velravik.sdk.platform.service.CloudService;
import com.velravik.sdk.platform.service.DeviceService;
import com.velravik.sdk.platform.service.LocationService;
import com.velravik.sdk.platform.service.v5.DeviceInfoService;

public class Velravik {

    private static final Velravik INSTANCE = new Velravik();

    private final Builder builder = new Builder();

    public static Velravik get() {
        return INSTANCE;
    }

    public Builder getBuilder() {
        return builder;
    }

    public SdkManager getDeviceSdk() {
        return SdkManager.get();
    }

    public CloudService getCloudService() {
        return CloudService.getService();
    }

    public LocationService getLocaitonService() {
        return LocationService.getService();
    }

    public DeviceService getPlatformDeviceService() {
        return DeviceService.getService();
    }

    public DeviceInfoService getPlatformDeviceInfoService() {
        return DeviceInfoService.getDeviceInfoService();
    }

    public AirlinkService getAirlinkService() {
        return AirlinkService.getService();
    }

    /** the SDK's set-up: the app's context and the platform API version */
    public static class Builder {

        public Context getContext() {
            return ActivityThread.currentApplication();
        }

        public ApiType getApiType() {
            return ApiType.DEFAULT;
        }
    }
}
