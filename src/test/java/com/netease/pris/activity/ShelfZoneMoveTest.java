/*
 * Imports two small text files to the shelf, sets the shelf to rows and opens the main screen's
 * shelf tab. It then taps one book, which opens in the reader, and runs the other book's
 * long-press menu. Entry 1 moves that book to row 0 with zone type 1. Entry 2 opens a group
 * picker, where a new group "Pinned" is created; the group's row then opens a dialog holding one
 * book. The shelf reloads on its own events, so waits drain delayed main-looper work a second at a
 * time until the rows show the change. rowOf and indexOf turn a title into a row position, tap
 * spaces clicks past the click guard, and operate runs one entry of a row's menu.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.DownloadItem;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The shelf's rows: a tapped book opens in its reader; a row's long-press menu pins a book to the top
 * of the shelf and puts it into a group, whose row opens the group. The main screen's store asks the
 * loopback server, which finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfZoneMoveTest extends LoopbackScreenTest {

    /**
     * Reads every adapter item as a BookGroupNode, so all rows must be nodes, then looks the title
     * up. It returns -1 when no row has that title.
     */
    private static int rowOf(ListAdapter adapter, String title) {
        List<BookGroupNode> nodes = new ArrayList<BookGroupNode>();
        for (int row = 0; row < adapter.getCount(); row++) {
            nodes.add((BookGroupNode) adapter.getItem(row));
        }
        return indexOf(nodes, title);
    }

    /**
     * Returns the first matching position, so with duplicate titles the lower row wins.
     */
    private static int indexOf(List<BookGroupNode> nodes, String title) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getGroupItem().getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** ClickGuard drops a tap that comes within 500 ms of the last one. */
    private static void tap(View view) throws InterruptedException {
        // Waiting 600 ms, longer than the 500 ms guard window, makes each tap count even straight
        // after the previous one.
        Thread.sleep(600);
        view.performClick();
    }

    /** Long-presses the row and taps the entry of the given index in its menu. */
    private static void operate(ListView rows, int row, int index) throws InterruptedException {
        // A row view built by the adapter is long-pressed to open the row's menu popup.
        rows.getAdapter().getView(row, null, rows).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView entries = (ListView) menu.getContentView().findViewById(R.id.operate_listv);
        shadowOf(Looper.getMainLooper()).idle(); // lays the menu out
        // Entries are matched by their DownloadItem index, not their list position, and the loop
        // does not stop, so every matching entry is tapped. If none matches, nothing is tapped and
        // the later waits run out.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (((DownloadItem) entries.getAdapter().getItem(i)).getIndex() == index) {
                View entry = entries.getChildAt(i);
                assertTrue(entry.isShown() && entry.getHeight() > 0);
                tap(entry);
            }
        }
        // idleFor runs main-looper tasks posted with delays of up to a second, not just those due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the shelf's events reload it
    }

    @Test
    public void aTappedBookOpensAndTheRowMenuPinsAndGroupsIt() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        for (final String name : new String[] {"zoned0", "zoned1"}) {
            final File file = new File(Environment.getExternalStorageDirectory(), name + ".txt");
            FileWriter writer = new FileWriter(file);
            writer.write("Text of " + name);
            writer.close();
            LocalBookImportTest.importToShelf(file);
        }
        // Set before the screen is built, so the shelf starts in rows and child 1 is the list used
        // below.
        AppPrefs.setCurrentShelfModel(1); // rows
        ActivityController<MainGridActivity> screen = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        MainGridActivity main = screen.get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = (ListView) ((ViewGroup) main.pagerAdapter.getFragment(1).getView()).getChildAt(1);
        // The test does not fix which of the two books lands last. It takes whichever does, to pin
        // it, and opens the other one.
        String last = ((BookGroupNode) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1))
                .getGroupItem().getTitle();
        String other = last.equals("zoned0") ? "zoned1" : "zoned0";
        // Before pinning, the last book is in zone 0.
        assertEquals(0, ((BookGroupNode) rows.getAdapter().getItem(rowOf(rows.getAdapter(), last))).getZoneType());

        tap(rows.getAdapter().getView(rowOf(rows.getAdapter(), other), null, rows));
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(other, ((Subscribe) reader.getParcelableExtra("extra_subscribe")).getTitle());

        operate(rows, rowOf(rows.getAdapter(), last), 1); // 置顶
        // Each poll drains another second of main-looper work, so the reload posted after the pin
        // gets a chance to run.
        waitFor(new Callable<Boolean>() { // the shelf's events reload it: the recent zone shows first
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return rowOf(rows.getAdapter(), last) == 0;
            }
        });
        BookGroupNode pinned = (BookGroupNode) rows.getAdapter().getItem(0);
        // Pinning has moved the book from zone 0 to zone 1.
        assertEquals(1, ((Book) pinned.getGroupItem()).getZoneType());

        operate(rows, rowOf(rows.getAdapter(), last), 2); // 分组: the groups to choose from, no delete
        PopupWindow groups = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(groups.isShowing());
        // Opening the group picker leaves the pinned book in the first row.
        assertEquals(0, rowOf(rows.getAdapter(), last));
        groups.getContentView().findViewById(R.id.ll_create_group).performClick();
        // The latest dialog is the create-group dialog that the picker's create entry opened.
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.create_group_edit)).setText("Pinned");
        create.findViewById(R.id.create_group_ok).performClick();
        waitFor(new Callable<Boolean>() { // the shelf's events reload it
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return rowOf(rows.getAdapter(), "Pinned") >= 0;
            }
        });
        // The new group shows as its own row, marked as a group rather than a book.
        int group = rowOf(rows.getAdapter(), "Pinned");
        assertTrue(((BookGroupNode) rows.getAdapter().getItem(group)).isGroup());

        tap(rows.getAdapter().getView(group, null, rows));
        shadowOf(Looper.getMainLooper()).idle();
        BookGroupDialog opened = (BookGroupDialog) ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        ListView books = (ListView) opened.findViewById(R.id.book_group_listv);
        // The group holds exactly one book, the one whose menu created it.
        assertEquals(1, books.getAdapter().getCount());
        View book = books.getChildAt(0);
        assertTrue(book.isShown() && book.getHeight() > 0);
        opened.dismiss();
        screen.pause().stop().destroy(); // off the activity stack, which later tests read
    }
}
