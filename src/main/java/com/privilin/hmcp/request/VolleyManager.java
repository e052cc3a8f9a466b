/*
 * Sends each request body as a JSON POST to AppConfig.serverUrl and hands the outcome to an
 * OnVolleyListener on the main thread. post() queues the work on a single background thread, so
 * requests go out one at a time in the order they were posted. deliver() posts the result to a
 * main-thread handler. Its runnable checks the flag that clear() sets, so answers that arrive
 * after clear() are dropped.
 */
package com.privilin.hmcp.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.beans.BaseResult;
import com.privilin.hmcp.listeners.OnVolleyListener;
import com.privilin.hmcp.utils.HmcpLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts requests to the cloud-game access server ({@link AppConfig#serverUrl}) as JSON on a
 * background thread and answers on the main thread with the parsed result.
 */
public class VolleyManager {
    private static final String TAG = "VolleyManager";
    private static final int TIMEOUT = 15000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by clear() and read by the delivery runnables on the main thread; volatile makes the
     * write visible across threads.
     */
    private volatile boolean cleared;

    public VolleyManager(Context context) {
        // Runs when the manager is built, before any post can read AppConfig.serverUrl.
        AppConfig.load(context);
    }

    public <T extends BaseResult> void post(final Object body, final Class<T> resultClass, final OnVolleyListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // code also carries the outcome: 200 means success, any other HTTP status is
                // passed on with the response message, and -1 marks an exception, with the
                // exception's text as the message.
                int code = -1;
                String message;
                T result = null;
                try {
                    // An unset or empty server URL is handled like any other failure and reaches
                    // the listener as onError(-1, ...).
                    if (AppConfig.serverUrl == null || AppConfig.serverUrl.length() == 0) {
                        throw new IllegalStateException("no access server configured");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(JSON.toJSONString(body).getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        String text = read(conn.getInputStream());
                        // fastjson maps the body onto resultClass; a body that fails to parse
                        // throws, which turns a 200 into -1.
                        result = JSON.parseObject(text, resultClass);
                        message = null;
                    } else {
                        message = conn.getResponseMessage();
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    HmcpLogUtil.error(TAG, "post failed: " + e);
                    code = -1;
                    message = e.toString();
                }
                deliver(listener, code, message, result);
            }
        });
    }

    /**
     * Drops the answers still to come.
     */
    public void clear() {
        cleared = true;
        // Tasks already queued still run, but the flag drops their answers. ManagerFactory forgets
        // the cleared instance, so its getter builds a new one.
        executor.shutdown();
    }

    private void deliver(final OnVolleyListener listener, final int code, final String message, final BaseResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cleared || listener == null) {
                    return;
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(code, message);
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read() reports end of stream, then decodes all the bytes at once as UTF-8,
        // so a multi-byte character split across buffers stays whole.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
