/*
 * Holds one topic row's child views and its avatar image callback for BookTopicAdapter. The
 * adapter stores it as the row's tag and refills it in bindView; the off-screen measuring copy
 * fills only the header fields.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.image.RequestCallback;

class TopicViewHolder {
    final BookTopicAdapter owner;

    TopicViewHolder(BookTopicAdapter owner) {
        this.owner = owner;
    }

    ShadowImageView avatar;

    ImageView masterIcon;

    ImageView vipIcon;

    TextView nameView;

    TextView levelView;

    View commentCountContainer;

    TextView commentCountText;

    TextView titleView;

    TextView contentView;

    TextView timeView;

    View gapView;

    ImageView topIcon;

    /**
     * Created once for each inflated row and reused for every image load into that row.
     */
    RequestCallback imageCallback;
}
