/*
 * Caches the views of one message list row so the adapter can bind data without repeated
 * findViewById lookups.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class MessageItemViewHolder {

    public TextView title;

    public TextView time;

    public TextView source;

    public UrlImageView infoImage;

    public UrlImageView coverImage;

    public UrlImageView defaultIcon;

    public TextView content;

    public View timeSourceLayout;
}
