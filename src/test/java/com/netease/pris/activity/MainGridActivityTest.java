/*
 * Drives the main screen under Robolectric against a local HTTP server. setUp starts a JDK
 * HttpServer on a free loopback port and points the static UrlConstants.EASYREAD_URL at it. The
 * server answers only the store's node path, with NODES, and every other path with 404. tearDown
 * puts the saved URL back and stops the server. The first test walks the three pager tabs and
 * waits for the store to turn the served nodes into tabs. The other two sign in through
 * ServiceFacade, serve replies through a Loopback helper, and undo the sign-in and any stored
 * state in their finally blocks.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.fragments.FlowSubscribeFragment;
import com.netease.pris.fragments.ShelfFragment;
import com.netease.pris.mall.fragment.view.BookStoreFragment;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;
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

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The main screen as the splash opens it: the store, shelf and feed tabs in the pager, the self page
 * in the left drawer. The store asks a loopback server for its nodes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainGridActivityTest {

    /** The store's node tree: two nodes of one page each; every other request finds nothing. */
    private static final String NODES = "{\"books\":[{\"name\":\"Picks\",\"id\":\"n1\",\"select\":true,"
            + "\"node\":[{\"name\":\"New\",\"id\":\"c1\",\"url\":\"/store/new.json\"}]},"
            + "{\"name\":\"Free\",\"id\":\"n2\",\"node\":[{\"name\":\"Today\",\"id\":\"c2\",\"url\":\"/store/free.json\"}]}]}";

    /**
     * Created fresh in each setUp and stopped in tearDown, so no test reuses another's server or
     * port.
     */
    private HttpServer server;
    /**
     * The static URL as it was before setUp replaced it. tearDown restores it so later tests in
     * the same JVM are not aimed at a port that is already closed.
     */
    private String savedUrl;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default. The chosen
        // port is read back through getAddress once the server is running.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = NODES.getBytes("UTF-8");
                // Only the exact path matches; a query string is not part of getPath, so it would
                // not change the result.
                boolean nodes = exchange.getRequestURI().getPath().equals("/store/node.json");
                // A length of -1 tells HttpExchange that no body follows, so a 404 sends headers
                // only. A 200 declares exactly the byte count of NODES.
                exchange.sendResponseHeaders(nodes ? 200 : 404, nodes ? body.length : -1);
                if (nodes) {
                    exchange.getResponseBody().write(body);
                }
                // Closing ends the exchange, so the client sees the reply complete rather than
                // waiting for more.
                exchange.close();
            }
        });
        server.start();
        savedUrl = UrlConstants.EASYREAD_URL;
        // The saved value is taken first. Overwriting first would lose the real URL for tearDown.
        UrlConstants.EASYREAD_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        UrlConstants.EASYREAD_URL = savedUrl;
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void opensOnTheStoreAndEachTabShowsItsFragment() throws Exception {
        // setup() runs the activity through create, start and resume, as the splash's launch
        // would.
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Runs the tasks posted to the main looper so the pager's fragments are attached before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        // Three pages, and the pager starts on page 0, the store.
        assertEquals(3, main.pagerAdapter.getCount());
        assertEquals(0, main.viewPager.getCurrentItem());
        // The fragment class expected at each pager index: store at 0, shelf at 1, feed at 2.
        Class<?>[] tabs = {BookStoreFragment.class, ShelfFragment.class, FlowSubscribeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            // Selecting an action-bar tab must move the pager. The idle lets the page change and
            // the new fragment's lifecycle run before the checks.
            main.getActionBar().selectTab(main.getActionBar().getTabAt(i));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, main.viewPager.getCurrentItem());
            Fragment fragment = main.pagerAdapter.getFragment(i);
            assertTrue("tab " + i, tabs[i].isInstance(fragment));
            assertTrue("tab " + i, fragment.isResumed());
            assertNotNull("tab " + i, fragment.getView());
        }
        // The drawer's self page is resumed and has a view, alongside the pager pages.
        assertTrue(main.selfFragment.isResumed());
        assertNotNull(main.selfFragment.getView());
        // the shelf's list (earlier tests of the run may have left books on it), and the store's
        // loading view gives way to the server's nodes as tabs
        assertNotNull(((ListView) ((ViewGroup) main.pagerAdapter.getFragment(1).getView()).getChildAt(1)).getAdapter());
        // The store fragment's own TabLayout, which stays empty until the node reply is parsed.
        TabLayout storeTabs = (TabLayout) main.pagerAdapter.getFragment(0).getView().findViewById(R.id.tab_layout);
        // The HTTP request runs off the main looper, so the test polls. Each of up to 500 rounds
        // sleeps 10 ms and then idles the looper to deliver any posted result, about 5 s in all.
        // The loop stops as soon as a tab appears.
        for (int i = 0; i < 500 && storeTabs.getTabCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two tabs, one for each top-level entry in NODES ("Picks" and "Free"). The waiting view
        // is hidden once they show.
        assertEquals(2, storeTabs.getTabCount());
        assertEquals(View.VISIBLE, storeTabs.getVisibility());
        assertEquals(View.GONE, main.pagerAdapter.getFragment(0).getView().findViewById(R.id.waiting_view).getVisibility());
    }

    /**
     * A signed-in reader's main screen asks for the accounts the reader bound on other devices; the
     * served account is stored and the settings' bound-accounts screen lists it by its nickname.
     */
    @Test
    public void aSignedInReadersMainScreenSyncsTheBoundAccounts() throws Exception {
        final Loopback loopback = new Loopback();
        // Signs in before the activity is built, so the main screen is created for a signed-in
        // reader and asks for the bound accounts.
        ServiceFacade.getInstance().loginWithPassword("sync@example.com", "session-1");
        try {
            loopback.serveConfig();
            // One account of type sinamblog with an id, a token and a nickname. The screen later
            // looks for the nickname.
            loopback.answers.put("/token.atom", "<accounts><account type=\"sinamblog\" ts=\"5\" ver=\"2\">"
                    + "<info id=\"id\" v=\"42\"/><info k=\"token\" v=\"tok\"/><info k=\"nickname\" v=\"Reading Fox\"/>"
                    + "</account></accounts>");
            MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                    MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            // The sync is asynchronous, so the test waits until the store holds a login in slot 3,
            // the same slot the finally block deletes.
            Loopback.waitFor(() -> WeiboAccountStore.getLogin(3) != null);

            main.selfFragment.getView().findViewById(R.id.relative_Layout_setting).performClick();
            // Robolectric only records a started activity, so the settings screen is built from
            // the captured intent. The same is done for the bound-accounts screen below.
            PRISActivitySetting settings = (PRISActivitySetting) Robolectric.buildActivity(PRISActivitySetting.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            SettingsTest.tap(settings, "account_bind");
            Activity bound = Robolectric.buildActivity(PRISActivityWBSetting.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            assertTrue(Loopback.showsText(bound.getWindow().getDecorView(), "Reading Fox"));
        } finally {
            // Clears the stored account, signs out and stops the helper server, in that order, so
            // no later test sees this account or session.
            WeiboAccountStore.deleteLogin(RuntimeEnvironment.getApplication(), 3);
            ServiceFacade.getInstance().loginWithPassword(null, null);
            loopback.stop();
        }
    }

    /** A signed-in master's self page shows the master badge once the server sends the reader's levels. */
    @Test
    public void aSignedInMastersSelfPageShowsTheMasterBadge() throws Exception {
        Loopback loopback = new Loopback();
        ServiceFacade.getInstance().loginWithPassword("master@example.com", "session-2");
        try {
            loopback.serveConfig();
            // A user-info reply whose common level info has masterLevel 3. The self page shows its
            // master badge from this.
            loopback.answers.put("/sns/user/getUserInfo.atom",
                    "{\"userInfo\":{\"userId\":\"m1\",\"levelInfo\":{\"common\":{\"level\":2,\"masterLevel\":3}}}}");
            MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                    MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            // The badge view is looked up once, and the wait then polls its visibility until the
            // level reply has been applied.
            View badge = main.selfFragment.getView().findViewById(R.id.imageView_master);
            Loopback.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        } finally {
            AccountStore.logout(); // forgets the stored levels
            ServiceFacade.getInstance().loginWithPassword(null, null);
            loopback.stop();
        }
    }
}
