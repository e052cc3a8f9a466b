/*
 * Imports a small text file as a local book, waits until it is both stored and on the shelf, and
 * gives it one bookmark and one highlight. It then deletes the book from the shelf and checks that
 * both note queries come back null. The book's id is the file hash of its path, and that id ties
 * the stored book, the shelf node and the notes together. The store and shelf update in the
 * background, so each stage polls with Loopback.waitFor before asserting.
 */
package com.netease.pris.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.Note;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.BookGroupNode;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/**
 * A book deleted from the shelf takes its bookmarks and highlights with it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDeleteNotesTest {

    @Test
    public void deletingABookRemovesItsBookmarksAndHighlights() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final String account = ServiceFacade.getInstance().getUserName();
        // DataCenter is set up for the same account that the bookmark and highlight are later
        // stored and queried under.
        DataCenter.init(account);
        final File file = new File(Environment.getExternalStorageDirectory(), "noted.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("Text of a noted book");
        writer.close();
        PrisTaskManager.getInstance().importLocalBook(file.getPath()); // the local import
        // The test looks the imported book up by this hash of the file's path, both in the store
        // and on the shelf.
        final String id = TocCache.fileHash(file.getPath());
        Loopback.waitFor(new Callable<Boolean>() { // the import stores the book, then puts it on the shelf
            public Boolean call() {
                return SubscribeDbManager.findLocalBook(id) != null && shelfNode(id) != null;
            }
        });
        // a bookmark and a note as the reader stores them
        Note bookmark = new Note();
        bookmark.chapterId = "0";
        bookmark.markText = "Text of";
        bookmark.style = "add";
        assertTrue(BookDao.insertBookmark(context, account, id, bookmark));
        Highlight highlight = new Highlight();
        highlight.beginChapterId = highlight.endChapterId = "0";
        highlight.selectText = "a noted book";
        highlight.action = "update";
        highlight.serviceId = TocCache.createHighlightFileName();
        // insertHighlight returns a number rather than a flag, and the test counts any
        // non-negative result as stored.
        assertTrue(BookDao.insertHighlight(context, account, id, highlight) >= 0);
        // Exactly one of each exists before the deletion, so the null results at the end come from
        // the deletion and not from an empty start.
        assertEquals(1, BookDao.queryAllBookmarks(context, account, id).length);
        assertEquals(1, BookDao.queryAllHighlights(context, account, id).length);

        ShelfManager.deleteItem(context, shelfNode(id), false);
        Loopback.waitFor(new Callable<Boolean>() { // the shelf is saved in the background
            public Boolean call() {
                return SubscribeDbManager.findLocalBook(id) == null;
            }
        });
        // After the deletion the queries give null, not an empty array.
        assertNull(BookDao.queryAllBookmarks(context, account, id));
        assertNull(BookDao.queryAllHighlights(context, account, id));
    }

    /**
     * Scans the shelf's current book views one by one and returns null while the book is not on
     * the shelf, which the first wait relies on.
     */
    private static BookGroupNode shelfNode(String id) {
        for (BookGroupNode node : ShelfManager.buildBookViews()) {
            if (node.getGroupItem().getId().equals(id)) {
                return node;
            }
        }
        return null;
    }
}
