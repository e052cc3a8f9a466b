/*
 * Caches the subviews of one user row so UserListAdapter looks them up only once per inflated
 * view.
 */
package com.netease.pris.mall.view.activity;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class UserItemHolder {
    UrlImageView cover;
    TextView name;
    TextView bookCount;
    TextView detail;
    TextView expandButton;
}
