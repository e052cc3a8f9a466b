/*
 * Static helpers that load images into an ImageView through Glide. Each one ties the request to
 * the given context's lifecycle through Glide.with. The variants differ only in their request
 * options: a book placeholder, a circular crop with an avatar placeholder, an error image, a
 * drawable resource id, or a local file.
 */
package com.netease.library.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;

import java.io.File;

/**
 * 图片加载,有多处图片加载，使用glide时，统一到此处，方便统一修改。
 */

public class ImageLoader {

    public static void load(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadWithPlaceholder(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url) {
        Glide.with(context).load(url).placeholder(R.drawable.loading_book).into(imageView);
    }

    public static void loadAvatar(@NonNull Context context, @NonNull ImageView imageView, String url) {
        // Offline mode chooses the black default avatar as the placeholder. Unlike the other
        // methods, url is not marked NonNull here.
        boolean offlineMode = PRISActivitySetting.isOfflineMode(context);
        Glide.with(context).load(url).placeholder(offlineMode ? R.drawable.bg_default_avatar_black : R.drawable.bg_default_avatar).bitmapTransform(new jp.wasabeef.glide.transformations.CropCircleTransformation(context)).into(imageView);
    }

    public static void loadWithError(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url, int errorPlaceholder) {
        Glide.with(context).load(url).error(errorPlaceholder).into(imageView);
    }

    public static void loadResource(@NonNull Context context, @NonNull ImageView imageView, int resId) {
        // Boxing resId into an Integer selects Glide's resource-id load.
        Glide.with(context).load(Integer.valueOf(resId)).into(imageView);
    }

    /**
     * File.lastModified returns 0 for a missing file, so every missing file shares one signature.
     */
    public static void loadFile(@NonNull Context context, @NonNull ImageView imageView, @NonNull File imageFile) {
        // 以文件修改时间作为缓存签名，文件变化后重新加载
        Glide.with(context).load(imageFile).signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(imageFile.lastModified()))).into(imageView);
    }

}
