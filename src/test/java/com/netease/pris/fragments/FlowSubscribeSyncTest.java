package com.netease.pris.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.settings.AppPrefs;
import com.netease.service.request.SubscribeCheckTransaction;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The feeds tab checks the user's subscriptions once per run: it asks the server for the subscription
 * summary and fetches the new ones, and the check's answer comes back to the tab. (The answer is
 * always "unchanged" here: the list signature's digest name is a hidden string, so no digest is made.)
 * Its "all" list shows the stored articles and reads them again only when the tab refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowSubscribeSyncTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>T</title>%s</feed>";

    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        ServiceFacade.getInstance().loginWithPassword("flow@example.com", "session-1");
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    @After
    public void tearDown() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void feedsTabChecksTheSubscriptionsAndGetsTheAnswer() throws Exception {
        // the summary lists one subscription, which the check then fetches as new
        server.answers.put("/user/subsummary.atom", FEED.replace("%s", "<entry><id>s-9</id><title>Harbour news</title></entry>"));
        server.answers.put("/getsub.atom", FEED.replace("%s", ""));
        final MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
        final FlowSubscribeFragment feeds = feeds(main);
        // the check's answer reaches the tab, which then waits for nothing
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feeds.pendingRequestId == -1;
            }
        });
        assertTrue(server.asked.toString(), server.asked.toString().contains("/user/subsummary.atom?"));
        assertFalse(SubscribeCheckTransaction.needsSync(DataCategory.Subscribe));
    }

    @Test
    public void allTabListKeepsItsRowsUntilItIsRefreshed() throws Exception {
        // the "all" tab alone; its list asks its adapter for no requery, so an article stored
        // while it shows appears when the tab refreshes, not under the reader's finger
        AppPrefs.setFlowHotTabOpen(false);
        AppPrefs.setFlowAllTabOpen(true);
        try {
            TmpArticleStore.insertArticles(RuntimeEnvironment.getApplication(), Arrays.asList(article("a-1", "Harbour opens")), false);
            ActivityController<MainGridActivity> screen = Robolectric.buildActivity(MainGridActivity.class,
                    MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
            MainGridActivity main = screen.get();
            main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
            shadowOf(Looper.getMainLooper()).idle();
            FeedListFragment all = (FeedListFragment) feeds(main).getChildFragmentManager().getFragments().get(0);
            ListView list = all.refreshView;
            assertTrue(list.isShown() && list.getHeight() > 0);
            assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
            TmpArticleStore.insertArticles(RuntimeEnvironment.getApplication(), Arrays.asList(article("a-2", "Ferry late")), false);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1500); // past the adapter's one-second refresh throttle
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
            // the user leaves the app and comes back: the tab reads its articles again
            screen.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        } finally {
            AppPrefs.setFlowAllTabOpen(false);
            AppPrefs.setFlowHotTabOpen(true);
        }
    }

    @Test
    public void specialTopicPageTakesAFailedNextPage() throws Exception {
        // a special topic's page has only its special list; its next page fails with the stored articles kept
        Subscribe topic = new Subscribe("t-1");
        topic.setSpeicalTopic(true);
        SubscribeFragment page = new SubscribeFragment();
        Bundle args = new Bundle();
        args.putParcelable("feed", new Feed(topic));
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.nextPageUrl = "http://127.0.0.1:1/topic/page2.atom"; // nobody answers
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the page turns at most every 1.5 s
        page.loadMore();
        Loopback.waitFor(() -> page.requestIds.isEmpty());
        // the footer offers the retry row in place of its spinner
        assertEquals(View.VISIBLE, page.footLinearNet.getVisibility());
        assertEquals(View.GONE, page.footLinearProgress.getVisibility());
    }

    private static Article article(String id, String title) {
        Article article = new Article(id);
        article.setTitle(title);
        article.setSubId("-2");
        return article;
    }

    private static FlowSubscribeFragment feeds(MainGridActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FlowSubscribeFragment) {
                return (FlowSubscribeFragment) fragment;
            }
        }
        return null;
    }
}
