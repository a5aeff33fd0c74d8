/*
 * One request–answer exchange of UTF-8 text over a plain TCP socket; CommonUtil2.askServer sends
 * the look-up service's register and report requests through it.
 */
package io.selrerix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HttpHelper {

    /** Writes text to ip:port over a plain socket, ends its output and returns everything the server answers. */
    public static String sendSocketRequest(String ip, int port, String text) throws IOException {
        Socket socket = new Socket();
        try {
            // The connect and each read wait at most 10 s. A slower server ends in an IOException,
            // and the finally block still closes the socket.
            socket.connect(new InetSocketAddress(ip, port), 10000);
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(text.getBytes("UTF-8"));
            socket.getOutputStream().flush();
            // Half-closing the output marks the end of the request, so the server can answer and
            // close. Reading until the end of the stream then gathers the whole answer.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                answer.write(buf, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            socket.close();
        }
    }
}
