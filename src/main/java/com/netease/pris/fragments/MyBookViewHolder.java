/*
 * Caches one row's cover, text and add-button views so that MyBooksAdapter can rebind a recycled
 * row without looking the views up again.
 */
package com.netease.pris.fragments;

import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class MyBookViewHolder
{
    final MyBooksAdapter owner;
    UrlImageView cover;
    TextView title;
    TextView author;
    TextView time;
    TextView addSubButton;
    
    MyBookViewHolder(MyBooksAdapter owner)
    {
        this.owner = owner;
    }
}
