/*
 * Checks the embedded comic viewer and its EPUB engine on the bundled comic.epub, which each test
 * copies to a temp file. The first test builds a Manager over an EpubFile as the reader does and
 * pages it in portrait, landscape spreads and zoom. The others check how EpubFile pairs single
 * pages into spreads by page side and reading direction, how manifest paths resolve against the
 * package file, and that DrmDecoderDummyRAF returns the same zip entries as DrmDecoderDummy.
 * MapSource serves an in-memory book, so a layout can be built from strings without a zip.
 */
package jp.co.welvimex.android.epubviewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import jp.co.welvimex.android.epubviewer.drm.DrmDecoderDummy;
import jp.co.welvimex.android.epubviewer.drm.DrmDecoderDummyRAF;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubException;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubSource;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.PageSpread;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.ActivityLibs.ViewState;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager.Manager;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.util.BitmapFactoryExt;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The embedded comic viewer on a five-page right-to-left comic EPUB (comic.epub): p1 alone on the
 * left, p2|p3 a spread, p4 a centre page, p5 without a side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ComicViewerTest {

    /** Opens the book as PrisBookLiveActivity.openBook does and pages it in the viewer's modes. */
    @Test
    public void opensComicPagesBothWaysShowsSpreadsAndZooms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DrmDecoderDummy reads the temp copy as a plain zip; a file is needed because the
        // resource is only available as a stream.
        EpubFile epub = new EpubFile(new DrmDecoderDummy(copyEpub()), null);
        Manager viewManager = new Manager(context);
        // The progress view, main view and comic are all given before startShow, which builds the
        // pagers inside the main view.
        viewManager.setProgress(new View(context));
        FrameLayout mainView = new FrameLayout(context);
        viewManager.setMainView(mainView);
        viewManager.setComic(new Comic(epub));
        ((HorizontalViewPager) viewManager.getHorizontalPager()).setRTL(viewManager.getComic().isRTL());
        viewManager.startShow();
        assertTrue(viewManager.getComic().isRTL());

        // Portrait standard shows one book page per pager page, so there are five; pages count
        // from 0, so two steps forward from 0 land on 2.
        viewManager.setViewState(ViewState.PORTRAIT_STANDARD, 0, null);
        assertEquals(5, viewManager.getPageCount());
        viewManager.loadNextPage();
        viewManager.loadNextPage();
        assertEquals(2, viewManager.getCurrentPage());
        viewManager.loadPreviousPage();
        assertEquals(1, viewManager.getCurrentPage());

        // the shown page's image, as the adapters load it
        String path = viewManager.getComic().getPage(1).getImageFullPath();
        // Single page 1 is the book's second page, p2, whose image path is relative to the zip
        // root.
        assertEquals("OEBPS/image/p2.png", path);
        // Decoding the entry through the EpubFile's stream gives an image 7 pixels wide, matching
        // the width stored in the page's size.
        Bitmap bitmap = BitmapFactoryExt.decodeBitmap(epub.getInputStreamWithFileName(path));
        assertNotNull(bitmap);
        assertEquals(7, bitmap.getWidth());
        assertEquals(7, (int) viewManager.getComic().getPage(1).getSize().getWidth());

        // turning the device shows the spread that holds the page
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape switches to spreads while keeping single page 1 (p2), which lies in spread 1
        // (p2|p3); the four spreads are p1, p2|p3, p4 and p5.
        viewManager.restoreState(landscape, viewManager.getCurrentPageAsSingle());
        assertEquals(ViewState.LANDSCAPE_STANDARD, viewManager.getViewState());
        assertEquals(4, viewManager.getPageCount());
        assertEquals(1, viewManager.getCurrentPage());
        viewManager.loadNextPage();
        // One step forward from spread 1 reaches spread 2, the centre page p4, whose single index
        // is 3.
        assertEquals(3, viewManager.getCurrentPageAsSingle());
        viewManager.loadPreviousPage();
        viewManager.loadPreviousPage();
        // Two steps back reach spread 0, which holds only p1, single index 0.
        assertEquals(0, viewManager.getCurrentPageAsSingle());

        // a double tap on a single page zooms into its half of the spread, and back
        viewManager.setViewState(ViewState.PORTRAIT_STANDARD, 2, null);
        // Portrait again at single page 2 (p3); the views are laid out so the double tap has sized
        // pages to zoom into.
        layOut(mainView);
        viewManager.comicPagingViewDidDoubleTapped(0, 0, ComicPagingAdapterListener.PagePosition.NONE);
        // Zoom shows spreads, so the current page becomes spread 1 (p2|p3) while the single index
        // stays 2; a second double tap returns to portrait standard at page 2.
        assertEquals(ViewState.PORTRAIT_ZOOM, viewManager.getViewState());
        assertEquals(1, viewManager.getCurrentPage());
        layOut(mainView);
        assertEquals(2, viewManager.getCurrentPageAsSingle());
        viewManager.comicPagingViewDidDoubleTapped(0, 0, ComicPagingAdapterListener.PagePosition.NONE);
        assertEquals(ViewState.PORTRAIT_STANDARD, viewManager.getViewState());
        assertEquals(2, viewManager.getCurrentPage());
    }

    @Test
    public void spreadsPairPagesBySideInReadingOrder() throws Exception {
        EpubFile epub = new EpubFile(new DrmDecoderDummy(copyEpub()), null);
        // Five spine pages form four spreads: p1 alone on the left, p2 and p3 together, p4 centred
        // and p5 alone.
        assertEquals(5, epub.getSinglePages().size());
        assertEquals(4, epub.getSpreadPages().size());

        Page first = epub.getSpreadPages().get(0);
        assertTrue(first.isSpread());
        assertEquals("OEBPS/xhtml/p1.xhtml", epub.getFilename(first.getLeftItem()));
        // p1 is marked left, so it takes the left half and the right half stays empty.
        assertNull(first.getRightItem());

        Page pair = epub.getSpreadPages().get(1);
        // In a right-to-left book the earlier page, p2, sits on the right and p3 on the left.
        assertEquals("OEBPS/xhtml/p2.xhtml", epub.getFilename(pair.getRightItem()));
        assertEquals("OEBPS/xhtml/p3.xhtml", epub.getFilename(pair.getLeftItem()));
        // Spread 1 starts at single index 1 (p2); its left page p3 is single index 2, and single 2
        // maps back to spread 1.
        assertEquals(1, epub.getSingleIndexFromSpreadIndex(1));
        assertEquals(2, epub.getSingleIndex(pair, PageSpread.LEFT));
        assertEquals(1, epub.getSpreadIndexFromSingleIndex(2));

        // A centre page stands alone as a single-item page.
        assertTrue(epub.getSpreadPages().get(2).isSingle());
        assertEquals(PageSpread.CENTER, epub.getSpreadPages().get(2).getSingleItem().getPageSpread());
        // a page without a side starts the next spread: on the right in a right-to-left book
        assertEquals("OEBPS/xhtml/p5.xhtml", epub.getFilename(epub.getSpreadPages().get(3).getRightItem()));
        // p5 is placed on the right yet keeps its side as NONE.
        assertEquals(PageSpread.NONE, epub.getSpreadPages().get(3).getRightItem().getPageSpread());
    }

    @Test
    public void leftToRightBookWithoutSidesPairsFromTheLeftAndResolvesRelativePaths() throws Exception {
        // Files keyed by zip path; MapSource keeps this same map, so removing an entry later
        // changes the next EpubFile built on it.
        final Map<String, String> files = new HashMap<String, String>();
        // The container names book/pkg.opf as the package, so manifest hrefs resolve against
        // book/.
        files.put("META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book/pkg.opf\"/></rootfiles></container>");
        // The manifest has a percent-escaped name, a parent-directory path and a ./ path with a
        // fragment; the spine also refers to an id, missing, that has no manifest item.
        files.put("book/pkg.opf", "<package><metadata/><manifest>"
                + "<item id=\"a\" href=\"a%20b.xhtml\"/><item id=\"b\" href=\"../x/b.xhtml\"/><item id=\"c\" href=\"./c.xhtml#top\"/>"
                + "</manifest><spine><itemref idref=\"a\"/><itemref idref=\"b\"/><itemref idref=\"missing\"/><itemref idref=\"c\"/></spine></package>");
        EpubFile epub = new EpubFile(new MapSource(files), null);

        // No direction is given, so the comic reads left to right.
        assertFalse(new Comic(epub).isRTL());
        // The spine entry without a manifest item is dropped, leaving three pages: a%20b becomes a
        // space, ../x/b.xhtml climbs out of book/ to x/b.xhtml, and ./c.xhtml#top loses both its
        // ./ and its fragment.
        assertEquals(3, epub.getSinglePages().size());
        assertEquals("book/a b.xhtml", epub.getFilename(epub.getSinglePages().get(0).getSingleItem()));
        assertEquals("x/b.xhtml", epub.getFilename(epub.getSinglePages().get(1).getSingleItem()));
        assertEquals("book/c.xhtml", epub.getFilename(epub.getSinglePages().get(2).getSingleItem()));
        // With no sides in a left-to-right book, pairing starts on the left: a and b form spread
        // 0, and c stands alone in spread 1.
        assertEquals(2, epub.getSpreadPages().size());
        assertEquals("book/a b.xhtml", epub.getFilename(epub.getSpreadPages().get(0).getLeftItem()));
        assertEquals("x/b.xhtml", epub.getFilename(epub.getSpreadPages().get(0).getRightItem()));
        assertEquals(0, epub.getSingleIndexFromSpreadIndex(0));

        // Without container.xml the package cannot be located, so the constructor must throw
        // EpubException.
        files.remove("META-INF/container.xml");
        try {
            new EpubFile(new MapSource(files), null);
            fail("a book without a container must not open");
        } catch (EpubException expected) {
        }
    }

    @Test
    public void ownZipReaderServesTheSameEntriesAsThePlatformZip() throws Exception {
        File file = copyEpub();
        DrmDecoderDummy zip = new DrmDecoderDummy(file);
        DrmDecoderDummyRAF raf = new DrmDecoderDummyRAF(file);
        for (String name : new String[]{"mimetype", "/OEBPS/content.opf", "OEBPS/image/p1.png", "OEBPS/image/p2.png"}) {
            assertTrue(name, raf.hasFile(name));
            assertArrayEquals(name, zip.getFileContents(name), raf.getFileContents(name));
            assertEquals(name, zip.getFileSize(name), raf.getFileSize(name));
        }
        // A missing entry gives false, a null stream, null contents and a size of 0.
        assertFalse(raf.hasFile("OEBPS/nothing.xhtml"));
        assertNull(raf.getInputStream("OEBPS/nothing.xhtml"));
        assertNull(raf.getFileContents("OEBPS/nothing.xhtml"));
        assertEquals(0, raf.getFileSize("OEBPS/nothing.xhtml"));
    }

    /**
     * Measures and lays out the view at exactly 600 by 800 pixels, then runs the work posted to
     * the main looper, so the pages have sizes before taps or page checks.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Copies the resource comic.epub, found beside this class, into a temp file removed when the
     * JVM exits; the copy loop runs in 4 KB chunks until read returns -1.
     */
    private static File copyEpub() throws Exception {
        File file = File.createTempFile("comic", ".epub");
        file.deleteOnExit();
        InputStream in = ComicViewerTest.class.getResourceAsStream("comic.epub");
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
        return file;
    }

    /**
     * An EpubSource over a map of file names to text: contents are the string's bytes in the
     * default charset, each stream is a new in-memory copy, and a missing name gives null
     * contents, a null stream and size 0.
     */
    private static class MapSource implements EpubSource {
        private final Map<String, String> files;

        MapSource(Map<String, String> files) {
            this.files = files;
        }

        @Override
        public boolean hasFile(String filename) {
            return files.containsKey(filename);
        }

        @Override
        public byte[] getFileContents(String filename) {
            String s = files.get(filename);
            return s == null ? null : s.getBytes();
        }

        @Override
        public InputStream getInputStream(String filename) {
            byte[] b = getFileContents(filename);
            return b == null ? null : new java.io.ByteArrayInputStream(b);
        }

        @Override
        public long getFileSize(String filename) {
            byte[] b = getFileContents(filename);
            return b == null ? 0 : b.length;
        }
    }
}
