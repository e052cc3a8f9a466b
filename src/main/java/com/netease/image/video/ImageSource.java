package com.netease.image.video;

import android.net.Uri;

/**
 * One image of a gallery: where it is, its caption and its thumbnail.
 */
public abstract class ImageSource {

    private final Uri uri;
    private final String description;
    private final Uri thumbnail;

    protected ImageSource(Uri uri, String description, Uri thumbnail) {
        this.uri = uri;
        this.description = description;
        this.thumbnail = thumbnail;
    }

    public Uri getUri() {
        return uri;
    }

    public String getDescription() {
        return description;
    }

    /** The caption as shown in the viewer's description panel. */
    public CharSequence getText() {
        return description;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }
}
