/*
 * Holds the views of one recommendation row so getView looks them up only once per inflated row,
 * together with the adapter that created it.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.mall.view.BooksLinearItem;

class BookRecommendViewHolder {
    
    final BookRecommendAdapter owner;
    BooksLinearItem bookItem;
    View lineView;
    View titleView;
    View storeView;
    TextView moduleName;

    BookRecommendViewHolder(BookRecommendAdapter owner) {
        this.owner = owner;
    }
}
