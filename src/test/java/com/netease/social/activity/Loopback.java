package com.netease.social.activity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.library.service.ServiceClient;
import com.netease.pris.protocol.UrlConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A loopback app server for the screen tests: UrlConstants.EASYREAD_URL points at it while it runs;
 * it answers a path with the JSON put for it ("{}" otherwise) and keeps what it was asked and sent.
 */
public class Loopback {

    public final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    public final List<String> asked = new CopyOnWriteArrayList<String>();
    public final List<String> bodies = new CopyOnWriteArrayList<String>();
    private final HttpServer server;
    private final String savedUrl;

    public Loopback() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream sent = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    sent.write(buf, 0, n);
                }
                synchronized (asked) {
                    asked.add(exchange.getRequestURI().toString());
                    bodies.add(sent.toString("UTF-8"));
                }
                String body = answers.get(exchange.getRequestURI().getPath());
                byte[] bytes = (body == null ? "{}" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        savedUrl = UrlConstants.EASYREAD_URL;
        UrlConstants.EASYREAD_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        UrlConstants.EASYREAD_URL = savedUrl;
        server.stop(0);
    }

    /** Answers the app's config request (/getServiceUrl.atom), which queued requests wait for, with a feed naming itself. */
    public void serveConfig() {
        answers.put("/getServiceUrl.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<title>S</title><link rel=\"self\" href=\"/getServiceUrl.atom\"/></feed>");
    }

    /** The library service's setting names url; its client is built afresh, as in a new process. */
    public static void pointServiceAt(String url) throws Exception {
        UrlConstants.YUEDU_URL = url;
        Field field = ServiceClient.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The n-th view (depth first) of the given class under root, or null. */
    public static <T extends View> T find(View root, Class<T> cls, int n) {
        List<View> seen = new java.util.ArrayList<View>();
        collect(root, cls, seen);
        return n < seen.size() ? cls.cast(seen.get(n)) : null;
    }

    private static void collect(View view, Class<?> cls, List<View> seen) {
        if (cls.isInstance(view)) {
            seen.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, seen);
            }
        }
    }

    /** Whether a text view under root shows the text on screen, laid out with a size. */
    public static boolean showsText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shownText(root, text) != null) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The text view under root that shows the text on screen (shown, with a size), or null. */
    public static android.widget.TextView shownText(View root, String text) {
        List<View> seen = new java.util.ArrayList<View>();
        collect(root, android.widget.TextView.class, seen);
        for (View view : seen) {
            if (text.equals(((android.widget.TextView) view).getText().toString()) && view.isShown()
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                return (android.widget.TextView) view;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
