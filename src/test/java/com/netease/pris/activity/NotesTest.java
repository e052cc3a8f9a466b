/*
 * Tests the notes screens. openNotes stores a highlight as the reader's note for a shelf book,
 * then opens My Notes from a plain activity with an empty Loopback server. It taps the listed book
 * and builds the note page from the captured intent, waiting each time for the list to become
 * visible. Two tests import a local book (a text file, then an EPUB from ReadBookTest) and use
 * that helper. The other two serve noted-book lists through Loopback: one is reached from a
 * signed-in self page. The other has a next-page link to a socket that nothing reads, so the
 * loading row stays up while it is tapped.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ReadBookTest;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

/** My notes: a local book with a note is listed, and its page lists the note; a book the server serves is listed. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Stores the book's note as the reader does and opens its notes page from My Notes, as a user does. */
    private static NoteDetailActivity openNotes(Subscribe book, Highlight note) throws Exception {
        note.action = "update"; // as the reader stores a new note
        // A newly created highlight file name becomes the note's service id, and the current time
        // its modification time.
        note.serviceId = TocCache.createHighlightFileName();
        note.modificationTime = System.currentTimeMillis();
        // Stored under the current user's name and the book's id. The My Notes screen lists the
        // book from these local rows.
        BookDao.insertHighlight(RuntimeEnvironment.getApplication(), ServiceFacade.getInstance().getUserName(),
                book.getId(), note);

        Loopback server = new Loopback(); // the cloud's list of noted books is empty
        try {
            // A plain activity serves as the caller for MyNoteActivity.start, whose started intent
            // is then captured.
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            MyNoteActivity.start(home, 1);
            final MyNoteActivity books = Robolectric.buildActivity(MyNoteActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            final ListView bookList = (ListView) books.findViewById(R.id.listView_my_note);
            // The list becomes visible only once the noted books are loaded, so the test waits for
            // that before counting.
            LocalBookImportTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return bookList.getVisibility() == View.VISIBLE;
                }
            });
            // Exactly one noted book: the local one just stored, since the server's list is empty.
            assertEquals(1, books.adapter.getCount());
            // Taps list position 1 to open that book's note page.
            bookList.performItemClick(null, 1, 0);

            Intent next = shadowOf(books).getNextStartedActivity();
            final NoteDetailActivity notes = Robolectric.buildActivity(NoteDetailActivity.class, next).setup().get();
            final ListView noteList = (ListView) notes.findViewById(R.id.listView_note);
            LocalBookImportTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return noteList.getVisibility() == View.VISIBLE;
                }
            });
            // The notes page is returned after its list is visible. The finally block still stops
            // the server, which the notes page no longer needs.
            return notes;
        } finally {
            server.stop();
        }
    }

    @Test
    public void aBooksNoteIsListedOnTheNotesScreens() throws Exception {
        // DataCenter is set up for the current user before the book is imported to the shelf.
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        final File file = new File(Environment.getExternalStorageDirectory(), "noted.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("Once upon a time.");
        writer.close();
        Highlight note = new Highlight();
        // The selected words start the file's text, and the chapter ids are "0", so the note falls
        // in the text's only chapter.
        note.selectText = "Once upon";
        note.beginChapterId = note.endChapterId = "0";
        note.markText = "A classic start";
        NoteDetailActivity notes = openNotes(LocalBookImportTest.importToShelf(file), note);
        assertEquals(1, notes.noteAdapter.getCount());
        // The single listed note is the one stored, identified by its mark text.
        assertEquals("A classic start", ((Highlight) notes.noteAdapter.getItem(0)).markText);
    }

    /** A note in a book's second chapter, past the chapter's first page, opens the reader at the note's paragraph. */
    @Test
    @Config(shadows = {ReadBookTest.FontHeight.class})
    public void aNoteInTheSecondChapterOpensTheReaderAtItsParagraph() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a book is read only with a card
        File file = ReadBookTest.writeEpub(new File(Environment.getExternalStorageDirectory(), "noted.epub"));
        Highlight note = new Highlight();
        // The paragraph numbers count from the chapter title, so body text "OmegaN" sits at
        // paragraph N+1: Omega30 is paragraph 31.
        note.selectText = "Omega30";
        note.beginChapterId = note.endChapterId = "c2";
        // Chapter index 1 is the second chapter (zero-based), the one with id c2.
        note.beginChapterIndex = note.endChapterIndex = 1;
        note.beginParagraph = note.endParagraph = 31; // the chapter's title is its paragraph 0
        note.markText = "Near the end";
        NoteDetailActivity notes = openNotes(LocalBookImportTest.importToShelf(file), note);
        ListView noteList = (ListView) notes.findViewById(R.id.listView_note);
        // Tapping the note's row starts the reader. ReadBookTest.layOut builds and lays it out
        // from the captured intent.
        noteList.performItemClick(null, 1, 0);
        String page = ReadBookTest.pageText(ReadBookTest.layOut(shadowOf(notes).getNextStartedActivity()).get().bookView);
        // The page shows the note's paragraph and not the chapter's first body paragraph, so the
        // reader opened past the chapter's first page.
        assertTrue(page, page.contains("Omega30") && !page.contains("Omega0"));
    }

    /** The self page's notes entry opens the list of the signed-in reader's noted books as the server serves them. */
    @Test
    public void aServedNotedBookIsListedFromTheSelfPage() throws Exception {
        Loopback server = new Loopback();
        // Signed in so the self page's notes entry asks the server for the reader's noted books.
        // The finally block signs out again.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        try {
            // One served book with three notes; the test looks for its title.
            server.answers.put("/book/getBookWithHighlight.atom",
                    "{\"books\":[{\"bookId\":\"n1\",\"title\":\"Winter Tales\",\"noteCount\":3}]}");
            MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                    MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            main.selfFragment.getView().findViewById(R.id.relativeLayout_my_note).performClick();
            final MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            Loopback.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Searches the whole window for the title, which shows once the asynchronous
                    // reply is listed.
                    return Loopback.shownText(notes.getWindow().getDecorView(), "Winter Tales") != null;
                }
            });
        } finally {
            ServiceFacade.getInstance().loginWithPassword(null, null);
            server.stop();
        }
    }

    /** While the next page of noted books loads, a tap on the loading row under the books opens no book. */
    @Test
    public void tapOnTheLoadingRowOpensNoBook() throws Exception {
        Loopback server = new Loopback();
        // Any free port with a backlog of 5, on loopback only. Nothing ever accepts or reads on
        // it, so a request for the next page gets no reply and the footer stays in its loading
        // state.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); // the next page never comes
        try {
            // The next link points at the silent socket, so reaching the list's end asks for a
            // page that never comes.
            server.answers.put("/book/getBookWithHighlight.atom", "{\"next\":\"http://127.0.0.1:" + silent.getLocalPort()
                    + "/more\",\"books\":[{\"bookId\":\"n1\",\"title\":\"Winter Tales\",\"noteCount\":3}]}");
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            MyNoteActivity.start(home, 3);
            final MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            final ListView list = (ListView) notes.findViewById(R.id.listView_my_note);
            Loopback.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Loopback.shownText(list, "Winter Tales") != null;
                }
            });
            // A drag from y 60 up to y 10 within 100 ms, all at x 50 and sharing the down time t,
            // scrolls the list to its end and triggers the next-page load.
            long t = SystemClock.uptimeMillis(); // the user drags the list up to its end
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10, 0));
            final View footer = notes.footerView;
            Loopback.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits until the loading footer is on screen and laid out with a height, so a
                    // tap can be aimed at it.
                    return footer.isShown() && footer.getHeight() > 0;
                }
            });
            // The footer's vertical midpoint, in the list's own coordinates, which is where
            // dispatchTouchEvent expects them.
            int y = footer.getTop() + footer.getHeight() / 2;
            t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
            // Advances the looper clock by one second so any delayed click handling runs before
            // the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // No activity was started by the tap, and the footer is still shown because the next
            // page never loaded.
            assertNull(shadowOf(notes).getNextStartedActivity());
            assertTrue(footer.isShown());
        } finally {
            // Closes the silent socket, which drops its pending connection, and then stops the
            // helper server.
            silent.close();
            server.stop();
        }
    }
}
