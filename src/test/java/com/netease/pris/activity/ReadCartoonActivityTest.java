package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

/**
 * Comic reading: the shelf opens a comic in ReadCartoonActivity; its page view opens the book
 * through CartoonPageFactory, decodes the page images and turns pages with taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCartoonActivityTest {

    @Before
    public void mountStorage() {
        // the app keeps its books on the storage card, which Robolectric keeps in a temp folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PrisApp loads the shelf only in its main process, whose name Robolectric leaves unset;
        // the test loads it as that start does (opening a book records it on the shelf).
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    static void copyResource(String name, File file) throws Exception {
        file.getParentFile().mkdirs();
        InputStream in = ReadCartoonActivityTest.class.getResourceAsStream(name);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    static Subscribe storeComic(String id) throws Exception {
        Subscribe comic = new Subscribe(id, "Three Panels");
        comic.setBookMime(MimeType.STANDALONE_SOURCE.name);
        comic.setBookSubMime(MimeType.STANDALONE_TARGET.name);
        copyResource("three-panels.comic", new File(CacheManager.getUserBookDir() + id));
        // a fresh copy, not read yet: the app's database and BookDao's static record map outlive
        // each test, and PrisBookLiveActivityTest leaves its "comic-1" on page 2
        BookDao.deleteBookEntries(RuntimeEnvironment.getApplication(), ServiceFacade.getInstance().getUserName(),
                Collections.singleton(id), "'" + id + "'");
        return comic;
    }

    /** Opens the comic from the shelf, gives the page view its surface and waits for the book. */
    static ReadCartoonActivity open(Subscribe comic) throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfHelper.openBook(shelf, comic);
        return show(shadowOf(shelf).getNextStartedActivity(), comic.getTitle()).get();
    }

    /** Starts the comic reader the intent names, gives its page view a surface and waits for the titled book. */
    static ActivityController<ReadCartoonActivity> show(Intent started, String bookTitle) throws Exception {
        assertEquals(ReadCartoonActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ReadCartoonActivity> controller = Robolectric.buildActivity(ReadCartoonActivity.class, started).setup();
        ReadCartoonActivity reader = controller.get();
        CartoonPageView pageView = reader.findViewById(R.id.cartoon_page_view);
        SurfaceHolder holder = pageView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(pageView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 480);
        }
        // the open task names the book in the title bar once the book is open
        TextView title = reader.findViewById(R.id.book_title_txt);
        for (int i = 0; i < 250 && !title.getText().toString().equals(bookTitle); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static void tap(CartoonPageView view, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 240, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 240, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // the turn animation re-posts itself until its Scroller's time is up, and the paused
        // clock moves only when the test moves it: one frame per step
        for (int i = 0; i < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensComicAndTurnsItsPages() throws Exception {
        ReadCartoonActivity reader = open(storeComic("comic-1"));
        CartoonPageView pageView = reader.findViewById(R.id.cartoon_page_view);

        assertFalse(reader.isFinishing());
        assertEquals("Three Panels", ((TextView) reader.findViewById(R.id.book_title_txt)).getText().toString());
        assertEquals(0, pageView.getCurrentTocChapterIndex());

        tap(pageView, 310);
        assertEquals(1, pageView.getCurrentTocChapterIndex());
    }

    /** The menu's contents cell shows the comic's chapters, and its bookmark tab the stored bookmarks. */
    @Test
    public void contentsListTheBookmarks() throws Exception {
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        try {
            Subscribe comic = storeComic("comic-marks");
            for (int i = 0; i < 2; i++) {
                Note mark = new Note();
                mark.chapterId = "p" + (i + 1);
                mark.chapterIndex = i;
                mark.markText = "Mark " + i;
                mark.style = "add";
                BookDao.insertBookmark(RuntimeEnvironment.getApplication(), "ann@example.com", comic.getId(), mark);
            }
            ReadCartoonActivity reader = open(comic);
            ((GridView) reader.findViewById(R.id.cartoon_menu_grid)).performItemClick(null, 0, 0);
            final ListView marks = (ListView) reader.findViewById(R.id.list_mark);
            assertTrue(Loopback.showsText(reader.findViewById(R.id.list_toc), "p2.png"));
            reader.findViewById(R.id.bt_mark).performClick();
            Loopback.waitFor(() -> marks.getAdapter().getCount() == 2);
            assertTrue(Loopback.showsText(marks, "Mark 1"));
        } finally {
            ServiceFacade.getInstance().loginWithPassword(null, null);
        }
    }

    /** On wifi, a comic with no book id closes the reader (before its page view exists) instead of crashing it. */
    @Test
    public void aComicWithoutIdClosesTheReaderOnWifi() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Subscribe comic = new Subscribe(null, "No Id");
        comic.setBookMime(MimeType.STANDALONE_SOURCE.name);
        comic.setBookSubMime(MimeType.STANDALONE_TARGET.name);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookShelfHelper.openBook(shelf, comic);
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReadCartoonActivity.class.getName(), started.getComponent().getClassName());

        ReadCartoonActivity reader = Robolectric.buildActivity(ReadCartoonActivity.class, started).setup().get();
        assertTrue(reader.isFinishing());
    }
}
