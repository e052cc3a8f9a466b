package com.netease.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cover asked for at a size is loaded in the background, cut to that size and handed to the
 * screen's callback on the main thread; asked for again it comes from the memory cache at once.
 * A load without a url answers at once with nothing.
 * (Covers by http url key their disk cache on the app's hidden digest, which this build leaves
 * blank, so the loader runs here on a local cover.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static class Callback extends AbstractCallback {
        final List<Bitmap> loaded = new ArrayList<Bitmap>();
        boolean onMainThread = true;

        @Override
        public void onBitmapLoaded(String url, Bitmap bmp) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            loaded.add(bmp);
        }
    }

    private String cover(String name, int w, int h) throws Exception {
        File png = folder.newFile(name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        return "file://" + png.getPath();
    }

    private static void waitFor(Callback callback, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (callback.loaded.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void coverIsLoadedAtItsSizeAndKeptInMemory() throws Exception {
        RuntimeEnvironment.getApplication();
        String url = cover("cover.png", 300, 200);
        Callback first = new Callback();
        int request = ImageLoader.getInstance().loadImageWithSize(null, 2, url, first, 60, 80, 1);
        assertTrue(request > 0);
        waitFor(first, 1);

        assertEquals(1, first.loaded.size());
        Bitmap bmp = first.loaded.get(0);
        assertNotNull(bmp);
        assertEquals(60, bmp.getWidth());
        assertEquals(80, bmp.getHeight());
        assertTrue(first.onMainThread);

        Callback second = new Callback();
        assertEquals(-1, ImageLoader.getInstance().loadImageWithSize(null, 2, url, second, 60, 80, 1));
        assertEquals(1, second.loaded.size());
        assertSame(bmp, second.loaded.get(0));

        // no url: answered at once with nothing, no load started
        Callback none = new Callback();
        assertEquals(-1, ImageLoader.getInstance().loadImage(null, 2, "", none, 1, 0));
        assertEquals(1, none.loaded.size());
        assertNull(none.loaded.get(0));
    }
}
