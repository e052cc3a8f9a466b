package com.netease.http.multipart;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * File content named by a path, a content:// / file:// uri read through the context's
 * ContentResolver, or "android_res://" followed by the id of one of the app's raw or drawable
 * resources.
 */
public class ResourcePart implements PartSource {

    /**
     * What follows this prefix must be a decimal resource id.
     */
    private static final String RES_SCHEME = "android_res://";

    private final Context context;
    private final String location;

    public ResourcePart(Context context, String location) {
        this.context = context;
        this.location = location;
    }

    public ResourcePart(Context context, File file) {
        this(context, file.getPath());
    }

    private File asFile() {
        if (location == null) {
            return null;
        }
        if (location.startsWith("file://")) {
            return new File(Uri.parse(location).getPath());
        }
        // A string without "://" is taken as a plain file path.
        if (location.indexOf("://") < 0) {
            return new File(location);
        }
        return null;
    }

    @Override
    public String getFileName() {
        File f = asFile();
        if (f != null) {
            return f.getName();
        }
        if (location.startsWith(RES_SCHEME)) {
            // For a resource the name is the id's digits, e.g. "2131230720".
            return location.substring(RES_SCHEME.length());
        }
        String last = Uri.parse(location).getLastPathSegment();
        // "file" is used when the URI has no path segment.
        return last != null ? last : "file";
    }

    @Override
    public long getLength() {
        File f = asFile();
        // -1 for anything but a local file, so an entity with this part has an unknown length.
        return f != null ? f.length() : -1;
    }

    @Override
    public InputStream createInputStream() throws IOException {
        File f = asFile();
        if (f != null) {
            return new FileInputStream(f);
        }
        if (location.startsWith(RES_SCHEME)) {
            try {
                return context.getResources().openRawResource(
                        Integer.parseInt(location.substring(RES_SCHEME.length())));
            } catch (RuntimeException e) {
                // A bad id, whether not a number or not found, is reported as a missing file.
                throw new FileNotFoundException(location);
            }
        }
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(location));
        if (in == null) {
            // A null stream from the ContentResolver is turned into FileNotFoundException, so
            // callers never get null.
            throw new FileNotFoundException(location);
        }
        return in;
    }
}
