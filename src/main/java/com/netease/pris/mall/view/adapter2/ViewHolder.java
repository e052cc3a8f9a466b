/*
 * Caches the three item views of one row, stored as the row's tag by SubscribeAdapter.getView.
 */
package com.netease.pris.mall.view.adapter2;

import com.netease.pris.mall.view.BooksLinearItem;
import com.netease.pris.mall.view.BooksLinearRankingDetailItem;
import com.netease.pris.mall.view.BooksLinearSaleItem;

class ViewHolder {
	BooksLinearItem bookItem;
	BooksLinearSaleItem saleItem;
	BooksLinearRankingDetailItem rankingItem;
}
