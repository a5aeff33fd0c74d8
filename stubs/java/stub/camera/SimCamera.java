/* Stand-in for the cameras and doorbells themselves (outside hardware, not available): one simulated camera
 * with the state a real one keeps (identity, login, settings as JSON per GetParam type code and per CGI
 * command, SD-card records, alarm log, Wi-Fi), answering the device-side stand-ins (NativeCaller, the
 * platform device SDK, its own AP web page) from that state. Tests place cameras with SimCameras.add. */
package stub.camera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimCamera {

    /** GetParam type code of each SetParam type code whose settings it replaces. */
    private static final int[][] SET_TO_GET = {
            {8198, 8199}, {8200, 8201}, {8213, 8214}, {8215, 8216}, {8224, 8225}, {9988, 9987},
            {10011, 10012}, {10056, 10057}, {24633, 24632}};

    /** camera_control "param" numbers and the status key each one sets. */
    private static final Object[][] CONTROL_KEYS = {
            {5, "videomode"}, {24, "involume"}, {25, "outvolume"}, {40, "lcdpwm"}, {41, "doorlcd"},
            {44, "arry_led"}, {45, "bat_mode"}, {47, "led_enable"}, {48, "irled_mode"},
            {49, "solar_led_mode"}, {50, "lcd_display"}, {102, "light"}, {103, "irled_led"},
            {242, "play_volume"}};

    /** SD settings keys as the AP protocol (8225) names them, and as the CGI protocol names them. */
    private static final String[][] SD_KEYS = {
            {"record_cover", "record_cover_enable"}, {"record_audio", "record_audio"},
            {"time_schedule_enable", "record_time_enable"}, {"sdcard_status", "record_sd_status"},
            {"sdcard_totalsize", "sdtotal"}, {"record_stream", "recordstream"},
            {"sdcard_remainsize", "sdfree"}};

    /** A recording on the camera's SD card; start and end in the camera's clock, seconds. */
    public static class SdRecord {
        private final String name;
        private final long start;
        private final long end;
        private final int type;
        private final byte[] data;

        SdRecord(String name, long start, long end, int type, byte[] data) {
            this.name = name;
            this.start = start;
            this.end = end;
            this.type = type;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public int getType() {
            return type;
        }
    }

    private final String id;
    private final int deviceType;
    private String user = "admin";
    private String password = "a123";
    private int productType;
    private int productModel;
    private boolean online = true;
    /** Bumped whenever the camera reboots or drops its connections; open sessions then end. */
    private int generation;
    private long clockOffset;

    private final Map<Integer, JSONObject> params = new HashMap<Integer, JSONObject>();
    private final Map<String, JSONObject> cgiState = new HashMap<String, JSONObject>();
    private final JSONArray pushUsers = new JSONArray();
    private final List<SdRecord> records = new ArrayList<SdRecord>();
    private final List<long[]> alarms = new ArrayList<long[]>();

    /** Networks in range, as the Wi-Fi scan reports them (without their passwords). */
    private final JSONArray networks = new JSONArray();
    private final Map<String, String> networkKeys = new HashMap<String, String>();
    /** SSID of the network the camera is on; null while it is on none. */
    private String joinedSsid;
    private boolean pairing;
    private boolean paired;
    private String checkCode;
    private boolean sleeping;
    private ApEndpoint ap;

    private int pan;
    private int tilt;
    private int lastPtz = -1;
    private long talkBytes;
    private ByteArrayOutputStream ringtone = new ByteArrayOutputStream();
    private byte[] lastRingtone = new byte[0];

    /**
     * A camera of the given device type (16 camera, 21 battery camera, 22 doorbell, 23, 33 LED camera,
     * 39 AP camera) with factory settings, joined to this machine's network and online.
     */
    public SimCamera(String id, int deviceType) {
        this.id = id;
        this.deviceType = deviceType;
        productType = deviceType == 22 ? 5 : deviceType == 21 ? 6 : 0;
        try {
            factorySettings();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        seeNetwork(SimCameras.LAN_SSID, SimCameras.LAN_KEY, 4, 30, 6);
        joinedSsid = SimCameras.LAN_SSID;
        putQuietly(params.get(8211), "ssid", SimCameras.LAN_SSID);
        putQuietly(params.get(8211), "authtype", 4);
        putQuietly(params.get(8211), "channel", 6);
        putQuietly(params.get(8211), "wpa_psk", SimCameras.LAN_KEY);
    }

    private void factorySettings() throws JSONException {
        int h = id.hashCode();
        String mac = String.format("00:1C:%02X:%02X:%02X:%02X", (h >> 24) & 0xFF, (h >> 16) & 0xFF,
                (h >> 8) & 0xFF, h & 0xFF);
        JSONObject status = new JSONObject();
        status.put("sys_ver", "1.0.0.1");
        status.put("mcuversion", 16);
        status.put("alias", "Camera-" + id.substring(Math.max(0, id.length() - 4)));
        status.put("mac", mac);
        status.put("wifimac", mac);
        status.put("alarmunread", 0);
        status.put("involume", 24);
        status.put("outvolume", 24);
        status.put("videomode", 0);
        status.put("led_enable", 1);
        status.put("irled_mode", 0);
        // every camera reports the battery keys (full for mains-powered ones)
        status.put("batstatus", 0);
        status.put("batcapacity", 100);
        if (isBattery()) {
            status.put("bat_mode", 0);
        }
        if (deviceType == 22) {
            status.put("doorlcd", 1);
            status.put("lcdpwm", 128);
            status.put("lcd_display", 5);
            status.put("play_volume", 31);
        }
        if (deviceType == 33) {
            status.put("arry_led", 0);
            status.put("light", 0);
        }
        params.put(9985, status);
        params.put(8199, new JSONObject("{\"server\":\"\",\"user\":\"\",\"pwd\":\"\",\"port\":21,\"dir\":\"/\","
                + "\"mode\":0,\"upload_interval\":0}"));
        params.put(8201, new JSONObject("{\"sender\":\"\",\"server\":\"\",\"port\":25,\"user\":\"\",\"pwd\":\"\","
                + "\"ssl\":0,\"smtpupload\":0,\"receiver1\":\"\",\"receiver2\":\"\",\"receiver3\":\"\","
                + "\"receiver4\":\"\"}"));
        params.put(8211, new JSONObject("{\"enable\":1,\"ssid\":\"\",\"channel\":0,\"mode\":0,\"authtype\":0,"
                + "\"wpa_psk\":\"\"}"));
        params.put(8214, new JSONObject("{\"timezone\":0,\"ntp_enable\":1,\"ntp_svr\":\"time.nist.gov\"}"));
        params.put(8216, new JSONObject("{\"motion_armed\":0,\"motion_sensitivity\":5,\"input_armed\":0,"
                + "\"ioin_level\":0,\"pir_enable\":0,\"audio_sensitivity\":0,\"audio_armed\":0,\"iolinkage\":0,"
                + "\"ioout_level\":0,\"alarm_presetsit\":0,\"mail\":0,\"alarm_video\":0,\"upload_img_num\":1,"
                + "\"upload_img\":0}"));
        params.put(8225, new JSONObject("{\"sdcard_status\":1,\"sdcard_totalsize\":30000,"
                + "\"sdcard_remainsize\":30000,\"record_cover\":1,\"record_audio\":1,\"time_schedule_enable\":0,"
                + "\"record_stream\":1}"));
        params.put(9987, new JSONObject().put("ssid", "BCM_" + id.substring(Math.max(0, id.length() - 6)))
                .put("key", ""));
        params.put(10012, new JSONObject().put("language", 2));
        params.put(10057, new JSONObject("{\"pir_enable\":1,\"pir_alarm_count\":1,\"broenable\":0,"
                + "\"bat_low_alert\":1,\"pir_alarm_record\":1,\"messagerecord\":0,\"messagerecord_times\":1,"
                + "\"doorbellrecord\":1,\"doorbellrecord_times\":1}"));
        JSONObject alarm = new JSONObject("{\"alarm_pir_enable\":1,\"alarm_pir_level\":1,\"alarm_pir_record\":1,"
                + "\"alarm_radar_enable\":0,\"alarm_radar_record\":1,\"alarm_timer_enable\":0,"
                + "\"alarm_timer_record\":0,\"alarm_motion_enable\":0,\"alarm_motion_record\":0,"
                + "\"alarm_motion_level\":1}");
        for (int i = 0; i < 7; i++) {
            alarm.put("alarm_timer_week" + i, 0);
        }
        params.put(24632, alarm);
    }

    // ------------------------------------------------------------------ identity and login

    public String getId() {
        return id;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** Types 21, 22 and 39 run on batteries and may sleep. */
    public boolean isBattery() {
        return deviceType == 21 || deviceType == 22 || deviceType == 39;
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setLogin(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public synchronized boolean checkLogin(String user, String password) {
        return this.user.equals(user) && this.password.equals(password);
    }

    public synchronized void setProduct(int type, int model) {
        productType = type;
        productModel = model;
    }

    public synchronized String getName() {
        return params.get(9985).optString("alias");
    }

    // ------------------------------------------------------------------ reachability

    /** Online: reachable through the P2P service and the platform (it has internet). */
    public synchronized boolean isOnline() {
        return online && joinedSsid != null;
    }

    public synchronized void setOnline(boolean online) {
        if (this.online && !online) {
            generation++;
        }
        this.online = online;
    }

    public synchronized int getGeneration() {
        return generation;
    }

    /** On this machine's network, where LAN searches find it. */
    public synchronized boolean isOnLan() {
        return joinedSsid != null && ap == null;
    }

    public synchronized String getJoinedSsid() {
        return joinedSsid;
    }

    // ------------------------------------------------------------------ Wi-Fi

    /** Puts a network in range: its SSID, password ("" when open), security 0-5, signal and channel. */
    public synchronized void seeNetwork(String ssid, String key, int security, int dbm, int channel) {
        for (int i = 0; i < networks.length(); i++) {
            if (ssid.equals(networks.optJSONObject(i).optString("ssid"))) {
                networks.remove(i);
                break;
            }
        }
        JSONObject net = new JSONObject();
        putQuietly(net, "ssid", ssid);
        putQuietly(net, "security", security);
        putQuietly(net, "channel", channel);
        putQuietly(net, "dbm0", String.valueOf(dbm));
        putQuietly(net, "dbm1", String.valueOf(dbm));
        putQuietly(net, "mac", String.format("00:24:01:%02X:%02X:%02X", ssid.length() & 0xFF,
                (ssid.hashCode() >> 8) & 0xFF, ssid.hashCode() & 0xFF));
        putQuietly(net, "mode", 0);
        networks.put(net);
        networkKeys.put(ssid, key);
    }

    /**
     * Joins a network as the camera does after it was given Wi-Fi settings: it reboots, and ends up on the
     * network only when the network is in range and the password is right; otherwise it is on none.
     */
    public synchronized boolean joinWifi(String ssid, String key) {
        generation++;
        JSONObject wifi = params.get(8211);
        putQuietly(wifi, "ssid", ssid);
        putQuietly(wifi, "wpa_psk", key);
        String rightKey = networkKeys.get(ssid);
        JSONObject net = network(ssid);
        if (net != null) {
            putQuietly(wifi, "authtype", net.optInt("security"));
            putQuietly(wifi, "channel", net.optInt("channel"));
        }
        joinedSsid = rightKey != null && rightKey.equals(key) ? ssid : null;
        if (joinedSsid != null) {
            pairing = false;
        }
        return joinedSsid != null;
    }

    private JSONObject network(String ssid) {
        for (int i = 0; i < networks.length(); i++) {
            JSONObject net = networks.optJSONObject(i);
            if (ssid.equals(net.optString("ssid"))) {
                return net;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ pairing (sound / smartlink) and AP mode

    /** Reset into pairing mode: off every network, listening for Wi-Fi settings by sound or smartlink. */
    public synchronized void startPairing() {
        stopAp();
        generation++;
        joinedSsid = null;
        pairing = true;
        paired = false;
        checkCode = null;
    }

    /** Joined a network from settings it heard while pairing. */
    public synchronized boolean isPaired() {
        return paired;
    }

    /**
     * Wi-Fi settings received in plain text (smartlink packets); a check code sent with them is kept
     * and reported to the platform once the camera is on the network.
     */
    synchronized void hearCredentials(String ssid, String key, String checkCode) {
        if (pairing && joinWifi(ssid, key)) {
            paired = true;
            this.checkCode = checkCode;
        }
    }

    /** The check code received with the smartlink settings it joined with, or null. */
    public synchronized String getCheckCode() {
        return checkCode;
    }

    /** Asleep (low-power cameras, put to sleep or woken through the platform). */
    public synchronized boolean isSleeping() {
        return sleeping;
    }

    public synchronized void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    /**
     * A sound-pairing payload: SSID and password, each as a length byte and its UTF-8 bytes, then a
     * checksum byte (sum of the bytes before it). A payload that does not check out is ignored.
     */
    synchronized void hearSound(byte[] payload) {
        if (!pairing || payload.length < 3) {
            return;
        }
        int ssidLen = payload[0] & 0xFF;
        if (ssidLen + 3 > payload.length) {
            return;
        }
        int pwdLen = payload[ssidLen + 1] & 0xFF;
        int end = ssidLen + pwdLen + 2;
        if (end + 1 != payload.length) {
            return;
        }
        int sum = 0;
        for (int i = 0; i < end; i++) {
            sum += payload[i] & 0xFF;
        }
        if ((byte) sum != payload[end]) {
            return;
        }
        try {
            String ssid = new String(payload, 1, ssidLen, "UTF-8");
            String key = new String(payload, ssidLen + 2, pwdLen, "UTF-8");
            if (joinWifi(ssid, key)) {
                paired = true;
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reset into AP mode: off every network, serving its web page (set_first_config.cgi,
     * reboot_first.cgi) on the loopback address at the given port (0 = any free port).
     */
    public synchronized int startAp(int port) throws IOException {
        stopAp();
        generation++;
        joinedSsid = null;
        pairing = false;
        ap = new ApEndpoint(this, port);
        return ap.getPort();
    }

    /** Port of the AP web page, or -1 when the camera is not in AP mode. */
    public synchronized int getApPort() {
        return ap == null ? -1 : ap.getPort();
    }

    /** The SSID of its own hotspot. */
    public synchronized String getApSsid() {
        return params.get(9987).optString("ssid");
    }

    public synchronized void stopAp() {
        if (ap != null) {
            ap.stop();
            ap = null;
        }
    }

    /** Restart after AP configuration: leaves AP mode and joins the network it was given. */
    synchronized void rebootFromAp() {
        stopAp();
        JSONObject wifi = params.get(8211);
        joinWifi(wifi.optString("ssid"), wifi.optString("wpa_psk"));
    }

    // ------------------------------------------------------------------ SD card, alarms, PTZ, talk

    /** Adds a recording; its name is made from the start time and type. */
    public synchronized SdRecord addRecord(long start, long end, int type, byte[] data) {
        SdRecord record = new SdRecord(start + "_" + type + ".h264", start, end, type, data.clone());
        records.add(record);
        updateSdFree();
        return record;
    }

    public synchronized List<SdRecord> getRecords() {
        return new ArrayList<SdRecord>(records);
    }

    /** Recordings that overlap [start, end]. */
    public synchronized List<SdRecord> findRecords(long start, long end) {
        List<SdRecord> found = new ArrayList<SdRecord>();
        for (SdRecord r : records) {
            if (r.end >= start && r.start <= end) {
                found.add(r);
            }
        }
        return found;
    }

    public synchronized SdRecord findRecord(String name) {
        for (SdRecord r : records) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    /** SD card size in MB, or -1 when no card is in. */
    public synchronized long getSdSize() {
        JSONObject sd = params.get(8225);
        return sd.optInt("sdcard_status") == 0 ? -1 : sd.optLong("sdcard_totalsize");
    }

    private void updateSdFree() {
        long used = 0;
        for (SdRecord r : records) {
            used += r.data.length;
        }
        JSONObject sd = params.get(8225);
        putQuietly(sd, "sdcard_remainsize", Math.max(0, sd.optLong("sdcard_totalsize") - used / (1024 * 1024)));
    }

    /** Logs an alarm (41 ring, 42 PIR, 43 low battery, 44 moved, 45 motion, other external). */
    public synchronized void addAlarm(int type, long time) {
        alarms.add(new long[]{type, time});
    }

    /** The alarm log as {type, time} pairs, oldest first. */
    public synchronized List<long[]> getAlarms() {
        return new ArrayList<long[]>(alarms);
    }

    public synchronized int getPan() {
        return pan;
    }

    public synchronized int getTilt() {
        return tilt;
    }

    /** The last pan/tilt command received, -1 before any. */
    public synchronized int getLastPtz() {
        return lastPtz;
    }

    /** Pan/tilt command: 0 up, 2 down, 4 left, 6 right move one step; odd codes stop. */
    public synchronized void ptz(int command) {
        lastPtz = command;
        if (command == 0) {
            tilt++;
        } else if (command == 2) {
            tilt--;
        } else if (command == 4) {
            pan--;
        } else if (command == 6) {
            pan++;
        }
    }

    public synchronized void hearTalk(int len) {
        talkBytes += len;
    }

    /** Bytes of talk audio its speaker has played. */
    public synchronized long getTalkBytes() {
        return talkBytes;
    }

    /** The last complete custom ringtone uploaded (raw PCM). */
    public synchronized byte[] getRingtone() {
        return lastRingtone.clone();
    }

    /** Seconds on the camera's clock. */
    public synchronized long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    // ------------------------------------------------------------------ picture and sound

    /** Draws the camera's current picture (I420) into buf; tick moves the scene along. */
    public static void picture(byte[] buf, int w, int h, long tick, long seed) {
        int shift = (int) (tick * 4 + seed);
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                buf[row + x] = (byte) (x + y + shift);
            }
        }
        Arrays.fill(buf, w * h, w * h * 3 / 2, (byte) 128);
    }

    /** Fills pcm (16-bit little endian mono) with the microphone's 440 Hz tone from sample 'from' on. */
    public static void sound(byte[] pcm, int rate, long from) {
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (from + i) / rate));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
    }

    // ------------------------------------------------------------------ settings by type code (native protocol)

    /** Settings of a GetParam type code (a live object: tests may read or change it). */
    public synchronized JSONObject param(int type) {
        return params.get(type);
    }

    /** DN-protocol state kept per CGI command (a live object), e.g. "camera_control", "bat_door_control". */
    public synchronized JSONObject cgiState(String command) {
        JSONObject state = cgiState.get(command);
        if (state == null) {
            state = new JSONObject();
            cgiState.put(command, state);
        }
        return state;
    }

    /** Phone accounts registered for push (account, push_switch, ...). */
    public synchronized JSONArray getPushUsers() {
        return copy(pushUsers);
    }

    /** The reply to GetParam(type), or null when the camera has no such setting. */
    public synchronized String getParam(int type) throws JSONException {
        switch (type) {
            case 8195:
                return new JSONObject().put("user3", user).put("pwd3", password).toString();
            case 8212:
                return networks.toString();
            case 8214:
                return copy(params.get(8214)).put("now", now()).toString();
            case 9985:
                return status().toString();
            case 24627: {
                JSONArray log = new JSONArray();
                for (int i = 0; i < alarms.size(); i++) {
                    log.put(new JSONObject().put("logalarmcount", i).put("logalarmtype", alarms.get(i)[0])
                            .put("logalarmtime", alarms.get(i)[1]));
                }
                return log.toString();
            }
            default:
                JSONObject p = params.get(type);
                return p == null ? null : p.toString();
        }
    }

    /** Applies SetParam(type, json); returns 1 when applied, 0 when refused. */
    public synchronized int setParam(int type, String json) throws JSONException {
        JSONObject in = new JSONObject(json);
        switch (type) {
            case 8194:
                user = in.getString("user3");
                password = in.getString("pwd3");
                return 1;
            case 8210:
                joinWifi(decode(in.optString("ssid")),
                        decode(in.optInt("authtype") == 1 ? in.optString("key1") : in.optString("wpa_psk")));
                return 1;
            case 8213:
                setDateTime(in, "timezone");
                return 1;
            case 8230:
                control(in.getInt("param"), in.getInt("value"));
                return 1;
            case 8226:
                records.clear();
                updateSdFree();
                return 1;
            default:
                for (int[] pair : SET_TO_GET) {
                    if (pair[0] == type) {
                        merge(params.get(pair[1]), in);
                        return 1;
                    }
                }
                JSONObject last = params.get(type);
                if (last == null) {
                    params.put(type, in);
                } else {
                    merge(last, in);
                }
                return 1;
        }
    }

    private void setDateTime(JSONObject in, String tzKey) throws JSONException {
        long now = in.optLong("now");
        if (now != 0) {
            clockOffset = now - System.currentTimeMillis() / 1000;
        }
        JSONObject dt = params.get(8214);
        if (in.has(tzKey)) {
            dt.put("timezone", in.getInt(tzKey));
        }
        if (in.has("ntp_enable")) {
            dt.put("ntp_enable", in.getInt("ntp_enable"));
        }
        if (in.has("ntp_svr")) {
            dt.put("ntp_svr", in.getString("ntp_svr"));
        }
    }

    private void control(int param, int value) throws JSONException {
        for (Object[] pair : CONTROL_KEYS) {
            if ((Integer) pair[0] == param) {
                params.get(9985).put((String) pair[1], value);
                return;
            }
        }
        cgiState("camera_control").put(String.valueOf(param), value);
    }

    /** Status as get_status.cgi and GetParam 9985 report it. */
    private JSONObject status() throws JSONException {
        JSONObject s = copy(params.get(9985));
        s.put("deviceid", id);
        s.put("product_type", productType);
        s.put("product_model", productModel);
        s.put("tz", params.get(8214).getInt("timezone"));
        s.put("wifi_status", joinedSsid != null ? 1 : 0);
        s.put("externwifi", joinedSsid != null ? 1 : 0);
        return s;
    }

    // ------------------------------------------------------------------ CGI commands (platform / DN protocol)

    /**
     * Answers one extend-data command, "name.cgi?user=..&pwd=..[&{json}[raw bytes]]", with the reply
     * JSON the device sends back: {"result":0,"cmd":code,...} for reads, {"result":0} for writes, a
     * non-zero result when the login is wrong or the command unknown.
     */
    public synchronized String cgi(byte[] data) throws JSONException {
        String text = latin1(data);
        int q = text.indexOf('?');
        String name = q < 0 ? text : text.substring(0, q);
        String rest = q < 0 ? "" : text.substring(q + 1);
        int brace = rest.indexOf('{');
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : (brace < 0 ? rest : rest.substring(0, brace)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (!checkLogin(String.valueOf(query.get("user")), String.valueOf(query.get("pwd")))) {
            return "{\"result\":-1}";
        }
        JSONObject in = new JSONObject();
        byte[] tail = new byte[0];
        if (brace >= 0) {
            int close = name.equals("send_data.cgi") ? rest.indexOf('}', brace) : rest.lastIndexOf('}');
            in = new JSONObject(utf8(rest.substring(brace, close + 1)));
            int tailStart = q + 1 + close + 1;
            tail = Arrays.copyOfRange(data, tailStart, data.length);
        }
        JSONObject out = new JSONObject();
        if (name.equals("get_status.cgi")) {
            out = status().put("cmd", 0x6001);
        } else if (name.equals("get_params.cgi")) {
            JSONObject dt = params.get(8214);
            JSONObject wifi = params.get(8211);
            out.put("cmd", 0x6002).put("now", now()).put("tz", dt.getInt("timezone"))
                    .put("ntp_enable", dt.getInt("ntp_enable")).put("ntp_svr", dt.getString("ntp_svr"))
                    .put("wifi_ssid", joinedSsid == null ? "" : wifi.optString("ssid"))
                    .put("wifi_channel", wifi.optInt("channel")).put("wifi_mode", wifi.optInt("mode"))
                    .put("wifi_authtype", wifi.optInt("authtype"));
        } else if (name.equals("get_wifi_scan_result.cgi")) {
            out.put("cmd", 0x6008).put("ap_number", networks.length());
            for (int i = 0; i < networks.length(); i++) {
                JSONObject net = networks.getJSONObject(i);
                out.put("ap_ssid[" + i + "]", net.getString("ssid"))
                        .put("ap_security[" + i + "]", net.getInt("security"))
                        .put("ap_dbm0[" + i + "]", net.getString("dbm0"))
                        .put("ap_dbm1[" + i + "]", net.getString("dbm1"))
                        .put("ap_mode[" + i + "]", net.getInt("mode"))
                        .put("ap_channel[" + i + "]", net.getInt("channel"));
            }
        } else if (name.equals("get_alarmlog.cgi")) {
            out.put("cmd", 0x6033).put("logalarmcount", alarms.size());
            for (int i = 0; i < alarms.size(); i++) {
                out.put("logalarmtype[" + i + "]", alarms.get(i)[0]).put("logalarmtime[" + i + "]", alarms.get(i)[1]);
            }
        } else if (name.equals("get_alarm_v1.cgi")) {
            out = copy(params.get(24632)).put("cmd", 0x6038);
        } else if (name.equals("get_bat_doorbell_param.cgi")) {
            out = copy(params.get(10057)).put("cmd", 0x6101);
        } else if (name.equals("get_solar_led.cgi")) {
            out.put("cmd", 0x6123);
            if (params.get(9985).has("solar_led_mode")) {
                out.put("solar_led_mode", params.get(9985).getInt("solar_led_mode"));
            }
        } else if (name.equals("get_push_param.cgi")) {
            out.put("cmd", 24865).put("push_user_number", pushUsers.length());
            for (int i = 0; i < pushUsers.length(); i++) {
                out.put("account[" + i + "]", pushUsers.getJSONObject(i).getString("account"))
                        .put("push_switch[" + i + "]", pushUsers.getJSONObject(i).getInt("push_switch"));
            }
        } else if (name.equals("get_recordfile_bytime.cgi")) {
            List<SdRecord> found = findRecords(in.getLong("record_startime"), in.getLong("record_endtime"));
            out.put("cmd", 0x6109).put("record_num0", found.size());
            for (int i = 0; i < found.size(); i++) {
                SdRecord r = found.get(i);
                out.put("record_name0[" + i + "]", r.name).put("record_size0[" + i + "]", r.data.length)
                        .put("record_starttime0[" + i + "]", String.valueOf(r.start))
                        .put("record_endtime0[" + i + "]", String.valueOf(r.end))
                        .put("record_alarm0[" + i + "]", r.type);
            }
        } else if (name.equals("get_record.cgi")) {
            out.put("cmd", 0x6006);
            for (String[] k : SD_KEYS) {
                out.put(k[1], params.get(8225).get(k[0]));
            }
        } else if (name.equals("set_datetime.cgi")) {
            setDateTime(in, "tz");
        } else if (name.equals("set_wifi.cgi")) {
            setParam(8210, in.toString());
        } else if (name.equals("camera_control.cgi")) {
            control(in.getInt("param"), in.getInt("value"));
        } else if (name.equals("decoder_control.cgi")) {
            ptz(in.getInt("command"));
        } else if (name.equals("set_alarm_v1.cgi")) {
            merge(params.get(24632), in);
        } else if (name.equals("set_bat_doorbell_param.cgi")) {
            merge(params.get(10057), in);
        } else if (name.equals("set_solar_led.cgi")) {
            params.get(9985).put("solar_led_mode", in.getInt("solar_led_mode"));
        } else if (name.equals("set_push_param.cgi")) {
            JSONObject account = pushUser(in.getString("account"), true);
            merge(account, in);
        } else if (name.equals("push_user_switch.cgi")) {
            if (in.optInt("push_switch_all") == 1) {
                for (int i = 0; i < pushUsers.length(); i++) {
                    pushUsers.getJSONObject(i).put("push_switch", in.getInt("push_switch"));
                }
            } else {
                JSONObject account = pushUser(in.getString("account"), false);
                if (account != null) {
                    account.put("push_switch", in.getInt("push_switch"));
                }
            }
        } else if (name.equals("set_alarmlogclr.cgi")) {
            alarms.clear();
        } else if (name.equals("bat_door_control.cgi")) {
            merge(cgiState("bat_door_control"), in);
        } else if (name.equals("send_data.cgi")) {
            if (in.getInt("index") == 0) {
                ringtone = new ByteArrayOutputStream();
            }
            ringtone.write(tail, 0, Math.min(tail.length, in.getInt("len")));
            if (ringtone.size() >= in.getInt("total")) {
                lastRingtone = ringtone.toByteArray();
            }
        } else if (name.equals("set_recordsch.cgi")) {
            for (String[] k : SD_KEYS) {
                if (in.has(k[1])) {
                    params.get(8225).put(k[0], in.get(k[1]));
                }
            }
        } else if (name.equals("set_formatsd.cgi")) {
            records.clear();
            updateSdFree();
        } else {
            return "{\"result\":-1}";
        }
        if (!out.has("cmd") && in.has("cmd")) {
            out.put("cmd", in.get("cmd"));
        }
        return out.put("result", 0).toString();
    }

    private JSONObject pushUser(String account, boolean create) throws JSONException {
        for (int i = 0; i < pushUsers.length(); i++) {
            if (account.equals(pushUsers.getJSONObject(i).getString("account"))) {
                return pushUsers.getJSONObject(i);
            }
        }
        if (!create) {
            return null;
        }
        JSONObject user = new JSONObject().put("account", account).put("push_switch", 1);
        pushUsers.put(user);
        return user;
    }

    // ------------------------------------------------------------------ JSON helpers

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            into.put(k, from.get(k));
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray copy(JSONArray a) {
        try {
            return new JSONArray(a.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putQuietly(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String latin1(byte[] b) {
        try {
            return new String(b, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String utf8(String latin1) {
        try {
            return new String(latin1.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
