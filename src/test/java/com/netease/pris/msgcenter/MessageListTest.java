/*
 * Serves one system-message feed from a local HTTP server and points the app's base URL at it. It
 * then asks the task manager for push messages and pumps the main looper until the message
 * centre's count listener fires. After that it checks what was requested, the unread count, the
 * stored rows read back newest first and the first row the message centre screen lists. The base
 * URL is a static field shared by every test in the run, so the test saves it before changing it
 * and @After puts it back.
 */
package com.netease.pris.msgcenter;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.MsgCenterActivity;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.protocol.UrlConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre's data: the system messages that the message list request brings (as login
 * and logout ask for it) are stored for the account, counted as unread, and read back newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {

    private HttpServer server;
    /**
     * Written by the server's handler threads and read by the test thread, hence a copy-on-write
     * list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private String savedUrl;

    /**
     * Builds one pris:message whose text content is a JSON object; pushId and pushTitle repeat the
     * element's id and title, and uTime orders the messages, so p2 with 1700000200000L sorts ahead
     * of p1 with 1700000100000L.
     */
    private static String message(String id, String title, String text, long time) {
        return "<pris:message><id>" + id + "</id><title>" + title + "</title><content type=\"text\">"
                + "{\"pushId\":\"" + id + "\",\"pushTitle\":\"" + title + "\",\"msg\":\"" + text + "\",\"uTime\":" + time
                + "}</content></pris:message>";
    }

    @After
    public void stopServer() {
        // Restored before stopping so later tests in the same JVM reach the usual server again.
        UrlConstants.EASYREAD_URL = savedUrl;
        server.stop(0);
    }

    @Test
    public void theFetchedMessagesAreStoredCountedAndReadBack() throws Exception {
        final String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:pris=\"http://www.163.com/pris/1.0\"><title>Messages</title><pris:notification time=\"1700000300000\">"
                + message("p1", "Welcome", "Hello reader", 1700000100000L)
                + message("p2", "New books", "Three new books", 1700000200000L)
                + "</pris:notification></feed>";
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked.add(exchange.getRequestURI().getPath());
                // Only this exact path gets the feed; getPath leaves out any query string, so a
                // request with parameters still matches, and every other path gets an empty body
                // answered as 404.
                byte[] body = (exchange.getRequestURI().getPath().equals("/getMessage2.atom") ? feed : "").getBytes("UTF-8");
                exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        savedUrl = UrlConstants.EASYREAD_URL;
        UrlConstants.EASYREAD_URL = "http://127.0.0.1:" + server.getAddress().getPort();

        // Stays null until the listener hears of a change, which is what ends the wait loop below.
        final AtomicReference<MessageCenterData> counts = new AtomicReference<MessageCenterData>();
        MsgCenterManager.getInstance().addCountListener(new CountListener() {
            public void onCountsChanged(MessageCenterData data) {
                counts.set(data);
            }
        });
        PrisTaskManager.getInstance().requestPushMessages(false);
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds, so
        // work posted back from the request thread gets to run.
        for (int i = 0; i < 1000 && counts.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(asked.toString(), asked.contains("/getMessage2.atom"));
        assertNotNull("the message centre heard of no messages", counts.get());
        assertEquals(2, counts.get().messageCount);
        // The first row is expected to be p2, whose uTime is the later one.
        Cursor stored = MsgCenterHelper.queryRecentMessages(RuntimeEnvironment.getApplication());
        assertEquals(2, stored.getCount());
        stored.moveToFirst();
        UIPushMessage newest = new UIPushMessage(stored);
        assertEquals("New books", newest.getTitle());
        assertEquals("Three new books", newest.getContent());
        stored.close();

        // the message centre lists them, newest first, on screen
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        final ListView list = (ListView) centre.findViewById(R.id.message_list);
        // Waits the same way until the list has laid out both rows.
        for (int i = 0; i < 1000 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.message_title);
        assertEquals("New books", title.getText().toString());
        // Checks that the title is really laid out with a size, not just bound to a view that is
        // never shown.
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
    }
}
