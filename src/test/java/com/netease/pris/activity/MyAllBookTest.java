/*
 * Checks the self page's "my books" entry against a Loopback server while a user is signed in,
 * which setUp does for each test and tearDown undoes. The test serves the all-books list (two paid
 * books and one monthly package), an empty uploaded-books reply and a one-entry subscribe feed. It
 * then follows the main screen's click into MyAllBookActivity, built from the captured intent. It
 * waits for the two lists to fill and checks their rows. Last, it taps the first book's add
 * button, waits for that button to hide and checks the shelf now holds the book.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.fragments.ShelfManager;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The self page's "my books" entry opens the user's books: the paid books and monthly packages the
 * (loopback) server lists; a paid book's add button puts it on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAllBookTest {

    /**
     * A fresh helper server for each test, stopped in tearDown after signing out.
     */
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void tearDown() {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void theSelfPagesBooksEntryListsThePaidBooks() throws Exception {
        // The books array fills the first list on the page with two rows, and the baoyue array
        // fills the second with one.
        server.answers.put("/getMyAllBooks.atom", "{\"books\":[{\"bookId\":\"mab-1\",\"title\":\"Spring\"},"
                + "{\"bookId\":\"mab-2\",\"title\":\"Summer\"}],\"baoyue\":[{\"id\":\"y1\",\"title\":\"Monthly\"}]}");
        // Empty upload lists, so the page's uploaded-books request is answered and adds no rows.
        server.answers.put("/sns/info/getMyBook.atom", "{\"uploadbooklist\":[],\"uploadbookrelatelist\":[]}");
        // The reply the add button's request gets: a feed with one entry whose id, mab-1, is the
        // first served book.
        server.answers.put("/addsub.atom", LoopbackScreenTest.feed(
                "<entry><id>mab-1</id><title>Spring</title><pris:entry_status style=\"8\"/></entry>"));
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.selfFragment.getView().findViewById(R.id.relativeLayout_my_book).performClick();
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and builds the activity itself.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAllBookActivity.class.getName(), opened.getComponent().getClassName());
        MyAllBookActivity page = Robolectric.buildActivity(MyAllBookActivity.class, opened).setup().get();
        // The content root, under which the lists are found by order: index 0 holds the paid books
        // and index 1 the monthly packages.
        final View root = page.findViewById(android.R.id.content);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = Loopback.find(root, ListView.class, 0);
                // Waits until the first list's adapter holds exactly the two served books. Until
                // then the list or its adapter may still be missing.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        final ListView books = Loopback.find(root, ListView.class, 0);
        ListView baoyues = Loopback.find(root, ListView.class, 1);
        // getView with a null convertView builds a fresh row from the adapter's current data.
        assertTrue(LoopbackScreenTest.shows(books.getAdapter().getView(1, null, books), "Summer"));
        assertTrue(LoopbackScreenTest.shows(baoyues.getAdapter().getView(0, null, baoyues), "Monthly"));
        View row = books.getAdapter().getView(0, null, books);
        assertTrue(LoopbackScreenTest.shows(row, "Spring"));
        // Before the add, the first book's add button is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_book_item_add_sub).getVisibility());
        row.findViewById(R.id.my_book_item_add_sub).performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A new row is built on each poll, because the row taken earlier keeps the state
                // it was built with. Only a fresh row shows the button hidden after the add
                // completes.
                return books.getAdapter().getView(0, null, books).findViewById(R.id.my_book_item_add_sub)
                        .getVisibility() == View.GONE;
            }
        });
        // The hidden button matches the shelf state: mab-1 is now on the shelf.
        assertTrue(ShelfManager.containsBook("mab-1"));
    }
}
