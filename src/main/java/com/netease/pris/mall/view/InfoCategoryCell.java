/*
 * Binds one subscription cell. setDisplayData reads a Subscribe from the cursor row and, for
 * sub-category entries only, fills the title, content and tips, starting a cover load when the URL
 * has changed. loadCoverImage shows a placeholder and, unless the cell is scrolling, asks
 * ImageLoader for the cover; the callback applies a bitmap only if its tag matches requestKey.
 * setScrolling retries the load once scrolling stops if the cover has not arrived.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.ResourceUtils;
import com.netease.settings.AppPrefs;

public class InfoCategoryCell extends BuckedEntryLayout
{

    /**
     * Shared by all cells and passed unchanged to ImageLoader as the size arguments.
     */
    private static int maxWidth = -1;
    private static int maxHeight = -1;

    public ShadowImageView imageView;

    public TextView titleView;
    public TextView tipsView;

    public TextView descView;

    private String coverUrl;

    /**
     * Holds the tag of the latest image request; it is cleared before each request and compared in
     * both callbacks, so a reused cell ignores bitmaps for an older cover.
     */
    StringBuilder requestKey = new StringBuilder();
    /**
     * A per-cell serial from TaskManager.nextSerial, passed as the last argument of
     * loadImageWithTag.
     */
    private int imageCacheSize = TaskManager.nextSerial();

    /**
     * False while the current cover is missing, which tells setScrolling that a deferred load is
     * still due.
     */
    boolean imageLoaded = false;

    public InfoCategoryCell(Context context)
    {
        super(context);
    }

    public InfoCategoryCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InfoCategoryCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        imageView = (ShadowImageView) ResourceUtils.findViewByName(context,
                "image", this);
        titleView = (TextView) ResourceUtils.findViewByName(context, "title",
                this);
        tipsView = (TextView) ResourceUtils.findViewByName(context, "tips", this);
        descView = (TextView) ResourceUtils
                .findViewByName(context, "desc", this);
    }

    /** 图片是否显示 */
    public void setImageVisiable(boolean visiable)
    {
        if (null != imageView)
        {
            if (visiable)
            {
                imageView.setVisibility(View.VISIBLE);
            }
            else
            {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示或隐藏自定义tip
     */
    public void setTipsVisible(boolean visiable)
    {
        if (null != tipsView)
        {
            tipsView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleMaxLines(int maxLines)
    {
        if (null != titleView)
            titleView.setMaxLines(maxLines);
    }

    public void setPromptMaxLines(int maxLines)
    {
        if (null != descView)
            descView.setMaxLines(maxLines);
    }

    public void setDisplayData(Cursor cursor)
    {
        Subscribe subcribe = new Subscribe(cursor, 1);

        // Rows that are not sub-categories leave the cell showing its previous content.
        if (subcribe.isSubCategory())
        {
            titleView.setText(subcribe.getTitle());

            descView.setText(subcribe.getContent());


            // Tips show only after the custom-tip preference is set and the row has non-empty
            // tips.
            if (AppPrefs.isCustomTipClicked() && subcribe.getTips() != null && subcribe.getTips().length() > 0) {
                tipsView.setText(subcribe.getTips());
                tipsView.setVisibility(View.VISIBLE);
            }
            else {
                tipsView.setVisibility(View.GONE);
            }

            // Reloading only on a changed URL keeps a rebound cell from fetching the same cover
            // again; a change resets imageLoaded.
            if (coverUrl == null
                    || !coverUrl.equals(subcribe.getSourceListCoverImage()))
            {
                coverUrl = subcribe.getSourceListCoverImage();
                imageLoaded = false;
                loadCoverImage();
            }
        }
    }

    private void loadCoverImage()
    {
        // 加载Icon
        imageView
                .setImageDrawable(SkinManager.getInstance(getContext())
                        .getSkinDrawable(
                                ResourceUtils.getDrawableId(getContext(),
                                        "source_icon_nopic")));
        // While scrolling, only the placeholder is set; setScrolling(false) later starts the real
        // load.
        if (!scrolling)
        {
            requestKey.delete(0, requestKey.length());
            ImageLoader.getInstance().loadImageWithTag(requestKey, 2,
                    coverUrl, imageCallback, maxWidth, maxHeight, 1,
                    imageCacheSize);
        }
    }

    private ImageCallback imageCallback = new ImageCallback() {
        @Override
        public boolean checkRequest(String tag, int type) {
            // Accepts only results for the latest request made by this cell.
            return tag.equals(requestKey.toString());
        }

        @Override
        public void onBitmapLoaded(String tag, Bitmap bitmap) {
            if (tag.equals(requestKey.toString()) && bitmap != null) {
                imageView.setImageBitmap(bitmap);
                imageLoaded = true;
            }
        }
    };

    @Override
    public void setScrolling(boolean scrolling)
    {
        super.setScrolling(scrolling);

        if (!scrolling && !imageLoaded)
        {
            loadCoverImage();
        }
    }

}
