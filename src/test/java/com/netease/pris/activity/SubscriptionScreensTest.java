/*
 * Exercises a subscription's article list, an article's page and the subscription sort screen
 * against answers served per request path. openSource and openArticle start the screens the way
 * the app does and return once the server's data is visible; most tests build on one of them. The
 * pull tests first wait for the refreshing header to fold away, clear the recorded request, then
 * drag the list and expect the source to be requested again. openArticle replaces a static header
 * template on ArticleTemplate through reflection; the field and its old value are kept in instance
 * fields so restoreHeader can put it back after each test.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.template.ArticleTemplate;
import com.netease.service.task.ServiceFacade;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subscription's article list and an article's page, fed by the loopback server; the subscription sort screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionScreensTest extends LoopbackScreenTest {

    /**
     * Set only by openArticle; stays null in tests that leave the template alone, so restoreHeader
     * does nothing for them.
     */
    private Field header;
    /**
     * The template's value before openArticle replaced it.
     */
    private Object savedHeader;

    /**
     * Restores the static template after every test, so the replacement does not leak into later
     * tests in the same process.
     */
    @After
    public void restoreHeader() throws Exception {
        if (header != null) {
            header.set(null, savedHeader);
        }
    }

    /** A subscription's page lists the articles the server has for the source. */
    @Test
    public void subscriptionListsTheSourcesArticles() throws Exception {
        // openSource returns only once at least one article row is attached, so the children
        // scanned here include the articles.
        final ListView list = (ListView) openSource().findViewById(R.id.subs_source);
        TextView title = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i).findViewById(R.id.title);
            // Several rows may carry a title view; only the one reading Spring news (a1) is kept.
            if (row != null && "Spring news".equals(row.getText().toString())) {
                title = row;
            }
        }
        // Shown plus a nonzero width and height means the row was laid out, not just created.
        assertTrue("the article's title is shown", title != null && title.isShown() && title.getWidth() > 0
                && title.getHeight() > 0);
    }

    /** Once the articles arrive the list drops its refreshing header, and a pull asks the server again. */
    @Test
    public void sourceListEndsItsRefreshAndAPullRefreshesAgain() throws Exception {
        SubsSourceActivity page = openSource();
        final ListView list = (ListView) page.findViewById(R.id.subs_source);
        final View hint = page.findViewById(R.id.center_header_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the header folds away on a timer
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Child 0 is the refresh header; a height of 0 means it has fully collapsed.
                return !hint.isShown() && list.getChildAt(0).getHeight() == 0;
            }
        });
        // Removes the first load's record, so the wait below only passes on a new request.
        sent.remove("/source/s1.atom");
        long now = SystemClock.uptimeMillis();
        // One drag from y 100 to 350, a 250 px pull in two moves, then release.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 350, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.containsKey("/source/s1.atom");
            }
        });
    }

    /** A slow pull, each move shorter than the touch slop, still refreshes the source once it has gone far enough. */
    @Test
    public void aSlowPullRefreshesToo() throws Exception {
        // Same start as the fast pull: wait for the header to fold away and clear the first
        // request.
        SubsSourceActivity page = openSource();
        final ListView list = (ListView) page.findViewById(R.id.subs_source);
        final View hint = page.findViewById(R.id.center_header_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return !hint.isShown() && list.getChildAt(0).getHeight() == 0;
            }
        });
        sent.remove("/source/s1.atom");
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Fifty moves of 4 px each (y 104 to 300), a 200 px pull in all, each step under the touch
        // slop.
        for (int y = 104; y <= 300; y += 4) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
            // a frame passes between moves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Released at 300, where the last move ended.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 300, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.containsKey("/source/s1.atom");
            }
        });
    }

    /** A collection source's three-across block fits its row: the right tile ends at the row's edge. */
    @Test
    public void collectionsThreeAcrossBlockFitsItsRow() throws Exception {
        // Ten entries c0 to c9 give the collection enough stories to fill its three-across block.
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            entries.append("<entry><id>c" + i + "</id><title>Story " + i + "</title></entry>");
        }
        answers.put("/source/c1.atom", feed(entries.toString()));
        // The collection status is what selects the three-across layout whose right tile is
        // measured.
        Subscribe source = new Subscribe("c1", "Picks", Subscribe.ENTRY_STATUS_COLLECTION);
        source.setLink_Alernate("/source/c1.atom");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubsSourceActivity.start(home, source);
        final SubsSourceActivity page = Robolectric.buildActivity(SubsSourceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View right = page.findViewById(R.id.three_layout_title3);
                // The right tile exists and has a width only after the articles are laid out.
                return right != null && right.getWidth() > 0;
            }
        });
        View right = page.findViewById(R.id.three_layout_title3);
        // The right tile's right edge must equal its parent's width, so the block neither stops
        // short nor overflows.
        assertEquals(((View) right.getParent()).getWidth(), right.getRight());
    }

    /** In a special topic with its banner, tapping the second article opens the reader at the second article. */
    @Test
    public void tappingAnArticleUnderTheBannerOpensThatArticle() throws Exception {
        // Two articles a1 and a2; with the banner the list holds three items after headers and
        // footers.
        answers.put("/source/s1.atom", feed("<entry><id>a1</id><title>Spring news</title></entry>"
                + "<entry><id>a2</id><title>Summer news</title></entry>"));
        Subscribe topic = new Subscribe("s1", "Tech News", Subscribe.ENTRY_STATUS_DAILY_BEST);
        topic.setLink_Alernate("/source/s1.atom");
        // Marks the source as a special topic, which puts the banner row above the articles.
        topic.setSpeicalTopic(true);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubsSourceActivity.start(home, topic);
        SubsSourceActivity page = Robolectric.buildActivity(SubsSourceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.subs_source);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Counts items without headers and footers: banner, a1, a2 make 3.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                        - list.getFooterViewsCount() == 3;
            }
        });
        int row = list.getHeaderViewsCount() + 2; // the banner, then the two articles
        // The item at header count plus 2 must be a2, which confirms the banner takes the first
        // place.
        assertEquals("a2", ((Article) list.getAdapter().getItem(row)).getId());
        list.performItemClick(null, row, 0);
        // The reader gets index 1, a2's zero-based place among the articles; the banner is not
        // counted, although a2 is at list item 2.
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra(ArticleContentActivity.EXTRA_INDEX, -1));
    }

    /** Opens the source s1 as the app does, once the server's two articles are listed on screen. */
    private SubsSourceActivity openSource() throws Exception {
        // The source's feed holds two articles, the ones subscriptionListsTheSourcesArticles looks
        // for.
        answers.put("/source/s1.atom", feed("<entry><id>a1</id><title>Spring news</title></entry>"
                + "<entry><id>a2</id><title>Summer news</title></entry>"));
        Subscribe source = new Subscribe("s1", "Tech News");
        source.setLink_Alernate("/source/s1.atom");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubsSourceActivity.start(home, source);
        SubsSourceActivity page = Robolectric.buildActivity(SubsSourceActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.subs_source);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both articles in the adapter and for at least one row beyond the
                // headers to be attached.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                        - list.getFooterViewsCount() == 2 && list.getChildCount() > list.getHeaderViewsCount();
            }
        });
        return page;
    }

    /** The sort screen lists a group with its sources and a single source, each row with its drag handle. */
    @Test
    public void sortScreenShowsTheSourcesAndTheirDragHandles() throws Exception {
        // The sort screen reads from DataCenter for the logged-in user, so it is initialised for
        // that user first.
        String user = ServiceFacade.getInstance().getUserName();
        DataCenter.init(user);
        SubscribeDbManager.insertSubscribes(RuntimeEnvironment.getApplication(), user, Arrays.asList(
                new Subscribe("s1", "Tech"), new Subscribe("s2", "Sports"), new Subscribe("s3", "Food")), true);
        try {
            List<IGroupable> sources = DataCenter.getViewList(DataCategory.Subscribe);
            // Groups the first two sources as Morning, leaving the third on its own, so the screen
            // shows one group row and one single row.
            DataCenter.mergeGroup(sources.get(0), sources.get(1), "Morning");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            SubsManageCenterActivity.launch(home);
            SubsManageCenterActivity page = Robolectric.buildActivity(SubsManageCenterActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // Runs pending main-thread work so the list is filled and laid out before its rows are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) page.findViewById(R.id.subs_manage_list);
            List<String> tags = new ArrayList<String>();
            // Starts after the header views, so only source rows are checked for a drag handle.
            for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View handle = row.findViewById(R.id.drag_handle);
                assertTrue("row " + i + " has a drag handle", handle.isShown() && handle.getWidth() > 0 && handle.getHeight() > 0);
                ViewGroup flow = (ViewGroup) row.findViewById(R.id.id_flowlayout);
                for (int j = 0; j < flow.getChildCount(); j++) {
                    TextView tag = (TextView) flow.getChildAt(j);
                    // Only tags that are shown and laid out are collected; hidden ones in the flow
                    // layout are skipped.
                    if (tag.isShown() && tag.getWidth() > 0 && tag.getHeight() > 0) {
                        tags.add(tag.getText().toString());
                    }
                }
            }
            // The group row's tags Tech and Sports come before the single row's Food, in this
            // order.
            assertEquals(Arrays.asList("Tech", "Sports", "Food"), tags);
        } finally {
            // the database outlives the test
            SubscribeDbManager.deleteSubscribesByUid(RuntimeEnvironment.getApplication(), user, Arrays.asList("s1", "s2", "s3"));
        }
    }

    /** An article opens on its own page, which shows the text the server sends for it. */
    @Test
    public void articleShowsTheServersText() throws Exception {
        // The feed carried the text as escaped HTML, so this checks that the page loaded the
        // unescaped paragraph text.
        assertTrue(shadowOf(openArticle()).getLastLoadDataWithBaseURL().data.contains("Blossoms everywhere"));
    }

    /** The article page takes the image positions its page sends, also for an image it gives no position. */
    @Test
    public void articleTakesAnImageWithoutAPosition() throws Exception {
        WebView web = openArticle();
        // Carries no assertion: the test passes if handling an image entry with only a src and no
        // position throws nothing.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "web:sendImagesPosition;imagePositions=[{\"src\":\"a.png\"}]");
    }

    /** Opens the article a1 as the app does, once its page has loaded the server's text. */
    private WebView openArticle() throws Exception {
        // The content element holds the paragraph as escaped HTML, typed html.
        answers.put("/article/a1.atom", feed("<entry><id>a1</id><title>Spring news</title>"
                + "<content type=\"html\">&lt;p&gt;Blossoms everywhere&lt;/p&gt;</content></entry>"));
        // the page header's hidden strings leave it 3 of the 17 fields it is formatted with
        header = ArticleTemplate.class.getDeclaredField("infoTemplate");
        // The field is private and static, hence setAccessible and the null target in get and set.
        header.setAccessible(true);
        savedHeader = header.get(null);
        // new char[17] is seventeen NUL characters, each replaced by an HTML comment holding one
        // %s, giving seventeen hidden format slots.
        header.set(null, new String(new char[17]).replace("\0", "<!--%s-->"));
        Article article = new Article("a1");
        article.setTitle("Spring news");
        article.setLink_Alernate("/article/a1.atom");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The article carries only an id, title and link; the text itself must come from
        // /article/a1.atom.
        ArticleContentActivity.start(home, article);
        ArticleContentActivity page = Robolectric.buildActivity(ArticleContentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ViewGroup root = (ViewGroup) page.findViewById(R.id.article_content_root);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The WebView is searched for under the root each time, since it may be added to
                // the layout after setup.
                WebView web = findWebView(root);
                return web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        // Searched again rather than kept from the wait, because the Callable's local cannot be
        // returned.
        return findWebView(root);
    }

    /**
     * Depth-first search in child order; returns the first WebView found, the view itself if it is
     * one, and null if none is below it.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
