/*
 * Runs PDFActivity in a 640x360dp landscape configuration. Before each test the storage card is
 * mounted, and after each test the PluginManager singleton is cleared. Helpers copy the three-page
 * test PDF from the classpath into a file, build local or store Subscribe objects, start the
 * reader through PDFActivity.launch from a plain activity, and click a view and then drain the
 * main looper. Tests cover the page count and outline, jumping from the outline, page turns that
 * stop at either end, the page kept after leaving, opening through BookShelfHelper with and
 * without the plugin, the buy page of an unpaid charged book, and the home-screen shortcut.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.netease.pris.book.formats.pdf.PdfOutlineHolder;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading a PDF: the book the shelf hands over goes through PDFActivity.launch; the reader opens
 * the file through PDFCore, takes its page count and outline from it, and turns its pages. Its
 * shortcut entry puts the book on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PDFActivityTest {

    @Before
    public void mountStorage() {
        // the app keeps its books on the storage card, which Robolectric keeps in a temp folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the parent folders, then copies the class-relative resource in 4 KB chunks until
     * read returns -1. getResourceAsStream returns null for a missing resource, so the first read
     * would then throw.
     */
    static void copyResource(String name, File file) throws Exception {
        file.getParentFile().mkdirs();
        InputStream in = PDFActivityTest.class.getResourceAsStream(name);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /** Starts the reader with the intent the shelf builds for the book, through PDFActivity.launch. */
    static PDFActivity open(Subscribe book) {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent();
        // The book goes in under the "extra_subscribe" key, which launch reads from the given
        // intent.
        intent.putExtra("extra_subscribe", book);
        PDFActivity.launch(shelf, intent);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent launch started, since Robolectric only records it. The idle lets
        // the file's opening finish before the reader is returned.
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reader;
    }

    static Subscribe localPdf() throws Exception {
        File file = File.createTempFile("book", ".pdf");
        // Deleted when the JVM exits, so each call leaves a fresh copy behind only for the test
        // run.
        file.deleteOnExit();
        copyResource("three-pages.pdf", file);
        return new Subscribe("local-pdf-1", file.getPath(), "pdf", "Three pages", null);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensPdfWithPagesAndOutlineFromTheFile() throws Exception {
        PDFActivity reader = open(localPdf());

        assertFalse(reader.isFinishing());
        // Pages and outline items are counted from zero: the outline's entries sit at levels 0, 1
        // and 0 and point to pages 0, 1 and 2.
        assertEquals(3, reader.getPageCount());
        OutlineItem[] outline = PdfOutlineHolder.getInstance().outlines;
        assertEquals(3, outline.length);
        assertEquals("Chapter One", outline[0].title);
        assertEquals(0, outline[0].level);
        assertEquals(0, outline[0].page);
        assertEquals("Section 1.1", outline[1].title);
        assertEquals(1, outline[1].level);
        assertEquals(1, outline[1].page);
        assertEquals("Chapter Two", outline[2].title);
        assertEquals(2, outline[2].page);
    }

    @Test
    public void outlineEntryTurnsTheReaderToItsPage() throws Exception {
        PDFActivity reader = open(localPdf());
        // the toolbar's bottom row shows its entries with their words
        View tocButton = reader.findViewById(R.id.toc_btn);
        // A positive size means the entry was laid out with room for its words in this landscape
        // configuration.
        assertTrue(tocButton.isShown() && tocButton.getWidth() > 0 && tocButton.getHeight() > 0);
        click(reader, R.id.toc_btn);
        View toc = reader.findViewById(R.id.pdf_toc_view);
        assertEquals(View.VISIBLE, toc.getVisibility());

        android.widget.ListView list = (android.widget.ListView) toc.findViewById(R.id.list_toc);
        // Child 2 is the third row. This holds because all three rows fit on screen, so child
        // index equals list position.
        android.widget.TextView title = (android.widget.TextView) list.getChildAt(2).findViewById(R.id.title);
        assertEquals("Chapter Two", title.getText().toString());
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        // Choosing position 2, the third entry, should close the outline and turn to page 2
        // (zero-based), the third page.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, toc.getVisibility());
        assertEquals(2, reader.getCurrentPage());
    }

    @Test
    public void pagesTurnBothWaysAndStopAtTheEnds() throws Exception {
        PDFActivity reader = open(localPdf());
        assertEquals(0, reader.getCurrentPage());

        // On page 0 the previous button does not move, and a toast says the first page is reached.
        click(reader, R.id.pre_page);
        assertEquals(0, reader.getCurrentPage());
        assertEquals(reader.getString(R.string.book_reach_first_page), ShadowToast.getTextOfLatestToast());

        click(reader, R.id.next_page);
        click(reader, R.id.next_page);
        assertEquals(2, reader.getCurrentPage());
        click(reader, R.id.pre_page);
        assertEquals(1, reader.getCurrentPage());
        click(reader, R.id.next_page);

        // From page 2, the last of three, next stays put and the toast says the book is finished.
        click(reader, R.id.next_page);
        assertEquals(2, reader.getCurrentPage());
        assertEquals(reader.getString(R.string.book_finish_reading), ShadowToast.getTextOfLatestToast());
    }

    /** Leaving the reader with the home key keeps the page reached: the book opens there again. */
    @Test
    public void theReachedPageIsKeptWhenTheReaderIsLeft() throws Exception {
        File file = File.createTempFile("kept", ".pdf");
        file.deleteOnExit();
        copyResource("three-pages.pdf", file);
        Subscribe book = new Subscribe("local-pdf-kept", file.getPath(), "pdf", "Three pages", null);
        // The book is marked as subscribed, as a book on the shelf is.
        book.setSubscribed(true); // a book on the shelf
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        PDFActivity.launch(shelf, new Intent().putExtra("extra_subscribe", book));
        ActivityController<PDFActivity> reader = Robolectric.buildActivity(PDFActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        click(reader.get(), R.id.next_page);
        click(reader.get(), R.id.next_page);
        // Pausing, stopping and destroying the reader is what the home key and the system's
        // cleanup would do. The page reached, 2, must outlive it.
        reader.pause().stop().destroy();

        // The same Subscribe opened again starts at page 2 rather than 0.
        assertEquals(2, open(book).getCurrentPage());
    }

    /**
     * Runs after every test and clears the singleton through reflection, so the next getInstance
     * builds a new manager from current settings.
     */
    @After
    public void forgetPlugins() {
        // the next test's plug-in manager reads its own settings
        ReflectionHelpers.setStaticField(PluginManager.class, "instance", null);
    }

    @Test
    public void aLocalPdfOnTheShelfOpensThroughThePdfHandler() throws Exception {
        Subscribe book = localPdf();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        // a new user has no PDF plug-in: the handler offers its download
        ReflectionHelpers.setStaticField(PluginManager.class, "instance", null);
        BookShelfHelper.openBook(shelf, book);
        Intent plugin = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PlugDownloadActivity.class.getName(), plugin.getComponent().getClassName());
        assertEquals("pdf", plugin.getStringExtra("plugname"));

        // with the plug-in installed (the version the handler asks for) the book opens in the reader
        PRISActivityBookSetting.setPdfPluginVersion(shelf, 3);
        // Cleared again so the manager is rebuilt and sees the version just set. Without this the
        // cached instance would still report no plug-in.
        ReflectionHelpers.setStaticField(PluginManager.class, "instance", null);
        BookShelfHelper.openBook(shelf, book);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), started.getComponent().getClassName());
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, reader.getPageCount());
    }

    /**
     * A store book with the PDF mime type and the given paid flag. Its file is copied into the
     * user book folder under the book id plus ".pdf".
     */
    static Subscribe storePdf(String id, boolean paid) throws Exception {
        Subscribe book = new Subscribe(id, "Charged");
        book.setBookMime("application/pdf");
        book.setBookVip(2);
        book.setPayment(paid);
        copyResource("three-pages.pdf", new File(CacheManager.getUserBookDir() + id + ".pdf"));
        return book;
    }

    @Test
    public void unpaidChargedBookEndsAtTheBuyPage() throws Exception {
        PDFActivity reader = open(storePdf("store-pdf-1", false));

        // the buy page follows the file's three pages, and buying asks a guest to sign in first
        assertEquals(4, reader.getPageCount());
        // Page 3, the fourth page, is the buy page that follows the file's pages 0 to 2.
        reader.goToPage(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(reader, R.id.button_buy);
        // Buying as a guest shows a dialog and starts no activity.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(reader).getNextStartedActivity());

        PDFActivity paid = open(storePdf("store-pdf-2", true));
        // A paid copy of the same file has no buy page, so it has only the file's three pages.
        assertEquals(3, paid.getPageCount());
    }

    /** The "more" panel's shortcut entry asks the launcher for the shelf PDF's shortcut, and the shortcut opens the PDF. */
    @Test
    public void theShortcutEntryInstallsAShortcutThatOpensThePdf() throws Exception {
        // DataCenter is set up for the current user before the PDF is imported to the shelf.
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        final File file = new File(Environment.getExternalStorageDirectory(), "short.pdf");
        copyResource("three-pages.pdf", file);
        LocalBookImportTest.importToShelf(file);
        // The file's hash identifies the imported book: the test fetches the shelf's copy by it
        // and expects the shortcut to carry it.
        String hash = TocCache.fileHash(file.getPath());
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        PRISActivityBookSetting.setPdfPluginVersion(shelf, 3);
        // the book the shelf holds in memory, as its cell hands it over (ShelfFragment.onBookClick)
        BookShelfHelper.openBook(shelf, ((Book) DataCenter.getIGroupable(hash, DataCategory.Book)).getSubscribe());
        // The handler started the reader because the plug-in version was set just before the book
        // was opened.
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.isToolbarShown()); // the reader opens with its toolbar up
        click(reader, R.id.linearLayout_more);
        View entry = reader.findViewById(R.id.relativeLayout_create_shortcut);
        assertTrue(entry.isShown() && entry.getWidth() > 0);
        // Tapping the shortcut entry hides the toolbar and sends the install request.
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.isToolbarShown());

        Intent install = BookShortcutTest.installRequest();
        // The shortcut's inner intent carries the book's hash as its bookId extra.
        assertEquals(hash, ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("bookId"));
        // Tapping the shortcut starts the main screen with that intent, which goes straight on to
        // the PDF reader.
        ActivityController<MainGridActivity> main = Robolectric.buildActivity(MainGridActivity.class,
                BookShortcutTest.tapShortcut(install)).setup();
        assertEquals(PDFActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy(); // off the activity stack, which later tests read
    }
}
