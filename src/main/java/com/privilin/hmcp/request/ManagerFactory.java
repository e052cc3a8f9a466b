/*
 * Holds one lazily built instance each of the HTTP, socket, cloud-request and message-sending
 * managers, made on the application context so they do not hold the caller's context. Every getter
 * and release is synchronized on the class, so callers racing on first use get the same instance.
 * A release drops the reference, and the next getter builds a fresh one.
 */
package com.privilin.hmcp.request;

import android.content.Context;

/**
 * The shared managers of the play session, created on first use and released with it.
 */
public class ManagerFactory {
    private static VolleyManager volleyManager;
    private static SocketManager socketManager;
    private static CloudManager cloudManager;
    private static MessageSender messageSender;

    public static synchronized VolleyManager getVolleyManager(Context context) {
        if (volleyManager == null) {
            volleyManager = new VolleyManager(context.getApplicationContext());
        }
        return volleyManager;
    }

    public static synchronized void clearVolleyManager() {
        if (volleyManager != null) {
            volleyManager.clear();
            volleyManager = null;
        }
    }

    public static synchronized SocketManager getSocketManager(Context context) {
        if (socketManager == null) {
            socketManager = new SocketManager(context.getApplicationContext());
        }
        return socketManager;
    }

    public static synchronized void releaseSocketManager() {
        // reset() disconnects both sockets before the instance is dropped.
        if (socketManager != null) {
            socketManager.reset();
            socketManager = null;
        }
    }

    /**
     * The callback is used only when the manager is first built; later calls return the existing
     * manager and ignore the callback passed.
     */
    public static synchronized CloudManager getCloudManager(Context context, RequestCallback callback) {
        if (cloudManager == null) {
            cloudManager = new HmcpRequestManager(context.getApplicationContext(), callback);
        }
        return cloudManager;
    }

    public static synchronized void releaseCloudManager() {
        cloudManager = null;
    }

    public static synchronized MessageSender getMessageSender(Context context) {
        if (messageSender == null) {
            messageSender = new MessageSender(context.getApplicationContext());
        }
        return messageSender;
    }

    public static synchronized void releaseMessageSender() {
        messageSender = null;
    }
}
