/*
 * Holds the views of one subscription row and shows its cover, title and subscribe state.
 * initViews looks up the add, added, spinner and summary views only for type 0 rows. bindData
 * touches those views only for items that are not sub-categories, which matches the adapter's view
 * type.
 */
package com.netease.pris.activity.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;

class SubscribeHolder {

    final SubscribeAdapter adapter;
    SubscribeHolder(SubscribeAdapter adapter) {
        this.adapter = adapter;
    }
    RelativeLayout addLayout;
    RelativeLayout addedLayout;
    UrlImageView cover;
    TextView summaryView;
    TextView titleView;
    ProgressBar progressBar;
    Subscribe item;


    public void initViews(View rootView, int type) {
        cover = (UrlImageView) rootView.findViewById(R.id.sub_image);
        titleView = (TextView) rootView.findViewById(R.id.tv_sub_title);
        if (type == 0) {
            summaryView = (TextView) rootView.findViewById(R.id.tv_desc);
            addedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_added);
            addLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_add);
            progressBar = (ProgressBar) rootView.findViewById(R.id.pb_sub_progress_wait);
            // Both buttons carry this holder as their tag so the adapter can find the row's item
            // on click.
            addLayout.setOnClickListener(adapter);
            addedLayout.setOnClickListener(adapter);
            addLayout.setTag(this);
            addedLayout.setTag(this);
        }
    }

    final void bindData(Subscribe item){
        if (item != null) {
            titleView.setText(item.getTitle() + "");

            String iconUrl = item.getBookListCoverImage();

            // The cover is reset and reloaded only when its URL has changed or it has no image
            // yet, so a recycled row showing the same source keeps its drawable.
            if(!cover.isSameUrl(iconUrl) || cover.getDrawable() == null) {
                cover.setShadowBitmap((Drawable)null, true);
                cover.setImageNeedBackground(true);
                cover.setProperty(2, -1, -1, 2, 0);
                cover.setIconUrl(iconUrl);
            }

            if(!item.isSubCategory()) {
                summaryView.setText(item.getSummary() + "");
                // Exactly one of three states shows. A pending task for this source id takes
                // precedence over the subscribed flag; otherwise subscribed items show the added
                // button and the rest show the add button.
                if (adapter.addedIds.containsValue(item.getId()))
                {
                    //排队等待确认状态
                    addLayout.setVisibility(View.GONE);
                    addedLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                } else
                if (item.isSubscribed())
                {
                    //已经订阅状态
                    addedLayout.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    addedLayout.setVisibility(View.GONE);
                    addLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

}
