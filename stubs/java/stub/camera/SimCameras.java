/* Stand-in for the cameras on this machine's network (outside hardware, not available): the registry of
 * simulated cameras that NativeCaller, the platform device SDK, the pairing stand-ins and LAN searches
 * look cameras up in. Tests and the start command place cameras here. */
package stub.camera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SimCameras {

    /** The Wi-Fi network of this machine; new cameras see it and are joined to it. */
    public static final String LAN_SSID = "SimNet";
    public static final String LAN_KEY = "12345678";

    private static final Map<String, SimCamera> CAMERAS = new LinkedHashMap<String, SimCamera>();

    private SimCameras() {
    }

    /** Places a camera with factory settings, on this machine's network and online. */
    public static synchronized SimCamera add(String id, int deviceType) {
        SimCamera camera = new SimCamera(id, deviceType);
        CAMERAS.put(id, camera);
        return camera;
    }

    /** Removes every camera. */
    public static synchronized void clear() {
        for (SimCamera camera : CAMERAS.values()) {
            camera.stopAp();
        }
        CAMERAS.clear();
    }

    /** The camera with this id (case-insensitive, as P2P ids are), or null. */
    public static synchronized SimCamera find(String id) {
        if (id == null) {
            return null;
        }
        for (SimCamera camera : CAMERAS.values()) {
            if (camera.getId().equalsIgnoreCase(id)) {
                return camera;
            }
        }
        return null;
    }

    public static synchronized List<SimCamera> all() {
        return new ArrayList<SimCamera>(CAMERAS.values());
    }

    /** Cameras a LAN search finds. */
    public static synchronized List<SimCamera> onLan() {
        List<SimCamera> found = new ArrayList<SimCamera>();
        for (SimCamera camera : CAMERAS.values()) {
            if (camera.isOnLan()) {
                found.add(camera);
            }
        }
        return found;
    }

    /** The camera in AP mode whose web page is at this loopback port, or null. */
    public static synchronized SimCamera findAp(String host, int port) {
        if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
            return null;
        }
        for (SimCamera camera : CAMERAS.values()) {
            if (camera.getApPort() == port) {
                return camera;
            }
        }
        return null;
    }

    /** Wi-Fi settings sent in plain text (smartlink), heard by every camera in pairing mode. */
    public static void broadcastCredentials(String ssid, String key, String checkCode) {
        for (SimCamera camera : all()) {
            camera.hearCredentials(ssid, key, checkCode);
        }
    }

    /** A sound-pairing payload played by the phone, heard by every camera in pairing mode. */
    public static void broadcastSound(byte[] payload) {
        for (SimCamera camera : all()) {
            camera.hearSound(payload);
        }
    }
}
