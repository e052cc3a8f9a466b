package com.netease.pris.font;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.netease.settings.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Choosing a font: the choice is kept, the screens hear of it, and a font whose file is not
 * installed falls back to the system face.
 */
@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {

    @After
    public void release() {
        FontManager.getInstance().release();
    }

    @Test
    public void appliedFontIsKeptAndAnnounced() throws InterruptedException {
        // the app's start (in the background) reads the stored font too: let it end first
        final CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        started.await(20, TimeUnit.SECONDS);
        FontManager fonts = FontManager.getInstance();
        final boolean[] heard = new boolean[1];
        fonts.addListener(new FontChangeListener() {
            @Override
            public void onFontChanged(boolean changed) {
                heard[0] = changed;
            }
        });

        fonts.applyFont("yahei", "Yahei");

        assertTrue(heard[0]);
        assertEquals("yahei", fonts.getFontName());
        assertEquals("yahei", AppPrefs.getAppFontName());
        assertEquals("Yahei", fonts.getDisplayName());
        assertSame(Typeface.DEFAULT, fonts.getTypeface());
    }
}
