/*
 * View holder for one voice option row. The adapter fills textView after inflation, because the
 * constructor only passes the view up.
 */
package com.netease.library.ui.readbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class OptionViewHolder extends RecyclerView.ViewHolder {
    TextView textView;

    public OptionViewHolder(View itemView) {
        super(itemView);
    }
}
