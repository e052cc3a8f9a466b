/*
 * Shows a cover, a title and a prompt, and loads the cover asynchronously through ImageLoader.
 * bind starts a load only when the URL changes. loadImage shows a placeholder and requests the
 * bitmap only when the inherited scrolling flag is false. urlBuilder is handed to ImageLoader as
 * the tag holder, and imageCallback accepts a result only when its tag equals the builder's
 * current text. setScrolling(false) retries any cover that has not yet loaded, so a scroll that
 * suppressed a request is caught up when it ends.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.framework.ShadowImageView;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.image.ResourceUtils;

public class BookTopicCell extends BuckedEntryLayout implements View.OnClickListener {

    /**
     * Static, so one value is shared by all cells. It is filled from dimension resources by a cell
     * whose onFinishInflate sees a non-positive value.
     */
    private static int cellWidth = -1;
    private static int cellHeight = -1;

    ShadowImageView cover;
    private TextView title;
    private TextView prompt;
    private ImageView arrow;
    private String nextUrl;

    private FrameLayout containView;

    private String url;
    /**
     * The tag filter: its current text is compared with every tag the image callbacks receive.
     */
    StringBuilder urlBuilder = new StringBuilder();
    /**
     * Each cell takes its own serial number from TaskManager and passes it with every load request
     * it makes.
     */
    private int loadFlags = TaskManager.nextSerial();

    /**
     * Becomes true only when a bitmap matching the current tag arrives. It tells setScrolling
     * whether a retry is needed.
     */
    boolean loaded = false;

    public BookTopicCell(Context context) {
        super(context);
    }

    public BookTopicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookTopicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cover = (ShadowImageView) ResourceUtils.findViewByName(getContext(), "image", this);
        // Index 0 of the returned array is used as the cover width and index 1 as its height.
        int[] scaleDrawable = BookTagHelper.getBookCoverSize(getContext());
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        layoutParams.width = scaleDrawable[0];
        layoutParams.height = scaleDrawable[1];
        cover.setLayoutParams(layoutParams);
        title = (TextView) ResourceUtils.findViewByName(getContext(), "title", this);
        prompt = (TextView) ResourceUtils.findViewByName(getContext(), "prompt", this);
        arrow = (ImageView) ResourceUtils.findViewByName(getContext(), "arrow", this);
        // The resource lookup runs only while a value is non-positive. Once set, every later cell
        // reuses the cached numbers.
        if (cellWidth <= 0 || cellHeight <= 0) {
            cellWidth = getResources().getDimensionPixelOffset(ResourceUtils
                    .getDimenId(getContext(), "book_topic_image_width"));
            cellHeight = getResources().getDimensionPixelOffset(ResourceUtils
                    .getDimenId(getContext(), "book_topic_image_height"));
        }
    }

    public void setContainView(FrameLayout containView) {
        this.containView = containView;
    }

    public void setImageVisiable(boolean visibale){
        if (cover != null) {
            if(visibale){
                cover.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the title and prompt can take the cover's space.
                cover.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleMaxLines(int nMaxLines){
        if(title != null){
            title.setMaxLines(nMaxLines);
        }
    }

    public void setPromptMaxLines(int nMaxLines){
        if(prompt != null){
            prompt.setMaxLines(nMaxLines);
        }
    }

    public void bind(String url, String title, String prompt, boolean error) {
        // The error path shows a fixed drawable and leaves url and loaded as they were.
        if (error) {
            this.cover.setImageDrawable(SkinManager.getInstance(getContext())
                    .getSkinDrawable(ResourceUtils.getDrawableId(getContext(), "bookshelf_layer_null")));
        } else {
            // A null url means this is the first binding. Rebinding the same URL skips the load,
            // so an already loaded bitmap is kept.
            if (this.url == null || !this.url.equals(url)) {
                this.url = url;
                this.loaded = false;
                loadImage();
            }
        }
        // Title and prompt are set on every call, whether or not an error occurred.
        this.title.setText(title);
        this.prompt.setText(prompt);
    }

    public void setArrowVisibility(int visibility) {
        arrow.setVisibility(visibility);
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 封面加载 UI 回复
     */
    private ImageCallback imageCallback = new ImageCallback() {

        @Override
        public boolean checkRequest(String tag, int priority) {
            // Reports a request as still wanted only while its tag matches the current filter
            // text.
            if (tag.equals(urlBuilder.toString())) {
                return true;
            }
            return false;
        }

        @Override
        public void onBitmapLoaded(String tag, Bitmap bitmap) {
            if (tag.equals(urlBuilder.toString())) {
                // A null bitmap leaves the placeholder and loaded false, so the next
                // setScrolling(false) requests the image again.
                if (bitmap != null) {
                    cover.setImageBitmap(bitmap);
                    loaded = true;
                }
            }
        }
    };

    private void loadImage() {

        // The placeholder is shown at once. While scrolling, no request is made until
        // setScrolling(false). The filter is emptied on each load, so a late result for an
        // earlier binding no longer matches.
        urlBuilder.delete(0, urlBuilder.length());
        cover.setImageDrawable(SkinManager.getInstance(getContext())
                .getSkinDrawable(ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
        // scrolling is inherited from BuckedEntryLayout. While it is true, only the placeholder is
        // shown.
        if (!scrolling) {
            ImageLoader.getInstance().loadImageWithTag(urlBuilder, 2, url, imageCallback,
                    -1, -1, 1, loadFlags);
        }
    }

    @Override
    public void setScrolling(boolean isScrolling) {
        super.setScrolling(isScrolling);
        // Retries only when scrolling stops and no bitmap has arrived, so covers that are already
        // shown are not requested again.
        if (!isScrolling && !loaded) {
            loadImage();
        }
    }
}
