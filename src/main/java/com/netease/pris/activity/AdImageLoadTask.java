/*
 * Fetches two ad images for ReadBookActivity off the UI thread and, once both are already cached,
 * puts a scaled cover onto the book page. loadAds runs in the background and writes its results
 * into activity fields (adCoverBitmap, adImageEntry). showAds then runs on the UI thread and reads
 * those fields. For a URL not yet cached, loadAds only starts a load through ImageLoader and
 * leaves its field unchanged, so showAds draws nothing unless both fields already hold values.
 */
package com.netease.pris.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.netease.cache.CacheEntry;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.BitmapUtils;

class AdImageLoadTask extends AsyncTask<String, Void, Void> {

    AdImageLoadTask(ReadBookActivity activity) {
        this.activity = activity;
    }

    final ReadBookActivity activity;

    @Override
    protected Void doInBackground(String... params) {

        return loadAds(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showAds(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The params are ignored; both URLs are read from the activity. A cached URL whose
     * CacheManager entry comes back null also leaves its field unchanged.
     */
    protected Void loadAds(String... params) {
        if (!ImageLoader.isCached(this.activity.adCoverUrl)) {
            ImageLoader.getInstance().startLoad(this.activity.adCoverUrl, -1, -1, 2, 0, null);
        } else {

            CacheEntry ce = CacheManager.getEntry(AuthEncoder.urlDigestHex(this.activity.adCoverUrl), false);
            if (ce != null) {
                String filePath = ce.getFilePath();
                // The cover is decoded here into a bitmap because showAds scales it. The ad image
                // keeps only its CacheEntry and is later shown by file path.
                this.activity.adCoverBitmap = BitmapUtils.decodeFileSafely(filePath);
            }
        }

        if (!ImageLoader.isCached(this.activity.adImageUrl)) {
            ImageLoader.getInstance().startLoad(this.activity.adImageUrl, -1, -1, 2, 0, null);
        } else {

            CacheEntry ce = CacheManager.getEntry(AuthEncoder.urlDigestHex(this.activity.adImageUrl), false);
            if (ce != null) {
                this.activity.adImageEntry = ce;
            }
        }

        return null;
    }

    protected void showAds(Void v) {
        // Both the cover bitmap and the image entry must be present; if either is missing, no view
        // is touched.
        if (this.activity.adCoverBitmap != null && this.activity.adImageEntry != null) {

            this.activity.adImageView.setImageURI(Uri.parse("file://" + this.activity.adImageEntry.getFilePath()));
            this.activity.adCoverView.setImageBitmap(this.activity.adCoverBitmap);

            Matrix mat = new Matrix();
            // Each scale factor is the target dimension divided by the bitmap size, then
            // multiplied by density. For example, a 60 dimension over a 120-pixel-wide bitmap
            // gives 0.5, and density 2 turns that into 1.0.
            float scaleX = this.activity.getResources().getDimension(R.dimen.book_mark_ad_little_width) / this.activity.adCoverBitmap.getWidth();
            float scaleY = this.activity.getResources().getDimension(R.dimen.book_mark_ad_little_height) / this.activity.adCoverBitmap.getHeight();
            float density = this.activity.getResources().getDisplayMetrics().density;
            mat.postScale(scaleX * density, scaleY * density);

            // The matrix is applied with filtering to make a new bitmap. The result is wrapped and
            // handed to bookView together with bookMarkAdInfo.
            Bitmap bm_ad_cover = Bitmap.createBitmap(this.activity.adCoverBitmap, 0, 0, this.activity.adCoverBitmap.getWidth(), this.activity.adCoverBitmap.getHeight(), mat, true);
            BitmapDrawable bdrawable_ad_cover = new BitmapDrawable(bm_ad_cover);
            this.activity.bookView.setPageAd(bdrawable_ad_cover, this.activity.bookMarkAdInfo);
        }
    }

}
