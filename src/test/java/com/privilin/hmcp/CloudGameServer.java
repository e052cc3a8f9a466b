/*
 * Runs a loopback server on one port and gives each accepted connection its own thread. A request
 * carrying Sec-WebSocket-Key is upgraded to a WebSocket; any other request is read as a JSON body
 * whose action.actionId picks a fixed JSON answer. Action ids collect in actions, and client text
 * frames go to accessMessages when the request line contains "/websocket", otherwise to
 * inputMessages. push writes on the latest access socket, so it works only after an access socket
 * has connected.
 */
package com.privilin.hmcp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cloud-game access server, on the loopback: answers the access requests
 * (device id 104, configuration 108, cloud id 102, cloud service 201, stop 202) and serves
 * WebSockets (the access socket at /websocket, the input socket at /input), recording what the
 * player sends.
 */
public class CloudGameServer {
    private final ServerSocket server;
    /**
     * Copy-on-write because serve threads append while the test thread reads.
     */
    final List<Integer> actions = new CopyOnWriteArrayList<Integer>();
    final LinkedBlockingQueue<String> accessMessages = new LinkedBlockingQueue<String>();
    final LinkedBlockingQueue<String> inputMessages = new LinkedBlockingQueue<String>();
    /**
     * Volatile because a serve thread sets it and push reads it on the test thread; it holds the
     * output of the most recent access socket.
     */
    private volatile OutputStream accessOut;

    public CloudGameServer() throws IOException {
        // Port 0 takes a free port, and the socket listens on the loopback only.
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (IOException e) {
                        // accept fails once close() shuts the socket, which ends this thread.
                        return;
                    }
                }
            }
        });
        // Daemon, so a thread blocked in accept cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    public String wsUrl(String path) {
        // An empty path gives the bare WebSocket base, which the cloud id answer hands to the
        // player.
        return "ws://127.0.0.1:" + server.getLocalPort() + path;
    }

    public void close() throws IOException {
        server.close();
    }

    /** Sends a text frame on the access socket. */
    public synchronized void push(String text) throws IOException {
        byte[] payload = text.getBytes("UTF-8");
        OutputStream out = accessOut;
        // 0x81 is the FIN bit plus opcode 1, a complete text frame.
        out.write(0x81);
        // Below 126 the length fits in the second byte; otherwise 126 flags a 16-bit big-endian
        // length, e.g. 300 bytes gives 126, 0x01, 0x2C.
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
        out.flush();
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String head = readHead(in);
            // The request line is the head up to its first CRLF.
            String requestLine = head.substring(0, head.indexOf("\r\n"));
            String key = header(head, "Sec-WebSocket-Key");
            if (key != null) {
                // The accept value is the Base64 of the SHA-1 of the key joined to the fixed GUID
                // of the WebSocket handshake; the client checks it before using the socket.
                String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes("UTF-8")));
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes("UTF-8"));
                out.flush();
                // A request line containing "/websocket" marks the access socket; any other path,
                // such as /input, is an input socket.
                boolean access = requestLine.contains("/websocket");
                if (access) {
                    accessOut = out;
                }
                // Blocks this connection's thread until the client sends a close frame or the
                // stream ends.
                readFrames(in, access ? accessMessages : inputMessages);
            } else {
                // Requires Content-Length; without it, header returns null, the call throws, and
                // the catch drops the connection.
                int length = Integer.parseInt(header(head, "Content-Length").trim());
                byte[] body = new byte[length];
                // Keeps reading until the whole declared body is in.
                for (int n = 0; n < length; ) {
                    n += in.read(body, n, length - n);
                }
                JSONObject request = JSON.parseObject(new String(body, "UTF-8"));
                int action = request.getJSONObject("action").getIntValue("actionId");
                actions.add(action);
                // Reply bytes are counted after UTF-8 encoding so Content-Length matches.
                byte[] answer = answer(action).toJSONString().getBytes("UTF-8");
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(answer);
                out.flush();
                // One answer per connection, matching the Connection: close header.
                s.close();
            }
        } catch (Exception e) {
            // the player went away
        }
    }

    private JSONObject answer(int action) {
        JSONObject json = new JSONObject();
        // Every answer carries code 0; actions without a case, such as stop 202, get nothing else.
        json.put("code", 0);
        switch (action) {
            case 104:
                json.put("deviceId", "device-1");
                json.put("serverTimestamp", "1");
                break;
            case 108:
                // Configuration values come as k/v pairs.
                json.put("setDataInfo", JSON.parseArray("[{\"k\":\"ping_interval_time\",\"v\":\"0\"},{\"k\":\"revolveTime\",\"v\":\"3\"}]"));
                json.put("interactiveTalkInfo", JSON.parseArray("[]"));
                json.put("switchInfo", JSON.parseArray("[]"));
                json.put("resolutionInfo", JSON.parseArray("[{\"id\":\"1\",\"name\":\"HD\",\"bitRate\":\"2000\",\"peakBitRate\":\"3000\",\"defaultChoice\":\"1\"}]"));
                break;
            case 102:
                json.put("cloudId", "cloud-7");
                json.put("secretKey", "0123456789abcdef");
                json.put("signature", "sig");
                JSONObject server = new JSONObject();
                // The message socket URL points back at this same server.
                server.put("socketUrl", wsUrl(""));
                json.put("messageServerInfo", server);
                break;
            case 201:
                json.put("resultId", "stream-1");
                break;
            default:
                break;
        }
        return json;
    }

    private static void readFrames(InputStream in, LinkedBlockingQueue<String> into) throws IOException {
        while (true) {
            // b0 holds FIN and the opcode; b1 holds the mask bit and a 7-bit length. End of stream
            // before either byte ends reading.
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) {
                return;
            }
            // Drops the mask bit to leave the length.
            int len = b1 & 0x7f;
            if (len == 126) {
                // 126 means the next two bytes give the length, big-endian.
                len = (in.read() << 8) | in.read();
            }
            // Client frames carry a four-byte mask key, which is read here every time.
            byte[] mask = new byte[4];
            readFully(in, mask);
            byte[] payload = new byte[len];
            readFully(in, payload);
            for (int i = 0; i < len; i++) {
                // Unmasks by XORing byte i with key byte i mod 4.
                payload[i] ^= mask[i % 4];
            }
            int opcode = b0 & 0x0f;
            // Text frames (opcode 1) are queued and close (opcode 8) stops reading; any other
            // opcode is dropped.
            if (opcode == 1) {
                into.add(new String(payload, "UTF-8"));
            } else if (opcode == 8) {
                return;
            }
        }
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        for (int n = 0; n < b.length; ) {
            // Throws at end of stream instead of returning a short array.
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                throw new IOException("closed");
            }
            n += r;
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // state counts how much of "\r\n\r\n" the latest bytes have matched; any other byte resets
        // it to 0.
        int state = 0;
        while (state < 4) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("closed");
            }
            head.write(c);
            // E.g. 'x', '\r', '\n', '\r', '\n' move state 0, 1, 2, 3, 4, and the loop stops just
            // after the blank line.
            state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
        }
        return head.toString("UTF-8");
    }

    private static String header(String head, String name) {
        // Names match without regard to case, the first match wins and its value is trimmed; an
        // absent name gives null.
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /** Waits for the next access-socket message from the player. */
    String nextAccessMessage() throws InterruptedException {
        // Gives null if nothing arrives within 5 s.
        return accessMessages.poll(5, TimeUnit.SECONDS);
    }
}
