/*
 * Caches the title and page index views of one TocAdapter row, stored as that row's tag.
 */
package com.netease.pris.activity.adapter;

import android.widget.TextView;

class TocViewHolder{
    
    final TocAdapter adapter;

    TocViewHolder(TocAdapter adapter){
        this.adapter = adapter;
    }
    
    TextView titleView;
    TextView pageIndexView;
}
