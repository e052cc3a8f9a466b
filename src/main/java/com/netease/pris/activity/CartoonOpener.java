/*
 * Opens cartoon content by adding the three MIME type extras to the given intent and starting
 * ReadCartoonActivity with that same intent.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;

import com.netease.pris.book.manager.MimeHandler;
import com.netease.pris.book.model.MimeType;

public class CartoonOpener implements MimeHandler {

    @Override
    public void openWithIntent(Context context, MimeType mainMimeType,
            MimeType subMimeType, String extraType, Intent intent) {
        intent.putExtra("mimetype", mainMimeType);
        intent.putExtra("submimetype", subMimeType);
        intent.putExtra("exttype", extraType);
        intent.setClass(context, ReadCartoonActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns 0 for any input, as does checkMimeType; neither method reads its arguments.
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
