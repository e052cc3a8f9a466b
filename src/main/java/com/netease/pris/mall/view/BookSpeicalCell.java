/*
 * Lays out a book cell and sizes its cover image from the screen width once inflation finishes;
 * setDividerLineVisible toggles its divider line.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;

public class BookSpeicalCell extends LinearLayout {

    private TextView titleView;

    private UrlImageView imageView;

    private TextView promptView;
    
    private View dividerLine;

    public BookSpeicalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookSpeicalCell(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.title);

        promptView = (TextView) findViewById(R.id.prompt);
        imageView = (UrlImageView) findViewById(R.id.image);
        dividerLine = findViewById(R.id.divider_line);

        final int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        
        // Falls back to a quarter of the screen width if the rate resource cannot be read.
        float percentage = 0.25f;
        try {
            // The resource holds a percentage, so 25 becomes 0.25; on a 1080 px wide screen the
            // image is then 270 px wide.
            percentage = getContext().getResources().getInteger(R.integer.discover_free_item_icon_height_width_rate) / 100f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        final int width = (int) (percentage * screenWidth);
        // Height follows the width by the book cell aspect ratio from BookTagHelper.
        final int height =(int) (width * BookTagHelper.getBookCellRatio());
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    public void setDividerLineVisible(int visible) {
        dividerLine.setVisibility(visible);
    }

}
