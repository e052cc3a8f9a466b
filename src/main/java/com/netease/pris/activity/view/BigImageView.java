/*
 * Shows one full-size picture in a paged gallery, taking it from the on-disk cache when an entry
 * exists and otherwise starting a load through the shared ImageLoader while a progress bar spins.
 * The gallery drives it through the PageLifecycle calls: onSlide records the current and target
 * pages, onSlideStart shows or requests the image, and onDriftStep and onSettleStep adjust the
 * scale and re-prioritise the request as the page settles. Finished loads come back through
 * loadListener, which redraws from the cache file and reports to the gallery callback. Detaching
 * from the window clears the views and the image, and later callbacks then return early.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.Log.Logger;
import com.netease.cache.CacheEntry;
import com.netease.image.AbstractCallback;
import com.netease.image.ImageLoader;
import com.netease.image.video.ImageSource;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.WirelessType;

public class BigImageView extends FrameLayout implements PageLifecycle,
        ActionResponsive {

    NEGifImageView imageView;
    ProgressBar progressBar;
    /**
     * Page positions set by onSlide and updated by onDriftStep; the requests that pass 260 are
     * only started while the two are equal.
     */
    int currentIndex;
    int targetIndex;
    private AbstractCallback loadListener;
    private Context context;
    /**
     * True in text mode, or in the newer picture-download mode when the network is not Wi-Fi;
     * false in every other case.
     */
    private boolean useWifiQuality;
    ActionResponseCallback galleryCallback;
    ImageSource ntImage;
    private final int noGroupId = -1;
    private int groupId = -1;
    /**
     * Cleared whenever a request is started and set again by the load callback; public so the
     * gallery can read it.
     */
    public boolean loaded = true;
    public boolean canRetry = true;
    private Animation fadeOutAnimation = new AlphaAnimation(1, 0);
    private Animation fadeInAnimation = new AlphaAnimation(0, 1);
    /**
     * Reused for every request: it is cleared before each load and handed to loadImageWithTag, and
     * the callback drops any result whose key differs from its current text.
     */
    StringBuilder taskKey = new StringBuilder();
    /**
     * Id of the latest request; onSettleStep passes it to updateRequest and resumeRequest.
     */
    private int taskId = -1;
    private int previousTaskId = -1;

    public BigImageView(Context context) {
        super(context);
        init(context);
    }

    public BigImageView(Context context, int maxHeight, String password) {
        super(context);
        init(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Example: not text mode, new download mode on, mobile data gives true; the same settings
        // on Wi-Fi give false.
        useWifiQuality = PRISActivitySetting.isTextMode(context) ? true : PRISActivitySetting
                .isPicDownloadModeNew(context) ? (DeviceUtils
                .getWirelessType(context) == WirelessType.EWirelessWIFI ? false
                : true)
                : false;

        loadListener = new AbstractCallback() {
            @Override
            public void onBitmapLoaded(String key, Bitmap value) {
                // Drops results that arrive after detach, when imageView is null, or that belong
                // to an earlier request whose key no longer matches taskKey.
                if (imageView == null || !taskKey.toString().equals(key)) {
                    return;
                }
                if (value == null || value.isRecycled()) {
                    Logger.log("PrisImageView", "bitmap is null || isrecycled");
                }
                progressBar.setVisibility(View.GONE);
                try {
                    // A missing or recycled bitmap shows the placeholder; a valid one is recycled
                    // straight away and the picture is shown from its cache file by URI instead.
                    if (value == null || value.isRecycled()) {
                        imageView.setImageResource(R.drawable.nowifi_smallpic);
                    } else {
                        if (value != null && !value.isRecycled()) {
                            value.recycle();
                        }
                        final CacheEntry file = getCurImageFile();
                        if (file != null)
                            imageView.setImageURI(Uri.parse("file://" + file.getFilePath()));
                    }

                    if (currentIndex == targetIndex) {
                    }
                    loaded = true;
                    // The holder is passed to the gallery with code 106 before the final notice
                    // with code 102, so the gallery can set its fields in between.
                    BigImageViewHolder viewHolder = new BigImageViewHolder(
                            BigImageView.this, true, false);
                    if (galleryCallback != null) {
                        galleryCallback.onResponse(-1, 106, viewHolder);
                    }
                    boolean notFirstLoad = viewHolder.flagB;
                    if (!TextUtils.isEmpty(ntImage.getDescription())
                            && viewHolder.showDescription) {
                    }
                    if (galleryCallback != null) {
                        galleryCallback.onResponse(-1, 102, null);
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    imageView.setImageBitmap(null);
                    // On OutOfMemoryError the current image is dropped and a collection is asked
                    // for before the small placeholder is set.
                    System.gc();
                    imageView.setImageResource(R.drawable.nowifi_smallpic);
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
        // Nulling imageView here is what makes the load callback return early if a request
        // finishes after the view has left the window.
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView = null;
        }
        if (ntImage != null) {
            ntImage = null;
        }
        fadeOutAnimation = null;
        fadeInAnimation = null;
        context = null;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setImageUri(ImageSource image) {
        ntImage = image;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Runs from onFinishInflate, so both children exist only when the view comes from a layout
     * holding these ids; a view built in code keeps them null.
     */
    private void initViews() {
        imageView = (NEGifImageView) findViewById(R.id.big_picture_imageview);
        progressBar = (ProgressBar) findViewById(R.id.wait_progress);
    }

    @Override
    public void onSlideStart(int currentItem) {
        if (ntImage != null) {
            final CacheEntry file = getCurImageFile();
            if (file != null) {
                imageView.setImageURI(Uri.parse("file://" + file.getFilePath()));
                progressBar.setVisibility(View.GONE);
            } else {
                imageView.setImageBitmap(null);
                // In this mode only the target page starts a request here, though every page shows
                // the progress bar; the other pages start theirs in onSettleStep.
                if (useWifiQuality) {
                    if (currentIndex == targetIndex) {
                        loaded = false;
                        taskKey.setLength(0);
                        if (ntImage != null && ntImage.getUri() != null) {
                            int skipMemory = ImageLoader.withSkipMemoryFlag(0,
                                    true);
                            taskId = ImageLoader.getInstance()
                                    .loadImageWithTag(
                                            taskKey,
                                            skipMemory,
                                            ntImage.getUri().toString(),
                                            loadListener,
                                            -1,
                                            -1,
                                            260,
                                            groupId);
                        }
                    }

                    progressBar.setVisibility(View.VISIBLE);
                    loaded = false;
                } else {
                    // Pages other than the target ask with 259 and the target with 260, so a page
                    // that is only passing by is requested differently from the one being settled
                    // on.
                    int requestHeight = currentIndex != targetIndex ? 259
                            : 260;
                    progressBar.setVisibility(View.VISIBLE);
                    loaded = false;
                    taskKey.setLength(0);
                    int skipMemory = ImageLoader.withSkipMemoryFlag(0, true);
                    taskId = ImageLoader.getInstance().loadImageWithTag(
                            taskKey, skipMemory, ntImage.getUri().toString(),
                            loadListener, -1, -1, requestHeight, groupId);
                }
            }
        }
    }

    @Override
    public void onPreview(int previewItem) {
    }

    @Override
    public void onSlide(int currentItem, int targetItem) {
        currentIndex = currentItem;
        targetIndex = targetItem;
    }

    @Override
    public void onDriftStep(int currentItem) {
        // When the page in view changes, any zoom is reset to 1.0 before the new index is stored.
        if (currentIndex != currentItem) {
            if (imageView != null) {
                imageView.setScale(1.0F);
            }
            currentIndex = currentItem;
        }
    }

    @Override
    public void onSettleStep(int currentItem) {
        // On the target page, higher-quality mode starts a fresh request; otherwise the existing
        // request is updated with 4.
        if (targetIndex == currentItem) {
            if (useWifiQuality) {
                loaded = false;
                taskKey.setLength(0);
                if (ntImage != null && ntImage.getUri() != null) {
                    int skipMemory = ImageLoader.withSkipMemoryFlag(0, true);
                    taskId = ImageLoader.getInstance().loadImageWithTag(
                            taskKey, skipMemory, ntImage.getUri().toString(),
                            loadListener, -1, -1,
                            260, groupId);
                }
            } else {
                ImageLoader.getInstance().updateRequest(taskId, 4);
            }
        } else {
            // Pages that are not the target resume their requests in higher-quality mode and
            // always have the current request updated with 2.
            if (useWifiQuality) {
                ImageLoader.getInstance().resumeRequest(taskId);
                ImageLoader.getInstance().resumeRequest(previousTaskId);
            }
            ImageLoader.getInstance().updateRequest(taskId, 2);
        }
    }

    @Override
    public void onRelease() {

    }

    public ImageSource getNTImage() {
        return ntImage;
    }

    public Bitmap getBitmap() {
        // Throws if called after detach, because imageView is then null.
        return imageView.getVisibleRectangleBitmap();
    }

    @Override
    public void setGalleyActionResponseCallback(
            ActionResponseCallback actionResponseCallback) {
        galleryCallback = actionResponseCallback;
    }

    public float getScale() {
        return imageView.getScale();
    }

    /**
     * Lookup order: MD5 of the full URL, then the offline entry keyed by the URL cut at "?param"
     * or "&param", then cut at the first '?'. For "h/a.jpg?x=1&param=2" the tries are the full
     * URL, then "h/a.jpg?x=1", then "h/a.jpg". Requires ntImage and its URL to be non-null.
     */
    final CacheEntry getCurImageFile() {
        String url = ntImage.getUri().toString();
        CacheEntry file = CacheManager.getEntry(AuthEncoder.md5Hex(url), false);
        if (file == null) {
            int questIndex = url.indexOf("?param");
            if (questIndex < 0)
                questIndex = url.indexOf("&param");
            if (questIndex >= 0) {
                file = CacheManager.getOfflineEntry(AuthEncoder.md5Hex(url
                        .substring(0, questIndex)));
            }
            if (file == null) {
                questIndex = url.indexOf('?');
                if (questIndex >= 0) {
                    file = CacheManager.getOfflineEntry(AuthEncoder.md5Hex(url
                            .substring(0, questIndex)));
                }
            }
        }
        return file;
    }
}
