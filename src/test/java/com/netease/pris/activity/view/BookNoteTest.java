/*
 * Opens the test EPUB as a logged-in user and ends the opening bookmark guide. It then
 * long-presses the page to start a selection and picks the note entry from the popup menu. A note
 * is written in the remark screen, and that screen's result is handed back to the reader. The
 * stored highlight must then carry both the note and the selected text. A second test checks the
 * escaping in the HTML the note exporter builds. The user is logged out in finally, so later tests
 * run without one.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.BookRemarkActivity;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Long-pressing a line of the book, choosing "note" from the selection menu and writing a note stores it for the book. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class BookNoteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Sends one event straight to the page's touch listener, bypassing view dispatch. The down
    // time is passed in so that DOWN and UP of one gesture share it. The event is recycled to the
    // pool once it has been handled.
    private static void touch(BookPageView view, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouch(view, event);
        event.recycle();
    }

    @Test
    public void longPressSelectsTextAndANoteIsStored() throws Exception {
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        try {
            ActivityController<ReadBookActivity> reader = ReadBookTest.open(ReadBookTest.writeEpub(tmp.newFile("book.epub")));
            ReadBookActivity activity = reader.get();
            BookPageView view = activity.bookView;
            float x = 60, y = 120; // on the first lines of text
            long down = SystemClock.uptimeMillis();
            ViewGroup root = activity.findViewById(R.id.read_book_root);
            View guide = root.getChildAt(root.getChildCount() - 1); // the bookmark guide plays over the page first
            assertTrue(guide instanceof AnimationOverlayView);
            // Robolectric's surface gives no canvas, so its frames are drawn here as the draw thread would.
            for (int i = 0; i < AnimationOverlayView.FRAME_COUNT; i++) {
                ((AnimationOverlayView) guide).drawFrame(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565)));
            }
            // Idling after the last frame lets the overlay's ending run on the main thread, after
            // which touches reach the page.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isTouchBlocked());
            touch(view, MotionEvent.ACTION_DOWN, down, x, y);
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000)); // the long-press timeout passes
            // Idling runs the long-press callback that DOWN scheduled, now that its delay has
            // passed on the shadow clock.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no selection after the long press", view.selectionActive);
            touch(view, MotionEvent.ACTION_UP, down, x, y);
            shadowOf(Looper.getMainLooper()).idle();
            // The selection menu is a PopupWindow, and the application's shadow keeps the most
            // recently shown one.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull("no selection menu", menu);
            ViewGroup bar = (ViewGroup) menu.getContentView();
            String note = activity.getString(R.string.menu_edit_text);
            // Every child of the bar is cast to TextView, and only the one whose text equals the
            // note label is clicked.
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (note.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                    bar.getChildAt(i).performClick();
                }
            }
            // The note entry starts the remark screen for a result; the shadow records the start
            // instead of launching anything.
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(BookRemarkActivity.class.getName(), intent.getComponent().getClassName());
            String selected = intent.getStringExtra(BookRemarkActivity.EXTRA_SELECTED_TEXT);
            assertTrue(selected, selected != null && selected.length() > 0);
            // The remark screen is built from the very intent the reader sent, so it receives the
            // selected-text extra.
            Activity remark = Robolectric.buildActivity(BookRemarkActivity.class, intent).setup().get();
            ((EditText) remark.findViewById(R.id.write_comment_edit)).setText("my note");
            remark.findViewById(R.id.write_comment_send).performClick();
            // Delivering the remark's result code and intent to the reader, as though the remark
            // screen had returned, is what stores the highlight.
            shadowOf(activity).receiveResult(intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // Highlights are keyed by user name and book id. local-epub is the id
            // ReadBookTest.open gives a local .epub file.
            Highlight[] stored = BookDao.queryHighlights(activity, ServiceFacade.getInstance().getUserName(), "local-epub");
            assertEquals(1, stored.length);
            assertEquals("my note", stored[0].markText);
            assertEquals(selected, stored[0].selectText);
        } finally {
            ServiceFacade.getInstance().loginWithPassword(null, null);
        }
    }

    /** The HTML note that exporting notes to Youdao Note queues shows the title, passage and note as written. */
    @Test
    public void exportedHtmlNoteKeepsMarkupCharactersAsText() {
        // The passage holds '<', and the note holds both a tag and '&'. Each of these must be
        // escaped to show as written.
        Highlight mark = new Highlight();
        mark.beginChapterId = "c1";
        mark.selectText = "if a < b";
        mark.markText = "<i>sure</i> & true";
        NoteExporter exporter = new NoteExporter();
        try {
            // Only the title and the single highlight matter here. The '&' in the title must come
            // out as &amp;.
            exporter.setData(RuntimeEnvironment.getApplication(), "b1", "Tom & Jerry", null, new Highlight[] {mark}, null);
            String html = exporter.buildHtml();
            // Worked example: '<' becomes &lt;, '>' becomes &gt; and '&' becomes &amp;. So
            // '<i>sure</i> & true' must appear as '&lt;i&gt;sure&lt;/i&gt; &amp; true' inside its
            // div.
            assertTrue(html, html.contains(">Tom &amp; Jerry</h1>") && html.contains(">if a &lt; b</div>")
                    && html.contains(">&lt;i&gt;sure&lt;/i&gt; &amp; true</div>"));
        } finally {
            // release runs even when an assertion fails.
            exporter.release();
        }
    }
}
