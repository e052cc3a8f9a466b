/*
 * Binds each cursor row to the platform's one-line list item, showing the title of an Article
 * built from that row. newView only inflates the row, and bindView fills in its text each time the
 * row is shown.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.atom.data.Article;

/**
 * The text-only style of a subscription: one article title a row.
 */
public class TextListAdapter extends RefreshCursorAdapter {
    private LayoutInflater inflater;

    public TextListAdapter(Context context, Cursor cursor, boolean requery) {
        super(context, cursor, requery);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(new Article(cursor).getTitle());
    }

    @Override
    public void onRelease() {
        // Only the inflater is dropped, so no new rows can be inflated after release.
        inflater = null;
    }
}
