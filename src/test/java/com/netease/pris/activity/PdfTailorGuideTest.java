/*
 * Opens a local PDF in PDFActivity after recording that it was last read in mode 2, which makes
 * the toolbar show the crop entry, then drives the crop panel. The first test taps the entry,
 * checks the guide flag and dot, and confirms a crop; the second sends a cancelled two-finger
 * gesture and then a one-finger drag to the crop frame. Both wait for the page image to be laid
 * out and draw the window once before touching the panel.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The PDF reader marks its crop entry with a dot until the entry has been opened once: opening it
 * clears the guide flag and the dot, and shows the crop panel with the page in its frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PdfTailorGuideTest {

    @Test
    public void openingTheCropEntryClearsItsGuideDot() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Subscribe book = PDFActivityTest.localPdf();
        // the book was last read page by page, where the crop entry shows
        BookLayout last = new BookLayout();
        last.mode = 2;
        // Stored under the current user name and the book id before the reader is opened, so the
        // record is in place when the reader starts.
        BookDao.insertBookRecord(RuntimeEnvironment.getApplication(),
                ServiceFacade.getInstance().getUserName(), book.getId(), last);
        PDFActivity reader = PDFActivityTest.open(book);
        View dot = reader.toolbarView.findViewById(R.id.imageView_tailor_dot);
        // The guide flag starts set in a fresh test, so the dot shows next to the entry.
        assertTrue(AppPrefs.isNeedShowPdfTailor());
        assertEquals(View.VISIBLE, reader.tailorLayout.getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());

        reader.tailorLayout.performClick();
        // Idling the main looper runs what the click posted, so the flag and the dot can be
        // checked right after.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPrefs.isNeedShowPdfTailor());
        assertEquals(View.GONE, dot.getVisibility());

        // the crop panel shows the page inside its frame; confirming crops the pages to the frame
        View page = reader.findViewById(R.id.imageView_pdf);
        // The page is laid out asynchronously; the loop idles the looper and sleeps 20 ms until
        // the image has a height, giving up after 10 seconds (about 500 rounds) so a missing
        // layout fails at the assert below instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; page.getHeight() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(page.isShown() && page.getWidth() > 0);
        assertTrue(reader.findViewById(R.id.tailorView).isShown());
        // a frame is drawn, as on a device before a tap
        View screen = reader.getWindow().getDecorView();
        // An RGB_565 bitmap the size of the window is enough to run every view's draw; its pixels
        // are never read.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.RGB_565)));
        reader.findViewById(R.id.imageView_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming fills PDFActivity's static pageScales, checked here only by its length, and
        // takes the crop panel out of the window, so its view is no longer found.
        assertEquals(4, PDFActivity.pageScales.length);
        assertNull(reader.findViewById(R.id.tailorView));
    }

    /** A pinch on the crop frame that the system cancels does not break the next one-finger drag. */
    @Test
    public void aDragAfterACancelledPinchKeepsTheCropPanel() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Subscribe book = PDFActivityTest.localPdf();
        BookLayout last = new BookLayout();
        last.mode = 2;
        BookDao.insertBookRecord(RuntimeEnvironment.getApplication(),
                ServiceFacade.getInstance().getUserName(), book.getId(), last);
        PDFActivity reader = PDFActivityTest.open(book);
        reader.tailorLayout.performClick();
        View page = reader.findViewById(R.id.imageView_pdf);
        for (long end = System.currentTimeMillis() + 10000; page.getHeight() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = reader.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.RGB_565)));
        View frame = reader.findViewById(R.id.tailorView);
        // Coordinates are in the frame's own space, so both gestures start at the frame's centre.
        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger needs its own id; without this both PointerProperties keep the int
        // default of 0.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x;
        at[0].y = y;
        at[1].x = x + 50;
        at[1].y = y + 50;
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The action carries pointer index 1 in its index bits, meaning the second finger went
        // down; the event holds both fingers, 50 pixels apart on each axis.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // A cancel ends the pinch without any up, as when the system takes the gesture away.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
        // A fresh one-finger down, a 5-pixel move and an up form the drag; the frame must still be
        // shown after it, and an exception thrown while handling it fails the test.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 5, y + 5, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 5, y + 5, 0));
        assertTrue(frame.isShown());
    }
}
