/*
 * Caches the child views of one matrix grid cell, stored as that cell's tag.
 */
package com.netease.pris.mall.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class SubscribeMatrixViewHolder {
    UrlImageView cover;
    TextView title;
    TextView author;
    ImageView tagIcon;
}
