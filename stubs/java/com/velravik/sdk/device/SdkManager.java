/* Stand-in for the platform's device SDK (outside code, not available): sends extend-data commands
 * ("name.cgi?user=..&pwd=..&{json}") to devices and hands their replies to the registered extend-data
 * listeners, and searches the local network; the devices are the simulated cameras of stub.camera.
 * Replies and search results come on the SDK's own thread. */
package com.velravik.sdk.device;

import com.velravik.sdk.device.bean.LocalDevice;
import com.velravik.sdk.device.callback.OnLocalSearchCallback;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.platform.entity.device.CmdDeviceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Observable;
import stub.camera.SimCamera;
import stub.camera.SimCameras;

/**
 * Keeps one lazily created instance whose shared state is the per-device listener lists, the
 * single search listener and the search thread. Because each command is an
 * Observable.fromCallable, nothing reaches a camera until the caller subscribes. sendExtendData
 * first checks that the camera is online, then copies the request bytes and queues the camera's
 * CGI reply on one daemon thread, so replies reach listeners in the order they were sent. A CGI
 * call that throws becomes {"result":-1} rather than an error. The search thread reports only
 * camera ids longer than 20 characters and reads the listener anew each round. closeAll stops that
 * thread and drops every listener.
 */
public class SdkManager {

    private static SdkManager instance;

    private final Command command = new Command();
    private final CbDispatcher cbDispatcher = new CbDispatcher();
    private final Map<String, List<OnExtendDataCallback>> extendCallbacks = new HashMap<String, List<OnExtendDataCallback>>();
    private volatile OnLocalSearchCallback searchCallback;
    private Thread searchThread;

    private final ExecutorService replies = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "device-sdk");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized SdkManager get() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public Command command() {
        return command;
    }

    public CbDispatcher cbDispatcher() {
        return cbDispatcher;
    }

    /** Ends every device session: stops the local search and drops all listeners. */
    public void closeAll() {
        command.stopSearchLocalDevice();
        cbDispatcher.searchDispatcher().unregister();
        synchronized (extendCallbacks) {
            extendCallbacks.clear();
        }
    }

    private List<OnExtendDataCallback> listeners(String deviceId) {
        synchronized (extendCallbacks) {
            List<OnExtendDataCallback> list = extendCallbacks.get(deviceId);
            if (list == null) {
                list = new CopyOnWriteArrayList<OnExtendDataCallback>();
                extendCallbacks.put(deviceId, list);
            }
            return list;
        }
    }

    /** The device's simulated camera; fails when it is not there or not online. */
    private static SimCamera reach(CmdDeviceInfo info) throws IOException {
        SimCamera camera = SimCameras.find(info.getDeviceId());
        if (camera == null || !camera.isOnline()) {
            throw new IOException("device not online: " + info.getDeviceId());
        }
        return camera;
    }

    public class Command {

        /**
         * Hands the request's bytes to the device. The Observable gives code 0 once the device has the
         * command, or fails when the device cannot be reached; the device's reply then goes to the
         * extend-data listeners registered for it.
         */
        public Observable<BaseCmdResponse> sendExtendData(final CmdDeviceInfo info, final SendExtendDataRequest request) {
            return Observable.fromCallable(new Callable<BaseCmdResponse>() {
                @Override
                public BaseCmdResponse call() throws IOException {
                    final SimCamera camera = reach(info);
                    final byte[] data = request.getData().clone();
                    replies.execute(new Runnable() {
                        @Override
                        public void run() {
                            String reply;
                            try {
                                reply = camera.cgi(data);
                            } catch (Exception e) {
                                reply = "{\"result\":-1}";
                            }
                            byte[] bytes = reply.getBytes();
                            for (OnExtendDataCallback cb : listeners(info.getDeviceId())) {
                                cb.onRecieve(info.getDeviceId(), MsgType.EXTEND_DATA, bytes);
                            }
                        }
                    });
                    return new BaseCmdResponse(0);
                }
            });
        }

        /** Asks the device for its base info (SD card size, -1 without a card). */
        public Observable<GetBaseInfoResponse> getBaseInfo(final CmdDeviceInfo info) {
            return Observable.fromCallable(new Callable<GetBaseInfoResponse>() {
                @Override
                public GetBaseInfoResponse call() throws IOException {
                    return new GetBaseInfoResponse(reach(info).getSdSize());
                }
            });
        }

        /** Puts a low-power device to sleep (SUSPEND) or wakes it (CANCEL_SUSPEND). */
        public Observable<BaseCmdResponse> suspend(final CmdDeviceInfo info, final SuspendLevel level) {
            return Observable.fromCallable(new Callable<BaseCmdResponse>() {
                @Override
                public BaseCmdResponse call() throws IOException {
                    reach(info).setSleeping(level == SuspendLevel.SUSPEND);
                    return new BaseCmdResponse(0);
                }
            });
        }

        /** Searches the local network once a second until stopped; each platform device found is reported. */
        public void startSearchLocalDevice() {
            synchronized (SdkManager.this) {
                if (searchThread != null) {
                    return;
                }
                searchThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            for (SimCamera camera : SimCameras.onLan()) {
                                OnLocalSearchCallback cb = searchCallback;
                                if (cb != null && camera.getId().length() > 20) {
                                    cb.onDeviceSearched(0, new LocalDevice(camera.getId()));
                                }
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }, "device-sdk-search");
                searchThread.setDaemon(true);
                searchThread.start();
            }
        }

        public void stopSearchLocalDevice() {
            synchronized (SdkManager.this) {
                if (searchThread != null) {
                    searchThread.interrupt();
                    searchThread = null;
                }
            }
        }
    }

    public class CbDispatcher {
        private final ExtendDispatcher extendDispatcher = new ExtendDispatcher();
        private final SearchDispatcher searchDispatcher = new SearchDispatcher();

        public ExtendDispatcher extendDispatcher() {
            return extendDispatcher;
        }

        public SearchDispatcher searchDispatcher() {
            return searchDispatcher;
        }
    }

    public class ExtendDispatcher {
        public void register(String deviceId, OnExtendDataCallback callback) {
            listeners(deviceId).add(callback);
        }

        public void unregister(String deviceId, OnExtendDataCallback callback) {
            listeners(deviceId).remove(callback);
        }
    }

    public class SearchDispatcher {
        public void register(OnLocalSearchCallback callback) {
            searchCallback = callback;
        }

        public void unregister() {
            searchCallback = null;
        }
    }
}
