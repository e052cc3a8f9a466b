/*
 * Renders one topic Subscribe as a row with a cover, title, view count, description, optional
 * "more" button and a spacer that appears above the first row. bind keeps the Subscribe so
 * getSubscribe can hand it to click handling. setCoverHeight can resize the cover after inflation.
 */
package com.netease.pris.mall.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.template.ImageUrls;

public class BookTopicViewItem extends LinearLayout {

    private UrlImageView cover;
    private TextView title;
    private TextView views;
    private TextView desc;
    private TextView moreButton;
    private View headEmptyLine;

    private Subscribe subscribe;

    public BookTopicViewItem(Context context) {
        super(context);
    }

    public BookTopicViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BookTopicViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cover = (UrlImageView) findViewById(R.id.topic_cover);
        cover.setProperty(2, -1, -1, 1, 0);
        title = (TextView) findViewById(R.id.topic_title);
        views = (TextView) findViewById(R.id.topic_views);
        desc = (TextView) findViewById(R.id.topic_desp);
        moreButton = (TextView) findViewById(R.id.topic_more_btn);
        headEmptyLine = findViewById(R.id.topic_head_empty_line);
    }

    /**
     * Changes the height on the cover's existing params, which applies on the cover's next layout.
     * The cover must already be inflated.
     */
    public void setCoverHeight(int height) {
        cover.getLayoutParams().height = height;
    }

    public void bind(Subscribe subscribe, int checkId, int position) {
        this.subscribe = subscribe;

        title.setText(subscribe.getTitle());
        // The views string is formatted with the value returned by getCustomization_Id.
        views.setText(getContext().getString(R.string.info_special_views,
                subscribe.getCustomization_Id()));

        cover.setImageNeedBackground(true);
        // Clears the old bitmap first, so a reused row does not show the previous topic's cover
        // while the new one loads.
        cover.setImageBitmap(null);
        // The cover link passes through ImageUrls.encodeUrlSafe before it is requested.
        cover.setIconUrl(ImageUrls.encodeUrlSafe(subscribe.getLink_Conver()));
        desc.setText(subscribe.getContent());

        // The summary doubles as the more-button text, and the button is hidden when the summary
        // is empty.
        if (TextUtils.isEmpty(subscribe.getSummary())) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setText(subscribe.getSummary());
        }

        // The spacer shows only for position 0 when checkId is 0. Every other combination hides
        // it.
        if (checkId == 0 && position == 0) {
            headEmptyLine.setVisibility(View.VISIBLE);
        } else {
            headEmptyLine.setVisibility(View.GONE);
        }
    }

    public Subscribe getSubscribe() {
        return subscribe;
    }
}
