/*
 * Holds the title, page count and icon views of one chapter row, cached by ChapterListAdapter as
 * the row's tag so reused rows skip view lookups.
 */
package com.netease.pris.activity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ChapterViewHolder{
    
    final ChapterListAdapter adapter;

    ChapterViewHolder(ChapterListAdapter adapter){
        this.adapter = adapter;
    }
    
    TextView titleView;
    TextView numView;
    ImageView vipView;
}
