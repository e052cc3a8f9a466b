/*
 * Robolectric tests of the favorites list, built on a loopback base class that supplies waitFor.
 * One test stars an article on its page, waits until the favorites store holds entries for the
 * current user, then opens the list and searches its adapter for the article's title. Another
 * opens the list with night mode on. The third signs in, points the service base URL at a socket
 * that never replies, and taps the loading footer while the request hangs. Night mode, the URL and
 * the login are global, so each test that changes them restores them in a finally block.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.FavoriteDao;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article starred on its page is listed by the self page's favorites entry; its first page load comes back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListScreenTest extends LoopbackScreenTest {

    @Test
    public void guestsStarredArticleIsListed() throws Exception {
        Article article = new Article("art-1");
        article.setTitle("Owl facts");
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleContentActivity.start(self, article);
        // The article page is rebuilt from the intent that the bare activity recorded when it
        // started the page.
        ArticleContentActivity page = Robolectric.buildActivity(ArticleContentActivity.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        // Idling runs the posted layout work, so the star has a real size before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View star = page.findViewById(R.id.article_content_favorite);
        // The star must be visible and laid out, so the click below is one a reader could make.
        assertTrue(star.isShown() && star.getWidth() > 0 && star.getHeight() > 0);
        star.performClick();
        // Saving the favorite finishes asynchronously, so the store is polled for the current
        // user's list before the list screen is opened.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FavoriteDao.getFavorites(RuntimeEnvironment.getApplication(),
                        ServiceFacade.getInstance().getUserName(), false) != null;
            }
        });
        FavoriteListActivity.start(self);
        final FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        // The list counts as loaded once its adapter exists and its pendingRequests collection is
        // empty.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return favorites.adapter != null && favorites.pendingRequests.isEmpty();
            }
        });
        // article pages that earlier tests left open hear the shared event bus too and may add theirs
        boolean listed = false;
        // The or-assignment keeps listed true once any row carries the title, whatever the other
        // rows hold.
        for (int i = 0; i < favorites.adapter.getCount(); i++) {
            listed |= "Owl facts".equals(((Article) favorites.adapter.getItem(i)).getTitle());
        }
        assertTrue(listed);
    }

    /** With night mode on, the favorites screen and its pull-to-refresh list still open. */
    @Test
    public void favoritesOpenInNightMode() throws Exception {
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        // Night mode is app-wide, so it is switched off in the finally block even when an
        // assertion fails.
        PRISActivitySetting.applyNightMode(self, true);
        try {
            FavoriteListActivity.start(self);
            FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                    shadowOf(self).getNextStartedActivity()).setup().get();
            // the list carries its pull-to-refresh header
            assertTrue(((ListView) favorites.findViewById(R.id.subs_source)).getHeaderViewsCount() > 0);
        } finally {
            PRISActivitySetting.applyNightMode(self, false);
        }
    }

    /** While a signed-in reader's favorites load, a tap on the loading row under the list opens no article. */
    @Test
    public void tapOnTheLoadingRowOpensNoArticle() throws Exception {
        // Port 0 picks a free port, bound to loopback with a backlog of 5. Nothing ever calls
        // accept, so connections wait in the backlog and requests get no reply.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); // the server never answers
        // The current base URL is kept so the finally block can put it back.
        String url = UrlConstants.EASYREAD_URL;
        // Signing in makes the screen load this reader's favorites from the server, which here
        // never answers.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        try {
            UrlConstants.EASYREAD_URL = "http://127.0.0.1:" + silent.getLocalPort();
            Activity self = Robolectric.buildActivity(Activity.class).setup().get();
            FavoriteListActivity.start(self);
            final FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class,
                    shadowOf(self).getNextStartedActivity()).setup().get();
            final ListView list = (ListView) favorites.findViewById(R.id.subs_source);
            // waitFor below waits until the adapter exists and the footer is shown with a height,
            // so its position is real.
            final View footer = favorites.footView;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return favorites.adapter != null && footer.isShown() && footer.getHeight() > 0;
                }
            });
            // y is the footer's vertical centre in list coordinates. For example, a top of 300 and
            // a height of 60 give 330.
            int y = footer.getTop() + footer.getHeight() / 2;
            long t = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart at the same point make a tap that the list routes to
            // its click handling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
            // A second of looper time lets any delayed click handling run before the check that
            // nothing was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(shadowOf(favorites).getNextStartedActivity());
            // The footer still showing means the load is still pending.
            assertTrue(footer.isShown());
        } finally {
            // The URL, the sign-out with nulls and the closed socket return the shared state for
            // later tests.
            UrlConstants.EASYREAD_URL = url;
            ServiceFacade.getInstance().loginWithPassword(null, null);
            silent.close();
        }
    }
}
