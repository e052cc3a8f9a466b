/*
 * Robolectric test of the font screen. It builds a font record from an atom element, gives it an
 * empty local file, marks it downloaded and stores it through the font DAO. It then opens the
 * screen and finds the row named Kai. A forced measure and layout produce the row views, and the
 * row's action button is clicked. Both the font manager and the stored app preference must then
 * name the file path, and a second layout shows the in-use mark. The font manager singleton is
 * released after each test.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.font.FontManager;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.cache.FontDao;
import com.netease.xml.AtomElement;
import com.netease.settings.AppPrefs;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The font screen lists the system font and the installed fonts; choosing an installed one makes it the
 * app's font and marks it in use.
 */
@RunWith(RobolectricTestRunner.class)
public class FontScreenTest {

    @After
    public void release() {
        FontManager.getInstance().release();
    }

    @Test
    public void choosingAnInstalledFontMakesItTheAppsFont() throws Exception {
        AtomElement entry = new AtomElement("font");
        entry.addChild("name", "Kai");
        entry.addChild("url", "http://127.0.0.1:9/kai.ttf");
        PrisFont kaiFont = new PrisFont(entry);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "kai.ttf");
        // An empty file is enough, since only its path is compared below.
        new java.io.FileOutputStream(file).close();
        kaiFont.setPath(file.getPath());
        kaiFont.setDownloaded();
        FontDao.insertFonts(RuntimeEnvironment.getApplication(), Collections.singletonList(kaiFont));
        FontManagerActivity screen = Robolectric.buildActivity(FontManagerActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.fonts_list);
        com.netease.social.activity.Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        int at = 0;
        // The row's position is searched, not fixed, because the system font is listed too.
        while (!"Kai".equals(((PrisFont) list.getAdapter().getItem(at)).getName())) {
            at++;
        }
        // A 480 by 4000 layout is tall enough for each row to get a child view, so rows can be
        // read by position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(View.GONE, list.getChildAt(at).findViewById(R.id.already_use).getVisibility());
        list.getChildAt(at).findViewById(R.id.action_button).performClick();
        assertEquals(file.getPath(), FontManager.getInstance().getFontName());
        assertEquals(file.getPath(), AppPrefs.getAppFontName());
        // Laying out again rebinds the rows, so the in-use mark reflects the new choice.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(View.VISIBLE, list.getChildAt(at).findViewById(R.id.already_use).getVisibility());
    }
}
