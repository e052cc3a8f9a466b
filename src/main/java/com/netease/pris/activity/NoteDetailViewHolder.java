/*
 * Holds one note row's child views, including its delete, share and jump buttons, so
 * NoteDetailAdapter can rebind recycled rows without looking them up again.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NoteDetailViewHolder {
    final NoteDetailAdapter owner;
    TextView title;
    TextView selectText;
    TextView markText;
    View markRegion;
    TextView time;
    ImageView deleteButton;
    ImageView shareButton;
    ImageView jumpButton;
    
    NoteDetailViewHolder(NoteDetailAdapter a) {
        owner = a;
    }
}
