package com.netease.pris.font;

import android.graphics.Typeface;

import com.netease.pris.app.PrisApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The app's built-in fonts ship split in its assets and are put together into the fonts folder. */
@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {

    @Test
    public void builtInFontsAreExtractedAndUsed() {
        // PrisApp calls init at start only in its main process, whose name Robolectric leaves unset
        FontLoader.init(PrisApp.getInstance());
        assertTrue(FontLoader.hasHyqhFont());
        // HYQH is the app's default font: it now loads from the extracted file
        assertNotSame(Typeface.DEFAULT, FontManager.getInstance().getTypeface());

        FontLoader.ensureHyqh70(PrisApp.getInstance());
        assertTrue(FontLoader.hasHyqh70Font());
        FontManager.getInstance().release();
    }
}
