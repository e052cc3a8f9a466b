/*
 * Builds a two-chapter EPUB whose archive leaves out the second chapter file and opens it in the
 * reader through ReadBookTest.open. The shadow connectivity manager is switched offline before
 * that chapter is requested. The page is drawn into LabelCanvas, which must hold the no-network
 * text and record where the button label is drawn. The network is then turned back on and a
 * down/up pair is sent at that spot straight to the page view's touch handler. The login activity
 * must then be the next activity started for a result. The order matters: the bookmark guide is
 * played out and the looper drained before the chapter is set, and the label position is read
 * before the tap.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.image.DeviceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A chapter the book does not hold, read offline, turns into the no-network page (the reader asks the factory what the
 * page is); its button, tapped once online, opens the login for a guest as the reader's touch code says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class SpecialPageButtonTest {

    // Gives each test a fresh folder for the archive that is removed afterwards.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Keeps where the page draws the button's label. */
    static class LabelCanvas extends ReadBookTest.TextCanvas {
        float labelY = -1;
        @Override
        public void drawText(String s, float x, float y, Paint paint) {
            super.drawText(s, x, y, paint);
            // Only this exact label is tracked; if it is drawn twice, the last y wins, and it
            // stays at -1 when never drawn, which the check after drawing catches.
            if (s.equals("Subscribe book again")) labelY = y;
        }
    }

    /** The spine names c2.html, which the archive leaves out. */
    static File epubWithoutSecondChapter(File file) throws Exception {
        // The manifest, spine and NCX all name c1 and c2, but the entries below write only
        // c1.html, so asking for c2 finds nothing in the archive.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        String[][] entries = {{"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<dc:title>Test Book</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/>"
                        + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                {"OEBPS/toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel><content src=\"c1.html\"/></navPoint>"
                        + "<navPoint id=\"n2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"c2.html\"/></navPoint></navMap></ncx>"},
                {"OEBPS/c1.html", ReadBookTest.chapter("Chapter One", "Alpha", 5)}};
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            // Each entry is written as UTF-8 bytes; putNextEntry ends the previous entry, and
            // close ends the last one.
            zip.write(entry[1].getBytes("UTF-8"));
        }
        zip.close();
        return file;
    }

    static void tap(BookPageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same and meta state is 0; the event goes to onTouch directly
        // instead of through view dispatch, and it is recycled after use.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouch(view, event);
        event.recycle();
    }

    @Test
    public void theNoNetworkPageButtonOpensTheLoginOnceOnline() throws Exception {
        ActivityController<ReadBookActivity> reader = ReadBookTest.open(epubWithoutSecondChapter(tmp.newFile("book.epub")));
        ReadBookActivity activity = reader.get();
        BookPageView view = activity.bookView;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is set on the shadow first, and DeviceUtils is then told to refresh, so the page
        // factory sees no network when it builds c2.
        shadowOf(cm).setDefaultNetworkActive(false);
        DeviceUtils.refreshNetworkState(activity);

        ViewGroup root = activity.findViewById(R.id.read_book_root);
        // The guide is the root's last child; drawing FRAME_COUNT frames plays it to the end
        // before the looper runs the work it leaves behind.
        AnimationOverlayView guide = (AnimationOverlayView) root.getChildAt(root.getChildCount() - 1); // the bookmark guide plays first
        for (int i = 0; i < AnimationOverlayView.FRAME_COUNT; i++) {
            guide.drawFrame(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565)));
        }
        shadowOf(Looper.getMainLooper()).idle();

        view.setChapter("c2", false);
        LabelCanvas page = new LabelCanvas();
        // Drawing the current page into the recording canvas yields both the page text and the
        // label's y.
        view.pageFactory.drawCurrentPage(page);
        assertTrue(page.text.toString(), page.text.toString().contains("Net connect fail and try to click screen"));
        assertTrue("no button label drawn", page.labelY > 0);

        // Only the shadow is switched back online here; no refresh call follows before the tap.
        shadowOf(cm).setDefaultNetworkActive(true);
        // For example, a label drawn at y = 406 gives a tap at y = 400.
        float y = page.labelY - 6; // the label sits 6 px below the button's middle with the test font
        tap(view, MotionEvent.ACTION_DOWN, 240, y);
        tap(view, MotionEvent.ACTION_UP, 240, y);
        // Runs posted work so the login start reaches the shadow activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginCollectionActivity.class.getName(), login.getComponent().getClassName());
    }
}
