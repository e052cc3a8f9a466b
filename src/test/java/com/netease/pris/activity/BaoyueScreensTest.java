/*
 * Opens the monthly-package screens the way the app reaches them. Each test registers the server's
 * answer first, then uses waitFor until the list has filled before checking rows and the activity
 * a tap starts. The column test goes through CategoryRouter with a p_action 118 category. The
 * detail tests go through BaoyuePackageDetailActivity.start with package id 1001. The search test
 * builds BaoyueSearchActivity directly. Started activities are only read from each screen's
 * shadow, never launched, so ordering a package only checks where it would lead.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.CategoryRouter;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's monthly packages, fed by the loopback server; nothing here is ever paid for. */
@RunWith(RobolectricTestRunner.class)
public class BaoyueScreensTest extends LoopbackScreenTest {

    /** The store's monthly-package section lists the packages at its url; a tapped package opens its page. */
    @Test
    public void columnListsTheServersPackages() throws Exception {
        // Two packages, each with p_action 120 and its own p_id. The test expects one list child
        // per entry, and a tap on the second must carry 1002.
        answers.put("/book/column/9.json", "{\"baoyue\":["
                + "{\"id\":\"1001\",\"title\":\"Sci-Fi Monthly\",\"desc\":\"Stars\",\"p_action\":120,\"p_id\":\"1001\"},"
                + "{\"id\":\"1002\",\"title\":\"Crime Monthly\",\"desc\":\"Clues\",\"p_action\":120,\"p_id\":\"1002\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A p_action 118 category with a url opens BaoyueSpecialActivity; the url is the path
        // answered above.
        CategoryRouter.handleCategoryClick(home, new SubCenterCategory(
                new JSONObject("{\"p_action\":118,\"url\":\"/book/column/9.json\",\"name\":\"Packages\"}")));
        BaoyueSpecialActivity page = Robolectric.buildActivity(BaoyueSpecialActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.baoyue_special_list);
        // Waits for both children to be laid out, not merely counted by the adapter, so the row
        // checks below see real views.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // The second row must be shown with real height, which catches rows that exist but
        // collapse to nothing.
        assertTrue(list.getChildAt(1).isShown() && list.getChildAt(1).getHeight() > 0);
        assertTrue(shows(list.getChildAt(0), "Sci-Fi Monthly"));
        assertTrue(shows(list.getChildAt(0), "Stars"));
        assertTrue(shows(list.getChildAt(1), "Crime Monthly"));
        // With two packages listed, the empty view stays GONE.
        assertEquals(View.GONE, page.findViewById(R.id.baoyue_special_empty).getVisibility());

        // The tap goes on baoyue_header inside the row rather than on the list item. The package
        // id only has to appear somewhere in the extras, which are also the failure message.
        list.getChildAt(1).findViewById(R.id.baoyue_header).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BaoyuePackageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getExtras().toString(), detail.getExtras().toString().contains("1002"));
    }

    /** A package shows its title and books; ordering it leads to login or the pay page and leaves it unpaid. */
    @Test
    public void packageShowsItsBooksAndStaysUnpaid() throws Exception {
        // A price of 15, a count of 2 and two books. The book rows, Dune and Solaris, are what the
        // list must hold apart from its header and footer views.
        answers.put("/book/baoyueInfo.atom", "{\"baoyue\":{\"id\":\"1001\",\"title\":\"Sci-Fi Monthly\",\"price\":15,"
                + "\"count\":2,\"summary\":\"Stars\",\"books\":[{\"bookId\":\"b1\",\"title\":\"Dune\"},"
                + "{\"bookId\":\"b2\",\"title\":\"Solaris\"}]}}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaoyuePackageDetailActivity.start(home, "1001");
        BaoyuePackageDetailActivity page = Robolectric.buildActivity(BaoyuePackageDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.baoyue_detail_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Sci-Fi Monthly", ((TextView) list.findViewById(R.id.baoyue_title)).getText().toString());
        // Header and footer views are subtracted so that only the two book rows count.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first position after the headers is the first book, Dune.
        assertTrue(shows(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), "Dune"));

        View order = list.findViewById(R.id.btn_order);
        assertEquals(View.VISIBLE, order.getVisibility());
        // No account is signed in, so the click may lead to login or straight to the pay page; the
        // regex accepts either class.
        order.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.getComponent().getClassName().matches(".*(LoginCollectionActivity|BrowserActivity)"));
        // After the click the order button is still shown and the order-info panel stays GONE, so
        // the package was not marked paid.
        assertEquals(View.VISIBLE, order.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.panel_order_info).getVisibility());
    }

    /** After signing in from the order button and the package's refresh, scrolling to the end still loads the next page. */
    @Test
    public void afterSignInFromOrderTheNextPageStillLoads() throws Exception {
        // The package answer carries a next url, and scrolling to the end must request it even
        // after the sign-in refresh.
        answers.put("/book/baoyueInfo.atom", "{\"next\":\"/book/baoyueMore.atom\",\"baoyue\":{\"id\":\"1001\","
                + "\"title\":\"Sci-Fi Monthly\",\"price\":15,\"books\":[{\"bookId\":\"b1\",\"title\":\"Dune\"}]}}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BaoyuePackageDetailActivity.start(home, "1001");
        final BaoyuePackageDetailActivity page = Robolectric.buildActivity(BaoyuePackageDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.baoyue_detail_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        list.findViewById(R.id.btn_order).performClick();
        // Returns RESULT_OK for whatever the order button started, as a finished sign-in would,
        // which leads the page to refresh the package.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK, null);
        // the refreshed package is still unpaid: its pay page opens
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        });
        // Selecting the last position scrolls to the end, where the next page is loaded.
        list.setSelection(list.getCount() - 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test passes once /book/baoyueMore.atom appears among the sent requests.
                return sent.containsKey("/book/baoyueMore.atom");
            }
        });
    }

    /** The search in monthly packages asks the packages' hint and search urls and opens a tapped hit. */
    @Test
    public void searchInPackagesListsHintsAndHits() throws Exception {
        // The hint answer is plain XML with one word, and the hint list must end up with two
        // items, with "dune saga" at position 1.
        answers.put("/searchInBaoyueHint.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<hints><w>dune saga</w></hints>");
        // Two entries with entry_status style 8. The results must list Dune first after the
        // headers and Dune Messiah next.
        answers.put("/searchInBaoyue.atom", feed("<entry><id>b-1</id><title>Dune</title><pris:entry_status style=\"8\"/></entry>"
                + "<entry><id>b-2</id><title>Dune Messiah</title><pris:entry_status style=\"8\"/></entry>"));
        BaoyueSearchActivity search = Robolectric.buildActivity(BaoyueSearchActivity.class).setup().get();
        TextView box = (TextView) search.findViewById(R.id.custom_search_content);
        box.setText("dune");
        // Idles a second of looper time after typing, so delayed work the text change schedules,
        // such as the hint request, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final ListView hints = (ListView) search.findViewById(R.id.search_hint_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hints.getAdapter() != null && hints.getAdapter().getCount() == 2;
            }
        });
        assertEquals("dune saga", hints.getAdapter().getItem(1).toString());

        // The search action on the box sends the full search for the typed text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView results = (ListView) search.findViewById(R.id.home_page_search_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter() != null && results.getAdapter().getCount() > 0;
            }
        });
        // Idles once more so result rows are laid out before shownText looks for Dune Messiah
        // among them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownText(results, "Dune Messiah"));
        int first = results.getHeaderViewsCount();
        assertTrue(shows(results.getAdapter().getView(first + 1, null, results), "Dune Messiah"));
        View hit = results.getAdapter().getView(first, null, results);
        assertTrue(shows(hit, "Dune"));
        // The tap goes on real_info inside the row and must start BookInfoActivity from the search
        // screen.
        hit.findViewById(R.id.real_info).performClick();
        assertEquals(BookInfoActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
