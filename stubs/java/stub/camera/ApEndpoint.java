/* Stand-in for a camera's own web page in AP mode (outside hardware, not available): a loopback HTTP server
 * (JDK com.sun.net.httpserver) answering set_first_config.cgi and reboot_first.cgi for one SimCamera. */
package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

class ApEndpoint {
    private final SimCamera camera;
    private final HttpServer server;

    ApEndpoint(SimCamera camera, int port) throws IOException {
        this.camera = camera;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/set_first_config.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                if (!login(exchange, query)) {
                    return;
                }
                ApEndpoint.this.camera.setLogin(query.get("user3"), query.get("pwd3"));
                String key = query.containsKey("wpa_psk") ? query.get("wpa_psk") : query.get("wifi_key_buff");
                String ssid = query.containsKey("ssid") ? query.get("ssid") : query.get("wifi_name");
                synchronized (ApEndpoint.this.camera) {
                    try {
                        ApEndpoint.this.camera.param(8211).put("ssid", ssid).put("wpa_psk", key);
                    } catch (org.json.JSONException e) {
                        throw new IOException(e);
                    }
                }
                reply(exchange, 200, "var result=\"ok\";\r\nvar deviceid=\"" + ApEndpoint.this.camera.getId() + "\";\r\n");
            }
        });
        server.createContext("/reboot_first.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!login(exchange, query(exchange))) {
                    return;
                }
                reply(exchange, 200, "var result=\"ok\";\r\n");
                // Restarts after the reply has gone out, as the camera does.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApEndpoint.this.camera.rebootFromAp();
                    }
                }, "sim-camera-reboot").start();
            }
        });
        server.start();
    }

    int getPort() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private boolean login(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (camera.checkLogin(String.valueOf(query.get("user")), String.valueOf(query.get("pwd")))) {
            return true;
        }
        reply(exchange, 401, "var result=\"Auth Failed\";\r\n");
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), SimCamera.decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes("GBK");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
