package com.privilin.hmcp.request;

import android.content.Context;

import com.privilin.hmcp.request.SocketClient.ConnectionType;

/**
 * The two sockets of a play session: the access socket of the cloud device (messages of the cloud
 * service) and the instance socket of the game (input).
 */
public class SocketManager {
    private final Context context;
    private final SocketClient access = new SocketClient();
    private final SocketClient instance = new SocketClient();

    public SocketManager(Context context) {
        this.context = context;
    }

    /**
     * The first connection, or one to the access socket's own URL, is the access socket; any other
     * URL while the access socket is open is the instance socket.
     */
    public void connect(String url, SocketListener listener) {
        if (!access.isConnected() || url.equals(access.getUrl())) {
            access.connect(url, listener);
        } else {
            instance.connect(url, listener);
        }
    }

    public boolean isConnected(ConnectionType type) {
        return client(type).isConnected();
    }

    public void send(ConnectionType type, String text) {
        client(type).send(text);
    }

    /**
     * Pings the access socket every pingInterval milliseconds; the delays are the server's
     * tolerances and are not used on this side.
     */
    public void setIntervals(int pingInterval, int pingDelay, int traceDelay) {
        access.setPingInterval(pingInterval);
    }

    public void disconnect() {
        access.disconnect();
        instance.disconnect();
    }

    public void reset() {
        disconnect();
    }

    private SocketClient client(ConnectionType type) {
        return type == ConnectionType.TYPE_INSTANCE ? instance : access;
    }
}
