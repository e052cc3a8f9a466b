/*
 * Implements the client side of the WebSocket protocol over a plain TCP socket. connect() queues
 * the TCP connect and upgrade request on a single writer thread, then starts a WebSocketReader
 * whose events return through a main-thread handler into onEvent(). Every outgoing frame is queued
 * on the same writer, so writes keep their order. A generation counter, bumped by connect() and
 * close(), lets events and late sockets from a replaced connection be dropped. onEvent, the ping
 * loop and all listener calls run on the main thread, and end() turns every failure into one
 * onDisconnect.
 */
package com.privilin.hmcp.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.websocket.WebSocketCloseNotification;
import com.privilin.hmcp.websocket.WebSocketEvent;
import com.privilin.hmcp.websocket.WebSocketOptions;
import com.privilin.hmcp.websocket.WebSocketReader;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One WebSocket connection (ws://): the handshake and the frames it sends are written on a writer
 * thread, and a {@link WebSocketReader} thread reads the answer; events reach the listener on the
 * main thread.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    /**
     * Milliseconds allowed for the TCP connect to complete.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    public enum ConnectionType {
        TYPE_ACCESS,
        TYPE_INSTANCE,
    }

    private final WebSocketOptions options = new WebSocketOptions();
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final SecureRandom random = new SecureRandom();
    private final Handler handler;
    private Socket socket;
    private WebSocketReader reader;
    private SocketListener listener;
    private String url;
    /**
     * A connect task or event carrying an older value belongs to a connection already replaced or
     * closed, and is ignored.
     */
    private int generation;
    private boolean open;
    /**
     * Stays true after the first successful handshake, so every later handshake on this client
     * reports needRetry = true.
     */
    private boolean connectedBefore;
    private int pingInterval;
    /**
     * Sends an empty ping frame (opcode 0x9) and reposts itself. It stops once the connection is
     * no longer open or the interval is 0, and close() also removes any pending run.
     */
    private final Runnable pingTask = new Runnable() {
        @Override
        public void run() {
            if (open && pingInterval > 0) {
                sendFrame(0x9, new byte[0]);
                handler.postDelayed(this, pingInterval);
            }
        }
    };

    public SocketClient() {
        handler = new Handler(Looper.getMainLooper());
    }

    public String getUrl() {
        return url;
    }

    public boolean isConnected() {
        return open;
    }

    /**
     * Sends a ping every interval milliseconds while open; 0 sends none.
     */
    public void setPingInterval(int interval) {
        pingInterval = interval;
    }

    public void connect(final String url, SocketListener listener) {
        // close() first queues the old reader's quit and socket close on the writer, and the
        // single-thread executor runs them before the new connect task below.
        close();
        this.url = url;
        this.listener = listener;
        // gen is this connection's generation. The events handler and the writer task both compare
        // it with the current value, so a later connect() or close() silences this connection.
        final int gen = ++generation;
        final Handler events = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (gen == generation) {
                    onEvent(msg.obj);
                }
            }
        };
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URI uri = new URI(url);
                    String scheme = uri.getScheme();
                    if (!"ws".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
                        throw new IOException("unsupported scheme " + scheme);
                    }
                    int port = uri.getPort() > 0 ? uri.getPort() : 80;
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
                    // If close() or another connect() ran during the blocking connect, generation
                    // has moved on, so this socket is closed instead of stored.
                    synchronized (SocketClient.this) {
                        if (gen != generation) {
                            s.close();
                            return;
                        }
                        socket = s;
                    }
                    byte[] key = new byte[16];
                    random.nextBytes(key);
                    String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                    if (uri.getRawQuery() != null) {
                        path += "?" + uri.getRawQuery();
                    }
                    String request = "GET " + path + " HTTP/1.1\r\n"
                            + "Host: " + uri.getHost() + ":" + port + "\r\n"
                            + "Upgrade: websocket\r\n"
                            + "Connection: Upgrade\r\n"
                            + "Sec-WebSocket-Key: " + Base64.encodeToString(key, Base64.NO_WRAP) + "\r\n"
                            + "Sec-WebSocket-Version: 13\r\n\r\n";
                    OutputStream out = s.getOutputStream();
                    out.write(request.getBytes("UTF-8"));
                    out.flush();
                    // The reader posts its events to the events handler, which passes them to
                    // onEvent only while gen is still current.
                    WebSocketReader r = new WebSocketReader(events, s, options, "WebSocketReader");
                    synchronized (SocketClient.this) {
                        reader = r;
                    }
                    r.start();
                } catch (Exception e) {
                    HmcpLogUtil.error(TAG, "connect " + url + " failed: " + e);
                    // Any failure before the reader starts, such as a bad URL or a refused
                    // connection, becomes a CannotConnect event, so the listener hears
                    // CANNOT_CONNECT with wasOpen false.
                    events.obtainMessage(0, new CannotConnect()).sendToTarget();
                }
            }
        });
    }

    public void send(String text) {
        try {
            sendFrame(0x1, text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always there
        }
    }

    /**
     * Closes with a close frame; the listener hears nothing of a close it asked for.
     */
    public void disconnect() {
        if (open) {
            // The payload is the two-byte big-endian status code 1000, which means normal closure
            // in the WebSocket protocol.
            sendFrame(0x8, new byte[]{0x03, (byte) 0xE8});
        }
        close();
    }

    private synchronized void close() {
        generation++;
        open = false;
        handler.removeCallbacks(pingTask);
        final WebSocketReader r = reader;
        final Socket s = socket;
        reader = null;
        socket = null;
        // Quitting the reader and closing the socket run on the writer after any frames already
        // queued, so a close frame sent just before still goes out.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                if (r != null) {
                    r.quit();
                }
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        });
    }

    private void onEvent(Object event) {
        SocketListener l = listener;
        if (event instanceof WebSocketEvent.HandshakeEvent) {
            if (((WebSocketEvent.HandshakeEvent) event).success) {
                open = true;
                // again is read before connectedBefore is set, so only the first handshake reports
                // false.
                boolean again = connectedBefore;
                connectedBefore = true;
                if (pingInterval > 0) {
                    handler.postDelayed(pingTask, pingInterval);
                }
                if (l != null) {
                    l.onConnect(again);
                }
            } else {
                end(WebSocketCloseNotification.SERVER_ERROR);
            }
        } else if (event instanceof WebSocketEvent.TextEvent) {
            if (l != null) {
                l.onTextMessage(((WebSocketEvent.TextEvent) event).payload);
            }
        } else if (event instanceof WebSocketEvent.PingEvent) {
            sendFrame(0xA, ((WebSocketEvent.PingEvent) event).payload);
        } else if (event instanceof WebSocketEvent.CloseEvent) {
            if (open) {
                // A close from the server is echoed with an empty close frame while still open,
                // and the connection then ends as NORMAL.
                sendFrame(0x8, new byte[0]);
            }
            end(WebSocketCloseNotification.NORMAL);
        } else if (event instanceof WebSocketEvent.ConnectionLostEvent) {
            end(WebSocketCloseNotification.CONNECTION_LOST);
        } else if (event instanceof WebSocketEvent.ProtocolErrorEvent) {
            end(WebSocketCloseNotification.PROTOCOL_ERROR);
        } else if (event instanceof WebSocketEvent.ExceptionEvent) {
            end(WebSocketCloseNotification.INTERNAL_ERROR);
        } else if (event instanceof CannotConnect) {
            end(WebSocketCloseNotification.CANNOT_CONNECT);
        }
    }

    private void end(WebSocketCloseNotification why) {
        // wasOpen and the listener are read before close() resets open, so onDisconnect learns
        // whether the handshake had succeeded.
        boolean wasOpen = open;
        SocketListener l = listener;
        close();
        if (l != null) {
            l.onDisconnect(why, wasOpen);
        }
    }

    /**
     * Writes one masked, final frame (client frames must be masked).
     */
    private void sendFrame(final int opcode, final byte[] payload) {
        final Socket s;
        synchronized (this) {
            s = socket;
        }
        // With no socket, either before the connect task stores one or after close(), the frame is
        // dropped without notice.
        if (s == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int len = payload.length;
                    byte[] header;
                    // The length fits in 7 bits, or is 126 followed by 16 bits, or 127 followed by
                    // 64 bits. For example, a 300-byte text frame gets the header 0x81 0xFE 0x01
                    // 0x2C.
                    if (len < 126) {
                        header = new byte[]{(byte) (0x80 | opcode), (byte) (0x80 | len)};
                    } else if (len < 65536) {
                        header = new byte[]{(byte) (0x80 | opcode), (byte) (0x80 | 126), (byte) (len >> 8), (byte) len};
                    } else {
                        header = new byte[10];
                        header[0] = (byte) (0x80 | opcode);
                        header[1] = (byte) (0x80 | 127);
                        for (int i = 0; i < 8; i++) {
                            header[9 - i] = (byte) (((long) len) >> (8 * i));
                        }
                    }
                    byte[] mask = new byte[4];
                    // Each frame gets a fresh random mask, and each payload byte is XORed with
                    // mask[i % 4].
                    random.nextBytes(mask);
                    byte[] masked = new byte[len];
                    for (int i = 0; i < len; i++) {
                        masked[i] = (byte) (payload[i] ^ mask[i % 4]);
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(header);
                    out.write(mask);
                    out.write(masked);
                    out.flush();
                } catch (IOException e) {
                    // A failed write is only logged, and the caller is not told.
                    HmcpLogUtil.error(TAG, "send failed: " + e);
                }
            }
        });
    }

    /** Posted when the TCP connection or the handshake request could not be made. */
    private static class CannotConnect {
    }
}
