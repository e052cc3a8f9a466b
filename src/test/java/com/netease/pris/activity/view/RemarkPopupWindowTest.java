/*
 * Tests the selection menu by showing it over a plain activity's frame and then reading the
 * platform popup back through Robolectric's shadow of the application. setUp wires a listener that
 * appends each command code to a shared list, so each test can check which codes were sent, in
 * what order, or that none were. Every test shows the menu through showAndGet, which also asserts
 * that the popup is on screen.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.social.activity.Loopback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The menu over a selected passage of the reader: what each button tells the page view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemarkPopupWindowTest {

    private FrameLayout anchor;
    private RemarkPopupWindow popup;
    /**
     * Filled by the listener in click order; JUnit builds a new test instance per method, so each
     * test starts with an empty list.
     */
    private final List<Integer> commands = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        popup = new RemarkPopupWindow(activity);
        popup.setListener(new OnRemarkMenuClickListener() {
            @Override
            public void onMenuItemClick(int type) {
                commands.add(type);
            }
        });
    }

    private PopupWindow showAndGet(boolean showComment) {
        // The last flag decides whether the comment row is visible, as commentRowOnlyWhenAsked
        // checks.
        popup.show(anchor, 100, 300, 20, showComment);
        // The shadow keeps the most recent popup, so each show call hands back the window it just
        // opened.
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        return shown;
    }

    @Test
    public void eachButtonSendsItsCommandAndClosesTheMenu() {
        int[] ids = {R.id.btn_context_remark_copy, R.id.btn_context_remark_remark, R.id.btn_context_remark_share,
                R.id.btn_context_remark_delete, R.id.btn_context_remark_reselect, R.id.textView_comment};
        // The menu is shown again for each id because every click closes it.
        for (int id : ids) {
            PopupWindow shown = showAndGet(true);
            shown.getContentView().findViewById(id).performClick();
            assertFalse(shown.isShowing());
        }
        // Codes arrive in the order of ids: copy gives 8, remark 9, share 10, delete 11, reselect
        // 12 and the comment entry 13.
        assertEquals("[8, 9, 10, 11, 12, 13]", commands.toString());
    }

    @Test
    public void commentRowOnlyWhenAsked() {
        View row = showAndGet(false).getContentView().findViewById(R.id.relativeLayout_comment);
        assertEquals(View.GONE, row.getVisibility());
        PopupWindow shown = showAndGet(true);
        row = shown.getContentView().findViewById(R.id.relativeLayout_comment);
        assertEquals(View.VISIBLE, row.getVisibility());
        // Runs posted main-thread work so the texts are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the comment entry and the buttons show their words
        assertNotNull(Loopback.shownText(shown.getContentView(), "TextView comment"));
        assertNotNull(Loopback.shownText(shown.getContentView(), "Btn context remark copy"));
    }

    @Test
    public void showingAgainClosesTheFirstMenu() {
        PopupWindow first = showAndGet(false);
        PopupWindow second = showAndGet(false);
        // A second show replaces the open window instead of stacking on it.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        popup.dismiss();
        assertFalse(second.isShowing());
        // Showing and dismissing alone send no command.
        assertTrue(commands.isEmpty());
    }
}
