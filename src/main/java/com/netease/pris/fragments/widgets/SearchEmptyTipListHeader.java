/*
 * A list header whose image and title children are found once after inflation and then shown or
 * hidden together, with a layout pass requested afterwards on the handler thread.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;

public class SearchEmptyTipListHeader extends LinearLayout {

    private ImageView imageView;
    private TextView titleView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view, normally the UI thread.
     */
    private Handler handler = new Handler();

    public SearchEmptyTipListHeader(Context context) {
        super(context);
    }

    public SearchEmptyTipListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEmptyTipListHeader(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation finishes, so setContentVisibility must not be
        // called on a view built only in code without these children.
        imageView = (ImageView) findViewById(R.id.search_empty_image);
        titleView = (TextView) findViewById(R.id.search_empty_title);
    }

    /**
     * Sets both children to the same visibility value. The layout request is posted, not called
     * directly, so it runs in a later message after the current one ends.
     */
    public void setContentVisibility(int visibility) {
        imageView.setVisibility(visibility);
        titleView.setVisibility(visibility);

        handler.post(new Runnable() {

            @Override
            public void run() {
                requestLayout();                
            }});
    }

}
