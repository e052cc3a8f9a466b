package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.BookDao;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Opening a book from the shelf into the reader: it lays out, shows the book's text and turns pages; its menu and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class ReadBookTest {

    /** Robolectric's legacy Paint gives fonts no height; lines of height 0 are not drawn. */
    @Implements(Paint.class)
    public static class FontHeight extends ShadowPaint {
        @Implementation
        protected static float nGetFontMetrics(long paint, Paint.FontMetrics metrics, boolean locale) {
            metrics.top = metrics.ascent = -16;
            metrics.bottom = metrics.descent = 4;
            return 20;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Keeps the text that the page factory draws, and the size of its first line. */
    static class TextCanvas extends Canvas {
        final StringBuilder text = new StringBuilder();
        float size;
        TextCanvas() { super(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565)); }
        @Override
        public void drawText(String s, float x, float y, Paint paint) {
            if (text.length() == 0) {
                size = paint.getTextSize();
            }
            text.append(s);
        }
    }

    static String chapter(String title, String word, int paragraphs) {
        StringBuilder body = new StringBuilder("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>");
        for (int i = 0; i < paragraphs; i++) {
            body.append("<p>").append(word).append(i).append(" and some more words to fill the line of the page.</p>");
        }
        return body.append("</body></html>").toString();
    }

    public static File writeEpub(File file) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        String[][] entries = {{"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                        + "<dc:title>Test Book</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c3\" href=\"c3.html\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>"},
                {"OEBPS/toc.ncx", "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel><content src=\"c1.html\"/></navPoint>"
                        + "<navPoint id=\"n2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"c2.html\"/></navPoint>"
                        + "<navPoint id=\"n3\"><navLabel><text>Chapter Three</text></navLabel><content src=\"c3.html\"/></navPoint></navMap></ncx>"},
                {"OEBPS/c1.html", chapter("Chapter One", "Alpha", 40)},
                {"OEBPS/c2.html", chapter("Chapter Two", "Omega", 40)},
                {"OEBPS/c3.html", chapter("Chapter Three", "Gamma", 40)}};
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
        }
        zip.close();
        return file;
    }

    /** Opens the book as the shelf does and lets the reader lay it out on a 480x800 page. */
    public static ActivityController<ReadBookActivity> open(File file) throws Exception {
        // PrisApp loads the shelf on start only in its main process, whose name Robolectric leaves unset.
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        String type = file.getName().substring(file.getName().lastIndexOf('.') + 1); // local books store their extension
        Subscribe book = new Subscribe("local-" + type, file.getPath(), type, "Test Book", null);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfHelper.openBook(shelf, book);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), intent.getComponent().getClassName());
        return layOut(intent);
    }

    /** Starts the reader of the intent and lets it lay the book out on a 480x800 page. */
    public static ActivityController<ReadBookActivity> layOut(Intent intent) throws Exception {
        ActivityController<ReadBookActivity> reader = giveSurface(intent);
        waitUntilReady(reader.get().bookView);
        return reader;
    }

    /** Starts the reader of the intent and gives its page a 480x800 surface, on which it starts opening the book. */
    static ActivityController<ReadBookActivity> giveSurface(Intent intent) {
        ActivityController<ReadBookActivity> reader = Robolectric.buildActivity(ReadBookActivity.class, intent).setup();
        BookPageView view = reader.get().bookView;
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        }
        return reader;
    }

    static void waitUntilReady(BookPageView view) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!view.isReady() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the book did not open", view.isReady());
    }

    /** The turn animation reposts its frames at once; the clock moves a frame each step as on a device. */
    public static void turnPage(BookPageView view) {
        view.beginPageTurn();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            step(looper);
        }
    }

    public static String pageText(BookPageView view) {
        TextCanvas canvas = new TextCanvas();
        view.pageFactory.drawCurrentPage(canvas); // draws the page: its lines, then the footer
        return canvas.text.toString().replaceAll("\\d\\d:\\d\\d", ""); // less the footer's clock, which moves on
    }

    /** The size the page's first line is drawn in. */
    static float textSize(BookPageView view) {
        TextCanvas canvas = new TextCanvas();
        view.pageFactory.drawCurrentPage(canvas);
        return canvas.size;
    }

    @Test
    public void eachSmallerFontStepDrawsTheTextSmaller() throws Exception {
        ReadBookActivity reader = open(writeEpub(tmp.newFile("book.epub"))).get();
        reader.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        reader.toggleMenu();
        reader.toggleMenu(); // the second menu shows the settings panel as the first does
        shadowOf(Looper.getMainLooper()).idle();
        View smaller = reader.findViewById(R.id.button_word_size_smaller);
        assertTrue(smaller.isShown());
        float size = textSize(reader.bookView);
        for (int step = 0; step < 4; step++) {
            smaller.performClick();
            // the new size is laid out in the background while a loading dialog shows
            Dialog loading = ShadowDialog.getLatestDialog();
            for (long end = System.currentTimeMillis() + 10000; loading.isShowing() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            float next = textSize(reader.bookView);
            assertTrue(step + ": " + next + " after " + size, next < size);
            size = next;
        }
    }

    /** A tap in the page's middle, as a finger makes it, a second after the last (not a double tap). */
    static void tapMiddle(BookPageView view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapInTheMiddleOpensTheMenuAndTheNextClosesIt() throws Exception {
        ReadBookActivity reader = open(writeEpub(tmp.newFile("book.epub"))).get();
        ViewGroup root = reader.findViewById(R.id.read_book_root);
        View guide = root.getChildAt(root.getChildCount() - 1);
        for (int i = 0; i < AnimationOverlayView.FRAME_COUNT; i++) { // the opening guide ends, as its draw thread ends it
            ((AnimationOverlayView) guide).drawFrame(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565)));
        }
        shadowOf(Looper.getMainLooper()).idle();
        View menu = reader.findViewById(R.id.read_book_top_menu);
        tapMiddle(reader.bookView);
        assertTrue(menu.isShown() && menu.getHeight() > 0 && Loopback.showsText(menu, "Back"));
        tapMiddle(reader.bookView);
        assertFalse(menu.isShown());
        tapMiddle(reader.bookView);
        assertTrue(menu.isShown());
    }

    /** Turning "system light" off in the settings panel gives the window the stored brightness, and on again the system's. */
    @Test
    public void systemLightOffAppliesTheStoredBrightness() throws Exception {
        ReadBookActivity reader = open(writeEpub(tmp.newFile("book.epub"))).get();
        PRISActivityBookSetting.setHighLight(reader, 60); // as the brightness bar stored it
        reader.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        View systemLight = reader.findViewById(R.id.read_book_system_light);
        assertTrue(systemLight.isShown() && PRISActivityBookSetting.isSystemLight(reader));
        systemLight.performClick();
        assertEquals((25 + 0.6F * 230) / 255, reader.getWindow().getAttributes().screenBrightness, 0.001F);
        systemLight.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, reader.getWindow().getAttributes().screenBrightness, 0F);
    }

    /**
     * Opens a store book (an EPUB) from the shelf, its file holding the text given (none for null), the loopback
     * serving its catalogue; the reader starts opening it.
     */
    static BookPageView openStoreBook(String id, String file, Loopback server) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the books' folder is on the card
        server.answers.put("/book/catalog.atom", "<ncx><navMap/></ncx>");
        Subscribe book = new Subscribe(id, "Test Book");
        book.setBookMime(MimeType.BOOK.name);
        book.setBookSubMime(MimeType.EPUB.name);
        new File(book.getBookPath()).getParentFile().mkdirs();
        if (file != null) {
            Files.write(new File(book.getBookPath()).toPath(), file.getBytes("UTF-8"));
        }
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfHelper.openBook(shelf, book);
        return giveSurface(shadowOf(shelf).getNextStartedActivity()).get().bookView;
    }

    /**
     * A store book opened before its download stored the file does not open: the reader fetches its catalogue
     * and, once that is stored, opens the book again, now on its chapter.
     */
    @Test
    public void aStoreBookThatDoesNotOpenFetchesItsCatalogueAndOpensAgain() throws Exception {
        Loopback server = new Loopback();
        try {
            BookPageView view = openStoreBook("store-cat", null, server);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (long end = System.currentTimeMillis() + 10000; view.loadedTaskId == -1 && System.currentTimeMillis() < end; ) {
                looper.runOneTask(); // a task at a time, so the catalogue's end waits behind the file
                Thread.sleep(5);
            }
            writeEpub(new File(view.subscribe.getBookPath())); // the download stores the file meanwhile
            waitUntilReady(view);
            assertTrue(server.asked.toString(), server.asked.contains("/book/catalog.atom?tocId=store-cat"));
            assertTrue(pageText(view).contains("Alpha0"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "opening" dialog
        } finally {
            server.stop();
        }
    }

    /** A damaged store book is opened again once after its catalogue, then the reader says it can't open it. */
    @Test
    public void aDamagedStoreBookEndsInTheOpenFailDialog() throws Exception {
        Loopback server = new Loopback();
        try {
            BookPageView view = openStoreBook("store-damaged", "damaged", server);
            final String fail = view.getContext().getString(R.string.book_open_fail);
            Loopback.waitFor(() -> Loopback.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fail) != null);
            assertEquals(server.asked.toString(), 1, server.asked.stream().filter(u -> u.startsWith("/book/catalog.atom")).count());
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper a task at a time, the clock moving a frame each step as the page turn needs. */
    static void step(ShadowLooper looper) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        looper.runOneTask();
    }

    static boolean shows(String page, String spoken) {
        return page.replace(" ", "").contains(spoken.replace(" ", ""));
    }

    @Test
    public void readsThePageAloudAndGoesOnToTheNextPage() throws Exception {
        ReadBookActivity reader = open(writeEpub(tmp.newFile("book.epub"))).get();
        BookPageView view = reader.bookView;
        String first = pageText(view);
        reader.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        GridView bar = (GridView) reader.findViewById(R.id.read_book_bottom_bar);
        assertTrue(bar.getChildAt(4).isShown());
        assertTrue(Loopback.showsText(bar, reader.getString(R.string.book_speech)));
        bar.performItemClick(bar.getChildAt(4), 4, 4);
        // the platform's speech engine reports ready, as an installed one does; here each piece is
        // spoken at once
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String page = first;
        for (int i = 0; i < 2000 && page.equals(first); i++) {
            step(looper);
            page = pageText(view);
        }
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.size() > 1 && shows(first, spoken.get(0)) && shows(first, spoken.get(1)));
        // once the page is read out it turns, and the reading goes on with the next page
        int read = spoken.size();
        for (int i = 0; i < 200 && shadowOf(tts).getSpokenTextList().size() == read; i++) {
            step(looper);
        }
        String next = shadowOf(tts).getSpokenTextList().get(read);
        assertTrue(next, !page.equals(first) && shows(page, next));

        // a tap on the page shows the speech panel, whose exit ends the reading
        reader.toggleMenu();
        View panel = reader.findViewById(R.id.read_book_speech_panel);
        View exit = reader.findViewById(R.id.read_book_speech_exit);
        for (int i = 0; i < 20; i++) {
            step(looper);
        }
        assertTrue(exit.isShown() && exit.getHeight() > 0);
        exit.performClick();
        assertTrue(!view.isSpeechMode() && !panel.isShown());
    }

    /** Read aloud, a TXT paragraph of over 1000 characters without Chinese stops goes on past its first 1000, not back to them. */
    @Test
    public void readingALongParagraphAloudGoesOnPastItsFirstPiece() throws Exception {
        File book = longParagraph("spoken.txt", "");
        ReadBookActivity reader = open(book).get();
        reader.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        GridView bar = (GridView) reader.findViewById(R.id.read_book_bottom_bar);
        bar.performItemClick(bar.getChildAt(4), 4, 4);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && shadowOf(tts).getSpokenTextList().size() < 2; i++) {
            step(looper);
        }
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertTrue(spoken.toString(), spoken.size() > 1 && spoken.get(1).contains(" Long100 ") && !spoken.get(1).contains("Long0 "));
    }

    /** Writes a TXT book of the head, then one paragraph of 3000 words, Long0 word to Long2999 word. */
    private File longParagraph(String name, String head) throws Exception {
        StringBuilder text = new StringBuilder(head);
        for (int i = 0; i < 3000; i++) {
            text.append("Long").append(i).append(" word ");
        }
        File book = tmp.newFile(name);
        Files.write(book.toPath(), text.append('\n').toString().getBytes("UTF-8"));
        return book;
    }

    /** Closed with back on the second page of a TXT paragraph longer than a page, the book opens again on that page. */
    @Test
    public void aTxtBookClosedInsideALongParagraphOpensThereAgain() throws Exception {
        File book = longParagraph("long.txt", "\u7b2c\u4e00\u7ae0 Start\n");
        ActivityController<ReadBookActivity> reader = open(book);
        turnPage(reader.get().bookView); // the paragraph's second page
        String page = pageText(reader.get().bookView);
        assertTrue(page, page.contains("Long") && !page.contains("Long0 "));
        reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.pause().stop().destroy();
        assertEquals(page, pageText(open(book).get().bookView));
    }

    /** Removing the bookmark of a page inside a long TXT paragraph keeps the bookmark on the paragraph's page before. */
    @Test
    public void removingAPagesBookmarkKeepsTheOneOnThePageBeforeInTheSameParagraph() throws Exception {
        File book = longParagraph("marked.txt", "");
        ReadBookActivity reader = open(book).get();
        BookPageView view = reader.bookView;
        assertTrue(view.addBookMark());
        turnPage(view);
        assertTrue(view.addBookMark());
        assertTrue(view.removeBookMark());
        assertFalse(view.hasBookMark());
        assertEquals(1, BookDao.queryBookmarks(reader, ServiceFacade.getInstance().getUserName(), "local-txt").length);
        view.turnPrevPage(); // turns back to the first page
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            step(looper);
        }
        assertTrue(pageText(view).contains("Long0 ") && view.hasBookMark());
    }

    @Test
    public void opensALocalEpubFromTheShelfAndTurnsThePage() throws Exception {
        ActivityController<ReadBookActivity> reader = open(writeEpub(tmp.newFile("book.epub")));
        BookPageView view = reader.get().bookView;
        String first = pageText(view);
        assertTrue(first, first.contains("Alpha0"));
        turnPage(view);
        String second = pageText(view);
        reader.pause();
        BookLayout saved = BookDao.findBookRecord(reader.get(), ServiceFacade.getInstance().getUserName(), "local-epub");
        assertTrue(saved.text + " " + saved.endPage, saved.endPage > 0 && second.startsWith("Alpha" + saved.endPage + " "));
    }
}
