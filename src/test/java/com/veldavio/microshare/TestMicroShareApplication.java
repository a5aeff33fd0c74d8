package com.veldavio.microshare;

import com.elneren.tools.CommonUtil;
import com.facebook.soloader.SoLoader;
import com.veldavio.microshare.util.SystemConfig;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.cloud.RestServer;

/**
 * The app as tests and the start command run it under Robolectric: Robolectric has no native
 * libraries for Fresco's loader, its media player plays the app's sounds for a second each as a phone
 * would, and the hosts the app reaches are pointed at this machine (the stand-in cloud's REST server,
 * the ping checks and the camera's AP address).
 */
public class TestMicroShareApplication extends MicroShareApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        CommonUtil.PING_HOST_INTERNET = "127.0.0.1";
        CommonUtil.PING_HOST_QQ = "127.0.0.1";
        CommonUtil.PING_HOST_GOOGLE = "127.0.0.1";
        CommonUtil.AP_HOST = "127.0.0.1";
        super.onCreate();
        SystemConfig.SERVER_DOMAIN = RestServer.start();
    }
}
