package com.netease.image.video;

import android.net.Uri;

/**
 * An image loaded from the network.
 */
public class NetImageSource extends ImageSource {

    public NetImageSource(Uri uri, String description, Uri thumbnail) {
        super(uri, description, thumbnail);
    }
}
