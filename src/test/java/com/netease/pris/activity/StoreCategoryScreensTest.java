/*
 * Robolectric tests of the store's category list and topic list screens. Each test puts canned
 * bodies, keyed by request path, into the inherited answers map that the loopback server serves.
 * It starts the screen through its static start helper from a bare host activity and builds the
 * activity from the intent that was recorded. It then polls with waitFor until the loaded rows, or
 * a toast, show up.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.mall.view.activity.BookCategoryDetailActivity;
import com.netease.pris.mall.view.activity.MallCommonListActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's category and topic screens, fed by the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class StoreCategoryScreensTest extends LoopbackScreenTest {

    /** A category opens with the server's filters and lists the books the server finds for it. */
    @Test
    public void categoryListsTheServersBooks() throws Exception {
        // The category answer carries one sort filter, "Hot" with value 1. Recommend lists
        // nothing, so only the two searchBook entries should become rows.
        answers.put("/cat/7.json", "{\"categories\":[{\"type\":\"sort\",\"catArray\":[{\"name\":\"Hot\",\"value\":1}]}]}");
        answers.put("/source/v2/recommend.json", "{\"list\":[]}");
        answers.put("/source/v2/searchBook.json", "{\"list\":[{\"id\":\"b1\",\"title\":\"Sea Tales\",\"author\":\"A\"},"
                + "{\"id\":\"b2\",\"title\":\"Hill Tales\",\"author\":\"B\"}]}");
        // A bare host activity only records the intent that start() fires, so the next line can
        // build the screen from exactly that intent.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookCategoryDetailActivity.start(home, "/cat/7.json", "Fiction", null);
        BookCategoryDetailActivity page = Robolectric.buildActivity(BookCategoryDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.malllist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ListView's adapter counts header and footer views too, so both are subtracted to
                // get data rows. The wait ends at exactly 2, the number of books served.
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                        - list.getFooterViewsCount() == 2;
            }
        });
        // The first data row sits right after the headers, at position getHeaderViewsCount().
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Sea Tales"));
    }

    /** A category whose view is taken down and made again, the fragment kept, lists the server's books again. */
    @Test
    public void categoryListsItsBooksAgainWhenItsViewIsMadeAgain() throws Exception {
        answers.put("/cat/7.json", "{\"categories\":[{\"type\":\"sort\",\"catArray\":[{\"name\":\"Hot\",\"value\":1}]}]}");
        answers.put("/source/v2/recommend.json", "{\"list\":[]}");
        answers.put("/source/v2/searchBook.json", "{\"list\":[{\"id\":\"b1\",\"title\":\"Sea Tales\",\"author\":\"A\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookCategoryDetailActivity.start(home, "/cat/7.json", "Fiction", null);
        final BookCategoryDetailActivity page = Robolectric.buildActivity(BookCategoryDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(page.findViewById(R.id.malllist), "Sea Tales") != null;
            }
        });
        FragmentManager fragments = page.getSupportFragmentManager();
        Fragment category = fragments.findFragmentById(R.id.container);
        // Detach destroys the fragment's view and attach makes it again on the same fragment
        // instance. commitNow applies each step at once, so the next wait sees the new view.
        fragments.beginTransaction().detach(category).commitNow();
        fragments.beginTransaction().attach(category).commitNow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(page.findViewById(R.id.malllist), "Sea Tales") != null;
            }
        });
        // After the reload the loading indicator must be GONE, not just covered by rows.
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
    }

    /** A topic opens with its summary above the books the server lists for it. */
    @Test
    public void topicShowsItsBooks() throws Exception {
        // The topic feed carries a subtitle as its summary, the pris:zhuanti marker and two book
        // entries.
        answers.put("/topic/5.atom", feed("<id>t5</id><subtitle>Books for the beach</subtitle><pris:zhuanti/>"
                + "<entry><id>b1</id><title>Sea Tales</title><pris:entry_status style=\"8\"/></entry>"
                + "<entry><id>b2</id><title>Sand Tales</title><pris:entry_status style=\"8\"/></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MallCommonListActivity.start(home, "Summer picks", "/topic/5.atom", true);
        MallCommonListActivity page = Robolectric.buildActivity(MallCommonListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.malllist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The topic summary becomes the list's single header view.
                return list.getAdapter() != null && list.getHeaderViewsCount() == 1;
            }
        });
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Books for the beach"));
        // The adapter count minus one header and the footers leaves the two entries, the first at
        // position 1.
        assertEquals(2, list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        assertTrue(shows(list.getAdapter().getView(1, null, list), "Sea Tales"));
    }

    /** A next page that failed to come is asked for again, once, when the user drags the list. */
    @Test
    public void aFailedNextPageIsAskedForAgainOnDrag() throws Exception {
        // The feed links a next page at /topic/6b.atom, which has no answer yet. Asking for that
        // page therefore fails and shows a toast.
        answers.put("/topic/6.atom", feed("<link rel=\"next\" href=\"/topic/6b.atom\"/>"
                + "<entry><id>b1</id><title>Sea Tales</title><pris:entry_status style=\"8\"/></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MallCommonListActivity.start(home, "Summer picks", "/topic/6.atom", false);
        final ListView list = (ListView) Robolectric.buildActivity(MallCommonListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get().findViewById(R.id.malllist);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        // Waiting 1.5 s and idling gives any automatic retry time to run. The toast count staying
        // at 1 shows none happened.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount()); // no retry by itself
        // Only now does the next page have an answer, so a later request can succeed.
        answers.put("/topic/6b.atom", feed("<entry><id>b2</id><title>Sand Tales</title><pris:entry_status style=\"8\"/></entry>"));
        long t = SystemClock.uptimeMillis();
        // A synthetic drag: down at y=60, a move to y=10 after 50 ms, then up after 100 ms, an
        // upward pull of 50 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10, 0));
        // "Sand Tales" comes only from /topic/6b.atom, so its row shows that the drag asked for
        // the page again.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(list, "Sand Tales") != null;
            }
        });
    }
}
