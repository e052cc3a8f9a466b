/*
 * Caches the child views of a regular news row so bindView can update them without repeated
 * lookups; newView fills it and stores it as the row's tag, and bindView switches which image
 * layout shows.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

/**
 * 猜你喜欢文章的ViewHolder
 */
class GuessLikeViewHolder {

    // 猜你喜欢单张图
    UrlImageView singleImage;
    // 文章标题
    TextView title;
    // 文章摘要
    TextView content;
    // 发布时间
    TextView time;
    // 来自
    TextView from;
    // 发布时间，来自的父布局
    View timeFromLayout;
    // 普通文章布局
    View newsNormalItem;
    // 三张及以上图片时显示
    View multiImagesLayout;
    // 专题标题
    TextView specialTitle;
    // 多图的图片
    UrlImageView[] multiImages = new UrlImageView[3];

    View newsItem;

    int placeholderId;
}
