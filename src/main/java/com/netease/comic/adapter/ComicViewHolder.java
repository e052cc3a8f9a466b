/*
 * Holds the child views of one list row; ComicListAdapter stores it as the row's tag and updates
 * position on every bind, so delayed loads can find the row's item.
 */
package com.netease.comic.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.comic.view.ComicImage;
import com.netease.pris.activity.view.PrisBuyTipsView;
import com.netease.pris.activity.view.PrisComicErrorView;

public class ComicViewHolder {
    public ComicImage comicImage;
    public TextView indexText;
    public int position;
    public PrisComicErrorView errorView;
    public PrisBuyTipsView buyTipsView;
    public View imageContainer;

    final ComicListAdapter owner;

    public ComicViewHolder(ComicListAdapter owner) {
        this.owner = owner;
    }

}
