/*
 * Checks the shelf's "add more" menu on the main screen. The test opens the main screen, moves to
 * its second tab (the shelf) and checks the default cover grid. It then drops the menu twice: the
 * model entry switches the shelf to its list, and the manage entry starts the book manager.
 * dropMenu depends on the shelf view's layout: child 0 is the title-bar button, child 1 the list
 * and child 2 the grid.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.BookShelfAdapter;
import com.netease.pris.activity.adapter.BookShelfGridAdapter;
import com.netease.pris.atom.data.DataCenter;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shelf's "add more" button drops the add menu: its model entry turns the grid of covers into a list,
 * its manage entry opens the book manager. The main screen's store asks the loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfAddMenuTest extends LoopbackScreenTest {

    /**
     * Clicks the title-bar button, drains the main looper so the popup is shown, and returns the
     * app's most recent popup window, asserting that it is showing.
     */
    private static PopupWindow dropMenu(ViewGroup shelf) {
        shelf.getChildAt(0).performClick(); // the title bar's button above the books
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void theAddMenuSwitchesTheModelAndOpensTheManager() {
        // DataCenter is set up for the current user name before the main screen is built.
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The shelf fragment's view gives the test direct access to the title bar, list and grid
        // children used by the assertions below.
        ViewGroup shelf = (ViewGroup) main.pagerAdapter.getFragment(1).getView();
        assertEquals(2, AppPrefs.getCurrentShelfModel()); // covers, three to a row
        GridView grid = (GridView) shelf.getChildAt(2);
        assertTrue(grid.isShown() && grid.getAdapter() instanceof BookShelfGridAdapter);
        assertEquals(3, grid.getNumColumns());
        // In grid mode the list (child 1) stays hidden.
        assertFalse(shelf.getChildAt(1).isShown());

        PopupWindow menu = dropMenu(shelf);
        View model = menu.getContentView().findViewById(R.id.ll_shelf_model);
        assertTrue(model.isShown() && model.getHeight() > 0);
        model.performClick();
        // Choosing an entry closes the menu.
        assertFalse(menu.isShowing());
        assertEquals(1, AppPrefs.getCurrentShelfModel());
        // Model 1 is the list: the shelf now shows child 1 with a BookShelfAdapter.
        assertTrue(((ListView) shelf.getChildAt(1)).getAdapter() instanceof BookShelfAdapter);
        assertTrue(shelf.getChildAt(1).isShown());
        // The same grid object is now hidden, so the switch toggles which child shows rather than
        // replacing the views.
        assertFalse(grid.isShown());

        // The menu is dropped again, since the model entry closed it.
        menu = dropMenu(shelf);
        menu.getContentView().findViewById(R.id.ll_batch_manager).performClick();
        assertFalse(menu.isShowing());
        assertEquals(BookManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
