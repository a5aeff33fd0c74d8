/* Stand-in for the vendor's cloud servers (outside hosts, not reachable): the one in-process store of
 * users, validate codes, devices and their shares, messages, push records, cloud service and cloud
 * records, firmware, phone registrations and the app version. Both the REST server (stub.cloud.RestServer)
 * and the platform SDK stand-ins (com.velravik.sdk.*) read and write it, so an account made one way logs
 * in the other way. Plain nested classes with public fields; add methods as callers need them. */
package stub.cloud;

import com.velravik.firmupgrade.helper.FirmwaveHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CloudStore {

    public static class User {
        public long userId;
        public String account;
        public String password;          // as the client sends it (e.g. MD5 hex), compared as is
        public String token;             // current access token, null when logged out
        public String alias;
        public String email;
        public String phone;
        public String avatar;
        public String area;
        public String country;
        public String loginType;
        public String vendorId;
        public int pushStatus = 1;
    }

    public static class Device {
        public String deviceId;
        public int did;                  // record key
        public long ownerId;
        public String alias;
        public int deviceType = 16;
        public boolean online = true;
        public String factoryName;       // maker, as the platform SDK's device base info reports it
        public String mgrUser = "";
        public String mgrPwd = "";
        /** user ids this device is shared to */
        public List<Long> sharedTo = new ArrayList<>();
    }

    public static class SysMessage {
        public long id;
        public long userId;
        public int type;
        public String deviceId;
        public long time;
        public boolean read;
        public long fromUserId;          // the user whose action made the message (share messages)
        public long refId;               // the ShareRequest a share message is about, 0 for none
    }

    public static class ShareRequest {
        public static final int PENDING = 0, ACCEPTED = 1, REFUSED = 2;
        public long id;
        public long fromUserId;
        public long toUserId;
        public String deviceId;
        public int state = PENDING;
    }

    public static class PushMsg {
        public long id;
        public String deviceId;
        public int channel;
        public int type;
        public String content;
        public String picture;           // picture url, or a file name served at /cloudfile/
        public String video;             // video url, or a file name served at /cloudfile/
        public long time;
        public boolean read;
    }

    /** cloud storage service of one device channel; billing is not served, so paid stays false */
    public static class CloudServiceState {
        public String deviceId;
        public int channel;
        public boolean paid;
        public long expireTime;
    }

    public static class CloudRecord {
        public String deviceId;
        public int channel;
        public long startTime;
        public long endTime;
        public String fileName;          // served at /cloudfile/<fileName> from files
    }

    public static class FirmwareInfo {
        public String deviceId;          // null for a per-device-type "newest" entry
        public int deviceType;
        public String current;
        public String newest;
        public String url;
        public String description;
        public long releaseTime;
    }

    public static class PhoneReg {
        public long userId;
        public String phoneType;
        public String imei;
        public String pushToken;
        public String osVersion;
        public String language;
        public String clientType;
        public long time;
    }

    /** the newest app release (answers /v1/app/check); versionCode compares by dotted number parts */
    public static class AppVersion {
        public String packageName;
        public String versionCode;
        public boolean forceUpdate;
        public String updateLog;
        public String market;            // market app package names separated by ";"
    }

    private static CloudStore instance = new CloudStore();

    public static CloudStore get() {
        return instance;
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<SysMessage> sysMessages = new ArrayList<>();
    public final List<ShareRequest> shareRequests = new ArrayList<>();
    public final List<PushMsg> pushMsgs = new ArrayList<>();
    public final List<CloudServiceState> cloudServices = new ArrayList<>();
    public final List<CloudRecord> cloudRecords = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<FirmwareInfo> firmwares = new ArrayList<>();
    public final List<PhoneReg> phones = new ArrayList<>();
    public final Map<String, String> qrKeys = new HashMap<>();   // key -> deviceId
    public AppVersion appVersion;

    private long nextId = 1000;
    private final Random random = new Random();

    public synchronized void reset() {
        users.clear();
        codes.clear();
        devices.clear();
        sysMessages.clear();
        shareRequests.clear();
        pushMsgs.clear();
        cloudServices.clear();
        cloudRecords.clear();
        files.clear();
        firmwares.clear();
        phones.clear();
        qrKeys.clear();
        appVersion = null;
        nextId = 1000;
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    // ---- accounts ----

    public synchronized User user(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(u.account)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(long userId) {
        return users.get(userId);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** issues a 6-digit validate code for the account (kept until used) */
    public synchronized String issueCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account.toLowerCase(), code);
        return code;
    }

    /** the code last issued for the account, or null */
    public synchronized String lastCode(String account) {
        return account == null ? null : codes.get(account.toLowerCase());
    }

    /** true if the code is the one issued for the account; a matching code is used up */
    public synchronized boolean useCode(String account, String code) {
        String issued = lastCode(account);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        codes.remove(account.toLowerCase());
        return true;
    }

    /** new user, or null if the account exists */
    public synchronized User register(String account, String password) {
        if (user(account) != null) {
            return null;
        }
        User u = new User();
        u.userId = nextId();
        u.account = account;
        u.password = password;
        u.alias = account;
        if (account.contains("@")) {
            u.email = account;
        } else {
            u.phone = account;
        }
        users.put(u.userId, u);
        return u;
    }

    public synchronized boolean checkPassword(String account, String password) {
        User u = user(account);
        return u != null && u.password != null && u.password.equals(password);
    }

    /** new token for the account if the password matches, else null */
    public synchronized String login(String account, String password) {
        if (!checkPassword(account, password)) {
            return null;
        }
        User u = user(account);
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** finds or makes the user of a third-party login and gives it a new token */
    public synchronized User loginThirdParty(String type, String thirdUserId, String nickName, String avatar) {
        String account = type + ":" + thirdUserId;
        User u = user(account);
        if (u == null) {
            u = register(account, null);
            u.email = null;
            u.phone = null;
        }
        if (nickName != null) {
            u.alias = nickName;
        }
        if (avatar != null) {
            u.avatar = avatar;
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    public synchronized void logout(String token) {
        User u = userByToken(token);
        if (u != null) {
            u.token = null;
        }
    }

    public synchronized boolean setPassword(String account, String password) {
        User u = user(account);
        if (u == null) {
            return false;
        }
        u.password = password;
        return true;
    }

    // ---- devices ----

    public synchronized Device device(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    public synchronized Device deviceByDid(int did) {
        for (Device d : devices.values()) {
            if (d.did == did) {
                return d;
            }
        }
        return null;
    }

    /** adds the device to the owner, or null if another owner has it; re-adding by the owner updates it */
    public synchronized Device addDevice(long ownerId, String deviceId, String alias, int deviceType) {
        Device d = devices.get(deviceId);
        if (d != null && d.ownerId != ownerId) {
            return null;
        }
        if (d == null) {
            d = new Device();
            d.deviceId = deviceId;
            d.did = (int) nextId();
            d.ownerId = ownerId;
            devices.put(deviceId, d);
        }
        d.alias = alias;
        d.deviceType = deviceType;
        return d;
    }

    /** the owner removes the device with its shares and push messages; a share receiver only drops its share */
    public synchronized boolean removeDevice(long userId, String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) {
            return false;
        }
        if (d.ownerId != userId) {
            return d.sharedTo.remove(Long.valueOf(userId));
        }
        devices.remove(deviceId);
        for (int i = pushMsgs.size() - 1; i >= 0; i--) {
            if (deviceId.equals(pushMsgs.get(i).deviceId)) {
                pushMsgs.remove(i);
            }
        }
        return true;
    }

    /** devices the user owns, then those shared to the user */
    public synchronized List<Device> devicesOf(long userId) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.ownerId == userId) {
                list.add(d);
            }
        }
        for (Device d : devices.values()) {
            if (d.ownerId != userId && d.sharedTo.contains(userId)) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized boolean canSee(long userId, String deviceId) {
        Device d = devices.get(deviceId);
        return d != null && (d.ownerId == userId || d.sharedTo.contains(userId));
    }

    public synchronized boolean share(String deviceId, long toUserId) {
        Device d = devices.get(deviceId);
        if (d == null || d.ownerId == toUserId || users.get(toUserId) == null) {
            return false;
        }
        if (!d.sharedTo.contains(toUserId)) {
            d.sharedTo.add(toUserId);
        }
        return true;
    }

    public synchronized boolean unshare(String deviceId, long userId) {
        Device d = devices.get(deviceId);
        return d != null && d.sharedTo.remove(Long.valueOf(userId));
    }

    /** a one-time key that binds the device to whoever presents it (QR code sharing) */
    public synchronized String qrKey(String deviceId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        qrKeys.put(key, deviceId);
        return key;
    }

    /** the device id the key was made for (the key is used up), or null */
    public synchronized String useQrKey(String key) {
        return key == null ? null : qrKeys.remove(key);
    }

    // ---- messages ----

    public synchronized SysMessage addSysMessage(long userId, int type, String deviceId) {
        SysMessage m = new SysMessage();
        m.id = nextId();
        m.userId = userId;
        m.type = type;
        m.deviceId = deviceId;
        m.time = System.currentTimeMillis();
        sysMessages.add(m);
        return m;
    }

    public synchronized List<SysMessage> sysMessagesOf(long userId) {
        List<SysMessage> list = new ArrayList<>();
        for (SysMessage m : sysMessages) {
            if (m.userId == userId) {
                list.add(m);
            }
        }
        return list;
    }

    public synchronized ShareRequest addShareRequest(long fromUserId, long toUserId, String deviceId) {
        ShareRequest r = new ShareRequest();
        r.id = nextId();
        r.fromUserId = fromUserId;
        r.toUserId = toUserId;
        r.deviceId = deviceId;
        shareRequests.add(r);
        return r;
    }

    /** requests sent to the user */
    public synchronized List<ShareRequest> shareRequestsTo(long userId) {
        List<ShareRequest> list = new ArrayList<>();
        for (ShareRequest r : shareRequests) {
            if (r.toUserId == userId) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized ShareRequest shareRequest(long id) {
        for (ShareRequest r : shareRequests) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** accepting shares the device to the receiver */
    public synchronized boolean answerShareRequest(long id, boolean accept) {
        ShareRequest r = shareRequest(id);
        if (r == null || r.state != ShareRequest.PENDING) {
            return false;
        }
        r.state = accept ? ShareRequest.ACCEPTED : ShareRequest.REFUSED;
        return !accept || share(r.deviceId, r.toUserId);
    }

    public synchronized PushMsg addPushMsg(String deviceId, int channel, int type, String content, String picture) {
        PushMsg m = new PushMsg();
        m.id = nextId();
        m.deviceId = deviceId;
        m.channel = channel;
        m.type = type;
        m.content = content;
        m.picture = picture;
        m.time = System.currentTimeMillis();
        pushMsgs.add(m);
        return m;
    }

    /** the device's push messages, newest first */
    public synchronized List<PushMsg> pushMsgsOf(String deviceId) {
        List<PushMsg> list = new ArrayList<>();
        for (int i = pushMsgs.size() - 1; i >= 0; i--) {
            if (pushMsgs.get(i).deviceId.equals(deviceId)) {
                list.add(pushMsgs.get(i));
            }
        }
        return list;
    }

    public synchronized PushMsg pushMsg(long id) {
        for (PushMsg m : pushMsgs) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    public synchronized boolean removePushMsg(long id) {
        PushMsg m = pushMsg(id);
        return m != null && pushMsgs.remove(m);
    }

    // ---- cloud service and records ----

    /** the channel's cloud service state, made (unpaid) on first use */
    public synchronized CloudServiceState cloudService(String deviceId, int channel) {
        for (CloudServiceState s : cloudServices) {
            if (s.deviceId.equals(deviceId) && s.channel == channel) {
                return s;
            }
        }
        CloudServiceState s = new CloudServiceState();
        s.deviceId = deviceId;
        s.channel = channel;
        cloudServices.add(s);
        return s;
    }

    /** keeps the bytes under name (served at /cloudfile/name) and lists a record of them */
    public synchronized CloudRecord addCloudRecord(String deviceId, int channel, long startTime, long endTime, String fileName, byte[] data) {
        CloudRecord r = new CloudRecord();
        r.deviceId = deviceId;
        r.channel = channel;
        r.startTime = startTime;
        r.endTime = endTime;
        r.fileName = fileName;
        if (data != null) {
            files.put(fileName, data);
        }
        cloudRecords.add(r);
        return r;
    }

    /** records of the channel overlapping [from, to], oldest first */
    public synchronized List<CloudRecord> cloudRecords(String deviceId, int channel, long from, long to) {
        List<CloudRecord> list = new ArrayList<>();
        for (CloudRecord r : cloudRecords) {
            if (r.deviceId.equals(deviceId) && r.channel == channel && r.endTime >= from && r.startTime <= to) {
                list.add(r);
            }
        }
        return list;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- firmware ----

    /** the firmware entry of one device, made on first use */
    public synchronized FirmwareInfo firmware(String deviceId) {
        for (FirmwareInfo f : firmwares) {
            if (deviceId.equals(f.deviceId)) {
                return f;
            }
        }
        FirmwareInfo f = new FirmwareInfo();
        f.deviceId = deviceId;
        Device d = devices.get(deviceId);
        if (d != null) {
            f.deviceType = d.deviceType;
        }
        firmwares.add(f);
        return f;
    }

    /** publishes the newest firmware of a device type */
    public synchronized FirmwareInfo publishFirmware(int deviceType, String version, String url, String description) {
        FirmwareInfo f = null;
        for (FirmwareInfo x : firmwares) {
            if (x.deviceId == null && x.deviceType == deviceType) {
                f = x;
            }
        }
        if (f == null) {
            f = new FirmwareInfo();
            f.deviceType = deviceType;
            firmwares.add(f);
        }
        f.newest = version;
        f.url = url;
        f.description = description;
        f.releaseTime = System.currentTimeMillis();
        return f;
    }

    /** published firmware entries of the device type */
    public synchronized List<FirmwareInfo> newestFirmwares(int deviceType) {
        List<FirmwareInfo> list = new ArrayList<>();
        for (FirmwareInfo f : firmwares) {
            if (f.deviceId == null && f.deviceType == deviceType) {
                list.add(f);
            }
        }
        return list;
    }

    // ---- app version ----

    /** the kept release if it is newer than versionCode (and for that package, when one is set), else null */
    public synchronized AppVersion newerApp(String packageName, String versionCode) {
        AppVersion v = appVersion;
        if (v == null || (v.packageName != null && !v.packageName.equals(packageName))) {
            return null;
        }
        return FirmwaveHelper.compare(v.versionCode, versionCode) > 0 ? v : null;
    }

    // ---- phones ----

    /** registers (or updates by imei) the user's phone for push */
    public synchronized PhoneReg registerPhone(long userId, String imei) {
        PhoneReg p = null;
        for (PhoneReg x : phones) {
            if (x.userId == userId && imei != null && imei.equals(x.imei)) {
                p = x;
            }
        }
        if (p == null) {
            p = new PhoneReg();
            p.userId = userId;
            p.imei = imei;
            phones.add(p);
        }
        p.time = System.currentTimeMillis();
        return p;
    }
}
