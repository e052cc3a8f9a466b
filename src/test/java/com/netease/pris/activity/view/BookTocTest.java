/*
 * Works the reader's bottom bar on the test EPUB: cell 3 toggles a bookmark on the current page,
 * and cell 0 opens the contents view. The database is checked after each bookmark toggle. The
 * contents list is then polled until its chapters load, and Chapter Two is tapped. The page is
 * polled until it shows that chapter's first paragraph. A bookmark set there must appear as the
 * only row in the contents' bookmark tab.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The reader's bottom bar: a bookmark on the page is stored and taken away again, and the contents jump to a chapter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class BookTocTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bookmarksThePageAndJumpsToAChapterFromTheContents() throws Exception {
        ReadBookActivity activity = ReadBookTest.open(ReadBookTest.writeEpub(tmp.newFile("book.epub"))).get();
        GridView bar = (GridView) activity.findViewById(R.id.read_book_bottom_bar);

        bar.performItemClick(null, 3, 3);
        // Bookmarks are stored per user and book id. local-epub is the id ReadBookTest.open gives
        // this file.
        Note[] marks = BookDao.queryBookmarks(activity, ServiceFacade.getInstance().getUserName(), "local-epub");
        assertEquals(1, marks.length);
        // on a marked page the cell takes the mark away
        bar.performItemClick(null, 3, 3);
        // With no bookmark left, the query returns null rather than an empty array.
        assertNull(BookDao.queryBookmarks(activity, ServiceFacade.getInstance().getUserName(), "local-epub"));
        assertNull(activity.bookView.getBookMark());

        bar.performItemClick(null, 0, 0);
        ListView toc = ((BookTocView) activity.findViewById(R.id.read_book_toc)).tocList;
        long end = System.currentTimeMillis() + 10000;
        // Three rows means the sort header plus the first two chapters. The list fills in the
        // background, so the main looper is idled while waiting.
        while (toc.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the list's first row is its sort header
        assertEquals("Chapter Two", ((ChapterInfo) toc.getAdapter().getItem(2)).text);
        assertTrue(Loopback.showsText(toc, "Chapter Two"));
        // Header at 0 and Chapter One at 1 put Chapter Two at row 2. Its page lays out in the
        // background, so it is polled for Omega0, the first paragraph of that chapter in
        // ReadBookTest.writeEpub.
        toc.performItemClick(null, 2, 2);
        end = System.currentTimeMillis() + 10000;
        String page = ReadBookTest.pageText(activity.bookView);
        while (!page.contains("Omega0") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            page = ReadBookTest.pageText(activity.bookView);
        }
        assertTrue(page, page.contains("Omega0"));

        // a bookmark on this page is listed in the contents' bookmark tab
        bar.performItemClick(null, 3, 3);
        bar.performItemClick(null, 0, 0);
        BookTocView contents = (BookTocView) activity.findViewById(R.id.read_book_toc);
        contents.findViewById(R.id.bt_mark).performClick();
        final ListView markList = (ListView) contents.findViewById(R.id.list_mark);
        // One row is expected because the first page's mark was removed earlier.
        Loopback.waitFor(() -> markList.getAdapter().getCount() == 1);
        assertTrue(Loopback.showsText(markList, "Chapter Two"));
    }
}
