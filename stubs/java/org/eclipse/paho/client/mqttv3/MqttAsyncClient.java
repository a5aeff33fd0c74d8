/* Stand-in for the vendor build of the Paho MQTT client (outside code; no served paho has ping, expand,
 * destory and isConnecting, which the push library calls): an asynchronous client that speaks a line
 * protocol of its own over TCP to the stand-in push broker (stub.push.PushBroker) at the tcp://host:port
 * it is given. Each line is space-separated URL-encoded fields; payloads are Base64:
 *   client: CONNECT clientId user password clean(0/1) keepAlive | SUB id (topic qos)... | UNSUB id topic...
 *           PUB id qos topic payload | PING id | EXPAND id command topic sender payload | DISCONNECT
 *   broker: CONNACK code | ACK id code [result] | MSG topic payload
 * Action results (ACK) go to the action's listener, or to MqttCallback.expandComplete for expand. As in
 * Paho, the calls return at once: lines are written, and the connection closed, by the client's sender
 * thread. */
package org.eclipse.paho.client.mqttv3;

import io.selrerix.android.core.PendingMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAsyncClient {
    private static final String UTF8 = "UTF-8";

    private final String host;
    private final int port;
    private final String clientId;
    private MqttCallback callback;
    private Socket socket;
    private Writer out;
    private volatile boolean connected;
    private volatile boolean connecting;
    private volatile boolean closed;
    private int nextId = 1;
    private final Map<Integer, Action> actions = new HashMap<Integer, Action>();
    private final Executor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public MqttAsyncClient(String serverURI, String clientId, MemoryPersistence persistence) throws MqttException {
        try {
            URI uri = new URI(serverURI);
            if (!"tcp".equals(uri.getScheme()) || uri.getHost() == null) {
                throw new IllegalArgumentException(serverURI);
            }
            this.host = uri.getHost();
            this.port = uri.getPort() < 0 ? 1883 : uri.getPort();
        } catch (Exception e) {
            throw new MqttException(e);
        }
        this.clientId = clientId;
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public IMqttToken connect(final MqttConnectOptions options, Object userContext, final IMqttActionListener listener)
            throws MqttException {
        if (closed) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_CLOSED);
        }
        // A connect already under way also gives REASON_CODE_CLIENT_CONNECTED here, where Paho
        // reports REASON_CODE_CONNECT_IN_PROGRESS.
        if (connected || connecting) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_CONNECTED);
        }
        connecting = true;
        final Token token = new Token(null);
        new Thread("MQTT client " + clientId) {
            @Override
            public void run() {
                Socket s = new Socket();
                BufferedReader in;
                try {
                    // The connect timeout is fixed at 10 seconds, where Paho takes it from
                    // MqttConnectOptions (30 seconds by default). The keep-alive interval is only
                    // passed to the broker: unlike Paho, this stub sends no pings of its own.
                    s.connect(new InetSocketAddress(host, port), 10000);
                    in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
                    Writer w = new OutputStreamWriter(s.getOutputStream(), UTF8);
                    char[] pwd = options.getPassword();
                    w.write(line("CONNECT", clientId, options.getUserName(), pwd == null ? "" : new String(pwd),
                            options.isCleanSession() ? "1" : "0", String.valueOf(options.getKeepAliveInterval())));
                    w.flush();
                    String[] ack = fields(in.readLine());
                    int code = "CONNACK".equals(ack[0]) ? Integer.parseInt(ack[1]) : MqttException.REASON_CODE_CLIENT_EXCEPTION;
                    if (code != 0 || closed) {
                        s.close();
                        connecting = false;
                        listener.onFailure(token, new MqttException(closed ? MqttException.REASON_CODE_CLIENT_CLOSED : code));
                        return;
                    }
                    synchronized (MqttAsyncClient.this) {
                        socket = s;
                        out = w;
                    }
                    connected = true;
                    connecting = false;
                } catch (Exception e) {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    connecting = false;
                    listener.onFailure(token, new MqttException(e));
                    return;
                }
                listener.onSuccess(token);
                read(s, in);
            }
        }.start();
        return token;
    }

    public IMqttToken ping(IMqttActionListener listener) throws MqttException {
        return send(new Action(null, listener, null), "PING");
    }

    /**
     * retained and userContext are ignored here, while Paho sets the retain flag and keeps
     * userContext on the token.
     */
    public IMqttToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
            IMqttActionListener listener) throws MqttException {
        return send(new Action(new String[]{topic}, listener, null), "PUB", String.valueOf(qos), topic,
                Base64.getEncoder().encodeToString(payload));
    }

    public IMqttToken subscribe(String[] topicFilters, int[] qos, Object userContext, IMqttActionListener listener)
            throws MqttException {
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < topicFilters.length; i++) {
            args.add(topicFilters[i]);
            args.add(String.valueOf(qos[i]));
        }
        return send(new Action(topicFilters, listener, null), "SUB", args.toArray(new String[0]));
    }

    public IMqttToken unsubscribe(String[] topicFilters, Object userContext, IMqttActionListener listener)
            throws MqttException {
        return send(new Action(topicFilters, listener, null), "UNSUB", topicFilters);
    }

    /** Sends an extended command; the broker's answer comes to MqttCallback.expandComplete. */
    public void expand(PendingMessage message) throws MqttException {
        byte[] payload;
        try {
            payload = message.payload == null ? new byte[0] : message.payload.getBytes(UTF8);
        } catch (UnsupportedEncodingException e) {
            throw new MqttException(e);
        }
        send(new Action(new String[]{message.topic}, null, message), "EXPAND", String.valueOf(message.command),
                message.topic, message.sender, Base64.getEncoder().encodeToString(payload));
    }

    /**
     * quiesceTimeout is ignored: pending actions fail at once with REASON_CODE_CONNECTION_LOST,
     * where Paho gives in-flight work up to that time to finish.
     */
    public void disconnect(long quiesceTimeout) throws MqttException {
        if (!connected) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_ALREADY_DISCONNECTED);
        }
        connected = false;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(line("DISCONNECT"));
                } catch (IOException ignored) {
                }
                shutdown();
            }
        });
    }

    /** Drops the connection without telling the broker; pending actions fail. */
    public void destory() {
        connected = false;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                shutdown();
            }
        });
    }

    /**
     * Paho refuses close with an MqttException while the client is connected or connecting; here
     * it marks the client closed and drops any connection.
     */
    public void close() {
        closed = true;
        destory();
    }

    private void shutdown() {
        connected = false;
        List<Action> failed;
        synchronized (this) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
                out = null;
            }
            failed = new ArrayList<Action>(actions.values());
            actions.clear();
        }
        for (Action action : failed) {
            action.fail(new MqttException(MqttException.REASON_CODE_CONNECTION_LOST));
        }
    }

    private IMqttToken send(Action action, String kind, String... args) throws MqttException {
        if (!connected) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        final int id;
        synchronized (this) {
            id = nextId++;
            actions.put(id, action);
        }
        String[] all = new String[args.length + 2];
        all[0] = kind;
        all[1] = String.valueOf(id);
        System.arraycopy(args, 0, all, 2, args.length);
        final String text;
        try {
            text = line(all);
        } catch (UnsupportedEncodingException e) {
            throw new MqttException(e);
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(text);
                } catch (IOException e) {
                    Action failed;
                    synchronized (MqttAsyncClient.this) {
                        failed = actions.remove(id);
                    }
                    if (failed != null) {
                        failed.fail(new MqttException(e));
                    }
                }
            }
        });
        return action;
    }

    private synchronized void write(String line) throws IOException {
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write(line);
        out.flush();
    }

    private void read(Socket s, BufferedReader in) {
        try {
            String text;
            while ((text = in.readLine()) != null) {
                String[] f = fields(text);
                if ("MSG".equals(f[0])) {
                    callback.messageArrived(f[1], new MqttMessage(Base64.getDecoder().decode(f[2])));
                } else if ("ACK".equals(f[0])) {
                    Action action;
                    synchronized (this) {
                        action = actions.remove(Integer.parseInt(f[1]));
                    }
                    if (action != null) {
                        action.done(Integer.parseInt(f[2]), f.length > 3 ? f[3] : null);
                    }
                }
            }
        } catch (Exception e) {
            // an error in the callback ends the connection, as in Paho
        }
        boolean lost;
        synchronized (this) {
            lost = connected && socket == s;
        }
        if (lost) {
            shutdown();
            callback.connectionLost(new MqttException(MqttException.REASON_CODE_CONNECTION_LOST));
        }
    }

    private static String line(String... fields) throws UnsupportedEncodingException {
        StringBuilder b = new StringBuilder();
        for (String field : fields) {
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(URLEncoder.encode(field == null ? "" : field, UTF8));
        }
        return b.append('\n').toString();
    }

    private static String[] fields(String line) throws IOException {
        if (line == null) {
            throw new IOException("connection closed");
        }
        String[] f = line.split(" ", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = URLDecoder.decode(f[i], UTF8);
        }
        return f;
    }

    private static class Token implements IMqttToken {
        private final String[] topics;

        Token(String[] topics) {
            this.topics = topics;
        }

        @Override
        public String[] getTopics() {
            return topics;
        }
    }

    private class Action extends Token {
        private final IMqttActionListener listener;
        private final PendingMessage expand;

        Action(String[] topics, IMqttActionListener listener, PendingMessage expand) {
            super(topics);
            this.listener = listener;
            this.expand = expand;
        }

        /**
         * Paho accepts a null listener, but here a null listener throws when the action completes;
         * from read, that ends the connection.
         */
        void done(int code, String result) {
            if (expand != null) {
                callback.expandComplete(expand, code, result);
            } else if (code == 0) {
                listener.onSuccess(this);
            } else {
                listener.onFailure(this, new MqttException(code));
            }
        }

        void fail(MqttException e) {
            if (expand != null) {
                callback.expandComplete(expand, e.getReasonCode(), null);
            } else {
                listener.onFailure(this, e);
            }
        }
    }
}
