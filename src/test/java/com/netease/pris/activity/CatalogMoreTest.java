package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.pris.activity.view.ReadBookTest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.MimeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store book's full catalogue, opened as the book details page opens it, from the server's NCX. */
@RunWith(RobolectricTestRunner.class)
public class CatalogMoreTest extends LoopbackScreenTest {

    private static final String NCX = "<ncx><navMap><navPoint id=\"n1\"><navLabel><text>%s</text></navLabel>"
            + "<content src=\"c1.html\"/></navPoint><navPoint id=\"n2\"><navLabel><text>%s</text></navLabel>"
            + "<content src=\"c2.html\"/></navPoint></navMap></ncx>";

    private CatalogMoreActivity open(Activity home, Subscribe book) throws Exception {
        CatalogMoreActivity.start(home, book);
        return open(home);
    }

    /** The catalogue the activity started, once it lists the chapters. */
    private CatalogMoreActivity open(Activity from) throws Exception {
        final CatalogMoreActivity catalog = Robolectric.buildActivity(CatalogMoreActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return catalog.loadingRequestId == -1;
            }
        });
        return catalog;
    }

    @Test
    public void listsTheServersChaptersAndOpensTheTappedOne() throws Exception {
        Subscribe book = new Subscribe("cm-book", "Catalogue Book");
        book.setBookMime(MimeType.BOOK.name); // a store book whose file is an EPUB
        book.setBookSubMime(MimeType.EPUB.name);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        answers.put("/book/catalog.atom", String.format(NCX, "Opening", "Ending"));
        ListView list = (ListView) open(home, book).findViewById(R.id.more_catalog);
        assertEquals(3, list.getAdapter().getCount()); // the header, then the two chapters
        assertTrue(shows(list.getAdapter().getView(1, null, list), "Opening"));
        assertTrue(shows(list.getAdapter().getView(2, null, list), "Ending"));
        final View page = list.getRootView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownText(page, "Ending") != null; // drawn in the list, with a size
            }
        });

        // the catalogue opened again, now that the book's folder is there, reads the new answer
        answers.put("/book/catalog.atom", String.format(NCX, "Prologue", "Epilogue"));
        CatalogMoreActivity catalog = open(home, book);
        list = (ListView) catalog.findViewById(R.id.more_catalog);
        assertTrue(shows(list.getAdapter().getView(2, null, list), "Epilogue"));

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent reader = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("chapterindex", -1));
    }

    /** A downloaded book's page, its catalogue, a tap on chapter three: the reader opens on that chapter, then chapter one. */
    @Test
    @Config(shadows = {ReadBookTest.FontHeight.class})
    public void aTappedChapterOpensTheReaderOnItsFirstPage() throws Exception {
        serveBook("cm-read");
        answers.put("/book/catalog.atom", String.format(NCX, "Chapter One", "Chapter Two").replace("</navMap>",
                "<navPoint id=\"n3\"><navLabel><text>Chapter Three</text></navLabel><content src=\"c3.html\"/></navPoint></navMap>"));
        BookInfoActivity page = openBookPage("cm-read", "Free Tale");
        page.findViewById(R.id.info_btread).performClick();
        StoreBookReadTest.readerText(page); // downloaded and read on its first page
        page.findViewById(R.id.layout_catalog).performClick();
        CatalogMoreActivity catalog = open(page);
        ListView list = (ListView) catalog.findViewById(R.id.more_catalog);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        String text = StoreBookReadTest.readerText(catalog);
        assertTrue(text, text.contains("Chapter Three") && text.contains("Gamma0"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        text = StoreBookReadTest.readerText(catalog);
        assertTrue(text, text.contains("Chapter One") && text.contains("Alpha0"));
    }

    /** A book downloaded and read, the app started anew (no book open): its catalogue lists the book's chapters and opens the tapped one. */
    @Test
    @Config(shadows = {ReadBookTest.FontHeight.class})
    public void aDownloadedBooksCatalogueListsItsChaptersWithNoBookOpen() throws Exception {
        serveBook("cm-new");
        answers.put("/book/catalog.atom", String.format(NCX, "Chapter One", "Chapter Two"));
        BookInfoActivity page = openBookPage("cm-new", "Free Tale");
        page.findViewById(R.id.info_btread).performClick();
        StoreBookReadTest.reader(page).pause().stop().destroy();
        BookSession.getInstance().reset(); // a new start's session holds no book
        page.findViewById(R.id.layout_catalog).performClick();
        CatalogMoreActivity catalog = open(page);
        ListView list = (ListView) catalog.findViewById(R.id.more_catalog);
        assertEquals(4, list.getAdapter().getCount()); // the header, then the book's three chapters
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        String text = StoreBookReadTest.readerText(catalog);
        assertTrue(text, text.contains("Chapter Two") && text.contains("Omega0"));
    }

    /** A store comic read from its page and closed: its catalogue opens chapter three, then one, and leaves the comic's file. */
    @Test
    public void aComicsCatalogueOpensTheTappedChapter() throws Exception {
        ByteArrayOutputStream comic = serveComic("cm-comic");
        BookInfoActivity page = openBookPage("cm-comic", "Free Tale");
        page.findViewById(R.id.info_btread).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // the reader asks for the catalogue too and opens the comic again once it has it: not answered here
        ReadCartoonActivityTest.show(shadowOf(page).getNextStartedActivity(), "Free Tale").pause().stop().destroy();
        answers.put("/book/catalog.atom", String.format(NCX, "Panel One", "Panel Two"));
        page.findViewById(R.id.layout_catalog).performClick();
        CatalogMoreActivity catalog = open(page);
        answers.remove("/book/catalog.atom");
        ListView list = (ListView) catalog.findViewById(R.id.more_catalog);
        assertEquals(4, list.getAdapter().getCount()); // the header, then the comic's three pages
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(2, chapterShown(catalog));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(0, chapterShown(catalog));
        File file = new File(new Subscribe("cm-comic", Subscribe.ENTRY_STATUS_BOOK).getBookPath());
        assertEquals(comic.size(), file.length()); // still where it was downloaded
    }

    /** A store comic's catalogue opened before its download, then its read button: the comic opens on its first page, and the catalogue's chapter three there. */
    @Test
    public void aComicWhoseCatalogueWasOpenedFirstOpensFromItsReadButton() throws Exception {
        serveComic("cm-first");
        String catalogue = String.format(NCX, "Panel One", "Panel Two").replace("</navMap>",
                "<navPoint id=\"n3\"><navLabel><text>Panel Three</text></navLabel><content src=\"c3.html\"/></navPoint></navMap>");
        answers.put("/book/catalog.atom", catalogue);
        BookInfoActivity page = openBookPage("cm-first", "Free Tale");
        page.findViewById(R.id.layout_catalog).performClick();
        open(page).finish(); // its chapters, from the server, before anything is downloaded
        answers.remove("/book/catalog.atom");
        page.findViewById(R.id.info_btread).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(0, chapterShown(page));
        answers.put("/book/catalog.atom", catalogue);
        page.findViewById(R.id.layout_catalog).performClick();
        ListView list = (ListView) open(page).findViewById(R.id.more_catalog);
        answers.remove("/book/catalog.atom");
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(2, chapterShown((Activity) list.getContext()));
    }

    /** The store's three-panel comic under the id, with a card mounted to keep it on. */
    private ByteArrayOutputStream serveComic(String id) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream comic = new ByteArrayOutputStream();
        ReadCartoonActivityTest.class.getResourceAsStream("three-panels.comic").transferTo(comic);
        serveBook(id, MimeType.STANDALONE_SOURCE.name, MimeType.STANDALONE_TARGET.name, comic.toByteArray());
        return comic;
    }

    /** The chapter the comic reader the activity started shows, once it is open; then it is closed. */
    private static int chapterShown(Activity from) throws Exception {
        ActivityController<ReadCartoonActivity> reader = ReadCartoonActivityTest.show(
                shadowOf(from).getNextStartedActivity(), "Free Tale");
        assertEquals("Free Tale", reader.get().<TextView>findViewById(R.id.book_title_txt).getText().toString());
        int chapter = reader.get().<CartoonPageView>findViewById(R.id.cartoon_page_view).getCurrentTocChapterIndex();
        reader.pause().stop().destroy();
        return chapter;
    }
}
