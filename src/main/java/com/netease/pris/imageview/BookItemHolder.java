/*
 * Holds the child views of one shelf item view, plus the id of the book last bound to it, so
 * rebinding skips repeated findViewById lookups.
 */
package com.netease.pris.imageview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

public class BookItemHolder {
    public String bookId;
    public UrlImageView cover;
    public TextView name;
    public ImageView tagIcon;
    public ImageView syncIcon;
    public TextView desc;
    public ProgressBar downloadProgress;
    public View defaultCover;
}
