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
import com.netease.library.ui.readbook.model.Counter;
import com.netease.library.ui.readbook.model.SelectionIndex;
import com.netease.library.ui.readbook.model.VoiceOption;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen off starts the read-aloud lock screen; it shows what the player posts and sends the
 * player the buttons pressed; the player's "finish" closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenTest.Wallpaper.class)
public class LockScreenTest {

    /** Robolectric 4.18.1's own wallpaper shadow needs an SDK 36 class; this one gives a 2x2 wallpaper. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            return new BitmapDrawable(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        }
    }

    public static class Player {
        final List<Integer> counts = new ArrayList<Integer>();

        public void onEvent(Counter counter) {
            counts.add(counter.getCount());
        }
    }

    private final Player player = new Player();
    private ActivityController<LockScreenActivity> controller;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(player);
        if (controller != null) {
            controller.get().finish(); // the clock thread runs until the screen finishes
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void screenOffShowsTheBookAndSendsTheButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(player);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        controller = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        LockScreenActivity screen = controller.get();
        assertEquals("asks the player for its state", 0, (int) player.counts.get(0));

        VoiceOption option = new VoiceOption();
        option.setName("book-7");
        option.setValue("The Book");
        option.setSubtitle("Chapter 3");
        option.setSelected(true);
        File cover = File.createTempFile("cover", ".png");
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        option.setDescription(cover.getPath());
        EventBus.getDefault().post(option);
        assertEquals("The Book", ((TextView) screen.findViewById(R.id.lock_screen_move_view_book_name)).getText().toString());
        assertEquals("Chapter 3", ((TextView) screen.findViewById(R.id.lock_screen_move_view_chapter_name)).getText().toString());
        View wallpaper = screen.findViewById(R.id.lock_screen_move_view);
        ImageView coverView = (ImageView) screen.findViewById(R.id.lock_screen_move_view_image);
        for (int i = 0; i < 500 && !(wallpaper.getBackground() instanceof BitmapDrawable
                && coverView.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10); // wallpaper and cover load on background threads
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("shows the wallpaper", wallpaper.getBackground() instanceof BitmapDrawable);
        assertEquals("shows the cover", 30, coverView.getDrawable().getIntrinsicWidth());
        cover.delete();
        ImageView play = (ImageView) screen.findViewById(R.id.lock_screen_move_view_play);
        assertEquals(R.drawable.lock_screen_icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        screen.findViewById(R.id.lock_screen_move_view_next).performClick();
        Thread.sleep(600); // the buttons ignore a click within 500 ms (wall clock) of the last
        play.performClick();
        assertEquals("[0, 4, 1]", player.counts.toString());

        SelectionIndex finish = new SelectionIndex();
        finish.setIndex(1);
        EventBus.getDefault().post(finish);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TimeTickThread) {
                thread.join(3000);
                assertFalse("the clock thread stops", thread.isAlive());
            }
        }
    }
}
