package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BooksLinearItem;
import com.netease.pris.mall.view.SearchBookTopicItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab, its book details and search, fed by the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest extends LoopbackScreenTest {

    /** A store book opens its details page, which shows the book as the server describes it. */
    @Test
    public void bookDetailsShowTheServersBook() throws Exception {
        answers.put("/getsub.atom", feed("<entry><id>b-100</id><title>First Book</title>"
                + "<pris:entry_status style=\"8\"/><author><name>Ann Writer</name></author></entry>"));
        BookInfoActivity info = openBookPage("b-100", "First Book");
        assertEquals("First Book", ((TextView) info.findViewById(R.id.book_title)).getText().toString());
        assertEquals("Ann Writer", ((TextView) info.findViewById(R.id.author_name)).getText().toString());
        // the page draws them: title and author on screen, with a size
        assertNotNull(shownText(info.getWindow().getDecorView(), "Ann Writer"));
    }

    /** The store tab lists the books of the server's modules; a tapped book opens its details page. */
    @Test
    public void storeTabShowsTheModulesBooks() throws Exception {
        answers.put("/store/node.json", "{\"books\":[{\"name\":\"Picks\",\"id\":\"n1\",\"select\":true,"
                + "\"node\":[{\"name\":\"New\",\"id\":\"c1\",\"url\":\"/store/new.json\"}]}]}");
        answers.put("/store/new.json", "{\"list\":[{\"module\":40,\"list\":[{\"id\":\"b1\",\"title\":\"Lone Tale\"}]},"
                + "{\"module\":36,\"name\":\"Week\",\"list\":[{\"id\":\"b2\",\"title\":\"Sea Tales\"},"
                + "{\"id\":\"b3\",\"title\":\"Hill Tales\"}]}]}");
        ActivityController<MainGridActivity> controller = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        MainGridActivity main = controller.get();
        final View store = main.pagerAdapter.getFragment(0).getView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(store, "Sea Tales") != null;
            }
        });
        assertNotNull(shownText(store, "Lone Tale")); // the one-book row
        View row = shownText(store, "Sea Tales");
        while (!(row instanceof BooksLinearItem)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(BookInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy(); // the main screen leaves the activity stack again
    }

    /**
     * In the search the store's search button opens, typing asks for hints and lists them; the query
     * lists the books the server finds, and a tapped hit opens its book page.
     */
    @Test
    public void searchListsTheServersBooks() throws Exception {
        answers.put("/source/searchhint2.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<hints><w>dune saga</w><w>dune messiah</w></hints>");
        answers.put("/searchbook2.atom", feed("<entry><id>b-1</id><title>Dune</title><pris:entry_status style=\"8\"/></entry>"
                + "<entry><id>b-2</id><title>Dune Messiah</title><pris:entry_status style=\"8\"/></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.startWithMode(home, 1, SearchActivity.BOOK_CATEGORY, 2);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView box = (TextView) search.findViewById(R.id.custom_search_content);
        box.setText("dune");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListView hints = (ListView) search.findViewById(R.id.search_hint_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hints.getAdapter() != null && hints.getAdapter().getCount() == 3;
            }
        });
        assertEquals("dune saga", hints.getAdapter().getItem(1).toString());

        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) search.findViewById(R.id.home_page_search_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, results.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownText(results, "Dune Messiah"));
        // the store's search lists a label row above the two books
        int first = results.getHeaderViewsCount() + 1;
        assertTrue(shows(results.getAdapter().getView(first + 1, null, results), "Dune Messiah"));
        View hit = results.getAdapter().getView(first, null, results);
        assertTrue(shows(hit, "Dune"));
        hit.findViewById(R.id.real_info).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("b-1", ((Subscribe) page.getParcelableExtra("extra_subscribe")).getId());
        // the rows draw in the list: the second book's name on screen, with a size
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(results, "Dune Messiah") != null;
            }
        });
    }

    /**
     * A search result's topic cell, rebound to another topic while the list scrolls, drops the cover
     * its first topic asked for and shows its own once the list stops.
     */
    @Test
    public void aTopicCellReboundWhileScrollingShowsItsOwnCover() throws Exception {
        File first = tmp.newFile("first.png");
        File second = tmp.newFile("second.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", first);
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", second);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchBookTopicItem cell = (SearchBookTopicItem) LayoutInflater.from(home)
                .inflate(R.layout.bookstore_list_item, null).findViewById(R.id.search_book_topic_item);
        cell.bind("file://" + first.getPath(), "Sea topic");
        cell.setScrolling(true);
        cell.bind("file://" + second.getPath(), "Hill topic");
        for (int i = 0; i < 100; i++) { // the first topic's cover comes in late
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        cell.setScrolling(false);
        final ImageView cover = (ImageView) cell.findViewById(R.id.image);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 60);
    }

    /** The search's hot words: an answer with no word list ends in the search saying it has none. */
    @Test
    public void hotWordsWithoutAListSayThereAreNone() throws Exception {
        answers.put("/getHotWords2.atom", "{}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.startWithMode(home, 1, SearchActivity.BOOK_CATEGORY, 2);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return search.getString(R.string.subs_not_items).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The words the server relates to a query show as labels above its hits, in a single row's height. */
    @Test
    public void searchShowsTheRelatedWordsInOneRow() throws Exception {
        answers.put("/source/searchhint2.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><hints><w>dune saga</w></hints>");
        answers.put("/searchbook2.atom", feed("<entry><id>b-1</id><title>Dune</title><pris:entry_status style=\"8\"/></entry>"
                + "<related><words><w>sea</w><w>hill</w><w>lake</w></words></related>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.startWithMode(home, 1, SearchActivity.BOOK_CATEGORY, 2);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView box = (TextView) search.findViewById(R.id.custom_search_content);
        box.setText("dune");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListView hints = (ListView) search.findViewById(R.id.search_hint_list);
        waitFor(() -> hints.getAdapter() != null && hints.getAdapter().getCount() > 0);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View root = search.getWindow().getDecorView();
        waitFor(() -> shownText(root, "hill") != null);
        TextView word = shownText(root, "hill");
        View labels = (View) word.getParent();
        assertEquals(word.getHeight() + labels.getPaddingTop() + labels.getPaddingBottom(), labels.getHeight());
    }
}
