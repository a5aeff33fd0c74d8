package com.veldavio.microshare.module.device.util;

import com.ingenic.api.InitLibrary;

/**
 * Loads the native echo-cancelling libraries the talk-back audio player needs.
 */
public class InitWebrtcLibrary implements InitLibrary {

    @Override
    public void loadLibrary() {
        System.loadLibrary("webrtc_android");
        System.loadLibrary("webrtc_jni");
    }
}
