/*
 * A RelativeLayout book cell that, once inflated, finds its cover image, name text and other child
 * views by id and prepares an image-load callback. The callback shows the cover bitmap and hides
 * the name when the loaded id matches the cover's current image id. When loading fails it shows
 * fallbackText in the name view instead. Each constructor reads the name margin sizes from
 * dimension resources.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.image.AbstractCallback;
import com.netease.juvpris.R;

public class HomeBookCoverView extends RelativeLayout {

    UrlImageView cover;

    TextView nameView;

    private ImageView tagView;

    private ImageView syncView;

    private TextView descView;

    private ProgressBar progressBar;

    private View localDefaultCover;

    private int nameMarginListGroup;

    private int nameMarginList;

    private int nameMarginGroup;

    private int nameMargin;

    /**
     * Text placed in the name view when the cover bitmap or its id is missing.
     */
    String fallbackText;

    private AbstractCallback imageCallback = null;

    private float ratio = 0.0f;

    public HomeBookCoverView(Context context) {
        super(context);
        initMargins();
    }

    public HomeBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMargins();
    }

    public HomeBookCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMargins();
    }

    private void initMargins() {

        nameMarginListGroup = getResources()
                .getDimensionPixelSize(
                        R.dimen.home_list_book_item_cell_name_word_margin_list_group);
        nameMarginList = getResources().getDimensionPixelSize(
                R.dimen.home_list_book_item_cell_name_word_margin_list);

        nameMarginGroup = getResources().getDimensionPixelSize(
                R.dimen.home_list_book_item_cell_name_word_margin_group);
        nameMargin = getResources().getDimensionPixelSize(
                R.dimen.home_list_book_item_cell_name_word_margin);
    }

    @Override
    protected void onFinishInflate() {
        // The inflated layout must supply these ids, and the casts fix the widget type expected
        // for each one.
        cover = (UrlImageView) findViewById(R.id.cover);
        localDefaultCover = findViewById(R.id.view_local_default_cover);
        nameView = (TextView) findViewById(R.id.name);
        tagView = (ImageView) findViewById(R.id.tag);
        syncView = (ImageView) findViewById(R.id.sync);
        descView = (TextView) findViewById(R.id.desc);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        imageCallback = new AbstractCallback() {
            @Override
            public void onBitmapLoaded(String id, Bitmap bitmap) {
                if (bitmap == null || id == null) {
                    // image load failed: show the name instead
                    nameView.setText(fallbackText);
                    nameView.setVisibility(View.VISIBLE);
                } else if (id.equals(cover.getImageId())) {
                    // INVISIBLE rather than GONE keeps the name's space in the layout.
                    nameView.setVisibility(View.INVISIBLE);
                    cover.setImageBitmap(bitmap);
                }
            }
        };

    }

}
