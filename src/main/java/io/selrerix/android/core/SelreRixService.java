/*
 * Runs as a background Android service that keeps one MQTT connection to a push broker and turns
 * start-command intents into subscribe, publish, unsubscribe and expand requests. Each request
 * becomes a PendingMessage handed to dispatchMessage, which sends it at once when connected, or
 * queues it in a bounded cache and starts the connect thread otherwise; sendCachedMessage later
 * drains that cache. Delayed Handler messages act as timeouts for connecting, pinging and each
 * request, and removing them cancels the timeout. The broker address comes from a socket lookup
 * with a resolved-host fallback, and credentials live in static fields loaded from or saved to
 * preferences, shared by every instance in the process.
 */
package io.selrerix.android.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import io.selrerix.android.SelreRixConfig;
import io.selrerix.android.util.CommonUtil2;
import io.selrerix.android.util.HttpHelper;
import io.selrerix.android.util.Logger;
import io.selrerix.android.util.PrefsUtil;
import io.selrerix.android.util.StatsReporter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class SelreRixService extends Service {
	public static String testBrokerUrl = null;

	private static long mainThreadId;

	/**
	 * Replaced by the "c" value of a successful lookupBroker response.
	 */
	public static String brokerUrl = SelreRixConfig.brokerUrl;

	public static int defaultQos = 2;

	/**
	 * Seconds between alarm firings (startRtcAlarm multiplies by 1000); reconnect also caps its
	 * delay at rtcInterval * 500 ms, so 210 gives a 105000 ms cap. registerClient sets 86401 when
	 * the server refuses the client.
	 */
	public static int rtcInterval = 210;

	/**
	 * Keep-alive in seconds, passed to MqttConnectOptions on every connect.
	 */
	public static int keepAliveInterval = 270;

	/**
	 * userName, password and clientId are set together by loadClientInfo or registerClient and
	 * used for every connect.
	 */
	public static String userName = "";

	static char[] password = "pwd".toCharArray();

	public static String clientId = "";

	static String deviceId = "mDeviceId";

	/**
	 * One worker thread, so listener callbacks run one at a time in submission order, off the
	 * thread that detected the outcome.
	 */
	static ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Milliseconds of the last stats report; 0 means not yet read from the "l_r_time" preference.
	 */
	static long lastRefreshTime = 0;

	/**
	 * Minimum gap between stats reports sent from ping: one hour.
	 */
	public static long pingIntervalMs = 3600000L;

	/**
	 * Time of the last successful lookup; reconnect resets it to 0 on the second retry so the next
	 * connect looks the broker up again.
	 */
	private static long lastLookupTime = 0;

	/**
	 * Read by ping to skip non-forced pings within 15 s of this time.
	 */
	static long lastPingTime = 0;

	public static boolean enabled = true;

	static int port = SelreRixConfig.brokerPort;

	/**
	 * Slots 2, 3 and 4 record lookup-host resolution, lookup outcome and broker-host resolution;
	 * for slot 3, lookupBroker writes 0 when the lookup was skipped, 1 on failure and 2 on
	 * success.
	 */
	public static byte[] lookupStatus = new byte[]{0, 0, 0, 0, 0};

	MqttAsyncClient mqttClient;

	/**
	 * Requests waiting for a connection; addCachedMessage drops the oldest once the size passes
	 * 100.
	 */
	Queue<PendingMessage> cachedMessages = new ConcurrentLinkedQueue<PendingMessage>();

	/**
	 * Held while connectMQTTServer picks a URL and builds the client.
	 */
	ReentrantLock connectLock = new ReentrantLock();

	/**
	 * Keeps handlePingFailed from tearing the client down twice at the same time.
	 */
	ReentrantLock pingLock = new ReentrantLock();

	Handler handler = new MessageHandler(this);

	/**
	 * True while a connect call awaits its result; handlePingFailed and restartConnectThread leave
	 * the client alone while it is set.
	 */
	protected boolean connecting = false;

	private ConnectThread connectThread = null;

	/**
	 * Serializes restartConnectThread so two callers cannot both start a connect thread.
	 */
	ReentrantLock threadLock = new ReentrantLock();

	/**
	 * Number of reconnect attempts since the last reset; drives the backoff in reconnect.
	 */
	int retryCount = 0;

	static int pingFailCount = 0;

	/**
	 * The count argument is ignored; the counter is always set to 0 and 0 is returned.
	 */
	static int resetRetryCount(SelreRixService service, int count) {
		service.retryCount = 0;
		return 0;
	}

	/**
	 * Serves the cached id when set, otherwise reloads credentials from preferences; still returns
	 * "" when nothing valid is stored.
	 */
	public static String getClientId(Context context) {
		if (!CommonUtil2.isEmpty(clientId)) {
			return clientId;
		} else {
			loadClientInfo(context);
		}

		return clientId;
	}

	/**
	 * Returns null for a null or empty array; otherwise appends each item followed by the
	 * separator, then trims the last one, e.g. {"a","b"} with "$$$" gives "a$$$b$$$" and then
	 * "a$$$b". A null item is appended as "null".
	 */
	static String join(SelreRixService service, Object[] items, String separator) {
		if (items == null || items.length == 0) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		for (Object item : items) {
			builder.append(item).append(separator);
		}
		// drop the trailing separator
		builder.delete(builder.length() - separator.length(), builder.length());
		return builder.toString();
	}

	/**
	 * Removes every cached message with this id, not just the first; the queue's iterator
	 * tolerates removal during the loop. Errors are only logged.
	 */
	private void removeCachedMessages(int callbackId) {
		try {
			for (PendingMessage msg : this.cachedMessages) {
				if (callbackId == msg.callbackId) {
					this.cachedMessages.remove(msg);
				}
			}
		} catch (Exception e) {
			Logger.e("SelreRixService", "removeCacheMessages", e);
		}
	}

	/**
	 * Schedules a message of the given type carrying the callback id, to fire after 30 s; if the
	 * handler already holds one for the same type and object, no second one is scheduled and the
	 * existing deadline stands.
	 */
	private void sendTimeoutMessage(int type, PendingMessage msg) {
		Message timeoutMsg = new Message();
		timeoutMsg.obj = msg.callbackId;
		timeoutMsg.what = type;
		if (!this.handler.hasMessages(type, msg.callbackId)) {
			this.handler.sendMessageDelayed(timeoutMsg, 30000L);
		}
	}

	/**
	 * The intent is limited to this app by setPackage and tagged with the package name as a
	 * category; an empty topic or message leaves its extra out.
	 */
	public static void sendBroadcast(Context context, String action, String topic, String msg) {
		Intent i = new Intent(action);
		if (!CommonUtil2.isEmpty(topic)) {
			i.putExtra("topic", topic);
		}

		if (!CommonUtil2.isEmpty(msg)) {
			i.putExtra("message", msg);
		}

		i.addCategory(context.getPackageName());
		i.setPackage(context.getPackageName());
		context.sendBroadcast(i);
	}

	/**
	 * message.obj holds the callback id boxed by sendTimeoutMessage. Cached copies are dropped
	 * first so a timed-out request is not sent later, then the caller's listener is told on the
	 * executor; a non-Integer obj throws and is logged as unknown.
	 */
	static void handleTimeOut(SelreRixService service, int what, Message message) {
		Logger.i("SelreRixService", "handleTimeOut " + what);
		try {
			int callbackId = (Integer) message.obj;
			service.removeCachedMessages(callbackId);
			IMqttActionListener l = ListenerRegistry.getListener(callbackId);
			if (l != null) {
				executor.execute(new ActionTimeoutTask(service, l));
			}
		} catch (Exception e) {
			Logger.i("SelreRixService", "Unknown msg " + what, e);
		}
	}

	/**
	 * Does nothing when already connected. Otherwise picks a broker URL, builds a new client and
	 * starts an asynchronous connect, with a 10 s timeout (1005, the message removeConnectTimeout
	 * cancels) armed just before connect.
	 */
	static void connectMQTTServer(SelreRixService service, ConnectThread thread) {
		if (service.mqttClient != null && service.mqttClient.isConnected()) {
			return;
		}

		try {
			service.connectLock.lock();
			// A lookup skipped within ten minutes also returns true, so the cached brokerUrl is
			// reused.
			if (service.lookupBroker()) {
				if (!CommonUtil2.isEmpty(testBrokerUrl)) {
					// The test broker wins over a looked-up URL.
					brokerUrl = testBrokerUrl;
				}
				Logger.i("SelreRixService", "the final 1 BROKER_URL = " + brokerUrl);
				service.mqttClient = new MqttAsyncClient(brokerUrl, clientId, new MemoryPersistence());
			} else {
				// lookup failed, fall back to the resolved broker host
				String url = brokerUrl;
				String ip = CommonUtil2.resolveHost(SelreRixConfig.brokerHost);
				if (!CommonUtil2.isEmpty(ip)) {
					url = "tcp://" + ip + ":" + port;
					Logger.i("SelreRixService", "BROKER_URL in host2ip = " + url);
					// The resolver's status is copied, then reset so the next resolve starts from
					// 0.
					lookupStatus[4] = CommonUtil2.resolveStatus;
					CommonUtil2.resolveStatus = 0;
				} else {
					lookupStatus[4] = 1;
					CommonUtil2.resolveStatus = 0;
				}
				if (!CommonUtil2.isEmpty(testBrokerUrl)) {
					url = testBrokerUrl;
				}
				Logger.i("SelreRixService", "the final 2 BROKER_URL = " + url);
				service.mqttClient = new MqttAsyncClient(url, clientId, new MemoryPersistence());
			}

			// Set before connect so that connection-loss and arrival events reach the callback
			// from the start.
			service.mqttClient.setCallback(new ClientCallback(service, service));

			MqttConnectOptions options = new MqttConnectOptions();
			options.setUserName(userName);
			options.setPassword(password);
			options.setKeepAliveInterval(keepAliveInterval);
			// A persistent session asks the broker to keep subscriptions and queued QoS 1 and 2
			// messages across reconnects.
			options.setCleanSession(false);
			Logger.d("SelreRixService", options.toString());

			// Removing first leaves a single pending connect timeout even if connect is retried.
			service.handler.removeMessages(1005);
			service.handler.sendEmptyMessageDelayed(1005, 10000L);
			service.mqttClient.connect(options, null, new ConnectListener(service));
		} catch (Throwable e) {
			// Any failure cancels the timeout, closes the client and clears connecting, so
			// restartConnectThread can start a fresh thread.
			service.removeConnectTimeout();
			Logger.e("SelreRixService", "connectMQTTServer", e);
			service.closeClient();
			service.setConnecting(false);
		} finally {
			// unlock is wrapped because it throws if lock() itself never succeeded.
			try {
				service.connectLock.unlock();
			} catch (Exception e) {
			}
		}
	}

	static void sendAction(SelreRixService service, String action) {
		sendBroadcast(service.getApplicationContext(), action, null, null);
	}

	/**
	 * When connected, sends an MQTT ping with a 10 s timeout (1006) and at most once per
	 * pingIntervalMs a stats report; e.g. last report at 10:00, ping at 10:50 returns early, ping
	 * at 11:01 reports and stores 11:01. When connecting it waits; in any other state it restarts
	 * the connect thread. onPingDone runs on every path.
	 */
	static void ping(SelreRixService service, boolean force) {
		try {
			switch (service.getConnectionState()) {
				case CONNECTED:
					// Math.abs keeps a clock moved backwards from blocking pings indefinitely; it
					// still compares by distance.
					if (!force && Math.abs(System.currentTimeMillis() - lastPingTime) < 15000L) {
						break;
					}
					service.handler.removeMessages(1006);
					service.handler.sendEmptyMessageDelayed(1006, 10000L);
					service.mqttClient.ping(new PingListener(service));

					// Read from preferences once per process, then kept in memory.
					if (lastRefreshTime == 0L) {
						lastRefreshTime = PrefsUtil.getLong(service.getApplicationContext(), "l_r_time", 0L);
					}
					long now = System.currentTimeMillis();
					// No report while within the interval, or when ListenerRegistry says reporting
					// is off.
					if ((lastRefreshTime != 0L && Math.abs(now - lastRefreshTime) <= pingIntervalMs)
							|| !ListenerRegistry.isReportEnabled(service.getApplicationContext())) {
						return;
					}
					StatsReporter.report(service.getApplicationContext());
					lastRefreshTime = now;
					PrefsUtil.putLong(service.getApplicationContext(), "l_r_time", now);
					return;
				case CONNECTING:
					Logger.i("SelreRixService", "The client is connecting");
					return;
				default:
					service.restartConnectThread();
					return;
			}
		} catch (Exception e) {
			// The ping never went out, so its timeout is cancelled.
			service.removePingTimeout();
			Logger.e("SelreRixService", "ping", e);
		} finally {
			CommonUtil2.onPingDone();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.d("SelreRixService", "onCreate()");
		mainThreadId = Thread.currentThread().getId();
		if (!SelreRixConfig.isReady(this.getApplicationContext())) {
			return;
		}

		testBrokerUrl = PrefsUtil.getString(this.getApplicationContext(), "test_broker", null);
		if (!CommonUtil2.isEmpty(testBrokerUrl)) {
			if (!testBrokerUrl.startsWith("tcp://")) {
				testBrokerUrl = null;
			}
		}

		int i = PrefsUtil.getInt(this.getApplicationContext(), "rtc_interval", -1);
		// A stored interval replaces the current one only when larger, so a missing value (-1)
		// keeps 210 while a stored 86401 is adopted.
		if (i > rtcInterval) {
			rtcInterval = i;
		}

		// Connecting comes first; the alarm then schedules the first ping broadcast.
		restartConnectThread();
		startRtcAlarm();
	}

	@Override
	public void onDestroy() {
		// Closing the client is the only cleanup here; failures are logged.
		Logger.d("SelreRixService", "onDestroy");
		try {
			closeClient();
		} catch (Exception e) {
			Logger.e("SelreRixService", e.getMessage());
		}
	}

	/**
	 * Offers first and then trims, so the 101st entry pushes out the oldest request.
	 */
	private void addCachedMessage(PendingMessage msg) {
		try {
			this.cachedMessages.offer(msg);
			if (this.cachedMessages.size() > 100) {
				this.cachedMessages.poll();
			}
		} catch (Exception e) {
			Logger.e("SelreRixService", "addCacheMessage", e);
		}
	}

	/**
	 * True only when the token's first topic equals the literal ",yali"; a null token or no topics
	 * gives false.
	 */
	static boolean checkIsSetAliasAction(SelreRixService service, IMqttToken token) {
		Logger.i("SelreRixService", "Action : checkIsSetAliasAction");
		String topic = null;
		String[] topics;
		if (token != null && (topics = token.getTopics()) != null && topics.length > 0) {
			topic = topics[0];
		}
		return !CommonUtil2.isEmpty(topic) && topic.equals(",yali");
	}

	/**
	 * Cancels the pending timeout of this type for the message's id and drops any cached copies.
	 */
	final void removeTimeoutMessage(int type, PendingMessage msg) {
		this.handler.removeMessages(type, msg.callbackId);
		removeCachedMessages(msg.callbackId);
	}

	/**
	 * Polls until the queue is empty, passing each message back through dispatchMessage; an
	 * exception stops the drain and leaves the rest queued.
	 */
	static void sendCachedMessage(SelreRixService service) {
		Logger.i("SelreRixService", "Action : sendCachedMessage");
		try {
			while (true) {
				PendingMessage msg = service.cachedMessages.poll();
				if (msg == null) {
					return;
				}
				service.dispatchMessage(msg);
			}
		} catch (Exception e) {
			Logger.e("SelreRixService", "sendCachedMessage", e);
		}
	}

	/**
	 * Type 1 subscribes, 2 publishes, 3 unsubscribes and 4 expands; other types are only logged.
	 * Each path arms a 30 s timeout, then by connection state sends now, caches, or caches and
	 * restarts the connect thread.
	 */
	final void dispatchMessage(PendingMessage msg) {
		switch (msg.type) {
			case 1:
				subscribe(msg);
				break;
			case 2:
				// A callback id of -1 means no listener, so no publish timeout; the ",yaliget"
				// topic instead gets its own 30 s timeout (1004), which the log names the alias
				// timeout.
				if (msg.callbackId != -1) {
					sendTimeoutMessage(1001, msg);
				} else if (",yaliget".equals(msg.topic)) {
					Logger.i("SelreRixService", "Method: startAliasTimeOut");
					this.handler.removeMessages(1004);
					this.handler.sendEmptyMessageDelayed(1004, 30000L);
				}
				// CONNECTING only caches because a connect is already under way; STOPED and IDLE
				// also start a thread.
				switch (getConnectionState()) {
					case CONNECTED:
						try {
							Logger.i("SelreRixService", "[publish] " + msg.topic);
							byte[] payload;
							// An empty payload is published as zero bytes.
							if ((msg == null) || (CommonUtil2.isEmpty(msg.payload)))
								payload = "".getBytes("utf-8");
							else {
								payload = msg.payload.getBytes("utf-8");
							}
							// Sent without the retain flag; PublishCallback receives the message
							// so it can identify the request.
							this.mqttClient.publish(msg.topic, payload, msg.qos, false,
									null, new PublishCallback(this, msg));
						} catch (Exception e) {
							Logger.e("SelreRixService", "Failed publish" + e.getMessage());
							// On failure the listener hears about it on the executor and the
							// timeout is cancelled; with id -1 there is nothing to notify.
							if (msg.callbackId != -1) {
								IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);
								if (l != null) {
									executor.execute(new PublishFailedTask(
											this, l, e));
								}
								removeTimeoutMessage(1001, msg);
							}
						}
						break;
					case CONNECTING:
						addCachedMessage(msg);
						break;
					case STOPED:
						addCachedMessage(msg);
						restartConnectThread();
						break;
					case IDLE:
						addCachedMessage(msg);
						restartConnectThread();
				}

				break;
			case 3:
				// Unlike publish, this timeout is armed even when the callback id is -1.
				sendTimeoutMessage(1003, msg);
				switch (getConnectionState()) {
					case CONNECTED:
						try {
							Logger.i("SelreRixService", "[unsubscribe] " + msg.topic);
							// several topics are joined with "$$$"
							String[] strs = msg.topic.split("\\$\\$\\$");

							// Topics joined with "$$$" are sent in one request, e.g. "a$$$b"
							// becomes ["a","b"].
							this.mqttClient.unsubscribe(strs, null, new UnsubscribeCallback(
									this, msg));
						} catch (Exception e) {
							Logger.e("SelreRixService", e.getMessage());
							if (msg.callbackId != -1) {
								IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);
								if (l != null) {
									executor.execute(new UnsubscribeFailedTask(
											this, l, e));
								}
								removeTimeoutMessage(1003, msg);
							}
						}
						break;
					case CONNECTING:
						addCachedMessage(msg);
						break;
					case STOPED:
						addCachedMessage(msg);
						restartConnectThread();
						break;
					case IDLE:
						addCachedMessage(msg);
						restartConnectThread();
				}

				break;
			case 4:
				// Same 30 s timeout pattern as sendTimeoutMessage, with type 1009.
				Message timeoutMsg = new Message();
				timeoutMsg.obj = msg.callbackId;
				timeoutMsg.what = 1009;
				if (!this.handler.hasMessages(1009, msg.callbackId)) {
					this.handler.sendMessageDelayed(timeoutMsg, 30000L);
				}
				switch (getConnectionState()) {
					case CONNECTED:
						try {
							Logger.i("SelreRixService", "[expand] " + msg);

							// The whole message, including the command byte set in onStartCommand,
							// goes to the client; failures are only logged and no listener is
							// told.
							this.mqttClient.expand(msg);
						} catch (Exception e) {
							Logger.e("SelreRixService", "", e);
						}
						break;
					case CONNECTING:
						addCachedMessage(msg);
						break;
					case STOPED:
						addCachedMessage(msg);
						restartConnectThread();
						break;
					case IDLE:
						addCachedMessage(msg);
						restartConnectThread();
				}

				break;
			default:
				Logger.e("SelreRixService", "Error type of MQTTMessage");
		}
	}

	static boolean restoreClientInfo(Context context) {
		return loadClientInfo(context);
	}

	/**
	 * Blanks the stored credentials so the next loadClientInfo returns false; the static fields
	 * keep their values.
	 */
	static void clearClientInfo(SelreRixService service) {
		PrefsUtil.putString(service.getApplicationContext(), "u_p_c", "");
	}

	/**
	 * Every topic gets the message's QoS, e.g. "news$$$sport" at QoS 1 becomes topics [news,
	 * sport] and QoS [1, 1].
	 */
	private void subscribe(PendingMessage msg) {
		sendTimeoutMessage(1002, msg);
		switch (getConnectionState()) {
			case CONNECTED:
				try {
					Logger.i("SelreRixService", "[subscribe] " + msg.topic);

					String[] strs = msg.topic.split("\\$\\$\\$");
					int[] qos = new int[strs.length];
					for (int i = 0; i < qos.length; i++) {
						qos[i] = msg.qos;
					}

					this.mqttClient.subscribe(strs, qos, null, new SubscribeCallback(
							this, msg));
				} catch (Exception e) {
					Logger.e("SelreRixService", "subscribe", e);
					if (msg.callbackId != -1) {
						IMqttActionListener l = ListenerRegistry.getListener(msg.callbackId);

						if (l != null) {
							executor.execute(new SubscribeFailedTask(
									this, l, e));
						}
						removeTimeoutMessage(1002, msg);
					}
				}
				break;
			case CONNECTING:
				addCachedMessage(msg);
				break;
			case STOPED:
				addCachedMessage(msg);
				restartConnectThread();
				break;
			case IDLE:
				addCachedMessage(msg);
				restartConnectThread();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		if (intent != null)
			action = intent.getAction();
		if ((action != null) && (action.equals("io.selrerix.android.core.KEEP_ALIVE"))) {
			int delayTime = intent.getExtras().getInt("time", 0);
			if (delayTime == 0) {
				this.handler.removeMessages(1000);
				if (!this.handler.hasMessages(1007))
					this.handler
							.sendEmptyMessage(1000);
			} else {
				Logger.i("SelreRixService", "handleKeepAlive in " + delayTime + " later");
				this.handler.removeMessages(1000);
				this.handler.removeMessages(1007);
				this.handler.sendEmptyMessageDelayed(1007,
						delayTime);
			}
		} else if ((action != null) && (action.equals("io.selrerix.android.core.subscribe"))) {
			Bundle bundle = intent.getExtras();
			String topic = bundle.getString("topic");
			int callbackId = bundle.getInt("callback_id", -1);
			int qos = bundle.getInt("qos", 1);
			PendingMessage msg = new PendingMessage(1, topic,
					null, qos, null, callbackId);
			dispatchMessage(msg);
		} else if ((action != null) && (action.equals("io.selrerix.android.core.publish"))) {
			Bundle bundle = intent.getExtras();
			String topic = bundle.getString("topic");
			String payload = bundle.getString("msg");
			int qos = bundle.getInt("qos", 1);
			int callbackId = bundle.getInt("callback_id", -1);
			if (topic != null) {
				PendingMessage msg = new PendingMessage(2, topic,
						payload, qos, null, callbackId);
				dispatchMessage(msg);
			}
		} else if ((action != null) && (action.equals("io.selrerix.android.core.unsubscribe"))) {
			Bundle bundle = intent.getExtras();
			String topic = bundle.getString("topic");
			int callbackId = bundle.getInt("callback_id", -1);
			int qos = bundle.getInt("qos", 1);
			PendingMessage msg = new PendingMessage(3, topic,
					null, qos, null, callbackId);
			dispatchMessage(msg);
		} else if ((action != null) && (action.equals("io.selrerix.android.intent.STOPPUSH"))) {
			if (this.mqttClient != null) {
				try {
					// Disconnects with a zero quiesce time before destroying the client and
					// stopping the service.
					this.mqttClient.disconnect(0L);
					this.mqttClient.destory();
				} catch (MqttException e) {
					Logger.e("SelreRixService", "handleStopAction", e);
				}
			}
			stopSelf();
		} else if ((action != null) && (action.equals("io.selrerix.android.intent.RESUMEPUSH"))) {
			// Resume waits 2 s before the keep-alive message unless one is already pending.
			if (!this.handler.hasMessages(1000)) {
				Logger.i("SelreRixService", "handleResumeAction delay 2000");
				this.handler.sendEmptyMessageDelayed(1000, 2000L);
			}
		} else if ((action != null) && (action.equals("io.selrerix.android.core.expand"))) {
			Bundle bundle = intent.getExtras();
			String topic = bundle.getString("topic");
			byte command = bundle.getByte("command");
			int callbackId = bundle.getInt("callback_id", -1);
			String payload = bundle.getString("msg");
			String sender = bundle.getString("obj");
			PendingMessage msg = new PendingMessage(4, topic,
					payload, 0, sender, callbackId);

			msg.command = command;
			dispatchMessage(msg);
		}
		return 1;
	}

	/**
	 * Splits the stored value on "$$" and needs at least three parts, e.g. "u$$p$$id$" gives user
	 * "u", password "p" and client id "id$", which becomes "id" once "$" is stripped. With fewer
	 * parts or nothing stored it returns false and leaves the fields unchanged.
	 */
	private static boolean loadClientInfo(Context context) {
		boolean res = false;
		// stored as userName$$password$$clientId
		String value = PrefsUtil.getString(context, "u_p_c", "");
		if (!CommonUtil2.isEmpty(value)) {
			String[] values = value.split("\\$\\$");
			if (values.length >= 3) {
				userName = values[0];
				password = values[1].toCharArray();

				clientId = values[2];
				if (!CommonUtil2.isEmpty(clientId)) {
					clientId = clientId.replace("$", "");
				}

				Logger.d("SelreRixService", "ClientID = " + clientId);
				res = true;
			}
		}
		return res;
	}

	/**
	 * Closes the current client, then lets reconnect decide whether and when to schedule a retry.
	 */
	static void closeAndReconnect(SelreRixService service) {
		service.closeClient();
		service.reconnect();
	}

	final boolean lookupBroker() {
		boolean res = true;

		if (Math.abs(System.currentTimeMillis() - lastLookupTime) < 600000L) {
			Logger.d("SelreRixService", "Do not need lookup again within 10 mins");

			lookupStatus[3] = 0;

			return res;
		}

		try {
			JSONObject obj = new JSONObject();
			obj.put("a", SelreRixConfig.appKey);
			obj.put("v", "1.8.5");

			obj.put("n", CommonUtil2.getNetworkDesc(getApplicationContext()));
			obj.put("o", CommonUtil2.getOsDesc(getApplicationContext()));
			if (!CommonUtil2.isEmpty(clientId)) {
				obj.put("c", clientId);
			}

			// If the lookup host does not resolve, the configured lookup IP is used instead.
			String ip = CommonUtil2.resolveHost(SelreRixConfig.lookupHost);
			if (!CommonUtil2.isEmpty(ip)) {
				lookupStatus[2] = CommonUtil2.resolveStatus;
				CommonUtil2.resolveStatus = 0;
			} else {
				lookupStatus[2] = 1;
				CommonUtil2.resolveStatus = 0;
				ip = SelreRixConfig.lookupIp;
			}

			String aspResponse = HttpHelper.sendSocketRequest(ip, SelreRixConfig.lookupPort,
					obj.toString());

			JSONObject aspObj = new JSONObject(aspResponse);
			String aspBrokerUrl = aspObj.getString("c");
			if ((!CommonUtil2.isEmpty(aspBrokerUrl)) && (aspBrokerUrl.startsWith("tcp://"))) {
				Logger.i("SelreRixService", "Lookup: BROKER_URL = " + aspBrokerUrl);
				brokerUrl = aspBrokerUrl;

				lastLookupTime = System.currentTimeMillis();

				lookupStatus[3] = 2;
			} else {
				res = false;

				lookupStatus[3] = 1;
			}
		} catch (Exception e) {
			Logger.e("SelreRixService", e.getMessage());

			res = false;

			lookupStatus[3] = 1;
		}
		return res;
	}

	/**
	 * IDLE while no client or no connect thread exists; CONNECTED when the client says so;
	 * CONNECTING while the client is connecting or the thread still runs; otherwise STOPED.
	 */
	final ConnectionState getConnectionState() {
		if ((this.mqttClient == null) || (this.connectThread == null)) {
			return ConnectionState.IDLE;
		}

		if (this.mqttClient.isConnected()) {
			return ConnectionState.CONNECTED;
		}

		if ((this.mqttClient.isConnecting()) || (this.connectThread.isAlive())) {
			return ConnectionState.CONNECTING;
		}

		return ConnectionState.STOPED;
	}

	final void removeConnectTimeout() {
		this.handler.removeMessages(1005);
	}

	final void removePingTimeout() {
		this.handler.removeMessages(1006);
	}

	/**
	 * connecting is cleared first, because handlePingFailed returns early while it is set.
	 */
	static void handleConnectTimeOut(SelreRixService service) {
		Logger.i("SelreRixService", "handleConnectTimeOut");
		service.setConnecting(false);
		service.handlePingFailed();
	}

	/**
	 * Disconnects and destroys the current client, then starts a new connect thread only when a
	 * network is available.
	 */
	final void handlePingFailed() {
		pingFailCount = 0;
		if (this.connecting) {
			return;
		}

		try {
			if (this.pingLock.isLocked()) {
				Logger.i("SelreRixService", "Handling ping failed, return this time");

				return;
			}

			this.pingLock.lock();

			Logger.i("SelreRixService", "handlePingFailed");
			try {
				if (this.mqttClient != null)
					this.mqttClient.disconnect(0L);
			} catch (MqttException e) {
				Logger.e("SelreRixService", "handlePingFailed", e);
			}
			try {
				if (this.mqttClient != null)
					this.mqttClient.destory();
			} catch (Exception e) {
				Logger.e("SelreRixService", "handlePingFailed", e);
			}
			if (isNetworkAvailable())
				restartConnectThread();

		} finally {
			try {
				this.pingLock.unlock();

				CommonUtil2.onPingDone();
			} catch (Exception e) {
			}
		}
	}

	static void handlePingTimeOut(SelreRixService service) {
		Logger.i("SelreRixService", "handlePingTimeOut");
		service.handlePingFailed();
	}

	/**
	 * Sets a one-shot alarm that broadcasts the ping action to SelreRixReceiver after rtcInterval
	 * seconds, e.g. 210 s gives now + 210000 ms. The same request code and intent each time mean a
	 * new call replaces the earlier alarm rather than adding one.
	 */
	final void startRtcAlarm() {
		try {
			Logger.i("SelreRixService", "starRtc");

			Intent monitorIntent = new Intent(this, SelreRixReceiver.class);
			monitorIntent.setAction("io.selrerix.android.intent.ping");

			PendingIntent pending = PendingIntent.getBroadcast(this, 0,
					monitorIntent, 134217728);

			AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
			if (alarmManager != null)
				alarmManager.set(0, System.currentTimeMillis() + rtcInterval * 1000,
						pending);


			Logger.d("SelreRixService", String.format("Alarm started with interval: %ds", rtcInterval));
		} catch (Throwable e) {
			Logger.e("SelreRixService", "Alarm started failed ", e);
		}
	}

	/**
	 * A result with at least three keys counts as a registration: credentials and device id are
	 * taken from it and the refused-state interval is restored. Error codes 9, 5 or 8 set the
	 * refused interval and stop the service. Returns true only when user, password and client id
	 * are all non-empty and saved.
	 */
	static boolean registerClient(SelreRixService service) {
		JSONObject result = CommonUtil2.requestRegister(service.getApplicationContext());
		if (result != null && result.length() >= 3) {
			userName = result.optString("u", null);
			String pwd = result.optString("p", null);
			if (pwd != null) {
				password = pwd.toCharArray();
			}
			clientId = result.optString("c", null);
			deviceId = result.optString("d", null);
			if (!CommonUtil2.isEmpty(deviceId)) {
				CommonUtil2.saveDeviceId(service.getApplicationContext(), deviceId);
			}
			Logger.i("SelreRixService", "mClientId = " + clientId);

			// 86401 is set when the server refused the client; restore the normal interval
			if (rtcInterval == 86401) {
				rtcInterval = 210;
				PrefsUtil.putInt(service.getApplicationContext(), "rtc_interval", 210);
				service.startRtcAlarm();
			}

			if (!CommonUtil2.isEmpty(userName) && !CommonUtil2.isEmpty(pwd) && !CommonUtil2.isEmpty(clientId)) {
				// Saved in the same "$$"-joined order that loadClientInfo reads back.
				PrefsUtil.putString(service.getApplicationContext(), "u_p_c", userName + "$$" + pwd + "$$" + clientId);
				return true;
			}
		} else if (result != null && result.optInt("e", -1) != -1) {
			int errorCode = result.optInt("e", -1);
			if (errorCode == 9 || errorCode == 5 || errorCode == 8) {
				rtcInterval = 86401;
				PrefsUtil.putInt(service.getApplicationContext(), "rtc_interval", 86401);
				service.stopSelf();
			}
		}
		return false;
	}

	/**
	 * True only when an active network is available and connected; an exception while asking
	 * counts as available.
	 */
	private boolean isNetworkAvailable() {
		boolean available = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService("connectivity");

			NetworkInfo info = cm.getActiveNetworkInfo();
			if ((info != null) && (info.isAvailable()) && (info.isConnected())) {
				return true;
			}
			available = false;
		} catch (Exception e) {
		}
		return available;
	}

	/**
	 * Under threadLock: nothing happens when connected. A finished thread is joined and replaced
	 * only if no connect is awaiting its result; with no thread at all, one is created. Otherwise
	 * it only logs.
	 */
	final void restartConnectThread() {
		Logger.i("SelreRixService", "Action:restartConnectThread");

		this.threadLock.lock();
		try {
			switch (getConnectionState()) {
				case CONNECTED:
					Logger.i("SelreRixService", "Action:restartConnectThread - CONNECTED");
					break;
				default:
					if (this.connectThread != null) {

						boolean alive = this.connectThread.isAlive();

						if ((!alive) && (!this.connecting)) {
							try {
								Logger.i("SelreRixService", "Action:restartConnectThread is not isAlive");
								this.connectThread.join();

								this.connectThread = new ConnectThread(this);
								this.connectThread.start();
							} catch (Exception e) {
								Logger.i("SelreRixService", "!mThread.isAlive()", e);
							}
						} else if ((this.connectThread != null)
								&& (this.connectThread.isAlive())) {
							Logger.i("SelreRixService", "The Thread is  isAlive : "
									+ this.connectThread.isAlive());
						} else if (this.connecting) {
							Logger.i("SelreRixService", "The Thread is still waiting for connecting call back");
						} else {
							Logger.i("SelreRixService", "restartConnectThread - unknown status");
						}
					} else {
						try {
							Logger.i("SelreRixService", "Action:restartConnectThread in null thread");
							this.connectThread = new ConnectThread(this);
							this.connectThread.start();
						} catch (Exception e) {
							Logger.e("SelreRixService", "null mThread", e);
						}
					}
			}

		} finally {
			try {
				this.threadLock.unlock();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Gives up when registration failed, push is stopped or no network is present; otherwise
	 * schedules keep-alive message 1000 unless one is already pending.
	 */
	final void reconnect() {
		if (CommonUtil2.isRegisterFailed()) {
			Logger.e("SelreRixService", "Register failed,  do not need reconnect");
			return;
		}

		if ((ListenerRegistry.isPushStopped(getApplicationContext()))
				|| (!isNetworkAvailable())) {
			return;
		}

		int networkType = CommonUtil2.getNetworkType(getApplicationContext());
		if ((!CommonUtil2.hasNetwork(getApplicationContext()))
				&& (networkType <= 0)) {
			return;
		}

		// exponential backoff, capped at half the alarm interval
		int delay = (int) (3.0D * Math.pow(2.0D, this.retryCount) * 1000.0D);

		this.retryCount += 1;
		if (this.retryCount == 2) {

			lastLookupTime = 0L;
		}

		if (delay > rtcInterval * 500) {
			delay = rtcInterval * 500;
		}

		// The counter is incremented before this check, so the fifth and later calls stop
		// scheduling unless the network type is 1.
		if ((this.retryCount > 4) && (networkType != 1)) {
			return;
		}
		if (!this.handler.hasMessages(1000)) {
			Logger.i("SelreRixService", "onDisconnected and retry MSG_KEEP_ALIVE_NOMAL " + delay + " retry times = " + this.retryCount);

			this.handler.sendEmptyMessageDelayed(1000, delay);
		}
	}

	/**
	 * Closes but keeps the reference, so getConnectionState still sees a client afterwards.
	 */
	final void closeClient() {
		if (this.mqttClient != null)
			try {
				this.mqttClient.close();
			} catch (Exception e) {
				Logger.e("SelreRixService", "clearMQTTClient", e);
			}
	}

	/**
	 * Tells the alias listener in ListenerRegistry about the timeout on the executor, if one is
	 * registered.
	 */
	protected final void onGetAliasTimeOut() {
		Logger.i("SelreRixService", "handleGetAliasTimeOut");
		try {
			IMqttActionListener l = ListenerRegistry.aliasListener;
			if (l != null) {
				executor.execute(new GetAliasTimeOutTask(this, l));
			}
		} catch (Exception e) {
			Logger.e("SelreRixService", "handleGetAliasTimeOut error", e);
		}
	}

	/**
	 * Synchronized so a write from one thread becomes visible to threads that later call this
	 * setter.
	 */
	public final synchronized void setConnecting(boolean connecting) {
		this.connecting = connecting;
	}
}
