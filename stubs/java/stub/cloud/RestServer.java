/* Stand-in for the vendor's REST server (outside host, not reachable): a small loopback HTTP server
 * (JDK com.sun.net.httpserver) answering every path the app's services call through HttpClient
 * (SERVER_DOMAIN + path), from the shared CloudStore, with the envelope the services read:
 * {resultStatus, resultData, errorCode, errorMessage}. It also serves kept cloud record files at
 * /cloudfile/<name>, with HTTP Range support. */
package stub.cloud;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RestServer {

    /** errorCode values sent on failure: the codes the app's ErrorCode knows */
    public static final String E_PARAM = "10001";
    public static final String E_TOKEN = "10002";
    public static final String E_NO_ACCOUNT = "10003";
    public static final String E_PASSWORD = "10004";
    public static final String E_ACCOUNT_EXISTS = "10005";
    public static final String E_VALIDATE_CODE = "10006";
    public static final String E_OLD_PASSWORD = "10008";
    public static final String E_NO_DEVICE = "20001";
    public static final String E_DEVICE_OWNED = "20002";
    public static final String E_NOT_OWNER = "20003";
    public static final String E_NO_ALARM = "20004";
    public static final String E_QR_KEY = E_PARAM;

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static String baseUrl;

    /** starts the server once (loopback, free port) and returns its base URL, e.g. http://127.0.0.1:40123 */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", new Handler());
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-rest");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // the dispatcher thread takes the daemon flag of the thread that starts it, so a daemon
            // thread starts the server and the server does not keep the JVM alive
            final HttpServer started = server;
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    started.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            return baseUrl;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in REST server did not start", e);
        }
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getRawPath();
                if (path.startsWith("/cloudfile/")) {
                    serveFile(ex, decode(path.substring("/cloudfile/".length())));
                    return;
                }
                Map<String, Object> reply = answer(ex.getRequestMethod(), path, query(ex),
                        body(ex), ex.getRequestHeaders().getFirst("accessToken"));
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(reply));
                }
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }
    }

    /** the reply envelope of a path, or null if the path is not served */
    static Map<String, Object> answer(String method, String path, Map<String, String> q, Map<String, Object> b, String token) {
        CloudStore store = CloudStore.get();
        synchronized (store) {
            if ("GET".equals(method)) {
                if (path.equals("/v1/common/validatecode")) {
                    return validateCode(q.get("account"));
                } else if (path.equals("/v1/user/validatecodeEmail")) {
                    return validateCode(q.get("email"));
                } else if (path.equals("/v1/user/check")) {
                    return userCheck(store.userByToken(token));
                } else if (path.equals("/v1/device/list")) {
                    return deviceList(store.userByToken(token));
                } else if (path.equals("/v1/alarm/list")) {
                    return alarmList(store.userByToken(token), q);
                } else if (path.equals("/v1/firmware/newest")) {
                    return firmwareNewest(store.userByToken(token), q.get("deviceTypes"));
                }
            } else if ("POST".equals(method)) {
                if (path.equals("/v1/user/login")) {
                    return login(b);
                } else if (path.equals("/v1/user/login/thirdparty")) {
                    return loginThirdParty(b);
                } else if (path.equals("/v1/user/register")) {
                    return register(b);
                } else if (path.equals("/v1/user/forget")) {
                    return forget(b);
                } else if (path.equals("/v1/app/check")) {
                    CloudStore.AppVersion v = store.newerApp(s(b, "packageName"), s(b, "versionCode"));
                    return ok(v == null ? null : appVersion(v));
                } else if (path.equals("/v1/user/logout")) {
                    return logout(store.userByToken(token));
                } else if (path.equals("/v1/push/status")) {
                    return pushStatus(store.userByToken(token), b);
                } else if (path.equals("/v1/user/password/modify")) {
                    return modifyPassword(store.userByToken(token), b);
                } else if (path.equals("/v1/phone/upload")) {
                    return phoneUpload(store.userByToken(token), b);
                } else if (path.equals("/v1/device/add")) {
                    return deviceAdd(store.userByToken(token), b);
                } else if (path.equals("/v1/device/edit")) {
                    return deviceEdit(store.userByToken(token), b);
                } else if (path.equals("/v1/device/qrcode")) {
                    return deviceQrCode(store.userByToken(token), s(b, "deviceId"));
                } else if (path.equals("/v1/device/bind")) {
                    return deviceBind(store.userByToken(token), s(b, "key"));
                } else if (path.equals("/v1/voucher/redeem")) {
                    return voucherRedeem(store.userByToken(token));
                }
            } else if ("DELETE".equals(method)) {
                if (path.equals("/v1/device/delete")) {
                    return deviceDelete(store.userByToken(token), q.get("deviceId"));
                } else if (path.equals("/v1/alarm/delete")) {
                    return alarmDelete(store.userByToken(token), q.get("alarmId"));
                }
            }
            return null;
        }
    }

    // ---- accounts ----

    private static Map<String, Object> validateCode(String account) {
        if (empty(account)) {
            return fail(E_PARAM, "account missing");
        }
        CloudStore.get().issueCode(account);
        return ok(null);
    }

    private static Map<String, Object> login(Map<String, Object> b) {
        CloudStore store = CloudStore.get();
        String account = s(b, "account");
        if (store.user(account) == null) {
            return fail(E_NO_ACCOUNT, "account not registered");
        }
        String token = store.login(account, s(b, "password"));
        if (token == null) {
            return fail(E_PASSWORD, "wrong password");
        }
        return ok(token);
    }

    private static Map<String, Object> loginThirdParty(Map<String, Object> b) {
        if (empty(s(b, "userId")) || empty(s(b, "type"))) {
            return fail(E_PARAM, "userId or type missing");
        }
        CloudStore.User u = CloudStore.get().loginThirdParty(s(b, "type"), s(b, "userId"), s(b, "nickName"), s(b, "avatar"));
        u.area = s(b, "area");
        u.country = s(b, "country");
        u.vendorId = s(b, "vendorId");
        return ok(u.token);
    }

    private static Map<String, Object> register(Map<String, Object> b) {
        CloudStore store = CloudStore.get();
        String account = s(b, "account");
        if (empty(account) || empty(s(b, "password"))) {
            return fail(E_PARAM, "account or password missing");
        }
        if (store.user(account) != null) {
            return fail(E_ACCOUNT_EXISTS, "account already registered");
        }
        if (!store.useCode(account, s(b, "validateCode"))) {
            return fail(E_VALIDATE_CODE, "wrong validate code");
        }
        CloudStore.User u = store.register(account, s(b, "password"));
        u.area = s(b, "area");
        u.country = s(b, "country");
        u.loginType = s(b, "loginType");
        u.vendorId = s(b, "vendorId");
        return ok(String.valueOf(u.userId));
    }

    private static Map<String, Object> forget(Map<String, Object> b) {
        CloudStore store = CloudStore.get();
        String account = s(b, "account");
        if (store.user(account) == null) {
            return fail(E_NO_ACCOUNT, "account not registered");
        }
        if (empty(s(b, "password"))) {
            return fail(E_PARAM, "password missing");
        }
        if (!store.useCode(account, s(b, "validateCode"))) {
            return fail(E_VALIDATE_CODE, "wrong validate code");
        }
        store.setPassword(account, s(b, "password"));
        return ok(null);
    }

    private static Map<String, Object> userCheck(CloudStore.User u) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", u.userId);
        m.put("account", u.account);
        m.put("nickName", u.alias);
        m.put("email", u.email);
        m.put("phone", u.phone);
        m.put("avatar", u.avatar);
        m.put("area", u.area);
        m.put("country", u.country);
        m.put("pushStatus", u.pushStatus);
        return ok(m);
    }

    private static Map<String, Object> logout(CloudStore.User u) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        u.token = null;
        return ok(null);
    }

    private static Map<String, Object> pushStatus(CloudStore.User u, Map<String, Object> b) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        if (!(b.get("pushStatus") instanceof Number)) {
            return fail(E_PARAM, "pushStatus missing");
        }
        u.pushStatus = ((Number) b.get("pushStatus")).intValue();
        return ok(null);
    }

    private static Map<String, Object> modifyPassword(CloudStore.User u, Map<String, Object> b) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        if (u.password == null || !u.password.equals(s(b, "oldPassword"))) {
            return fail(E_OLD_PASSWORD, "wrong old password");
        }
        if (empty(s(b, "newPassword"))) {
            return fail(E_PARAM, "new password missing");
        }
        u.password = s(b, "newPassword");
        return ok(null);
    }

    private static Map<String, Object> phoneUpload(CloudStore.User u, Map<String, Object> b) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        CloudStore.PhoneReg p = CloudStore.get().registerPhone(u.userId, s(b, "imei"));
        p.phoneType = s(b, "phoneType");
        p.pushToken = s(b, "pushToken");
        p.osVersion = s(b, "osVersion");
        p.language = s(b, "language");
        p.clientType = s(b, "clientType");
        return ok(null);
    }

    private static Map<String, Object> appVersion(CloudStore.AppVersion v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versionCode", v.versionCode);
        m.put("forceUpdate", v.forceUpdate);
        m.put("updateLog", v.updateLog);
        m.put("market", v.market);
        return m;
    }

    // ---- devices ----

    private static Map<String, Object> deviceList(CloudStore.User u) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        List<Object> list = new ArrayList<>();
        for (CloudStore.Device d : CloudStore.get().devicesOf(u.userId)) {
            list.add(device(d, u.userId));
        }
        return ok(list);
    }

    /** one device as the app's Device bean reads it */
    private static Map<String, Object> device(CloudStore.Device d, long userId) {
        CloudStore store = CloudStore.get();
        int unread = 0;
        for (CloudStore.PushMsg m : store.pushMsgsOf(d.deviceId)) {
            if (!m.read) {
                unread++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("did", d.did);
        m.put("deviceId", d.deviceId);
        m.put("deviceName", d.alias);
        m.put("deviceType", d.deviceType);
        m.put("deviceStatus", d.online ? 200 : 0);
        m.put("role", d.ownerId == userId ? 1 : 0);
        m.put("deviceMgrUser", d.mgrUser);
        m.put("deviceMgrUserPwd", d.mgrPwd);
        m.put("deviceVersion", store.firmware(d.deviceId).current);
        m.put("alarmNum", unread);
        return m;
    }

    private static Map<String, Object> deviceAdd(CloudStore.User u, Map<String, Object> b) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        String deviceId = s(b, "deviceId");
        if (empty(deviceId)) {
            return fail(E_PARAM, "deviceId missing");
        }
        CloudStore.Device d = CloudStore.get().addDevice(u.userId, deviceId, s(b, "deviceName"), toInt(s(b, "deviceType"), 16));
        if (d == null) {
            return fail(E_DEVICE_OWNED, "device belongs to another account");
        }
        d.mgrUser = s(b, "deviceMgrUser");
        d.mgrPwd = s(b, "deviceMgrUserPwd");
        return ok(null);
    }

    private static Map<String, Object> deviceEdit(CloudStore.User u, Map<String, Object> b) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        CloudStore.Device d = CloudStore.get().deviceByDid(toInt(s(b, "did"), -1));
        if (d == null) {
            return fail(E_NO_DEVICE, "no such device");
        }
        if (d.ownerId != u.userId) {
            return fail(E_NOT_OWNER, "not the device's owner");
        }
        d.alias = s(b, "deviceName");
        d.deviceType = toInt(s(b, "deviceType"), d.deviceType);
        d.mgrUser = s(b, "deviceMgrUser");
        d.mgrPwd = s(b, "deviceMgrUserPwd");
        return ok(null);
    }

    private static Map<String, Object> deviceDelete(CloudStore.User u, String deviceId) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        if (!CloudStore.get().removeDevice(u.userId, deviceId)) {
            return fail(E_NO_DEVICE, "no such device");
        }
        return ok(null);
    }

    /** Billing: no voucher code is valid here, so nothing is ever granted. */
    private static Map<String, Object> voucherRedeem(CloudStore.User u) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        return fail(E_PARAM, "voucher code not valid");
    }

    private static Map<String, Object> deviceQrCode(CloudStore.User u, String deviceId) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        CloudStore.Device d = CloudStore.get().device(deviceId);
        if (d == null) {
            return fail(E_NO_DEVICE, "no such device");
        }
        if (d.ownerId != u.userId) {
            return fail(E_NOT_OWNER, "not the device's owner");
        }
        return ok(CloudStore.get().qrKey(deviceId));
    }

    private static Map<String, Object> deviceBind(CloudStore.User u, String key) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        String deviceId = CloudStore.get().useQrKey(key);
        if (deviceId == null || CloudStore.get().device(deviceId) == null) {
            return fail(E_QR_KEY, "unknown key");
        }
        if (!CloudStore.get().canSee(u.userId, deviceId)) {
            CloudStore.get().share(deviceId, u.userId);
        }
        return ok(null);
    }

    private static Map<String, Object> firmwareNewest(CloudStore.User u, String deviceTypes) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        if (empty(deviceTypes)) {
            return fail(E_PARAM, "deviceTypes missing");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (String type : deviceTypes.split(",")) {
            List<Object> list = new ArrayList<>();
            for (CloudStore.FirmwareInfo f : CloudStore.get().newestFirmwares(toInt(type.trim(), -1))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("deviceType", f.deviceType);
                m.put("version", f.newest);
                m.put("url", f.url);
                m.put("description", f.description);
                m.put("releaseTime", f.releaseTime);
                list.add(m);
            }
            map.put(type.trim(), list);
        }
        return ok(map);
    }

    // ---- alarm messages ----

    private static Map<String, Object> alarmList(CloudStore.User u, Map<String, String> q) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        String deviceId = q.get("deviceId");
        if (!CloudStore.get().canSee(u.userId, deviceId)) {
            return fail(E_NO_DEVICE, "no such device");
        }
        int pageNo = Math.max(1, toInt(q.get("pageNo"), 1));
        int pageSize = Math.max(1, toInt(q.get("pageSize"), 20));
        List<CloudStore.PushMsg> all = CloudStore.get().pushMsgsOf(deviceId);
        List<Object> list = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) {
            CloudStore.PushMsg p = all.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("alarmId", p.id);
            m.put("deviceId", p.deviceId);
            m.put("alarmType", p.type);
            m.put("alarmTime", p.time / 1000);
            m.put("alarmContent", p.content);
            m.put("alarmPic", url(p.picture));
            m.put("alarmVideo", url(p.video));
            list.add(m);
        }
        return ok(list);
    }

    private static Map<String, Object> alarmDelete(CloudStore.User u, String alarmId) {
        if (u == null) {
            return fail(E_TOKEN, "not logged in");
        }
        CloudStore.PushMsg p = CloudStore.get().pushMsg(toLong(alarmId, -1));
        if (p == null || !CloudStore.get().canSee(u.userId, p.deviceId)) {
            return fail(E_NO_ALARM, "no such alarm message");
        }
        CloudStore.get().removePushMsg(p.id);
        return ok(null);
    }

    /** a kept file name becomes its /cloudfile/ url; urls stay as they are */
    private static String url(String nameOrUrl) {
        if (nameOrUrl == null || nameOrUrl.contains("://")) {
            return nameOrUrl;
        }
        return baseUrl + "/cloudfile/" + nameOrUrl;
    }

    // ---- cloud files ----

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = CloudStore.get().file(name);
        if (data == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, "application/octet-stream", data);
            return;
        }
        String spec = range.substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        long from;
        long to;
        if (dash < 0) {
            from = -1;
            to = -1;
        } else if (dash == 0) {
            long suffix = toLong(spec.substring(1), -1);
            from = suffix < 0 ? -1 : Math.max(0, data.length - suffix);
            to = data.length - 1;
        } else {
            from = toLong(spec.substring(0, dash), -1);
            to = dash == spec.length() - 1 ? data.length - 1 : Math.min(toLong(spec.substring(dash + 1), -1), data.length - 1);
        }
        if (from < 0 || from >= data.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(data, (int) from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, "application/octet-stream", part);
    }

    // ---- plumbing ----

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultStatus", true);
        m.put("resultData", data);
        m.put("errorCode", null);
        return m;
    }

    private static Map<String, Object> fail(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultStatus", false);
        m.put("resultData", null);
        m.put("errorCode", code);
        m.put("errorMessage", message);
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    /** percent-decoding that keeps '+' (phone numbers such as +8613...) */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{")) {
            return new HashMap<>();
        }
        return MAPPER.readValue(text, Map.class);
    }

    private static String s(Map<String, Object> b, String key) {
        Object v = b.get(key);
        return v == null ? null : String.valueOf(v);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }
}
