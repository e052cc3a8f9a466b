/*
 * Caches a special-topic row's views; newView stores it as the tag, bindView reads it.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

/**
 * 专题条目的ViewHolder
 */
class SpecialTopicViewHolder {
    // 专题标题
    TextView title;
    // 专题摘要
    TextView content;
    // 专题图片
    UrlImageView image;

    int placeholderId;
}
