package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.service.task.ServiceFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The shelf's book manager: books are picked on it, then deleted or put into a new group. The main
 * screen's store asks the loopback server, which finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BookManagerTest extends LoopbackScreenTest {

    private int others; // books earlier tests of this run left on the shelf

    /** Three local books are imported, as the local import does, and the shelf is sorted into its zones. */
    @Before
    public void shelfWithThreeBooks() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        others = ShelfManager.buildBookViews().size();
        for (int i = 0; i < 3; i++) {
            final File file = new File(Environment.getExternalStorageDirectory(), "managed" + i + ".txt");
            FileWriter writer = new FileWriter(file);
            writer.write("Text of book " + i);
            writer.close();
            LocalBookImportTest.importToShelf(file);
        }
        // the shelf tab of the main screen loads the list the manager shows
        Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        shelfShows(others + 3);
    }

    private static void shelfShows(final int items) throws Exception {
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShelfManager.getFilteredItems().size() == items;
            }
        });
    }

    /** Opens the manager and taps the rows of the named books. */
    private static BookManagerActivity openAndPick(int rows, String... titles) throws Exception {
        final BookManagerActivity activity = Robolectric.buildActivity(BookManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listv);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_book).getVisibility());
        assertEquals(rows, list.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.tv_subs_delete).isEnabled());
        for (int row = 0; row < rows; row++) {
            BookGroupNode node = (BookGroupNode) list.getAdapter().getItem(row);
            if (Arrays.asList(titles).contains(node.getGroupItem().getTitle())) {
                list.getAdapter().getView(row, null, list).performClick();
            }
        }
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.tv_subs_delete).isEnabled();
            }
        });
        return activity;
    }

    private static BookGroupNode find(String title) {
        for (BookGroupNode node : ShelfManager.buildBookViews()) {
            if (node.getGroupItem().getTitle().equals(title)) {
                return node;
            }
        }
        return null;
    }

    @Test
    public void pickedBooksAreGroupedThenAPickedBookIsDeleted() throws Exception {
        BookManagerActivity activity = openAndPick(others + 3, "managed0", "managed1");
        activity.findViewById(R.id.tv_subs_group).performClick();
        PopupWindow popup = activity.popupWindow;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_create_group).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.create_group_edit)).setText("Holiday");
        create.findViewById(R.id.create_group_ok).performClick();
        activity.finish();
        assertEquals(others + 2, ShelfManager.buildBookViews().size());
        BookGroupNode group = find("Holiday");
        assertTrue(group.isGroup());
        assertEquals(2, group.getChildNodes().size());

        shelfShows(others + 2); // the grouping's update event reloads the shelf
        activity = openAndPick(others + 2, "managed2");
        activity.findViewById(R.id.tv_subs_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals(others + 1, ShelfManager.buildBookViews().size());
        assertNull(find("managed2"));
        final String path = new File(Environment.getExternalStorageDirectory(), "managed2.txt").getPath();
        LocalBookImportTest.waitFor(new Callable<Boolean>() { // the shelf is saved in the background
            public Boolean call() {
                return SubscribeDbManager.findLocalBook(TocCache.fileHash(path)) == null;
            }
        });
    }

    /**
     * A downloaded store book deleted from the manager leaves no file or folder of its own in the user book folder,
     * and the download of a book whose id begins with its id stays.
     */
    @Test
    public void aDeletedStoreBooksFilesLeaveTheCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // books kept on the card
        if (!CacheManager.getExtraRootDirs().contains(CacheManager.getSdRootDir())) {
            // the card is one of the storage roots, as when the app starts with it mounted: this
            // JVM's first test found its own folders
            CacheManager.getExtraRootDirs().add(CacheManager.getSdRootDir());
        }
        serveBook("bm-store");
        addToShelf("bm-store");
        BookInfoActivity page = openBookPage("bm-store", "Free Tale");
        page.findViewById(R.id.info_btread).performClick();
        StoreBookReadTest.reader(page).pause().stop().destroy();
        final File books = new File(CacheManager.getUserBookDir());
        final FilenameFilter ofTheBook = (dir, name) -> name.matches("\\.?bm-store(\\..*)?");
        assertTrue(books.list(ofTheBook).length > 0);
        File other = new File(books, "bm-store0"); // another downloaded book
        assertTrue(other.createNewFile());
        Robolectric.buildActivity(MainGridActivity.class, // back on the shelf
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        shelfShows(others + 4);
        BookManagerActivity activity = openAndPick(others + 4, "Free Tale");
        activity.findViewById(R.id.tv_subs_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        LocalBookImportTest.waitFor(new Callable<Boolean>() { // removed in the background
            public Boolean call() {
                return books.list(ofTheBook).length == 0 && !new File(books, ".tmp").exists();
            }
        });
        assertTrue(other.exists());
    }
}
