/*
 * Holds the views of one message list item. They are found once in MessageAdapter.newView and kept
 * in the item's tag for bindView.
 */
package com.netease.social.widget;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class MessageViewHolder {
    public TextView titleView;

    public TextView timeView;

    public TextView sourceView;

    public UrlImageView infoImage;

    public UrlImageView coverImage;

    public TextView contentView;

    public View timeSourceLayout;

    public UrlImageView defaultIcon;
}
