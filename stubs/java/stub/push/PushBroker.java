/* Stand-in for the push library's servers (outside hosts, not reachable): its broker look-up and
 * registration service, and its MQTT broker, both on loopback.
 * - Look-up service: one JSON request per TCP connection (the client writes it and shuts its output), one
 *   JSON reply. No "t": broker look-up {a: appKey} -> {c: broker url}. "t":"register" {a, d: device id or
 *   ""} -> {u, p, c, d} (the same client again for a known device id). "t":"report" {a, c, ...} -> {r: 0}.
 *   An unknown app key gets {e: 5}, an unknown client {e: 8}.
 * - Broker: the line protocol of the stand-in org.eclipse.paho.client.mqttv3.MqttAsyncClient. It checks the
 *   registered user name and password, keeps sessions (subscriptions, alias, and for a session that is not
 *   clean the qos>0 messages that came while it was away) and delivers published messages to the
 *   subscribers of the topic (exact topic names). A publish to ",yali" sets the client's alias, one to
 *   ",yaliget" is answered with a message on ",yaliget" holding it. Expand commands: 1 the client's topics
 *   (JSON array), 2 deliver the payload on the topic to the clients whose alias is the sender (count),
 *   3 "online"/"offline" of the alias named by the sender; another command fails with code 1. */
package stub.push;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Two daemon accept loops hand each look-up socket to answerLookup and each broker socket to a new
 * Connection on its own daemon thread, so the maps and sessions are shared and guarded by the
 * broker's own monitor. A Connection must log in with its first line before any other line is
 * handled. After that it holds its session until another login with the same client id closes it
 * or its socket ends, and a clean session is then dropped. Delivery walks every session, sending
 * at once to a connected one and keeping qos>0 messages for an absent session that is not clean.
 */
public class PushBroker {
    private static final String UTF8 = "UTF-8";

    private final ServerSocket lookupServer;
    private final ServerSocket brokerServer;
    private final Set<String> apps = new HashSet<String>();
    private final Map<String, Client> clients = new HashMap<String, Client>();
    private final Map<String, Client> devices = new HashMap<String, Client>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private int nextClient = 1;

    private static class Client {
        String appKey;
        String clientId;
        String userName;
        String password;
        String deviceId;
        JSONObject lastReport;
    }

    private static class Session {
        final Set<String> topics = new LinkedHashSet<String>();
        final List<String[]> queued = new ArrayList<String[]>();
        String alias;
        boolean clean;
        Connection connection;
    }

    private PushBroker() throws IOException {
        lookupServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        brokerServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts both services on free loopback ports. */
    public static PushBroker start() throws IOException {
        final PushBroker broker = new PushBroker();
        daemon("push-lookup", new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket s;
                    try {
                        s = broker.lookupServer.accept();
                    } catch (IOException e) {
                        return;
                    }
                    daemon("push-lookup-request", new Runnable() {
                        @Override
                        public void run() {
                            broker.answerLookup(s);
                        }
                    });
                }
            }
        });
        daemon("push-broker", new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket s;
                    try {
                        s = broker.brokerServer.accept();
                    } catch (IOException e) {
                        return;
                    }
                    daemon("push-broker-client", new Runnable() {
                        @Override
                        public void run() {
                            new Connection(broker, s).run();
                        }
                    });
                }
            }
        });
        return broker;
    }

    public void stop() throws IOException {
        lookupServer.close();
        brokerServer.close();
    }

    /** Lets an app key register clients (the push service's licence). */
    public synchronized void addApp(String appKey) {
        apps.add(appKey);
    }

    public int getLookupPort() {
        return lookupServer.getLocalPort();
    }

    public int getBrokerPort() {
        return brokerServer.getLocalPort();
    }

    public String getBrokerUrl() {
        return "tcp://127.0.0.1:" + getBrokerPort();
    }

    /** Publishes as the push server does; returns how many sessions got or kept the message. */
    public int publish(String topic, String payload) throws UnsupportedEncodingException {
        return deliver(topic, payload.getBytes(UTF8), 1);
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void answerLookup(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            JSONObject reply = answer(new JSONObject(buf.toString(UTF8)));
            s.getOutputStream().write(reply.toString().getBytes(UTF8));
            s.getOutputStream().flush();
        } catch (Exception e) {
            // a bad request just gets no answer
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        String appKey = request.optString("a");
        String type = request.optString("t");
        if (!apps.contains(appKey)) {
            return new JSONObject().put("e", 5);
        }
        if ("register".equals(type)) {
            Client client = devices.get(request.optString("d"));
            if (client == null || !appKey.equals(client.appKey)) {
                client = new Client();
                client.appKey = appKey;
                client.clientId = "c" + (nextClient++);
                client.userName = "u" + client.clientId;
                client.password = UUID.randomUUID().toString();
                client.deviceId = UUID.randomUUID().toString();
                clients.put(client.clientId, client);
                devices.put(client.deviceId, client);
            }
            return new JSONObject().put("u", client.userName).put("p", client.password)
                    .put("c", client.clientId).put("d", client.deviceId);
        }
        if ("report".equals(type)) {
            Client client = clients.get(request.optString("c"));
            if (client == null || !appKey.equals(client.appKey)) {
                return new JSONObject().put("e", 8);
            }
            client.lastReport = request;
            return new JSONObject().put("r", 0);
        }
        return new JSONObject().put("c", getBrokerUrl());
    }

    private synchronized int deliver(String topic, byte[] payload, int qos) {
        int count = 0;
        for (Session session : sessions.values()) {
            // Topics match only as equal strings; an MQTT broker would also match the + and #
            // wildcards of a subscription, which are plain characters here.
            if (session.topics.contains(topic) && send(session, topic, payload, qos)) {
                count++;
            }
        }
        return count;
    }

    private boolean send(Session session, String topic, byte[] payload, int qos) {
        String b64 = Base64.getEncoder().encodeToString(payload);
        if (session.connection != null) {
            session.connection.send("MSG", topic, b64);
            return true;
        }
        if (!session.clean && qos > 0) {
            session.queued.add(new String[]{topic, b64});
            return true;
        }
        return false;
    }

    private synchronized Session aliasSession(String alias) {
        for (Session session : sessions.values()) {
            if (alias != null && alias.equals(session.alias)) {
                return session;
            }
        }
        return null;
    }

    private static class Connection {
        private final PushBroker broker;
        private final Socket socket;
        private Writer out;
        private String clientId;
        private Session session;

        Connection(PushBroker broker, Socket socket) {
            this.broker = broker;
            this.socket = socket;
        }

        void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
                out = new OutputStreamWriter(socket.getOutputStream(), UTF8);
                String[] c = fields(in.readLine());
                if (c == null || !"CONNECT".equals(c[0]) || !login(c)) {
                    return;
                }
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = fields(line);
                    if ("DISCONNECT".equals(f[0])) {
                        break;
                    }
                    handle(f);
                }
            } catch (Exception e) {
                // the connection is gone
            } finally {
                synchronized (broker) {
                    if (session != null && session.connection == this) {
                        session.connection = null;
                        if (session.clean && broker.sessions.get(clientId) == session) {
                            broker.sessions.remove(clientId);
                        }
                    }
                }
                close();
            }
        }

        private boolean login(String[] c) {
            synchronized (broker) {
                Client client = broker.clients.get(c[1]);
                if (client == null || !client.userName.equals(c[2]) || !client.password.equals(c[3])) {
                    send("CONNACK", "4");
                    return false;
                }
                clientId = c[1];
                session = broker.sessions.get(clientId);
                boolean clean = "1".equals(c[4]);
                if (session != null && session.connection != null) {
                    session.connection.close();
                }
                if (session == null || clean) {
                    session = new Session();
                    broker.sessions.put(clientId, session);
                }
                session.clean = clean;
                session.connection = this;
                send("CONNACK", "0");
                for (String[] m : session.queued) {
                    send("MSG", m[0], m[1]);
                }
                session.queued.clear();
                return true;
            }
        }

        private void handle(String[] f) throws Exception {
            String id = f[1];
            if ("PING".equals(f[0])) {
                send("ACK", id, "0");
            } else if ("SUB".equals(f[0])) {
                synchronized (broker) {
                    for (int i = 2; i + 1 < f.length; i += 2) {
                        session.topics.add(f[i]);
                    }
                }
                send("ACK", id, "0");
            } else if ("UNSUB".equals(f[0])) {
                synchronized (broker) {
                    for (int i = 2; i < f.length; i++) {
                        session.topics.remove(f[i]);
                    }
                }
                send("ACK", id, "0");
            } else if ("PUB".equals(f[0])) {
                String topic = f[3];
                byte[] payload = Base64.getDecoder().decode(f[4]);
                if (",yali".equals(topic)) {
                    synchronized (broker) {
                        session.alias = new String(payload, UTF8);
                    }
                    send("ACK", id, "0");
                } else if (",yaliget".equals(topic)) {
                    send("ACK", id, "0");
                    String alias;
                    synchronized (broker) {
                        alias = session.alias == null ? "" : session.alias;
                    }
                    send("MSG", topic, Base64.getEncoder().encodeToString(alias.getBytes(UTF8)));
                } else {
                    broker.deliver(topic, payload, Integer.parseInt(f[2]));
                    send("ACK", id, "0");
                }
            } else if ("EXPAND".equals(f[0])) {
                expand(id, Integer.parseInt(f[2]), f[3], f[4], Base64.getDecoder().decode(f[5]));
            }
        }

        private void expand(String id, int command, String topic, String sender, byte[] payload) {
            if (command == 1) {
                synchronized (broker) {
                    send("ACK", id, "0", new JSONArray(session.topics).toString());
                }
            } else if (command == 2) {
                Session target = broker.aliasSession(sender);
                int count = 0;
                synchronized (broker) {
                    if (target != null && broker.send(target, topic, payload, 1)) {
                        count = 1;
                    }
                }
                send("ACK", id, "0", String.valueOf(count));
            } else if (command == 3) {
                Session target = broker.aliasSession(sender);
                send("ACK", id, "0", target != null && target.connection != null ? "online" : "offline");
            } else {
                send("ACK", id, "1");
            }
        }

        synchronized void send(String... fields) {
            try {
                StringBuilder b = new StringBuilder();
                for (String field : fields) {
                    if (b.length() > 0) {
                        b.append(' ');
                    }
                    b.append(URLEncoder.encode(field == null ? "" : field, UTF8));
                }
                out.write(b.append('\n').toString());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        private static String[] fields(String line) throws UnsupportedEncodingException {
            if (line == null) {
                return null;
            }
            String[] f = line.split(" ", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = URLDecoder.decode(f[i], UTF8);
            }
            return f;
        }
    }
}
