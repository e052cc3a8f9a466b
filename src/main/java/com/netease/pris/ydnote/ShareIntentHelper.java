/*
 * Builds and starts an intent that sends a subject, text and optionally an image file directly to
 * the Evernote app. The intent targets com.evernote when that package is installed and
 * com.evernote.world otherwise. A leading // is removed from desc first, so desc must be non-null,
 * and a null subj falls back to desc.
 */
package com.netease.pris.ydnote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.app.PrisApp;

import java.io.File;

public class ShareIntentHelper {

    public static void shareToEvernote(Context context, String subj, String desc, String url) {

        if (desc.indexOf("//") == 0) {
            desc = desc.substring(2);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (PrisApp.getInstance().isPackageInstalled("com.evernote")){
            intent.setPackage("com.evernote");
        }else {
            intent.setPackage("com.evernote.world");
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setAction("com.google.android.gm.action.AUTO_SEND");
        intent.putExtra(Intent.EXTRA_SUBJECT, subj != null ? subj : desc);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        // Only an absolute path that starts with / is attached as a file stream; anything else
        // sends the text alone.
        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
            Uri uri = Uri.fromFile(new File(url));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra("image", url);
        }
        context.startActivity(intent);
    }

}
