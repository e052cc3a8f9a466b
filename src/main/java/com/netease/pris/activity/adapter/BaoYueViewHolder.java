/*
 * Caches the BookBaoYueCell of one package row so recycled rows skip the view lookup.
 */
package com.netease.pris.activity.adapter;

import com.netease.pris.mall.view.BookBaoYueCell;

/**
 * 订阅中心分组ViewHolder
 */
class BaoYueViewHolder {
	BookBaoYueCell cell;
}
