package com.netease.pris.ydnote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Copies a page (title, description and link) to the clipboard and opens Youdao Note so it can be
 * pasted into a note.
 */
public class YoudaoNoteShareHelper {

    public static boolean share(Context context, String url, String content, String imageUrl, String description) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            text.append(content).append('\n');
        }
        if (!TextUtils.isEmpty(description)) {
            text.append(description).append('\n');
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(url);
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(content, text.toString()));
        }
        android.content.Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(YoudaoNoteHelper.YOUDAO_NOTE_PACKAGE);
        if (launch == null) {
            return false;
        }
        context.startActivity(launch);
        return true;
    }
}
