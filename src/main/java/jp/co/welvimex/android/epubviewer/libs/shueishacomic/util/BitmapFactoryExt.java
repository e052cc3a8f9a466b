package jp.co.welvimex.android.epubviewer.libs.shueishacomic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes page images from the EPUB's streams and closes them.
 */
public class BitmapFactoryExt {

    /**
     * Returns null when the stream is null or holds no decodable image.
     */
    public static Bitmap decodeBitmap(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }
}
