/*
 * Reads the system wallpaper bitmap on a background thread and, back on the main thread, sets it
 * as the background of the lock screen's wallpaper view.
 */
package com.netease.library.ui.readbook;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

class LockScreenWallpaperTask extends AsyncTask<Void, Void, Bitmap> {
    final LockScreenActivity activity;

    LockScreenWallpaperTask(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadWallpaper(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyWallpaper(bitmap);
    }

    protected Bitmap loadWallpaper(Void... params) {
        return ((BitmapDrawable) WallpaperManager.getInstance(activity).getDrawable()).getBitmap();
    }

    protected void applyWallpaper(Bitmap bitmap) {
        // Nothing is applied when the bitmap is null or the activity has no wallpaper view.
        if (bitmap != null && activity.wallpaperView != null)
            activity.wallpaperView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
}
