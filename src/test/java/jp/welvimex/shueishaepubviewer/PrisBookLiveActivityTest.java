package jp.welvimex.shueishaepubviewer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;
import android.widget.GridView;

import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.activity.LoopbackScreenTest;
import com.netease.pris.atom.Link;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.io.File;
import java.io.FileWriter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The embedded comic viewer as the app opens a downloaded chapter of a comic book: the chapter's
 * container (a comic EPUB) lies in the book's cache dir, and the table of contents starts
 * PrisBookLiveActivity on it; the contents' updates and chapter downloads come from the loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisBookLiveActivityTest extends LoopbackScreenTest {

    @Test
    public void opensTheChapterFromTheTocAndPagesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Subscribe book = new Subscribe("comic-1", "Comic");
        File container = new File(CacheManager.resolveBookFile(book.getId(), "ch1.prisbookcontainer"));
        container.getParentFile().mkdirs();
        copy(PrisBookLiveActivityTest.class.getResourceAsStream("/jp/co/welvimex/android/epubviewer/comic.epub"), container);

        Activity toc = Robolectric.buildActivity(Activity.class).setup().get();
        PrisBookLiveActivity.launchFromChapter(toc, book, 1, "ch1");
        Intent intent = shadowOf(toc).getNextStartedActivity();
        ActivityController<PrisBookLiveActivity> controller =
                Robolectric.buildActivity(PrisBookLiveActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PrisBookLiveActivity activity = controller.get();

        assertNotNull(activity.viewManager.getComic());
        assertEquals(5, activity.viewManager.getPageCount());
        assertEquals(1, activity.viewManager.getCurrentPage());
        activity.showNextPage();
        assertEquals(2, activity.viewManager.getCurrentPage());
        controller.pause().stop().destroy();
    }

    /** In the reader the TOC button opens BookLiveTocActivity; a tap on another chapter opens it. */
    /** A comic book of two downloaded chapters, its contents stored where the viewer reads them. */
    private static Subscribe comicBook(String id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Subscribe book = new Subscribe(id, "Comic");
        book.setBookMime("application/x-booklive");
        File toc = new File(book.getBookLiveTocPath());
        toc.getParentFile().mkdirs();
        FileWriter w = new FileWriter(toc);
        w.write("{\"direction\":\"rtol\",\"chapters\":[{\"id\":\"v1\",\"title\":\"Vol 1\",\"sections\":["
                + "{\"id\":\"ch1\",\"title\":\"One\"},{\"id\":\"ch2\",\"title\":\"Two\"}]}]}");
        w.close();
        for (String ch : new String[]{"ch1", "ch2"}) {
            copy(PrisBookLiveActivityTest.class.getResourceAsStream("/jp/co/welvimex/android/epubviewer/comic.epub"),
                    new File(CacheManager.resolveBookFile(book.getId(), ch + ".prisbookcontainer")));
            BookKeyInfo item = new BookKeyInfo();
            item.chapterId = ch;
            item.downloadPrecentage = 100;
            BookDao.insertCatalogItem(app, ServiceFacade.getInstance().getUserName(), book.getId(), item);
        }
        return book;
    }

    /** A comic never read opens at its first chapter, from the shelf and from its contents' "continue". */
    @Test
    public void aNeverReadComicOpensAtItsFirstChapter() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfHelper.openBook(shelf, comicBook("comic-3"));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(PrisBookLiveActivity.class.getName(), intent.getComponent().getClassName());
        PrisBookLiveActivity reader = Robolectric.buildActivity(PrisBookLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ch1", reader.chapterId);
        assertEquals(5, reader.viewManager.getPageCount());

        BookLiveTocActivity.startSync(shelf, comicBook("comic-4"));
        BookLiveTocActivity toc = Robolectric.buildActivity(BookLiveTocActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        // the contents show the volume and its chapters
        assertTrue(Loopback.showsText(toc.getWindow().getDecorView(), "Vol 1"));
        assertTrue(Loopback.showsText(toc.getWindow().getDecorView(), "One"));
        toc.findViewById(R.id.bt_continue).performClick();
        reader = Robolectric.buildActivity(PrisBookLiveActivity.class, shadowOf(toc).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ch1", reader.chapterId);
        assertEquals(5, reader.viewManager.getPageCount());
    }

    /** Opens the contents as the reader's sync does, which updates the catalogue from the server. */
    private static BookLiveTocActivity syncedContents(Subscribe book) {
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookLiveTocActivity.startSync(reader, book);
        return Robolectric.buildActivity(BookLiveTocActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
    }

    /** The update lists the chapter the server adds and says so; tapped, that chapter is downloaded and opened. */
    @Test
    public void theContentsUpdateListsANewChapterThatATapDownloadsAndOpens() throws Exception {
        answers.put("/book/booklive/getCatalog.atom", "{\"direction\":\"rtol\",\"chapters\":[{\"id\":\"v1\",\"title\":"
                + "\"Vol 1\",\"sections\":[{\"id\":\"ch1\",\"title\":\"One\"},{\"id\":\"ch2\",\"title\":\"Two\"},"
                + "{\"id\":\"ch3\",\"title\":\"Three\"}]}]}");
        answers.put("/book/downloadAddress2.atom", "{\"resCode\":0,\"links\":[{\"type\":0,\"link\":\""
                + UrlConstants.EASYREAD_URL + "/files/ch3\",\"sectionId\":\"ch3\",\"cipher\":\"c\",\"nonce\":\"n\"}]}");
        files.put("/files/ch3", Files.readAllBytes(new File(PrisBookLiveActivityTest.class
                .getResource("/jp/co/welvimex/android/epubviewer/comic.epub").toURI()).toPath()));
        final BookLiveTocActivity toc = syncedContents(comicBook("comic-5"));
        waitFor(() -> toc.getString(R.string.book_toc_update_catalog_success).equals(ShadowToast.getTextOfLatestToast()));
        View three = Loopback.shownText(toc.getWindow().getDecorView(), "Three");
        assertFalse(toc.findViewById(R.id.tip_dlg).isShown());

        ((View) three.getParent()).performClick();
        waitFor(() -> toc.isFinishing());
        PrisBookLiveActivity reader = Robolectric.buildActivity(PrisBookLiveActivity.class,
                shadowOf(toc).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ch3", reader.chapterId);
        assertEquals(5, reader.viewManager.getPageCount());
    }

    /** A failing update answer takes the tip down and says the update failed. */
    @Test
    public void aFailedContentsUpdateSaysSo() throws Exception {
        final BookLiveTocActivity toc = syncedContents(comicBook("comic-6"));
        waitFor(() -> toc.getString(R.string.book_toc_update_catalog_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(toc.findViewById(R.id.tip_dlg).isShown());
    }

    @Test
    public void tocJumpsToAnotherChapterAndPagingBackCrossesIntoThePreviousOne() throws Exception {
        Subscribe book = comicBook("comic-2");

        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        PrisBookLiveActivity.launchFromChapter(shelf, book, 0, "ch1");
        PrisBookLiveActivity reader = Robolectric.buildActivity(PrisBookLiveActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        reader.titleBar.findViewById(R.id.cartoon_toc_btn).performClick();
        Intent tocIntent = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookLiveTocActivity.class.getName(), tocIntent.getComponent().getClassName());

        BookLiveTocActivity tocScreen = Robolectric.buildActivity(BookLiveTocActivity.class, tocIntent).setup().get();
        View row = tocScreen.tocAdapter.getView(0, null, tocScreen.tocList);
        GridView grid = (GridView) row.findViewById(R.id.gv);
        grid.getAdapter().getView(1, null, grid).performClick();
        assertTrue(tocScreen.isFinishing());

        reader = Robolectric.buildActivity(PrisBookLiveActivity.class,
                shadowOf(tocScreen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ch2", reader.chapterId);
        assertEquals(0, reader.viewManager.getCurrentPage());
        // right-to-left: pulling past the first page goes back to the previous chapter's last page
        reader.viewManager.notifyLoad(1);
        assertEquals("ch1", reader.chapterId);
        assertEquals(4, reader.viewManager.getCurrentPage());
    }

    /** A tap on the second-to-last page shows the last page; only a tap on the last page opens the next chapter. */
    @Test
    public void aTapOntoTheLastPageShowsItBeforeTheNextChapter() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        PrisBookLiveActivity.launchFromChapter(shelf, comicBook("comic-7"), 3, "ch1");
        PrisBookLiveActivity reader = Robolectric.buildActivity(PrisBookLiveActivity.class,
                shadowOf(shelf).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, reader.viewManager.getCurrentPage());

        tapPage(reader);
        assertEquals("ch1", reader.chapterId);
        assertEquals(4, reader.viewManager.getCurrentPage());
        tapPage(reader);
        assertEquals("ch2", reader.chapterId);
        assertEquals(0, reader.viewManager.getCurrentPage());
    }

    /**
     * A single tap near the shown page's edge, away from the middle that opens the menu, once its
     * image is in. The finger lifts after the double-tap wait, so the tap is confirmed on lifting,
     * before the page's settling animation (on a timer of real time) can change its scale.
     */
    private static void tapPage(final PrisBookLiveActivity reader) throws Exception {
        waitFor(() -> !reader.viewManager.getAdapter().isLoading(reader.viewManager.getCurrentPage()));
        View page = reader.viewManager.getCurrentPager().getCurrentView();
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 100, 0));
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Progress that the cloud syncs while the reader is paused, naming a chapter its contents lack, leaves the reader as it is. */
    @Test
    public void progressSyncedWhilePausedForAnUnknownChapterIsLeftOnResume() throws Exception {
        answers.put("/book/getBookCloudInfo.atom", "{\"progress\":{\"secId\":\"ch9\",\"percent\":2,\"updated\":1}}");
        Link bookUrl = new Link();
        bookUrl.setAttribute("rel", "pris_book");
        bookUrl.setAttribute("href", UrlConstants.EASYREAD_URL + "/book");
        PrisConfig.saveServiceUrls(RuntimeEnvironment.getApplication(), new LinkedList<Link>(Arrays.asList(bookUrl)), null);
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "s1");
        try {
            Subscribe book = comicBook("comic-8");
            book.setSubscribed(true);
            Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
            PrisBookLiveActivity.launchFromChapter(shelf, book, 1, "ch1");
            ActivityController<PrisBookLiveActivity> controller = Robolectric.buildActivity(PrisBookLiveActivity.class,
                    shadowOf(shelf).getNextStartedActivity()).setup();
            PrisBookLiveActivity reader = controller.get();
            assertTrue(reader.progressRequestId != -1);
            // the user leaves the reader before the answer arrives; the sync hands it over as
            // BookLiveProtocol.toModelProgress makes it (here no converter is made for the
            // book's type, so it is handed over directly)
            controller.pause();
            BookLayout synced = new BookLayout();
            synced.text = "ch9";
            synced.startPage = 2;
            reader.socialListener.onBookCloudInfoDownloaded(reader.progressRequestId, synced);

            controller.resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ch1", reader.chapterId);
            assertEquals(1, reader.viewManager.getCurrentPage());
            assertFalse(reader.tipsView.isShown());
        } finally {
            ServiceFacade.getInstance().logout();
            java.lang.reflect.Field cache = PrisConfig.class.getDeclaredField("cache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).remove("pris_book");
        }
    }

    private static void copy(InputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
    }
}
