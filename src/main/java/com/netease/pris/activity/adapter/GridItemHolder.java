/*
 * Holds one grid slot's title, cover icon and last image cache id.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class GridItemHolder {
    TextView title;

    UrlImageView icon;

    int imageCacheId;

}
