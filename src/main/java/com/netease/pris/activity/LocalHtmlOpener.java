/*
 * Hands a local HTML book to the system for viewing. It builds a file URI from the Subscribe's
 * book path and starts an ACTION_VIEW intent typed text/html.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.MimeHandler;
import com.netease.pris.book.model.MimeType;

public class LocalHtmlOpener implements MimeHandler {

    @Override
    public void openWithIntent(Context context, MimeType mainMimeType,
            MimeType subMimeType, String extraType, Intent intent) {
        // The Subscribe has to be in the extra_subscribe extra. The MIME type arguments are
        // ignored, and a new intent is started, so no other extras of the given intent are passed
        // on.
        Subscribe sub = intent.getParcelableExtra("extra_subscribe");
        String path = sub.getBookPath();
        Intent in = new Intent();
        in.setAction(android.content.Intent.ACTION_VIEW);
        Uri path2 = Uri.parse("file://"+path);
        in.setDataAndType(path2, "text/html");
        context.startActivity(in);
    }

    /**
     * Both matchMimeType and checkMimeType return 0 for any input.
     */
    @Override
    public int matchMimeType(Context context, MimeType mainMimeType, String extraType) {
        return 0;
    }

    @Override
    public int checkMimeType(Context context, MimeType mainMimeType, String extraType) {
        return 0;
    }

}
