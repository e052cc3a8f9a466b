/*
 * Wraps three parallel lists and builds a new ImageSource on each getSource call. A null path list
 * counts as empty, and shorter caption or thumbnail lists leave the later indexes without one.
 */
package com.netease.image.video;

import android.net.Uri;

import java.util.List;

/**
 * Gallery images given as uris: http(s) ones are network images, the others local. Captions and
 * thumbnails are matched by index and may be missing.
 */
public class UriImageSourceList extends ImageSourceList {

    private final List<Uri> paths;
    private final List<String> texts;
    private final List<Uri> thumbnails;
    private final boolean animation;

    public UriImageSourceList(List<Uri> paths, List<String> texts, List<Uri> thumbnails, boolean animation) {
        this.paths = paths;
        this.texts = texts;
        this.thumbnails = thumbnails;
        this.animation = animation;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public ImageSource getSource(int index) {
        // An index out of range gives null instead of throwing.
        if (index < 0 || index >= getCount()) {
            return null;
        }
        Uri uri = paths.get(index);
        String text = texts != null && index < texts.size() ? texts.get(index) : null;
        Uri thumb = thumbnails != null && index < thumbnails.size() ? thumbnails.get(index) : null;
        String scheme = uri != null ? uri.getScheme() : null;
        // The scheme is matched ignoring case, so an upper-case HTTPS uri is a network image; a
        // null uri, or one without a scheme, becomes a LocalImageSource holding that uri.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new NetImageSource(uri, text, thumb);
        }
        return new LocalImageSource(uri, text, thumb);
    }
}
