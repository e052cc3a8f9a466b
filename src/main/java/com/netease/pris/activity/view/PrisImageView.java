/*
 * Shows one gallery image in a zoomable view with a progress bar and an optional caption, and
 * loads the image through ImageLoader as the pager reports slide events. onSlide records the page
 * being left and the page being reached. onSlideStart then clears the view and requests the image
 * from the address set by setImageUri. onSettleStep starts, updates or resumes that request once
 * the pager settles. The shared loadCallback draws the delivered bitmap, or a fallback picture,
 * only when the url matches the pending requestKey, and then reports to the gallery callback so
 * the gallery can decide whether the caption is shown.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.image.AbstractCallback;
import com.netease.image.ImageLoader;
import com.netease.image.video.ImageSource;
import com.netease.image.video.ParentCallback;
import com.netease.imageex.ImageViewScanActivity;
import com.netease.imageex.ImageViewTouch;
import com.netease.imageex.touch.OnZoomListener;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.WirelessType;

public class PrisImageView extends FrameLayout implements PageLifecycle, ActionResponsive {

    /**
     * 当前正在显示的图片地址(图片只认地址)
     */
    ImageSource ntImage;

    /**
     * Bound in bindViews from the inflated layout and set to null on detach; the load callback
     * checks it, so a result that arrives after detach is ignored.
     */
    ImageViewTouch imageView;

    private TextView description;

    /**
     * 当前的位置
     */
    int currentIndex;

    /**
     * 被选中的位置
     */
    int selectedIndex;

    Context context;

    /**
     * Fallback picture, decoded the first time a load delivers a null or recycled bitmap and
     * reused after that; recycled on detach.
     */
    Bitmap defaultBitmap;

    ProgressBar progressBar;

    /**
     * Receives gallery events from the load callback: code 106 with an ImageViewHolder, and code
     * 102 after display and on the view's parent callback.
     */
    ActionResponseCallback galleryActionCallback;

    private final int unsetIndex = -1;

    private int groupId = -1;

    private String text;

    /**
     * Set to false whenever a request is started and back to true once a result has been
     * displayed.
     */
    public boolean loading = true;

    /**
     * Id returned by the latest loadImageWithTag call; onSettleStep passes it to updateRequest and
     * resumeRequest.
     */
    private int requestId = -1;

    private int prefetchRequestId = -1;

    public boolean enabled = true;

    private AbstractCallback loadCallback;

    /**
     * Computed once in init, so a later change of network or setting is not seen by this instance.
     */
    private boolean wifiOnly;

    private Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    private Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

    /**
     * Cleared before each request and handed to the loader; the callback acts only when its text
     * equals the delivered url, so the result of an older request is not drawn over a newer one.
     */
    StringBuilder requestKey = new StringBuilder();

    public PrisImageView(Context context, int requestId, String url) {
        super(context);
        init(context);
    }

    public PrisImageView(Context context) {
        super(context);
        init(context);
    }

    public PrisImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        defaultBitmap = null;
        // && binds tighter than ||, so this is true in text mode, or when the newer
        // picture-download mode is on and the network is not WiFi.
        wifiOnly = PRISActivitySetting.isTextMode(context)
                || PRISActivitySetting.isPicDownloadModeNew(context)
                && DeviceUtils.getWirelessType(context) != WirelessType.EWirelessWIFI;
        loadCallback = new AbstractCallback() {

            @Override
            public void onBitmapLoaded(String url, final Bitmap bitmap) {
                // Handles both failure and success on the UI path, and only when the view still
                // exists and the url is the one this page last asked for.
                if (imageView != null && requestKey.toString().equals(url)) {
                    if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                        Logger.log("PrisImageView", "bitmap is null || isrecycled");
                    }
                    progressBar.setVisibility(View.GONE);
                    // set default bitmap
                    try {
                        // A null or recycled bitmap cannot be drawn, so the nowifi_smallpic
                        // resource is shown in its place.
                        if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                            if (defaultBitmap != null) {
                                imageView.displayBitmap(defaultBitmap, true, false);
                            } else {
                                defaultBitmap = BitmapFactory.decodeResource(PrisImageView.this.context.getResources(),
                                        R.drawable.nowifi_smallpic);
                                imageView.displayBitmap(defaultBitmap, true, false);
                            }
                        } else {
                            imageView.displayBitmap(bitmap, true, false);
                        }
                        // set callback to currentIndex page
                        if (currentIndex == selectedIndex) {
                            // Only the page that is both current and selected forwards its image
                            // view's parent callback to the gallery as code 102.
                            imageView.setParentCb(new ParentCallback() {

                                @Override
                                public void onCallback() {
                                    if (galleryActionCallback != null) {
                                        galleryActionCallback.onResponse(-1, 102, -1);
                                    }
                                }
                            });
                        }
                        loading = true;
                        // The holder is passed to the gallery with code 106 before its showText
                        // and showDescription flags are read, so the gallery can change them here.
                        ImageViewHolder holder = new ImageViewHolder(PrisImageView.this, true, false);
                        if (galleryActionCallback != null) {
                            galleryActionCallback.onResponse(-1, 106, holder);
                        }
                        boolean withText = false;
                        // The caption is shown only when the image has a non-empty description and
                        // both holder flags are true; any other case hides it.
                        if (!TextUtils.isEmpty(ntImage.getDescription()) && holder.showDescription) {
                            withText = true;
                        }
                        if (!holder.showText || !withText) {
                            updateTextVisibility(false);
                        } else {
                            updateTextVisibility(true);
                        }
                        if (galleryActionCallback != null) {
                            galleryActionCallback.onResponse(-1, 102, null);
                        }
                    } catch (OutOfMemoryError E) {
                        E.printStackTrace();
                        // On OutOfMemoryError the current bitmap is dropped, a collection is
                        // requested, and the placeholder is set as a resource rather than decoded
                        // into a new bitmap.
                        imageView.setImageBitmap(null);
                        System.gc();
                        imageView.setImageResource(R.drawable.nowifi_smallpic);
                    }
                }
            }

        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the displayed bitmap, the image source, the context and the fallback picture.
        if (imageView != null) {
            imageView.displayBitmap(null, true, false);
            imageView = null;
        }
        if (ntImage != null) {
            ntImage = null;
        }
        fadeOutAnimation = null;
        fadeInAnimation = null;
        context = null;
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so an instance built in code and never inflated has
        // no imageView, description or progressBar.
        bindViews();
    }

    /**
     * 设置图片地址，之后图片View会依据地址获取图片
     * 
     * @param imageSource
     *            图片
     */
    public void setImageUri(ImageSource imageSource) {
        // Only stores the source; no loading happens until onSlideStart or onSettleStep runs.
        this.ntImage = imageSource;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private void bindViews() {
        imageView = (ImageViewTouch) findViewById(R.id.img_item_image);
        description = (TextView) findViewById(R.id.img_item_text);
        // Lets a long caption scroll inside its TextView.
        description.setMovementMethod(new ScrollingMovementMethod());
        progressBar = (ProgressBar) findViewById(R.id.wait_progress);
        imageView.setGestureEnabled(true);
    }

    public TextView getDescription() {
        return description;
    }

    @Override
    public void onSlideStart(int index) {
        // Always blanks the old picture first; with wifiOnly set, only the selected page issues a
        // request, but every page shows the progress bar.
        if (ntImage != null) {
            imageView.displayBitmap(null, true, false);
            if (wifiOnly) {
                // only the selected page loads its image
                if (currentIndex == selectedIndex) {
                    loading = false;
                    requestKey.setLength(0);
                    if (ntImage != null && ntImage.getUri() != null) {
                        int option = ImageLoader.withSkipMemoryFlag(0, true);
                        requestId = ImageLoader.getInstance().loadImageWithTag(requestKey, option,
                                ntImage.getUri().toString(), loadCallback, -1, -1, 260, groupId);
                    }
                }
                progressBar.setVisibility(View.VISIBLE);
                loading = false;
            } else {
                // Asks for level 260 on the selected page and 259 on the others, so the page being
                // reached is requested differently from its neighbour.
                int level = 260;
                if (currentIndex != selectedIndex) {
                    level = 259;
                }
                progressBar.setVisibility(View.VISIBLE);
                loading = false;
                requestKey.setLength(0);
                if (ntImage.getUri() != null) {
                    int option = ImageLoader.withSkipMemoryFlag(0, true);
                    requestId = ImageLoader.getInstance().loadImageWithTag(requestKey, option,
                            ntImage.getUri().toString(), loadCallback, -1, -1, level, groupId);
                }
            }
        }
    }

    @Override
    public void onPreview(int index) {
    }

    @Override
    public void onSlide(int previousIndex, int arriveIndex) {
        // Called before onSlideStart and onSettleStep, which compare these two indices to decide
        // whether this page is the selected one.
        currentIndex = previousIndex;
        selectedIndex = arriveIndex;
    }

    @Override
    public void onDriftStep(int curIndex) {
        // Resets the zoom to 1 each time the drifting index changes, so a page is not left zoomed
        // in when it moves away.
        if (currentIndex != curIndex) {
            if (imageView != null) {
                imageView.zoomTo(1f);
            }
            currentIndex = curIndex;
        }
    }

    @Override
    public void onSettleStep(int index) {
        // The selected page either starts its wifiOnly load now or moves its existing request to
        // state 4; every other page resumes its requests when wifiOnly is set and moves them to
        // state 2.
        if (selectedIndex == index) {
            if (wifiOnly) {
                loading = false;
                requestKey.setLength(0);
                if (ntImage != null && ntImage.getUri() != null) {
                    int option = ImageLoader.withSkipMemoryFlag(0, true);
                    requestId = ImageLoader.getInstance().loadImageWithTag(requestKey, option,
                            ntImage.getUri().toString(), loadCallback, -1, -1, 260, groupId);
                }
            } else {
                ImageLoader.getInstance().updateRequest(requestId, 4);
            }
        } else {
            if (wifiOnly) {
                ImageLoader.getInstance().resumeRequest(requestId);
                ImageLoader.getInstance().resumeRequest(prefetchRequestId);
            }
            ImageLoader.getInstance().updateRequest(requestId, 2);
        }
    }

    @Override
    public void onRelease() {

    }

    public ImageSource getNTImage() {
        return ntImage;
    }

    public Bitmap getBitmap() {
        return imageView.getBitmap();
    }

    public void setTextView(String desc) {
        // Skips the TextView update when the text has not changed; a non-null text also makes the
        // caption clickable.
        if (text == null || !text.equals(desc)) {
            text = desc;
            description.setText(desc);
            if (desc != null) {
                description.setClickable(true);
            }
        }
    }

    @Override
    public void setGalleyActionResponseCallback(ActionResponseCallback callback) {
        this.galleryActionCallback = callback;
    }

    public float getScale() {
        return imageView.getScale();
    }

    public void setTextViewVisible(boolean show) {
        this.updateTextVisibility(show);
    }

    public void updateTextVisibility(boolean show) {
        // The durations are applied to the fade animations, but the visibility change below takes
        // effect at once.
        fadeOutAnimation
                .setDuration(ImageViewScanActivity.animationDuration);
        fadeInAnimation
                .setDuration(ImageViewScanActivity.animationDuration);
        // An empty or null caption stays hidden even when show is true.
        if (show && !TextUtils.isEmpty(text)) {
            description.setVisibility(VISIBLE);
        } else {
            description.setVisibility(GONE);
        }
    }

    public void setOnZoomCb(OnZoomListener cb) {
        // A null listener is ignored, so the previous zoom listener stays in place.
        if (cb != null) {
            imageView.setOnImageZoomCb(cb);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.displayBitmap(bitmap, true, false);
        } else {
            // With a null bitmap this shows defaultBitmap, which is still null until a failed load
            // has decoded it.
            imageView.displayBitmap(defaultBitmap, true, false);
        }
        progressBar.setVisibility(View.GONE);

    }
}
