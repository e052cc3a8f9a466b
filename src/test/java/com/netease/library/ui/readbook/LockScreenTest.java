/*
 * Checks that the reader and the read-aloud lock screen work together. A shadow WallpaperManager
 * hands out a 2x2 bitmap, so the lock screen has a wallpaper to load. The test opens an EPUB
 * through ReadBookTest, broadcasts screen off and finds the lock screen's intent among the started
 * activities. It builds that screen and checks the texts, the layout, the wallpaper and the play
 * icon. It clicks next and previous, then finishes the screen through an EventBus event and waits
 * for the clock thread to end. Finally it closes the reader and checks that a second screen off
 * starts nothing. tearDown closes whatever the test left open and deletes the history row the
 * opened book added.
 */
package com.netease.library.ui.readbook;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.library.ui.readbook.model.SelectionIndex;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.view.ReadBookTest;
import com.netease.pris.provider.ReadHistorySubscribeItemColumns;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * With a book open in the reader, screen off starts the read-aloud lock screen; it shows the book
 * and chapter the reader answers with and sends the reader the buttons pressed; the unlock's
 * "finish" closes it; once the book is closed, screen off starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenTest.Wallpaper.class)
public class LockScreenTest {

    /** Robolectric 4.18.1's own wallpaper shadow needs an SDK 36 class; this one gives a 2x2 wallpaper. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // The test checks only that the background becomes a BitmapDrawable, so any small
            // bitmap does.
            return new BitmapDrawable(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in fields so tearDown can close both screens when a test stops midway; the test sets
     * each one to null once it has closed it, so nothing is destroyed twice.
     */
    private ActivityController<LockScreenActivity> controller;
    private ActivityController<ReadBookActivity> reader;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.get().finish(); // the clock thread runs until the screen finishes
            controller.pause().stop().destroy();
        }
        if (reader != null) {
            // The reader is only paused and destroyed here; it is never finished first.
            reader.pause().stop().destroy();
        }
        // opening the book put it in the reading history, whose database outlives the test
        RuntimeEnvironment.getApplication().getContentResolver().delete(
                ReadHistorySubscribeItemColumns.CONTENT_URI, "uid = ?", new String[] {"local-epub"});
    }

    /**
     * Returns the first started intent for the given screen, or null. getNextStartedActivity takes
     * each intent off the queue, so intents for other screens ahead of it are dropped.
     */
    private static Intent nextStarted(Application app, Class<?> screen) {
        // Runs pending main-looper work first, so that receivers of a broadcast just sent have
        // started their activities.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void screenOffShowsTheOpenBookAndSendsTheButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ReadBookTest writes a test EPUB and opens it in ReadBookActivity; the book must be open
        // before screen off for the lock screen to start.
        reader = ReadBookTest.open(ReadBookTest.writeEpub(tmp.newFile("book.epub")));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = nextStarted(app, LockScreenActivity.class);
        assertNotNull(started);

        controller = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        LockScreenActivity screen = controller.get();
        TextView name = (TextView) screen.findViewById(R.id.lock_screen_move_view_book_name);
        TextView chapter = (TextView) screen.findViewById(R.id.lock_screen_move_view_chapter_name);
        assertEquals("Test Book", name.getText().toString());
        assertEquals("the chapter the reader shows", "c1.html", chapter.getText().toString());
        // The name is visible with a real height, and the chapter is laid out below it without
        // overlap.
        assertTrue(name.isShown() && name.getHeight() > 0 && chapter.getTop() >= name.getBottom());
        View wallpaper = screen.findViewById(R.id.lock_screen_move_view);
        // Waits at most 500 rounds of 10 ms, about five seconds, running main-looper tasks so the
        // loaded wallpaper can be set.
        for (int i = 0; i < 500 && !(wallpaper.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(10); // the wallpaper loads on a background thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("shows the wallpaper", wallpaper.getBackground() instanceof BitmapDrawable);
        ImageView play = (ImageView) screen.findViewById(R.id.lock_screen_move_view_play);
        // The play icon shows at first, meaning no reading is in progress.
        assertEquals(R.drawable.lock_screen_icon_play, shadowOf(play.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.lock_screen_move_view_next).performClick();
        // The chapter text changes as soon as the click returns, from c1.html to c2.html.
        assertEquals("the reader turned to the next chapter", "c2.html", chapter.getText().toString());
        Thread.sleep(600); // the buttons ignore a click within 500 ms (wall clock) of the last
        screen.findViewById(R.id.lock_screen_move_view_pre).performClick();
        assertEquals("and back", "c1.html", chapter.getText().toString());

        // Index 1 is the value the screen treats as finish; it is posted on the default EventBus
        // and handled before post returns, as the next assertion shows.
        SelectionIndex finish = new SelectionIndex();
        finish.setIndex(1);
        EventBus.getDefault().post(finish);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        // Looks through all live threads for TimeTickThread instances and waits up to 3 s for each
        // to end after destroy.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TimeTickThread) {
                thread.join(3000);
                assertFalse("the clock thread stops", thread.isAlive());
            }
        }

        reader.pause().stop().destroy();
        reader = null;
        // With the reader destroyed, the same broadcast must start no lock screen, so nextStarted
        // returns null.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull("the closed book leaves no lock screen", nextStarted(app, LockScreenActivity.class));
    }
}
