/*
 * Per-view cache for BannerAdapter's getView, stored as the view's tag. It holds the image and
 * badge views found once, plus the entry and page position last bound.
 */
package com.netease.pris.mall.widget;

import android.view.View;

import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.AtomEntry;

public class ViewHolder
{
    UrlImageView image;
    AtomEntry item;
    int position;
    View badge;
    final BannerAdapter adapter;

    public ViewHolder(BannerAdapter adapter)
    {
        this.adapter = adapter;
    }

}
