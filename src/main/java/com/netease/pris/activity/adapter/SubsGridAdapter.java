/*
 * Shows each IGroupable as one centred, single-line TextView cell, created in code with no layout
 * file. setSubs keeps the given list itself and asks the grid to redraw. getCount treats a missing
 * list as empty, but getItem and getView read the list directly. Each cell's click listener holds
 * the item the cell was last bound to and calls back into the owning SubsExpandView.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.pris.activity.view.SubsExpandView;
import com.netease.pris.atom.data.IGroupable;

import java.util.List;

/**
 * The grid of all subscriptions in the expanded subscription bar: a cell a title; a click opens
 * that subscription's page and folds the bar up.
 */
public class SubsGridAdapter extends BaseAdapter {
    private final Context context;
    private final SubsExpandView owner;
    private List<IGroupable> subs;

    public SubsGridAdapter(Context context, SubsExpandView owner) {
        this.context = context;
        this.owner = owner;
    }

    public void setSubs(List<IGroupable> subs) {
        this.subs = subs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setSubs is called the list is null, and that counts as zero cells.
        return subs == null ? 0 : subs.size();
    }

    @Override
    public Object getItem(int position) {
        return subs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, and any other view is replaced by a new one, so every
        // setter below runs on each bind.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        final IGroupable sub = subs.get(position);
        cell.setText(sub.getTitle());
        // A new listener replaces the old one on each bind, so a recycled cell opens the item it
        // shows now, not the one it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item with no subscription still closes the bar without opening a page.
                if (sub.getSubscribe() != null) {
                    SubscribeNavigator.openSubsInfo(context, sub.getSubscribe());
                }
                owner.dismiss();
            }
        });
        return cell;
    }
}
