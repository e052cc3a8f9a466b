/*
 * Shows a search result cell with a cover image and a title. bind sets the title and reloads the
 * cover only when its URL changes. A cover request made during scrolling is put off, and
 * setScrolling starts it once scrolling stops; urlBuilder makes sure that only the bitmap for the
 * current URL is shown.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ShadowImageView;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.image.ResourceUtils;

public class SearchBookTopicItem extends BuckedEntryLayout implements View.OnClickListener {
    ShadowImageView coverImage;

    private TextView titleView;

    /**
     * Passed to ImageLoader on each request and compared by imageCallback with every returned URL.
     */
    StringBuilder urlBuilder = new StringBuilder();

    /**
     * Serial taken from TaskManager once per cell and passed with every cover request.
     */
    private int mLoadFlags = TaskManager.nextSerial();

    /**
     * Set only when a matching bitmap is shown; while it is false, setScrolling(false) tries
     * again.
     */
    boolean coverLoaded = false;

    /**
     * Cover URL of the current binding, used to skip reloads when a cell is rebound to the same
     * URL.
     */
    private String mCoverUrl;

    public SearchBookTopicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchBookTopicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBookTopicItem(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up by the names "image" and "title", so the inflated layout must
        // contain views with those names.
        coverImage = (ShadowImageView) ResourceUtils.findViewByName(getContext(), "image", this);
        titleView = (TextView) ResourceUtils.findViewByName(getContext(), "title", this);
    }

    public void bind(String coverUrl, String title) {
        // An equal URL keeps the current image and makes no request; only the title is updated.
        if (null == mCoverUrl || !mCoverUrl.equals(coverUrl)) {
            mCoverUrl = coverUrl;
            coverLoaded = false;
            loadCover();
        }
        titleView.setText(title);
    } // end bind

    private void loadCover() {
        // The callbacks compare against this builder, so it is emptied on each load, whether a
        // request follows or not. Results for an earlier binding then no longer match.
        urlBuilder.delete(0, urlBuilder.length());
        // The placeholder is shown first and is replaced only by a bitmap whose URL matches
        // urlBuilder.
        coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(
                ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));

        if (!super.scrolling) {
            // Both size arguments are -1 here, unlike the fixed size some callers pass.
            ImageLoader.getInstance().loadImageWithTag(urlBuilder, 2,
                    mCoverUrl, imageCallback,
                    -1, -1, 1, mLoadFlags);
        }
    }

    /**
     * checkRequest reports whether a URL is still current, and onBitmapLoaded ignores stale URLs
     * and null bitmaps.
     */
    private ImageCallback imageCallback = new ImageCallback() {

        @Override
        public void onBitmapLoaded(final String url, final Bitmap bitmap) {
            if (url.equals(urlBuilder.toString()) && bitmap != null) {
                coverImage.setImageBitmap(bitmap);
                coverLoaded = true;
            }
        }

        @Override
        public boolean checkRequest(String url, int type) {
            return url.equals(urlBuilder.toString());
        }
    };

    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        // coverLoaded stays false after a request is put off during scrolling, so the first stop
        // starts the load.
        if (!scrolling && !coverLoaded) {
            loadCover();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}// end class
