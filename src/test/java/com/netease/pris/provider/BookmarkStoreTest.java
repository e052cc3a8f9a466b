package com.netease.pris.provider;

import android.app.Application;

import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The book provider as the reader's bookmarks use it: bookmarks saved for a book come back for that
 * account only, in reading order, and are gone once the book's bookmarks are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkStoreTest {

    private static Note mark(String chapterId, int chapterIndex, float percent, String text) {
        Note note = new Note();
        note.chapterId = chapterId;
        note.chapterIndex = chapterIndex;
        note.percent = percent;
        note.markText = text;
        note.paragraph = 3;
        note.word = 12;
        note.style = "add";
        return note;
    }

    @Test
    public void bookmarksAreSavedReadInOrderAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(BookDao.insertBookmark(app, "alice", "b1", mark("c2", 2, 40f, "later")));
        assertTrue(BookDao.insertBookmark(app, "alice", "b1", mark("c1", 1, 10f, "earlier")));
        assertTrue(BookDao.insertBookmark(app, "bob", "b1", mark("c1", 1, 5f, "bob's")));

        Note[] marks = BookDao.queryBookmarks(app, "alice", "b1");
        assertEquals(2, marks.length);
        assertEquals("earlier", marks[0].markText);
        assertEquals("c1", marks[0].chapterId);
        assertEquals(3, marks[0].paragraph);
        assertEquals(12, marks[0].word);
        assertEquals("later", marks[1].markText);

        assertTrue(BookDao.deleteBookmarksOfBook(app, "alice", "b1"));
        assertNull(BookDao.queryBookmarks(app, "alice", "b1"));
        assertEquals(1, BookDao.queryBookmarks(app, "bob", "b1").length);
    }

    /** A note's colour from the cloud is read back with it, so editing the note keeps the colour. */
    @Test
    public void aNoteKeepsItsCloudColourWhenEdited() {
        Application app = RuntimeEnvironment.getApplication();
        Highlight note = new Highlight();
        note.beginChapterId = note.endChapterId = "c1";
        note.selectText = "the chosen words";
        note.action = "update";
        note.revision = 3; // the colour the cloud gave it
        assertTrue(BookDao.insertHighlight(app, "alice", "b1", note) >= 0);
        Highlight stored = BookDao.queryAllHighlights(app, "alice", "b1")[0];
        stored.markText = "my remark";
        assertTrue(BookDao.updateHighlight(app, "alice", "b1", stored));
        assertEquals(3, BookDao.queryAllHighlights(app, "alice", "b1")[0].revision);
    }
}
