/*
 * Holds one note row's child views plus its cover load key and image callback, so
 * MyNoteListAdapter can rebind a recycled row without looking them up again.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class MyNoteViewHolder {
    final MyNoteListAdapter owner;
    UrlImageView cover;
    View nameRegion;
    TextView coverBookName;
    TextView title;
    TextView author;
    TextView modifyTime;
    TextView count;
    StringBuilder loadKey;
    NoteCoverImageCallback coverCallback;
    
    MyNoteViewHolder(MyNoteListAdapter a){
        owner = a;
    }
}
