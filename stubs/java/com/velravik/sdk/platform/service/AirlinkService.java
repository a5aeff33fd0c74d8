/* Stand-in for the platform SDK's pairing service (outside code, not available): which cameras joined a
 * Wi-Fi with the check code the phone sent them (smartlink/sound pairing); the cameras are the simulated
 * ones of stub.camera, which report to the cloud once they are online. */
package com.velravik.sdk.platform.service;

import com.velravik.sdk.platform.result.v5.airlink.GetWifiDevicesResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.platform.PlatformSupport;

public class AirlinkService {

    private static final AirlinkService INSTANCE = new AirlinkService();

    public static AirlinkService getService() {
        return INSTANCE;
    }

    public Observable<GetWifiDevicesResult> getDevicesInTargetWifi(int requestId, String account, final String checkCode) {
        return PlatformSupport.call(new Callable<GetWifiDevicesResult>() {
            @Override
            public GetWifiDevicesResult call() {
                PlatformSupport.me();
                List<String> ids = new ArrayList<>();
                for (SimCamera camera : SimCameras.all()) {
                    if (camera.isPaired() && camera.isOnline() && checkCode != null
                            && checkCode.equals(camera.getCheckCode())) {
                        ids.add(camera.getId());
                    }
                }
                return new GetWifiDevicesResult(ids);
            }
        });
    }
}
