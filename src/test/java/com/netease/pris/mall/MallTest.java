/*
 * Runs the store's list screens against an in-process HTTP server on a free loopback port, with
 * UrlConstants.EASYREAD_URL pointed at it during each test and restored afterwards. Each test
 * fills the answers map, opens a screen through its static start method from a plain host
 * activity, builds the activity from the intent that start queued, and polls the main looper until
 * the view reaches the expected state. The asked list records the /store/ requests in order, so
 * tests can also check which pages were fetched.
 */
package com.netease.pris.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.mall.view.activity.BookstoreDetailActivity;
import com.netease.pris.mall.view.activity.MallShareBookListActivity;
import com.netease.pris.mall.view.activity.MallUserListActivity;
import com.netease.pris.protocol.UrlConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's screens as the app opens them, against a loopback store server (the
 * UrlConstants.EASYREAD_URL setting points at it).
 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    private HttpServer server;
    /**
     * These collections are shared between the test thread and the server's handler threads, hence
     * the concurrent types.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private String savedUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below when building the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String uri = exchange.getRequestURI().toString();
                // Only /store/ paths are recorded, so requests to other paths during the app's
                // start do not disturb the order checks.
                if (uri.startsWith("/store/")) { // the list's own (the app's start and daily login report here too)
                    asked.add(uri);
                }
                // The full URI with its query is tried first, then the bare path, so
                // "/store/list.json?page=2" gets its own answer while other query strings fall
                // back to the path's answer.
                String body = answers.get(uri);
                if (body == null) {
                    body = answers.get(exchange.getRequestURI().getPath());
                }
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                // An unknown URI gets 500 with no body; -1 tells the server that no body follows,
                // and an empty answer uses it too.
                exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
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

    /**
     * Builds a store list in JSON; for example books("x", "b1") gives
     * {"list":[{"id":"b1","title":"Book b1","author":"A"}],"more":{"url":"x"}}, and a null more
     * leaves out the more object.
     */
    private static String books(String more, String... ids) {
        StringBuilder sb = new StringBuilder("{\"list\":[");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(ids[i]).append("\",\"title\":\"Book ")
                    .append(ids[i]).append("\",\"author\":\"A\"}");
        }
        sb.append("]");
        if (more != null) {
            sb.append(",\"more\":{\"url\":\"").append(more).append("\"}");
        }
        return sb.append("}").toString();
    }

    /**
     * Runs up to 500 rounds of draining the main looper and sleeping 10 ms, about five seconds,
     * then asserts once more so that a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /**
     * Takes the intent the start helper queued on the host; each call consumes it, so each screen
     * must be built right after its start.
     */
    private static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The shared book list: its header and its books, from /content/share_book_list.atom. */
    @Test
    public void sharedBookListShowsTheBooksUnderTheirHeader() throws Exception {
        // substring(1) drops the list's opening brace so that its list follows the header inside
        // one JSON object.
        answers.put("/content/share_book_list.atom", "{\"header\":{\"cover\":\"http://img.example/c.png\",\"desc\":\"Read <b>these</b>\"},"
                + books(null, "b1", "b2", "b3").substring(1));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MallShareBookListActivity.start(home, "Shared");
        final MallShareBookListActivity list = Robolectric.buildActivity(MallShareBookListActivity.class, started(home))
                .setup().get();
        final ListView view = (ListView) list.findViewById(com.netease.juvpris.R.id.malllist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter() != null;
            }
        });
        assertEquals(1, view.getHeaderViewsCount());
        // One header row plus three books.
        assertEquals(4, view.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(com.netease.juvpris.R.id.waiting).getVisibility());
        assertEquals(View.GONE, list.findViewById(com.netease.juvpris.R.id.no_datas).getVisibility());
    }

    /** A book list of the store: the first page from its url, the next from the page's "more" link. */
    @Test
    public void detailListLoadsTheNextPageFromTheMoreLink() throws Exception {
        // The first page's more link names the second page, whose URI with its query is answered
        // separately.
        answers.put("/store/list.json", books("/store/list.json?page=2", "b1", "b2"));
        answers.put("/store/list.json?page=2", books(null, "b3"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookstoreDetailActivity.start(home, "New books", "/store/list.json", 111);
        final BookstoreDetailActivity detail = Robolectric.buildActivity(BookstoreDetailActivity.class, started(home))
                .setup().get();
        final ListView view = (ListView) detail.findViewById(com.netease.juvpris.R.id.malllist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter() != null && view.getAdapter().getCount() == 3;
            }
        });
        // reaching the list's end asks for the page the "more" link names
        shadowOf(view).getOnScrollListener().onScroll(view, 0, 3, 3);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter().getCount() == 4;
            }
        });
        // Each page is asked for once, in order.
        assertEquals("[/store/list.json, /store/list.json?page=2]", asked.toString());
    }

    /** A user list the store answers with no entries ends its loading: the spinner goes. */
    @Test
    public void emptyUserListEndsItsLoading() throws Exception {
        answers.put("/store/users.json", "{\"list\":[]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MallUserListActivity.start(home, "Readers", "/store/users.json");
        final MallUserListActivity list = Robolectric.buildActivity(MallUserListActivity.class, started(home))
                .setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewById(com.netease.juvpris.R.id.waiting).getVisibility() == View.GONE;
            }
        });
        // The empty answer leads to no further /store/ request.
        assertEquals("[/store/users.json]", asked.toString());
    }

    /** No books: the empty view; a failed request: the network error view, whose tap asks again. */
    @Test
    public void emptyAndFailedListsShowTheirViews() throws Exception {
        answers.put("/content/share_book_list.atom", "{\"list\":[]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MallShareBookListActivity.start(home, null);
        final MallShareBookListActivity list = Robolectric.buildActivity(MallShareBookListActivity.class, started(home))
                .setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewById(com.netease.juvpris.R.id.no_datas).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, list.findViewById(com.netease.juvpris.R.id.waiting).getVisibility());

        // No answer is registered for this path, so the server returns 500 and the screen shows
        // the network error view.
        BookstoreDetailActivity.start(home, "Gone", "/store/missing.json", 111);
        final BookstoreDetailActivity detail = Robolectric.buildActivity(BookstoreDetailActivity.class, started(home))
                .setup().get();
        final View netError = detail.findViewById(com.netease.juvpris.R.id.my_book_no_net);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return netError.getVisibility() == View.VISIBLE;
            }
        });
        // Registered before the tap so that the retry gets a book.
        answers.put("/store/missing.json", books(null, "b9"));
        netError.performClick();
        final ListView view = (ListView) detail.findViewById(com.netease.juvpris.R.id.malllist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With two books the count was 3, so one book gives 2.
                return view.getAdapter() != null && view.getAdapter().getCount() == 2;
            }
        });
        assertEquals(View.GONE, netError.getVisibility());
    }

    /** A user list scrolled to its end: the last user, who has no description, shows no other user's. */
    @Test
    public void userListRowsShowOnlyTheirOwnDescriptions() throws Exception {
        // Twenty users; only the last, User 19, has no userDesc field.
        StringBuilder users = new StringBuilder("{\"list\":[");
        for (int i = 0; i < 20; i++) {
            users.append(i > 0 ? "," : "").append("{\"name\":\"User ").append(i)
                    .append(i < 19 ? "\",\"userDesc\":\"About user " + i : "").append("\"}");
        }
        answers.put("/store/users.json", users.append("]}").toString());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MallUserListActivity.start(home, "Users", "/store/users.json");
        MallUserListActivity list = Robolectric.buildActivity(MallUserListActivity.class, started(home)).setup().get();
        final ListView view = (ListView) list.findViewById(com.netease.juvpris.R.id.malllist);
        waitFor(() -> view.getChildCount() > 0);
        // At most 40 scrolls of a third of the list height, stopping once position 19 shows.
        for (int i = 0; i < 40 && view.getLastVisiblePosition() < 19; i++) {
            view.scrollListBy(view.getHeight() / 3); // the rows scrolled out are reused for the ones scrolled in
            shadowOf(Looper.getMainLooper()).idle();
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        assertEquals("User 19", ((TextView) last.findViewById(com.netease.juvpris.R.id.name)).getText().toString());
        // An empty detail shows the reused row was cleared rather than keeping an earlier user's
        // text.
        assertEquals("", ((TextView) last.findViewById(com.netease.juvpris.R.id.detail)).getText().toString());
    }
}
