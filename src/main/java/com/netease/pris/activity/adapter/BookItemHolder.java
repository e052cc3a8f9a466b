/*
 * Cached views of one BookDetailAdapter row, created by createHolder and filled by bindBook.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

/**
 * 包月详情
 */
class BookItemHolder {
    UrlImageView cover;
    TextView nameText;
    TextView authorText;
    TextView typeText;
}
