package com.netease.pris.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BooksLinearItem;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubsInfoActivity.start(home, new Subscribe("b-100", Subscribe.ENTRY_STATUS_BOOK));
        final BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final TextView title = (TextView) info.findViewById(R.id.book_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "First Book".equals(title.getText().toString());
            }
        });
        assertEquals("Ann Writer", ((TextView) info.findViewById(R.id.author_name)).getText().toString());
        // the page draws them: title and author on screen, with a size
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(info.getWindow().getDecorView(), "First Book") != null;
            }
        });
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

    /** A query typed into the search box lists the books the server finds. */
    @Test
    public void searchListsTheServersBooks() throws Exception {
        answers.put("/searchbook2.atom", feed("<entry><id>b-1</id><title>Dune</title><pris:entry_status style=\"8\"/></entry>"
                + "<entry><id>b-2</id><title>Dune Messiah</title><pris:entry_status style=\"8\"/></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.startWithMode(home, 0, SearchActivity.BOOK_CATEGORY, 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TextView box = (TextView) search.findViewById(R.id.custom_search_content);
        box.setText("dune");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) search.findViewById(R.id.home_page_search_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());
        assertTrue(shows(results.getAdapter().getView(results.getHeaderViewsCount(), null, results), "Dune"));
        // the rows draw in the list: the second book's name on screen, with a size
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(results, "Dune Messiah") != null;
            }
        });
    }
}
