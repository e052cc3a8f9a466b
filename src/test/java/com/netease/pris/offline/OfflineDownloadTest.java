/*
 * Runs the offline download service against a local HTTP server whose answers are set per path,
 * and follows it through a listener on the download state manager. Each test inserts subscription
 * rows linking to that server, sets the network to Wi-Fi and starts the service. It then waits for
 * a state other than 1 and checks the paths asked, the final state and what the offline store
 * holds. The handler answers from the answers map, records every path in asked, and holds back the
 * answer for slowPath. @Before swaps both static base URLs for the server's address and @After
 * restores them.
 */
package com.netease.pris.offline;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.netease.pris.activity.DownloadStateManager;
import com.netease.pris.activity.PRISServiceOfflineDownload;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.provider.TmpMySubscribeColumns;
import com.netease.service.task.ServiceFacade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline download of subscriptions: the service, started the way the offline screen starts it,
 * reads the subscriptions marked offline, fetches each one's feed and then every article of it from
 * the server (a loopback server here), and reports success with the counts.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    private HttpServer server;
    private String base;
    /**
     * Path to body; a path with no entry is answered 404 with an empty body.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    /**
     * Every state the listener reports, in order; the last one decides when waiting ends.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();
    /**
     * Result passed with the latest state, written from the listener and read by the test thread,
     * hence volatile.
     */
    private volatile ProcessResult last;
    /**
     * A path whose answer is held back 500 ms so its request finishes after the others; null
     * delays nothing.
     */
    private volatile String slowPath;
    private String savedUrl, savedHttpsUrl;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                asked.add(path);
                String body = answers.get(path);
                if (path.equals(slowPath)) {
                    // An interrupted sleep just answers early.
                    try { Thread.sleep(500); } catch (InterruptedException e) { }
                }
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                // Sent with every answer, the 404s included.
                exchange.getResponseHeaders().add("Content-Type", "application/atom+xml");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both the plain and the HTTPS base URLs point at the server, so requests reach it
        // whichever one the app uses; the originals are kept for @After.
        savedUrl = UrlConstants.EASYREAD_URL;
        savedHttpsUrl = UrlConstants.EASYREAD_HTTPS_URL;
        UrlConstants.EASYREAD_URL = base;
        UrlConstants.EASYREAD_HTTPS_URL = base;
    }

    @After
    public void stopServer() {
        UrlConstants.EASYREAD_URL = savedUrl;
        UrlConstants.EASYREAD_HTTPS_URL = savedHttpsUrl;
        server.stop(0);
    }

    /**
     * Inserts a subscription row through the content provider for the anonymous account;
     * subscribe(app, "s1", true) links to base + "/source/s1.atom" with offline set to 1, which is
     * what the tests expect the service to fetch.
     */
    private void subscribe(Application app, String uid, boolean offline) {
        ContentValues row = new ContentValues();
        row.put("uid", uid);
        row.put("title", uid);
        row.put("link", base + "/source/" + uid + ".atom");
        row.put("account", ProtocolRequestFactory.anonymousUser);
        row.put("offline", offline ? 1 : 0);
        row.put("seq", 1);
        app.getContentResolver().insert(TmpMySubscribeColumns.CONTENT_URI, row);
    }

    /** The device's one network becomes Wi-Fi, and the app hears of the change. */
    private static void wifi(Application app) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo on = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile is reported disconnected, so Wi-Fi is the only connected network.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, on);
        cm.setActiveNetworkInfo(on);
        // The broadcast followed by the looper idle lets registered receivers see the new state
        // before the test goes on.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String feed(String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title>" + entries + "</feed>";
    }

    /** Waits until the service reports a state other than "running" (1). */
    private void waitForEnd() throws InterruptedException {
        // Bounded at 1000 rounds of 10 ms; an empty list also counts as still running, since the
        // service may not have reported anything yet.
        for (int i = 0; i < 1000 && (states.isEmpty() || states.get(states.size() - 1) == 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadsTheArticlesOfOfflineSubscriptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PrisApp loads the user's data on start only in its main process, which Robolectric leaves
        // unnamed; the test loads it as that start does
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        wifi(app);
        subscribe(app, "s1", true);
        // s2 is not marked offline, and the test asserts that its feed is never asked for.
        subscribe(app, "s2", false);
        String entries = "";
        // For each id the source feed gains an entry linking to /article/<id>.atom, and that path
        // is given a one-entry feed carrying the article's text.
        for (String id : new String[] {"a1", "a2"}) {
            entries += "<entry><id>" + id + "</id><title>Article " + id + "</title><link rel=\"alternate\" href=\""
                    + base + "/article/" + id + ".atom\"/></entry>";
            answers.put("/article/" + id + ".atom", feed("<entry><id>" + id + "</id><title>Article " + id
                    + "</title><content type=\"html\">text of " + id + "</content></entry>"));
        }
        answers.put("/source/s1.atom", feed(entries));

        // Records each state and its result; the returned 0 is the same on every call.
        DownloadStateManager.getInstance().addListenerQuietly(new ProcessListener() {
            public int onStatusChanged(int state, Object result) {
                states.add(state);
                last = (ProcessResult) result;
                return 0;
            }
        });
        // Created and started with flags 0 and start id 1.
        Robolectric.buildService(PRISServiceOfflineDownload.class, PRISServiceOfflineDownload.createStartIntent(app))
                .create().startCommand(0, 1);
        waitForEnd();

        // The run must end in state 7; the failure message carries the states and paths seen.
        assertEquals(states.toString() + asked, Integer.valueOf(7), states.get(states.size() - 1));
        assertTrue(asked.toString(), asked.containsAll(java.util.Arrays.asList("/source/s1.atom", "/article/a1.atom", "/article/a2.atom")));
        assertTrue(asked.toString(), !asked.contains("/source/s2.atom"));
        // Two successes, one for each article of s1.
        assertEquals(2, last.getSuccessCount());
        // the articles are stored for reading offline
        android.database.Cursor stored = OfflineStore.queryOfflineArticles(new Subscribe("s1"));
        assertEquals(2, stored.getCount());
        stored.close();
    }

    /** A special topic's downloaded articles are stored even when its last article fails to download. */
    @Test
    public void storesASpecialTopicsArticlesWhenItsLastArticleFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        wifi(app);
        subscribe(app, "s1", true);
        // The source feed holds one entry whose sp link points to a topic feed rather than to an
        // article.
        answers.put("/source/s1.atom", feed("<entry><id>sp1</id><title>Topic</title><link rel=\"sp\" title=\"Topic\" href=\""
                + base + "/topic/sp1.atom\"/></entry>"));
        String entries = "";
        for (String id : new String[] {"t1", "t2"}) {
            entries += "<entry><id>" + id + "</id><title>Article " + id + "</title><link rel=\"alternate\" href=\""
                    + base + "/article/" + id + ".atom\"/></entry>";
        }
        // The topic lists t1 and t2, but only t1 has an answer, so t2's request gets a 404.
        answers.put("/topic/sp1.atom", feed(entries));
        answers.put("/article/t1.atom", feed("<entry><id>t1</id><title>Article t1</title><content type=\"html\">text of t1</content></entry>"));
        slowPath = "/article/t2.atom"; // not served, and answered last

        // Only the states matter here; the result is not kept.
        DownloadStateManager.getInstance().addListenerQuietly(new ProcessListener() {
            public int onStatusChanged(int state, Object result) {
                states.add(state);
                return 0;
            }
        });
        Robolectric.buildService(PRISServiceOfflineDownload.class, PRISServiceOfflineDownload.createStartIntent(app))
                .create().startCommand(0, 1);
        waitForEnd();

        // Confirms the failing article was actually requested, so the stored count below follows a
        // failure and not a skipped request.
        assertTrue(asked.toString(), asked.contains("/article/t2.atom"));
        // the topic's downloaded article is stored for reading the topic offline
        android.database.Cursor stored = OfflineStore.queryOfflineArticles(new Subscribe("sp1"));
        assertEquals(1, stored.getCount());
        stored.close();
    }
}
