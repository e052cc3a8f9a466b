package com.netease.image.video;

import android.net.Uri;

/**
 * An image on the device (file or content uri).
 */
public class LocalImageSource extends ImageSource {

    public LocalImageSource(Uri uri, String description, Uri thumbnail) {
        super(uri, description, thumbnail);
    }
}
