package com.netease.pris.font;

import android.graphics.Typeface;

import com.netease.settings.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void appliedFontIsKeptAndAnnounced() {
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
