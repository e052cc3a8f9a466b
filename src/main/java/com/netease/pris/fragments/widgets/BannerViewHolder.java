/*
 * Holds the cover image and promotion label views of one banner row.
 */
package com.netease.pris.fragments.widgets;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class BannerViewHolder {
    UrlImageView image;
    TextView promotionLabel;
}
