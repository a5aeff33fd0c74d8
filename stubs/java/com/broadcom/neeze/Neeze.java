/* Stand-in for the smartlink pairing library (outside native code, not available): sends the Wi-Fi
 * settings as smartlink packets, which every simulated camera waiting in pairing mode receives
 * (stub.camera). */
package com.broadcom.neeze;

import stub.camera.SimCameras;

public class Neeze {
    private static int packetInterval = 8;

    public static synchronized void SetPacketInterval(int interval) {
        packetInterval = interval;
    }

    /** Sends one round of packets (taking the packet interval); returns 0 when sent. */
    public static int send(String ssid, String password, int ipv4, String key) {
        int interval;
        synchronized (Neeze.class) {
            interval = packetInterval;
        }
        try {
            Thread.sleep(interval);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
        SimCameras.broadcastCredentials(ssid, password, null);
        return 0;
    }
}
