/* Stand-in for the video player SDK's player view (outside code, not available): a view of one window, or
 * a grid of four, each showing a stream. It decodes and draws nothing; it moves each stream's video,
 * audio, talk and recording through the MediaState steps the screens wait for (STARTING, STARTED,
 * RUNNING, or START_FAIL when the simulated camera is unknown or offline, STOPPING, STOPPED), told to
 * the listener on the main thread. The picture is a test pattern of the camera: screenshots return it,
 * recordings write it to a real MP4 file. Settings of how a real player draws or sounds (proportion, aspect
 * ratio, silence, fisheye, card or cloud storage, audio data hook) are accepted and change nothing here. */
package com.velravik.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velravik.player.content.RecordCallback;
import com.velravik.player.content.UniqueId;
import com.velravik.player.entity.ChannelDevice;
import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.CloudRecordPlayInfo;
import com.velravik.player.entity.LocalRecord;
import com.velravik.player.entity.MultiChannelDevice;
import com.velravik.player.entity.SdRecord;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.player.listener.MediaState;
import com.velravik.player.listener.OnConnectListener;
import com.velravik.player.listener.OnDoubleClickListener;
import com.velravik.player.listener.OnMediaStateChangedListener;
import com.velravik.player.listener.OnSingleClickListener;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.platform.constant.cloud.CloudRecordStorageType;
import com.velravik.sdk.platform.entity.device.Device;
import com.zrk.fisheye.render.FishEyeRender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.camera.SimCamera;
import stub.camera.SimCameras;
import stub.media.Mp4Writer;

public class SPlayer extends FrameLayout {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private static final int FPS = 10;
    /** Time between two steps of a start (connecting, then the first picture). */
    private static final long STEP_MS = 150;
    private static final int VIDEO = 0, AUDIO = 1, TALK = 2, RECORD = 3;

    /** What one stream does: a state and a generation per kind (a stop makes pending steps stale). */
    private static class Stream {
        final UniqueId id;
        final MediaState[] states = {MediaState.IDLE, MediaState.IDLE, MediaState.IDLE, MediaState.IDLE};
        final int[] generations = new int[4];
        long playedMs;
        long resumedAt = -1;
        Recording recording;

        Stream(UniqueId id) {
            this.id = id;
        }
    }

    /** Writes the stream's picture to an MP4 file at FPS frames a second until finished. */
    private class Recording extends Thread {
        private final Stream stream;
        private final Mp4Writer writer;
        private volatile boolean running = true;

        Recording(Stream stream, Mp4Writer writer) {
            super("SPlayer-record");
            this.stream = stream;
            this.writer = writer;
        }

        @Override
        public void run() {
            long tick = 0;
            try {
                while (running) {
                    writer.writeYuv(WIDTH, HEIGHT, picture(stream.id, tick++));
                    Thread.sleep(1000 / FPS);
                }
            } catch (InterruptedException e) {
                // finished
            } catch (IOException e) {
                running = false;
            }
        }

        void finish() {
            running = false;
            interrupt();
            try {
                join();
                writer.close();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<UniqueId, Stream> streams = new HashMap<UniqueId, Stream>();
    /** The devices shown, in window order; one entry for a channel or recording source. */
    private final List<Object> sources = new ArrayList<Object>();
    private Object source;
    private int selectedIndex;
    private final UniqueId[] windows = new UniqueId[4];
    private int selectedWindow;
    private ScreenType screenType = ScreenType.One;
    private UniqueId cachedChannels;

    private OnMediaStateChangedListener mediaStateListener;
    private OnSingleClickListener singleClickListener;
    private OnDoubleClickListener doubleClickListener;
    private OnConnectListener connectListener;
    private final GestureDetector gestureDetector;

    public SPlayer(Context context) {
        this(context, null);
    }

    public SPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapped(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(SPlayer.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** A tap selects the window under it; on a window that failed to start it asks to retry. */
    private void tapped(float x, float y) {
        UniqueId shown;
        int index;
        synchronized (this) {
            if (screenType == ScreenType.Four) {
                selectedWindow = (x >= getWidth() / 2f ? 1 : 0) + (y >= getHeight() / 2f ? 2 : 0);
                selectedIndex = calculateGroupIndex(selectedIndex) * 4 + selectedWindow;
            }
            shown = windows[selectedWindow];
            index = selectedIndex;
        }
        Stream s = shown == null ? null : streams.get(shown);
        MediaState video = s == null ? MediaState.IDLE : s.states[VIDEO];
        if ((video == MediaState.START_FAIL || video == MediaState.TIME_OUT) && connectListener != null) {
            connectListener.onRetry(index);
        } else if (singleClickListener != null) {
            singleClickListener.onSingleClick(this);
        }
    }

    // ------------------------------------------------------------------ sources and windows

    public synchronized void setSource(List<Device> devices) {
        source = null;
        sources.clear();
        sources.addAll(devices);
        selectedIndex = 0;
        Arrays.fill(windows, null);
    }

    public void setSource(ChannelDevice channelDevice) {
        setSingleSource(channelDevice, channelDevice.getDevice());
    }

    public void setSource(MultiChannelDevice multiChannelDevice) {
        setSingleSource(multiChannelDevice, multiChannelDevice.getDevice());
    }

    public void setSource(CloudRecordDevice cloudRecordDevice) {
        setSingleSource(cloudRecordDevice, cloudRecordDevice.getDevice());
    }

    public void setSource(SdRecordDevice sdRecordDevice) {
        setSingleSource(sdRecordDevice, sdRecordDevice.getDevice());
    }

    public void setSource(LocalRecord localRecord) {
        setSingleSource(localRecord, null);
    }

    private synchronized void setSingleSource(Object newSource, Device device) {
        source = newSource;
        sources.clear();
        if (device != null) {
            sources.add(device);
        }
        selectedIndex = 0;
        selectedWindow = 0;
        Arrays.fill(windows, null);
    }

    public synchronized int getCurrentSelectedIndex() {
        return selectedIndex;
    }

    /** The source (a Device) at this index, or null. */
    public synchronized Object get(int index) {
        return index >= 0 && index < sources.size() ? sources.get(index) : null;
    }

    public int calculateGroupIndex(int index) {
        return index / 4;
    }

    public synchronized int calculateGroupIndex(UniqueId uniqueId) {
        int index = indexOf(uniqueId);
        return index < 0 ? 0 : index / 4;
    }

    public synchronized List<Object> getGroup(int group) {
        int from = Math.min(group * 4, sources.size());
        return new ArrayList<Object>(sources.subList(from, Math.min(from + 4, sources.size())));
    }

    private int indexOf(UniqueId uniqueId) {
        if (uniqueId instanceof UniqueId.DeviceId) {
            for (int i = 0; i < sources.size(); i++) {
                if (((Device) sources.get(i)).getDeviceId().equals(uniqueId.getUniqueId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The channel shown in the selected window of a recorder source; 1 for a single camera. */
    public synchronized int getSelectedScreenChannel() {
        int[] channels = null;
        if (source instanceof ChannelDevice) {
            channels = ((ChannelDevice) source).getChannels();
        } else if (source instanceof MultiChannelDevice) {
            List<Integer> all = new ArrayList<Integer>();
            for (int[] row : ((MultiChannelDevice) source).getMatrix()) {
                for (int c : row) {
                    all.add(c);
                }
            }
            channels = new int[all.size()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = all.get(i);
            }
        }
        return channels != null && selectedWindow < channels.length ? channels[selectedWindow] : 1;
    }

    public void setCardPlay(boolean cardPlay) {
    }

    public void setCloudRecordStorageType(CloudRecordStorageType type) {
    }

    public void bindScreen(ScreenType type) {
        synchronized (this) {
            screenType = type;
        }
        updateWindow();
    }

    public synchronized ScreenType getScreenType() {
        return screenType;
    }

    public synchronized boolean isIntegrate() {
        return screenType == ScreenType.One;
    }

    /** Four windows. */
    public void split() {
        bindScreen(ScreenType.Four);
    }

    /** The selected window alone. */
    public void integrate() {
        bindScreen(ScreenType.One);
    }

    public void updateWindow() {
        requestLayout();
        invalidate();
    }

    public void setProportion(float widthProportion, float heightProportion) {
    }

    public void setAspectRatio(float aspectRatio) {
    }

    /** Whether a window shows the stream; with visibleOnly, in one-window mode only the one on screen. */
    public synchronized boolean isInScreen(UniqueId uniqueId, boolean visibleOnly) {
        if (visibleOnly && screenType == ScreenType.One) {
            return uniqueId.equals(windows[selectedWindow]);
        }
        return Arrays.asList(windows).contains(uniqueId);
    }

    /** Ends the stream and frees its window. */
    public void release(UniqueId uniqueId, boolean close) {
        stopVideo(uniqueId, close);
        synchronized (this) {
            for (int i = 0; i < windows.length; i++) {
                if (uniqueId.equals(windows[i])) {
                    windows[i] = null;
                }
            }
        }
    }

    /** Shows the new stream in the window of the old one (or the selected window) instead. */
    public void exchange(UniqueId oldId, UniqueId newId) {
        synchronized (this) {
            int slot = oldId == null ? -1 : Arrays.asList(windows).indexOf(oldId);
            if (slot >= 0) {
                selectedWindow = slot;
            }
        }
        if (oldId != null) {
            stopVideo(oldId, false);
        }
        startVideo(newId, true);
    }

    /** Plays the devices of a group of four, one a window. */
    public void startGroup(int group) {
        List<Object> devices = getGroup(group);
        synchronized (this) {
            Arrays.fill(windows, null);
            if (calculateGroupIndex(selectedIndex) != group) {
                selectedIndex = group * 4;
            }
            selectedWindow = selectedIndex - group * 4;
        }
        for (int i = 0; i < devices.size(); i++) {
            UniqueId id = new UniqueId.DeviceId(((Device) devices.get(i)).getDeviceId());
            synchronized (this) {
                windows[i] = id;
            }
            startVideo(id, false);
        }
    }

    public void stopGroup(boolean close) {
        List<UniqueId> shown;
        synchronized (this) {
            shown = new ArrayList<UniqueId>(Arrays.asList(windows));
        }
        for (UniqueId id : shown) {
            if (id != null) {
                stopVideo(id, close);
            }
        }
    }

    /** Remembers the channels of a recorder that play now, so that changeChannel replaces them. */
    public synchronized void cacheIfChannels(UniqueId uniqueId) {
        if (uniqueId instanceof UniqueId.ChannelNumber || uniqueId instanceof UniqueId.MultiChannelNumber) {
            cachedChannels = uniqueId;
        }
    }

    public void changeChannel(UniqueId uniqueId) {
        UniqueId old;
        synchronized (this) {
            old = cachedChannels;
            cachedChannels = uniqueId;
        }
        if (old != null && !old.equals(uniqueId)) {
            stopVideo(old, false);
        }
        startVideo(uniqueId, true);
    }

    public void setFishCameraType(UniqueId uniqueId, FishEyeRender.CameraType type) {
    }

    public void setFishEyeOrientation(UniqueId uniqueId, FishEyeRender.DisplayScene scene) {
    }

    // ------------------------------------------------------------------ video

    public void startVideo(UniqueId uniqueId) {
        startVideo(uniqueId, false);
    }

    /** Starts the stream unless it is already starting or running; reset starts it over anyway. */
    public void startVideo(UniqueId uniqueId, boolean reset) {
        Stream s = stream(uniqueId);
        synchronized (this) {
            if (!Arrays.asList(windows).contains(uniqueId)) {
                windows[selectedWindow] = uniqueId;
                int index = indexOf(uniqueId);
                if (index >= 0) {
                    selectedIndex = index;
                }
            }
            if (!reset && active(s.states[VIDEO])) {
                return;
            }
            s.playedMs = 0;
            s.resumedAt = -1;
        }
        start(s, VIDEO);
    }

    public void stopVideo(UniqueId uniqueId, boolean close) {
        Stream s = existing(uniqueId);
        if (s == null) {
            return;
        }
        stopVideoRecord(uniqueId);
        stop(s, AUDIO);
        stop(s, TALK);
        stop(s, VIDEO);
    }

    /** Stops the pictures of the stream. */
    public void stopVideoPlaying(UniqueId uniqueId) {
        Stream s = existing(uniqueId);
        if (s != null) {
            stopVideoRecord(uniqueId);
            stop(s, VIDEO);
        }
    }

    public void pause(UniqueId uniqueId) {
        Stream s = existing(uniqueId);
        if (s != null) {
            synchronized (this) {
                if (s.resumedAt >= 0) {
                    s.playedMs = position(s);
                    s.resumedAt = -1;
                }
            }
        }
    }

    public void resume(UniqueId uniqueId) {
        Stream s = existing(uniqueId);
        if (s != null) {
            synchronized (this) {
                if (s.resumedAt < 0 && s.states[VIDEO] == MediaState.RUNNING) {
                    s.resumedAt = SystemClock.uptimeMillis();
                }
            }
        }
    }

    /** Milliseconds played of a recording (or watched of a live stream). */
    public int getCurrentPosition(UniqueId uniqueId) {
        Stream s = existing(uniqueId);
        if (s == null) {
            return 0;
        }
        long position;
        synchronized (this) {
            position = position(s);
        }
        long duration = getDuration(uniqueId);
        return (int) (duration > 0 ? Math.min(position, duration) : position);
    }

    /** Length of the recording in milliseconds; 0 for live streams and unknown recordings. */
    public synchronized int getDuration(UniqueId uniqueId) {
        if (uniqueId instanceof UniqueId.CloudId && source instanceof CloudRecordDevice) {
            for (CloudRecordPlayInfo info : ((CloudRecordDevice) source).getCloudRecordPlayInfos()) {
                if (info.getId().equals(uniqueId.getUniqueId())) {
                    return (int) info.getTimeLen();
                }
            }
        } else if (uniqueId instanceof UniqueId.SdId) {
            SimCamera.SdRecord record = sdRecord(uniqueId);
            return record == null ? 0 : (int) ((record.getEnd() - record.getStart()) * 1000);
        } else if (uniqueId instanceof UniqueId.LocalRecordId && source instanceof LocalRecord) {
            return (int) Mp4Writer.durationMs(((LocalRecord) source).getFilePath());
        }
        return 0;
    }

    public void seekTo(UniqueId uniqueId, int msec) {
        Stream s = existing(uniqueId);
        if (s != null) {
            synchronized (this) {
                s.playedMs = msec;
                if (s.resumedAt >= 0) {
                    s.resumedAt = SystemClock.uptimeMillis();
                }
            }
        }
    }

    /** The picture shown, or null while the stream shows none. */
    public Bitmap getScreenShotBitmap(UniqueId uniqueId) {
        Stream s = existing(uniqueId);
        if (s == null || s.states[VIDEO] != MediaState.RUNNING) {
            return null;
        }
        int[] argb = Mp4Writer.toArgb(picture(uniqueId, SystemClock.uptimeMillis() * FPS / 1000), WIDTH, HEIGHT);
        return Bitmap.createBitmap(argb, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    // ------------------------------------------------------------------ audio, talk, recording

    public void startAudio(UniqueId uniqueId) {
        Stream s = stream(uniqueId);
        if (!active(s.states[AUDIO])) {
            start(s, AUDIO);
        }
    }

    public void stopAudio(UniqueId uniqueId, boolean ignoreCmd, boolean keep) {
        Stream s = existing(uniqueId);
        if (s != null) {
            stop(s, AUDIO);
        }
    }

    public void setSilence(boolean silence) {
    }

    public void setAudioDataCallback(RecordCallback callback) {
    }

    public void talk(UniqueId uniqueId) {
        Stream s = stream(uniqueId);
        if (!active(s.states[TALK])) {
            start(s, TALK);
        }
    }

    public void stopTalk(UniqueId uniqueId, boolean ignoreCmd, boolean keep) {
        Stream s = existing(uniqueId);
        if (s != null) {
            stop(s, TALK);
        }
    }

    /** Records the stream's picture to an MP4 file at mp4Path while its video runs. */
    public void videoRecord(UniqueId uniqueId, String mp4Path) {
        Stream s = stream(uniqueId);
        int generation;
        synchronized (this) {
            if (s.recording != null) {
                return;
            }
            generation = ++s.generations[RECORD];
            if (s.states[VIDEO] == MediaState.RUNNING) {
                try {
                    s.recording = new Recording(s, new Mp4Writer(mp4Path, FPS, 8000, 1, 16));
                    s.recording.start();
                } catch (IOException e) {
                    s.recording = null;
                }
            }
        }
        if (s.recording == null) {
            post(s, RECORD, generation, MediaState.START_FAIL, 0);
        } else {
            post(s, RECORD, generation, MediaState.STARTING, 0);
            post(s, RECORD, generation, MediaState.STARTED, 0);
            post(s, RECORD, generation, MediaState.RUNNING, 0);
        }
    }

    public void stopVideoRecord(UniqueId uniqueId) {
        Stream s = existing(uniqueId);
        Recording recording;
        int generation;
        synchronized (this) {
            if (s == null || s.recording == null) {
                return;
            }
            recording = s.recording;
            s.recording = null;
            generation = ++s.generations[RECORD];
        }
        recording.finish();
        post(s, RECORD, generation, MediaState.STOPPING, 0);
        post(s, RECORD, generation, MediaState.STOPPED, 0);
    }

    // ------------------------------------------------------------------ listeners

    public void setOnMediaStateChangedListener(OnMediaStateChangedListener listener) {
        mediaStateListener = listener;
    }

    public void setOnSingleClickListener(OnSingleClickListener listener) {
        singleClickListener = listener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    // ------------------------------------------------------------------ steps

    private synchronized Stream stream(UniqueId uniqueId) {
        Stream s = streams.get(uniqueId);
        if (s == null) {
            s = new Stream(uniqueId);
            streams.put(uniqueId, s);
        }
        return s;
    }

    private synchronized Stream existing(UniqueId uniqueId) {
        return uniqueId == null ? null : streams.get(uniqueId);
    }

    private static boolean active(MediaState state) {
        return state == MediaState.STARTING || state == MediaState.STARTED || state == MediaState.RUNNING;
    }

    private long position(Stream s) {
        return s.playedMs + (s.resumedAt < 0 ? 0 : SystemClock.uptimeMillis() - s.resumedAt);
    }

    /** STARTING now, then STARTED and RUNNING a step apart, or START_FAIL when it cannot start. */
    private void start(final Stream s, final int kind) {
        final int generation;
        synchronized (this) {
            generation = ++s.generations[kind];
        }
        post(s, kind, generation, MediaState.STARTING, 0);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SPlayer.this) {
                    if (s.generations[kind] != generation) {
                        return;
                    }
                }
                if (!canStart(s, kind)) {
                    post(s, kind, generation, MediaState.START_FAIL, 0);
                    return;
                }
                post(s, kind, generation, MediaState.STARTED, 0);
                post(s, kind, generation, MediaState.RUNNING, STEP_MS);
            }
        }, STEP_MS);
    }

    /** STOPPING then STOPPED, when the kind is doing anything. */
    private void stop(Stream s, int kind) {
        int generation;
        synchronized (this) {
            MediaState state = s.states[kind];
            if (!active(state) && state != MediaState.STOPPING) {
                return;
            }
            generation = ++s.generations[kind];
            if (kind == VIDEO) {
                s.resumedAt = -1;
            }
        }
        post(s, kind, generation, MediaState.STOPPING, 0);
        post(s, kind, generation, MediaState.STOPPED, 0);
    }

    /** Sets the state on the main thread and tells the listener, unless a later start or stop came. */
    private void post(final Stream s, final int kind, final int generation, final MediaState state, long delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SPlayer.this) {
                    if (s.generations[kind] != generation) {
                        return;
                    }
                    s.states[kind] = state;
                    if (kind == VIDEO && state == MediaState.RUNNING) {
                        s.resumedAt = SystemClock.uptimeMillis();
                    }
                }
                OnMediaStateChangedListener listener = mediaStateListener;
                if (listener == null) {
                    return;
                }
                switch (kind) {
                    case VIDEO:
                        listener.onVideoStateChanged(s.id, state);
                        break;
                    case AUDIO:
                        listener.onAudioStateChanged(s.id, state);
                        break;
                    case TALK:
                        listener.onTalkStateChanged(s.id, state);
                        break;
                    default:
                        listener.onVideoRecordStateChanged(s.id, state);
                        break;
                }
            }
        }, delay);
    }

    /**
     * Video starts when its source can be reached: a live camera that is online, an SD-card recording
     * of an online camera, a cloud recording the source names, a local file that exists. Audio needs
     * running video; talk needs running live video.
     */
    private synchronized boolean canStart(Stream s, int kind) {
        if (kind != VIDEO) {
            boolean live = !(s.id instanceof UniqueId.CloudId || s.id instanceof UniqueId.SdId
                    || s.id instanceof UniqueId.LocalRecordId);
            return s.states[VIDEO] == MediaState.RUNNING && (kind == AUDIO || live) && (!live || online(s.id));
        }
        if (s.id instanceof UniqueId.CloudId) {
            return source instanceof CloudRecordDevice
                    && s.id.getUniqueId().equals(((CloudRecordDevice) source).getId());
        }
        if (s.id instanceof UniqueId.SdId) {
            return sdRecord(s.id) != null;
        }
        if (s.id instanceof UniqueId.LocalRecordId) {
            return source instanceof LocalRecord && new File(((LocalRecord) source).getFilePath()).isFile();
        }
        return online(s.id);
    }

    /** The simulated camera behind a live or channel stream is there and online. */
    private boolean online(UniqueId uniqueId) {
        String deviceId = uniqueId.getUniqueId();
        if (!(uniqueId instanceof UniqueId.DeviceId)) {
            deviceId = sources.isEmpty() ? null : ((Device) sources.get(0)).getDeviceId();
        }
        SimCamera camera = SimCameras.find(deviceId);
        return camera != null && camera.isOnline();
    }

    /** The SD-card recording of an online camera that the source's record plays, or null. */
    private SimCamera.SdRecord sdRecord(UniqueId uniqueId) {
        if (!(source instanceof SdRecordDevice)) {
            return null;
        }
        SdRecordDevice device = (SdRecordDevice) source;
        SimCamera camera = SimCameras.find(device.getDevice().getDeviceId());
        if (camera == null || !camera.isOnline()) {
            return null;
        }
        for (SdRecord record : device.getSdRecords()) {
            if (record.getId().equals(uniqueId.getUniqueId())) {
                List<SimCamera.SdRecord> found = camera.findRecords(record.getStartTime(), record.getStartTime());
                return found.isEmpty() ? null : found.get(0);
            }
        }
        return null;
    }

    /** The camera's test pattern as an I420 frame: moving diagonal bands, tinted per stream. */
    private static byte[] picture(UniqueId uniqueId, long tick) {
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        int seed = uniqueId.getUniqueId().hashCode();
        int shift = (int) (tick * 4);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                frame[y * WIDTH + x] = (byte) (x + y + shift);
            }
        }
        Arrays.fill(frame, WIDTH * HEIGHT, WIDTH * HEIGHT * 5 / 4, (byte) (96 + (seed & 0x3F)));
        Arrays.fill(frame, WIDTH * HEIGHT * 5 / 4, frame.length, (byte) (96 + ((seed >> 6) & 0x3F)));
        return frame;
    }
}
