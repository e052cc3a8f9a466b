package com.netease.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A cover or note image on disk is decoded down to the size the screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void localFileIsSampledToTheRequestedSize() throws Exception {
        File png = folder.newFile("cover.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);

        // 400x200 into 100x100: the larger ratio (4) is the sample size.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(png.getPath(), 100, 100);
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());

        // Small enough already: decoded at full size.
        Bitmap full = BitmapUtils.decodeSampledFile(png.getPath(), 400, 400);
        assertEquals(400, full.getWidth());

        assertNull(BitmapUtils.decodeSampledFile(null, 100, 100));
    }
}
