/* Stand-in for the platform's smartlink library (outside native code, not available): sends Wi-Fi settings
 * with a check code to simulated cameras waiting in pairing mode (stub.camera), and listens for devices
 * announcing they have just been configured (cameras that joined from pairing settings), reporting each
 * once a second until stopped. */
package com.velravik.video.jni;

import stub.camera.SimCamera;
import stub.camera.SimCameras;

public class DanaSmartLink {

    public interface SearchCallbackListener {
        void onSearchCallback(String deviceId);

        void onSearchError();
    }

    private static DanaSmartLink instance;
    private Thread searching;
    private Thread sending;

    /** Sends the settings and check code once a second until stopSmartLink. */
    public synchronized void startSmartLink(final String ssid, final String password, final String checkCode) {
        stopSmartLink();
        sending = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    SimCameras.broadcastCredentials(ssid, password, checkCode);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "smartlink-send");
        sending.setDaemon(true);
        sending.start();
    }

    public synchronized void stopSmartLink() {
        if (sending != null) {
            sending.interrupt();
            sending = null;
        }
    }

    public static synchronized DanaSmartLink getInstance() {
        if (instance == null) {
            instance = new DanaSmartLink();
        }
        return instance;
    }

    public synchronized void startSearchDevices(final SearchCallbackListener listener) {
        stopSearchDevices();
        searching = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    for (SimCamera camera : SimCameras.onLan()) {
                        if (camera.isPaired() && camera.getId().length() > 20) {
                            listener.onSearchCallback(camera.getId());
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "smartlink-search");
        searching.setDaemon(true);
        searching.start();
    }

    public synchronized void stopSearchDevices() {
        if (searching != null) {
            searching.interrupt();
            searching = null;
        }
    }
}
