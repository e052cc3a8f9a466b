package com.netease.pris.lofter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Shares an image with text and tags to the Lofter app through a send intent.
 */
public class LofterShare {

    private static final String LOFTER_PACKAGE = "com.lofter.android";

    private final Activity activity;

    private LofterShare(Activity activity) {
        this.activity = activity;
    }

    public static LofterShare getApi(Activity activity) {
        return new LofterShare(activity);
    }

    /**
     * Tags are appended to the text as "#tag#". Returns false when Lofter cannot take the intent.
     */
    public static boolean shareImage(LofterShare api, String text, String imagePath, String[] tags) {
        StringBuilder sb = new StringBuilder(text == null ? "" : text);
        if (tags != null) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag)) {
                    sb.append(" #").append(tag).append('#');
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(LOFTER_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        if (!TextUtils.isEmpty(imagePath)) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        try {
            api.activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
