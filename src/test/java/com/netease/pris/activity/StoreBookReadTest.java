package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ReadBookTest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * A free store book is downloaded and opened in the reader on its chapter: by "read now" on its page,
 * before and after it is added, and by its tap on the shelf; the download entry of its shelf row's menu
 * fetches it. Read aloud and closed, it is read on by its shelf row's play control. A reader left open
 * toasts how another book's download ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class StoreBookReadTest extends LoopbackScreenTest {

    /** Waits for the reader the activity starts, lays it out and returns the text of its first page. */
    static String readerText(final Activity from) throws Exception {
        return ReadBookTest.pageText(reader(from).get().bookView);
    }

    /** Waits for the reader the activity starts and lays it out. */
    static ActivityController<ReadBookActivity> reader(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent reader = shadowOf(from).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        return ReadBookTest.layOut(reader);
    }

    /** "Read now" downloads the book, opens it and puts the page's read button back. */
    @Test
    public void readNowDownloadsTheBookAndOpensTheReader() throws Exception {
        serveBook("free-1");
        BookInfoActivity page = openBookPage("free-1", "Free Tale");
        View read = page.findViewById(R.id.info_btread);
        assertTrue(read.isShown());
        read.performClick();
        String text = readerText(page);
        assertTrue(text, text.contains("Alpha0"));
        // the download's progress reached the page, which left its downloading state at 100 %
        assertTrue(read.isShown() && read.getWidth() > 0 && !page.findViewById(R.id.info_btloading).isShown());
    }

    /** An added book's file is fetched first: the finished download lets the page open it. */
    @Test
    public void readNowOnAnAddedBookDownloadsItAndOpensTheReader() throws Exception {
        serveBook("free-3");
        addToShelf("free-3");
        BookInfoActivity page = openBookPage("free-3", "Free Tale");
        page.findViewById(R.id.info_btread).performClick();
        String text = readerText(page);
        assertTrue(text, text.contains("Alpha0"));
    }

    @Test
    public void aShelfBookNotDownloadedIsDownloadedAndOpenedByItsTap() throws Exception {
        serveBook("free-2");
        addToShelf("free-2");
        ActivityController<MainGridActivity> screen = openShelf();
        MainGridActivity main = screen.get();
        listRow(main.pagerAdapter.getFragment(1).getView(), "Free Tale").performClick();
        String text = readerText(main);
        assertTrue(text, text.contains("Alpha0"));
        screen.pause().stop().destroy(); // off the activity stack, which later tests read
    }

    /** Read aloud and closed with back, the book shows its play control on the shelf, whose tap opens it reading aloud. */
    @Test
    public void aBookClosedWhileReadAloudIsReadOnByItsShelfPlayControl() throws Exception {
        serveBook("free-7");
        addToShelf("free-7");
        ActivityController<MainGridActivity> screen = openShelf();
        MainGridActivity main = screen.get();
        View shelf = main.pagerAdapter.getFragment(1).getView();
        listRow(shelf, "Free Tale").performClick();
        ActivityController<ReadBookActivity> reader = reader(main);
        readAloud(reader.get());
        closeToShelf(reader, screen);
        View play = listRow(shelf, "Free Tale").findViewById(R.id.iv_book_speech_continue_play);
        assertTrue(play.isShown() && play.getWidth() > 0);
        play.performClick();
        reader = reader(main);
        assertTrue(reader.get().bookView.isSpeechMode());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(shadowOf(tts).getSpokenTextList().isEmpty());
        reader.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /** Starts reading aloud from the reader's menu, as a user does. */
    static void readAloud(ReadBookActivity reader) {
        reader.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        GridView bar = (GridView) reader.findViewById(R.id.read_book_bottom_bar);
        bar.performItemClick(bar.getChildAt(4), 4, 4); // read aloud
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Closed with back on a page of its second chapter, the book opens again from the shelf on that page. */
    @Test
    public void aBookClosedInItsSecondChapterOpensThereFromTheShelf() throws Exception {
        serveBook("free-8");
        addToShelf("free-8");
        ActivityController<MainGridActivity> screen = openShelf();
        MainGridActivity main = screen.get();
        View shelf = main.pagerAdapter.getFragment(1).getView();
        listRow(shelf, "Free Tale").performClick();
        ActivityController<ReadBookActivity> reader = reader(main);
        String page = ReadBookTest.pageText(reader.get().bookView);
        for (int i = 0; i < 20 && !page.contains("Omega"); i++) { // Omega is chapter two's word
            ReadBookTest.turnPage(reader.get().bookView);
            page = ReadBookTest.pageText(reader.get().bookView);
        }
        assertTrue(page, page.contains("Omega"));
        closeToShelf(reader, screen);
        Thread.sleep(600); // ClickGuard drops a tap on the row within 500 ms of the last
        listRow(shelf, "Free Tale").performClick();
        assertEquals(page, readerText(main));
        screen.pause().stop().destroy();
    }

    /** Closes the reader with back, as a user does, and idles the shelf screen it returns to. */
    static void closeToShelf(ActivityController<ReadBookActivity> reader,
            ActivityController<MainGridActivity> screen) {
        reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        reader.pause().stop().destroy();
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen on its shelf, books in rows, with a card (downloads need one). */
    private static ActivityController<MainGridActivity> openShelf() {
        AppPrefs.setCurrentShelfModel(1); // rows
        ActivityController<MainGridActivity> screen = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup();
        screen.get().getActionBar().selectTab(screen.get().getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return screen;
    }

    /** The list row under root that shows the text. */
    private static View listRow(View root, String text) {
        View row = shownText(root, text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The download entry of a shelf row's menu (its long press) fetches the book's file; the row's bar follows it to its end. */
    @Test
    public void theShelfMenusDownloadEntryDownloadsTheBook() throws Exception {
        serveBook("free-4");
        addToShelf("free-4");
        ActivityController<MainGridActivity> screen = openShelf();
        final View shelf = screen.get().pagerAdapter.getFragment(1).getView();
        listRow(shelf, "Free Tale").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        listRow(menu.getContentView(), "下载更新").performClick(); // the menu's download entry
        shadowOf(Looper.getMainLooper()).idle();
        final ProgressBar bar = listRow(shelf, "Free Tale").findViewById(R.id.download_progress);
        assertTrue(!menu.isShowing() && bar.isShown() && bar.getWidth() > 0);
        final File file = new File(new Subscribe("free-4", Subscribe.ENTRY_STATUS_BOOK).getBookPath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() == files.get("/files/free-4.epub").length && !bar.isShown();
            }
        });
        assertEquals(100, bar.getProgress()); // the download's reports moved it to its end, then it faded
        ((BaseAdapter) ((ListView) listRow(shelf, "Free Tale").getParent()).getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle(); // bound again, as on a return to the shelf: the record says done
        assertFalse(listRow(shelf, "Free Tale").findViewById(R.id.download_progress).isShown());
        screen.pause().stop().destroy();
    }

    /** With a book open in the reader, "read now" on another book: a finished download toasts success, a 404 fail. */
    @Test
    public void theOpenReaderToastsHowAnotherBooksDownloadEnded() throws Exception {
        ReadBookTest.open(ReadBookTest.writeEpub(tmp.newFile("open.epub")));
        final String success = RuntimeEnvironment.getApplication().getString(R.string.main_book_download_success);
        final String fail = RuntimeEnvironment.getApplication().getString(R.string.main_book_download_fail);
        serveBook("free-5");
        final BookInfoActivity page = openBookPage("free-5", "Free Tale");
        page.findViewById(R.id.info_btread).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null && ShadowToast.showedToast(success);
            }
        });
        assertFalse(ShadowToast.showedToast(fail));

        ShadowToast.reset();
        serveBook("free-6");
        files.remove("/files/free-6.epub"); // the file answers 404
        openBookPage("free-6", "Free Tale").findViewById(R.id.info_btread).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(fail);
            }
        });
        assertFalse(ShadowToast.showedToast(success));
    }
}
