/* Stand-in for the P2P camera library's native API (outside native code, not available): the static calls
 * DeviceSDK makes, served by the simulated cameras of stub.camera. As the native library does, it answers on
 * its own threads through DeviceSDK's CallBack_* methods (looked up by name), draws I420 frames with the
 * render object's writeSample and writes recordings and snapshots to the given paths. Its sessions go over the
 * phone's network: when the phone moves to another one, or the camera goes offline or reboots, they end and
 * are reported disconnected. */
package hsl.p2pipcam.nativecaller;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.media.Mp4Writer;

public class NativeCaller {

    /** Status codes reported through CallBack_Event. */
    private static final int USER_ERROR = 1, INVALID_ID = 5, NOT_ONLINE = 6, DISCONNECT = 8,
            CONNECTING = 202, ONLINE = 204;

    /** Frame sizes of sub-streams 0 (HD), 1 (SD) and 2 (normal). */
    private static final int[][] SIZES = {{1280, 720}, {640, 360}, {320, 180}};
    private static final int FPS = 10;

    private static final Map<Long, Session> SESSIONS = new HashMap<Long, Session>();
    private static long nextUserId = 1;
    private static Object callback;
    private static Object searchCallback;
    private static boolean searching;
    /** The app whose network changes end sessions (see watchNetwork). */
    private static Context watched;

    /** The library's heartbeat: a connected handle whose camera went offline or rebooted ends within a second. */
    private static final Thread KEEP_ALIVE = new Thread("NativeCaller-keepalive") {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                for (Session s : sessions()) {
                    alive(s);
                }
            }
        }
    };

    static {
        KEEP_ALIVE.setDaemon(true);
        KEEP_ALIVE.start();
    }

    private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NativeCaller-callbacks");
            t.setDaemon(true);
            return t;
        }
    });

    /** One handle from CreateInstance: where and how to reach a camera, and what it is doing. */
    private static class Session {
        final long uid;
        final String user, pwd, host, did;
        final int port, netType;
        SimCamera camera;
        int generation;
        /** The phone's network the handle connected over (see hostNetwork). */
        String network;
        int status;
        Object render, recordRender;
        Worker stream, audio, playback;
        boolean talking;
        int width = SIZES[2][0], height = SIZES[2][1];
        byte[] frame;
        Mp4Writer recording;

        Session(long uid, String user, String pwd, String host, int port, String did, int netType) {
            this.uid = uid;
            this.user = user;
            this.pwd = pwd;
            this.host = host;
            this.port = port;
            this.did = did;
            this.netType = netType;
        }

        /** The camera this handle addresses: by id over P2P, by its AP page address in AP mode. */
        SimCamera target() {
            return netType == 0 ? SimCameras.findAp(host, port) : SimCameras.find(did);
        }

        boolean reachable(SimCamera cam) {
            return netType == 0 ? cam.getApPort() == port : cam.isOnline();
        }
    }

    /** A loop that runs on its own thread until stopped. */
    private abstract static class Worker extends Thread {
        volatile boolean running = true;

        Worker(String name) {
            super(name);
            setDaemon(true);
        }

        void halt() {
            running = false;
            interrupt();
        }

        void pause(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    // ------------------------------------------------------------------ library

    public static int InitLib(String server) {
        return 1;
    }

    public static int UnInitLib() {
        Long[] uids;
        synchronized (NativeCaller.class) {
            uids = SESSIONS.keySet().toArray(new Long[0]);
        }
        for (Long uid : uids) {
            DestroyInstance(uid);
        }
        return 1;
    }

    public static synchronized void SetCallBack(Object target) {
        callback = target;
    }

    public static synchronized void SetSearchCallBack(Object target) {
        searchCallback = target;
    }

    /** Checks every connected handle again and reports those whose camera has gone. */
    public static void NetworkDetect() {
        for (Session s : sessions()) {
            alive(s);
        }
    }

    // ------------------------------------------------------------------ LAN search

    public static synchronized int SearchDeviceInit() {
        searching = true;
        return 1;
    }

    public static synchronized int SearchDeviceUninit() {
        searching = false;
        return 1;
    }

    /** One search round: each camera on the network answers with its JSON. */
    public static int SearchDevice() {
        final Object target;
        synchronized (NativeCaller.class) {
            if (!searching) {
                return 0;
            }
            target = searchCallback;
        }
        for (final SimCamera cam : SimCameras.onLan()) {
            final JSONObject json = new JSONObject();
            try {
                json.put("Mac", cam.param(9985).optString("mac")).put("DeviceName", cam.getName())
                        .put("DeviceID", cam.getId()).put("IP", "127.0.0.1").put("Port", 81)
                        .put("DeviceType", cam.getDeviceType());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    call(target, "CallBack_SearchDevice", json.toString());
                }
            });
        }
        return 1;
    }

    // ------------------------------------------------------------------ handles and connection

    public static synchronized long CreateInstance(String user, String pwd, String host, int port, String did,
                                                   int netType) {
        long uid = nextUserId++;
        SESSIONS.put(uid, new Session(uid, user, pwd, host, port, did, netType));
        return uid;
    }

    /** Connects; reports 202 and then 204, or 1 (wrong user/password), 5 (unknown id) or 6 (not online). */
    public static int Startv2(long uid, long type) {
        final Session s = session(uid);
        if (s == null) {
            return 0;
        }
        String network = hostNetwork(watchNetwork());
        event(s, CONNECTING);
        SimCamera cam = s.target();
        int status;
        if (cam == null) {
            status = s.netType == 0 ? NOT_ONLINE : INVALID_ID;
        } else if (!s.reachable(cam)) {
            status = NOT_ONLINE;
        } else if (!cam.checkLogin(s.user, s.pwd)) {
            status = USER_ERROR;
        } else {
            status = ONLINE;
        }
        synchronized (NativeCaller.class) {
            s.camera = status == ONLINE ? cam : null;
            s.generation = cam == null ? 0 : cam.getGeneration();
            s.network = network;
        }
        event(s, status);
        return 1;
    }

    public static int Connect(long uid) {
        return Startv2(uid, 1);
    }

    /** Wakes a battery camera and connects. */
    public static int StartBat(long uid, int enableLanSearch) {
        return Startv2(uid, 1);
    }

    /** Reports the handle's current status again and returns it. */
    public static int GetBatDeviceStatus(long uid) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        alive(s);
        event(s, s.status);
        return s.status;
    }

    public static int Stop(long uid) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        StopRecord(uid);
        halt(s);
        synchronized (NativeCaller.class) {
            s.camera = null;
            s.status = 0;
        }
        return 1;
    }

    public static int DestroyInstance(long uid) {
        Stop(uid);
        synchronized (NativeCaller.class) {
            return SESSIONS.remove(uid) != null ? 1 : 0;
        }
    }

    // ------------------------------------------------------------------ settings

    /** Asks the camera for one setting; the answer comes through CallBack_GetParam. */
    public static int GetParam(final long uid, final int type) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        final String json;
        try {
            json = s.camera.getParam(type);
        } catch (JSONException e) {
            return 0;
        }
        if (json == null) {
            return 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                call(callback(), "CallBack_GetParam", uid, (long) type, json);
            }
        });
        return 1;
    }

    /** Sends one setting; the camera's result (1 applied, 0 refused) comes through CallBack_SetParam. */
    public static int SetParam(final long uid, final int type, String json) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        int applied;
        try {
            applied = s.camera.setParam(type, json);
        } catch (JSONException e) {
            applied = 0;
        }
        final int result = applied;
        post(new Runnable() {
            @Override
            public void run() {
                call(callback(), "CallBack_SetParam", uid, (long) type, result);
            }
        });
        return 1;
    }

    // ------------------------------------------------------------------ live video and audio

    public static synchronized void SetRender(long uid, Object render) {
        Session s = SESSIONS.get(uid);
        if (s != null) {
            s.render = render;
        }
    }

    /** Streams the camera's picture: I420 frames to the render's writeSample and to CallBack_VideoData. */
    public static int StartStream(final long uid, int channel, int subStream) {
        final Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        StopStream(uid);
        int[] size = SIZES[Math.max(0, Math.min(2, subStream))];
        synchronized (NativeCaller.class) {
            s.width = size[0];
            s.height = size[1];
            s.frame = new byte[s.width * s.height * 3 / 2];
        }
        Worker w = new Worker("NativeCaller-stream-" + uid) {
            @Override
            public void run() {
                long tick = 0;
                while (running && alive(s)) {
                    byte[] frame;
                    Object render;
                    synchronized (NativeCaller.class) {
                        frame = s.frame;
                        render = s.render;
                    }
                    synchronized (frame) {
                        SimCamera.picture(frame, s.width, s.height, tick++, 0);
                        call(callback(), "CallBack_VideoData", uid, frame, 0, frame.length);
                        writeSample(render, frame, s.width, s.height);
                        record(s, s.width, s.height, frame);
                    }
                    pause(1000 / FPS);
                }
            }
        };
        synchronized (NativeCaller.class) {
            s.stream = w;
        }
        w.start();
        return 1;
    }

    public static int StopStream(long uid) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        synchronized (NativeCaller.class) {
            if (s.stream != null) {
                s.stream.halt();
                s.stream = null;
            }
        }
        return 1;
    }

    /** Streams the camera's microphone: 16-bit mono PCM in 20 ms pieces (8 kHz over AP, else 16 kHz). */
    public static int StartAudio(final long uid, int audioId) {
        final Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        StopAudio(uid);
        final int rate = s.netType == 0 ? 8000 : 16000;
        Worker w = new Worker("NativeCaller-audio-" + uid) {
            @Override
            public void run() {
                long sample = 0;
                while (running && alive(s)) {
                    byte[] pcm = new byte[rate / 50 * 2];
                    SimCamera.sound(pcm, rate, sample);
                    sample += pcm.length / 2;
                    call(callback(), "callBackAudioData", uid, pcm, pcm.length);
                    pause(20);
                }
            }
        };
        synchronized (NativeCaller.class) {
            s.audio = w;
        }
        w.start();
        return 1;
    }

    public static int StopAudio(long uid) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        synchronized (NativeCaller.class) {
            if (s.audio != null) {
                s.audio.halt();
                s.audio = null;
            }
        }
        return 1;
    }

    public static int StartTalk(long uid) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        synchronized (NativeCaller.class) {
            s.talking = true;
        }
        return 1;
    }

    public static int StopTalk(long uid) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        synchronized (NativeCaller.class) {
            s.talking = false;
        }
        return 1;
    }

    /** Talk audio for the camera's speaker, taken only while talk is on. */
    public static int SendTalkData(long uid, byte[] data, int len) {
        Session s = session(uid);
        if (s == null || !s.talking || !alive(s)) {
            return 0;
        }
        s.camera.hearTalk(len);
        return len;
    }

    /** 0 up, 2 down, 4 left, 6 right; odd codes stop. */
    public static int PtzControl(long uid, int command) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        s.camera.ptz(command);
        return 1;
    }

    // ------------------------------------------------------------------ record and snapshot

    /** Records the live frames from now on into an MP4 file. */
    public static int StartRecord(long uid, String file, int width, int height, int fps) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        StopRecord(uid);
        try {
            Mp4Writer out = new Mp4Writer(file, fps, 0, 0, 0);
            synchronized (NativeCaller.class) {
                s.recording = out;
            }
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public static int StopRecord(long uid) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        Mp4Writer out;
        synchronized (NativeCaller.class) {
            out = s.recording;
            s.recording = null;
        }
        if (out == null) {
            return 0;
        }
        try {
            out.close();
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    private static void record(Session s, int w, int h, byte[] frame) {
        Mp4Writer out;
        synchronized (NativeCaller.class) {
            out = s.recording;
        }
        if (out != null) {
            try {
                out.writeYuv(w, h, frame);
            } catch (IOException e) {
                // a frame that could not be written is left out
            }
        }
    }

    /** Writes the camera's current picture as a JPEG file. */
    public static int CapturePicture(long uid, String file) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        int w, h;
        byte[] frame;
        synchronized (NativeCaller.class) {
            w = s.width;
            h = s.height;
            frame = s.frame;
        }
        byte[] yuv = new byte[w * h * 3 / 2];
        if (frame != null) {
            synchronized (frame) {
                System.arraycopy(frame, 0, yuv, 0, yuv.length);
            }
        } else {
            SimCamera.picture(yuv, w, h, 0, 0);
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, Mp4Writer.toArgb(yuv, w, h), 0, w);
        try {
            File f = new File(file);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            return ImageIO.write(image, "jpg", f) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ SD card records and playback

    /**
     * Lists the SD recordings between start and end (the camera's local seconds: UTC plus its time zone)
     * through CallBack_RecordFileByTime, times in UTC, as
     * {"file_record":[{"filename","file_starttime","file_endtime","file_type"}]}.
     */
    public static int SearchRecordFileByTime(final long uid, long start, long end) {
        Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        final JSONObject json = new JSONObject();
        try {
            JSONArray files = new JSONArray();
            long tz = s.camera.param(8214).getInt("timezone");
            for (SimCamera.SdRecord r : s.camera.findRecords(start - tz, end - tz)) {
                files.put(new JSONObject().put("filename", r.getName())
                        .put("file_starttime", String.valueOf(r.getStart()))
                        .put("file_endtime", String.valueOf(r.getEnd())).put("file_type", r.getType()));
            }
            json.put("file_record", files);
        } catch (JSONException e) {
            return 0;
        }
        post(new Runnable() {
            @Override
            public void run() {
                call(callback(), "CallBack_RecordFileByTime", uid, json.toString());
            }
        });
        return 1;
    }

    public static synchronized int SetRecordRender(long uid, Object render) {
        Session s = SESSIONS.get(uid);
        if (s == null) {
            return 0;
        }
        s.recordRender = render;
        return 1;
    }

    /**
     * Plays a recording from the given time in real time: CallBack_PlayRecordFileEvent 1 at the start,
     * frames to the record render, CallBack_PlayRecordFileByTime each second, event 2 at the end; event 3
     * when the card has no such file.
     */
    public static int StartPlayRecordByTime(final long uid, final String file, final long time) {
        final Session s = session(uid);
        if (s == null || !alive(s)) {
            return 0;
        }
        final SimCamera.SdRecord record = s.camera.findRecord(file);
        if (record == null) {
            playEvent(uid, 3, file);
            return 0;
        }
        stopPlayback(s);
        Worker w = new Worker("NativeCaller-playback-" + uid) {
            @Override
            public void run() {
                int width = SIZES[2][0], height = SIZES[2][1];
                byte[] frame = new byte[width * height * 3 / 2];
                long at = Math.max(record.getStart(), Math.min(time, record.getEnd()));
                long tick = 0;
                call(callback(), "CallBack_PlayRecordFileEvent", uid, 1L, file);
                while (running && alive(s) && at < record.getEnd()) {
                    for (int i = 0; i < FPS && running; i++) {
                        Object render;
                        synchronized (NativeCaller.class) {
                            render = s.recordRender;
                        }
                        SimCamera.picture(frame, width, height, tick++, record.getStart());
                        writeSample(render, frame, width, height);
                        pause(1000 / FPS);
                    }
                    at++;
                    if (running) {
                        call(callback(), "CallBack_PlayRecordFileByTime", uid, at, file);
                    }
                }
                if (running && at >= record.getEnd()) {
                    call(callback(), "CallBack_PlayRecordFileEvent", uid, 2L, file);
                }
            }
        };
        synchronized (NativeCaller.class) {
            s.playback = w;
        }
        w.start();
        return 1;
    }

    public static int StopPlayRecord(long uid, String file) {
        Session s = session(uid);
        if (s == null) {
            return 0;
        }
        stopPlayback(s);
        return 1;
    }

    private static void stopPlayback(Session s) {
        synchronized (NativeCaller.class) {
            if (s.playback != null) {
                s.playback.halt();
                s.playback = null;
            }
        }
    }

    private static void playEvent(final long uid, final long status, final String file) {
        post(new Runnable() {
            @Override
            public void run() {
                call(callback(), "CallBack_PlayRecordFileEvent", uid, status, file);
            }
        });
    }

    // ------------------------------------------------------------------ plumbing

    private static synchronized Session session(long uid) {
        return SESSIONS.get(uid);
    }

    private static synchronized List<Session> sessions() {
        return new java.util.ArrayList<Session>(SESSIONS.values());
    }

    private static synchronized Object callback() {
        return callback;
    }

    /**
     * True while the handle is connected to a camera that is still there; a handle whose camera went
     * offline or rebooted is reported once as disconnected (8) and its streams end.
     */
    private static boolean alive(Session s) {
        SimCamera cam;
        synchronized (NativeCaller.class) {
            cam = s.camera;
        }
        if (cam == null) {
            return false;
        }
        if (s.reachable(cam) && cam.getGeneration() == s.generation) {
            return true;
        }
        drop(s);
        return false;
    }

    /** Ends a connected handle's session: its streams stop and it is reported once as disconnected (8). */
    private static void drop(Session s) {
        synchronized (NativeCaller.class) {
            if (s.camera == null) {
                return;
            }
            s.camera = null;
        }
        halt(s);
        event(s, DISCONNECT);
    }

    /**
     * The phone's network the library's sockets go over: the active network's type and, on Wi-Fi, the
     * network joined; "" with none.
     */
    private static String hostNetwork(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() != ConnectivityManager.TYPE_WIFI) {
            return String.valueOf(info.getType());
        }
        WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return "wifi " + (wifi == null ? "" : wifi.getSSID());
    }

    /**
     * When the phone moves to another network the system closes the sockets of the old one: every session
     * made over it ends and is reported disconnected. Returns the app.
     */
    private static Context watchNetwork() {
        Context app = ActivityThread.currentApplication();
        synchronized (NativeCaller.class) {
            if (app == watched) {
                return app;
            }
            watched = app;
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String now = hostNetwork(context);
                for (Session s : sessions()) {
                    String network;
                    synchronized (NativeCaller.class) {
                        network = s.network;
                    }
                    if (!now.equals(network)) {
                        drop(s);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return app;
    }

    private static void halt(Session s) {
        Worker[] workers;
        synchronized (NativeCaller.class) {
            workers = new Worker[]{s.stream, s.audio, s.playback};
            s.stream = null;
            s.audio = null;
            s.playback = null;
            s.talking = false;
        }
        for (Worker w : workers) {
            if (w != null && w != Thread.currentThread()) {
                w.halt();
            } else if (w != null) {
                w.running = false;
            }
        }
    }

    private static void event(final Session s, final int status) {
        synchronized (NativeCaller.class) {
            s.status = status;
        }
        post(new Runnable() {
            @Override
            public void run() {
                call(callback(), "CallBack_Event", s.uid, (long) status);
            }
        });
    }

    private static void post(Runnable r) {
        CALLBACKS.execute(r);
    }

    /** Calls a Java method by name on target, the way the native library calls back through JNI. */
    private static void call(Object target, String name, Object... args) {
        if (target == null) {
            return;
        }
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Long ? long.class : args[i] instanceof Integer ? int.class
                    : args[i] instanceof byte[] ? byte[].class : String.class;
        }
        try {
            Method m = find(target.getClass(), name, types);
            m.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no callback " + name, e);
        }
    }

    private static Method find(Class<?> c, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void writeSample(Object render, byte[] frame, int w, int h) {
        if (render != null) {
            call(render, "writeSample", frame, w, h);
        }
    }
}
