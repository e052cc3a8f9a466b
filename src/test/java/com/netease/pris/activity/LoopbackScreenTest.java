package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ReadBookTest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens as the app opens them, against a loopback server that UrlConstants.EASYREAD_URL points at:
 * answers maps a request path to the body the server sends (files to bytes sent as they are), sent keeps the
 * last body sent to a path.
 */
public abstract class LoopbackScreenTest {

    private HttpServer server;
    protected final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    final Map<String, String> sent = new ConcurrentHashMap<String, String>();
    protected final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private String savedUrl;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sent.put(exchange.getRequestURI().getPath(),
                        new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                String body = answers.get(exchange.getRequestURI().getPath());
                byte[] file = files.get(exchange.getRequestURI().getPath());
                byte[] bytes = file != null ? file : (body == null ? "" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null && file == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        savedUrl = UrlConstants.EASYREAD_URL;
        UrlConstants.EASYREAD_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        UrlConstants.EASYREAD_URL = savedUrl;
        server.stop(0);
    }

    /** The store's book, its download address and its EPUB file, as the server sends them. */
    void serveBook(String id) throws Exception {
        serveBook(id, "application/x-pris-book", "application/epub+zip",
                Files.readAllBytes(ReadBookTest.writeEpub(tmp.newFile(id + ".epub")).toPath()));
    }

    /** The store's book of the given kinds, its download address and its file. */
    void serveBook(String id, String mime, String subMime, byte[] epub) throws Exception {
        answers.put("/getsub.atom", feed("<entry><id>" + id + "</id><title>Free Tale</title><pris:entry_status style=\"8\"/>"
                + "<pris:subscribe href=\"/addsub.atom\"/><link rel=\"book_original\" mime=\"" + mime + "\""
                + " submime=\"" + subMime + "\"/></entry>"));
        files.put("/files/" + id + ".epub", epub);
        answers.put("/book/download2.atom", "<pris:response><files><file><url>" + UrlConstants.EASYREAD_URL + "/files/"
                + id + ".epub</url><fname>" + id + ".epub</fname><ftype>epub</ftype><money>0</money><size>" + epub.length
                + "</size></file></files></pris:response>");
    }

    /** Adds the book from its page, as a user does, and waits until it is stored on the shelf. */
    void addToShelf(final String id) throws Exception {
        answers.put("/addsub.atom", answers.get("/getsub.atom"));
        final BookInfoActivity page = openBookPage(id, "Free Tale");
        page.findViewById(R.id.info_bt_subordownload).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SubscribeDbManager.findSubscribe(page, ServiceFacade.getInstance().getUserName(),
                        new Subscribe(id, Subscribe.ENTRY_STATUS_BOOK)).isSubscribed();
            }
        });
    }

    static String feed(String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:pris=\"http://pris.example/ns\"><title>T</title>" + entries + "</feed>";
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Whether the row shows the text in one of its text views. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens a store book's page as the store does and waits until the page shows its title. */
    static BookInfoActivity openBookPage(String id, final String title) throws Exception {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        SubsInfoActivity.start(store, new Subscribe(id, Subscribe.ENTRY_STATUS_BOOK));
        final BookInfoActivity page = Robolectric.buildActivity(BookInfoActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(page.getWindow().getDecorView(), title) != null;
            }
        });
        return page;
    }

    /** The text view under root that shows the text on screen (shown, with a size), or null. */
    static TextView shownText(View root, String text) {
        return com.netease.social.activity.Loopback.shownText(root, text);
    }
}
