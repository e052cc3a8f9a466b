package com.netease.library.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.g;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;

import java.io.File;

/**
 * 图片加载,有多处图片加载，使用glide时，统一到此处，方便统一修改。
 */

public class ImageLoader {

    public static void load(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url) {
        g_2.b(context).a(url).a(imageView);
    }

    public static void loadWithPlaceholder(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url) {
        g_2.b(context).a(url).a(R.drawable.loading_book).a(imageView);
    }

    public static void loadAvatar(@NonNull Context context, @NonNull ImageView imageView, String url) {
        boolean offlineMode = PRISActivitySetting.isOfflineMode(context);
        g_2.b(context).a(url).a(offlineMode ? R.drawable.bg_default_avatar_black : R.drawable.bg_default_avatar).a(new g[]{new jp.a.a.a.a_2(context)}).a(imageView);
    }

    public static void loadWithError(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url, int errorPlaceholder) {
        g_2.b(context).a(url).b(errorPlaceholder).a(imageView);
    }

    public static void loadResource(@NonNull Context context, @NonNull ImageView imageView, int resId) {
        g_2.b(context).a(Integer.valueOf(resId)).a(imageView);
    }

    public static void loadFile(@NonNull Context context, @NonNull ImageView imageView, @NonNull File imageFile) {
        // 以文件修改时间作为缓存签名，文件变化后重新加载
        g_2.b(context).a(imageFile).a(new com.bumptech.glide.h.c(String.valueOf(imageFile.lastModified()))).a(imageView);
    }

}
