/*
 * Builds a send intent bound to one package, packs the pieces into the standard subject, text and
 * stream extras, and reports through its return value whether any activity accepted it.
 */
package com.netease.pris.ydnote;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Sends a page to the Youdao Note app as a new note: title, text with the link, and a local image
 * when there is one.
 */
public class YoudaoNoteHelper {

    static final String YOUDAO_NOTE_PACKAGE = "com.youdao.note";

    public static boolean share(Context context, String url, String content, String imageUrl, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(YOUDAO_NOTE_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, content);
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(description)) {
            text.append(description);
        }
        // Description and url are joined by a newline only when both are present, so either one
        // alone gives text with no line break.
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(url);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Only a path starting with "/" is attached as a file; any other value, such as a web
        // address, leaves a text-only share.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("/")) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUrl)));
        } else {
            intent.setType("text/plain");
        }
        // A missing or unsupported target app throws ActivityNotFoundException, which becomes the
        // false result.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
