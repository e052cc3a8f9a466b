/*
 * Handles a tap on a child taste node. It flips the node's selected flag, copies that flag onto
 * the name view, and records a click event whose category depends on whether the adapter shows the
 * reset header.
 */
package com.netease.pris.activity.adapter;

import android.view.View;

import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.stat.EventTracker;

class NodeClickListener implements View.OnClickListener {
    final TasteAdapter adapter;
    final CenterNode node;
    final ChildViewHolder holder;

    NodeClickListener(TasteAdapter adapter, CenterNode node, ChildViewHolder holder) {
        this.adapter = adapter;
        this.node = node;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // The model flag is changed first and then read back, so the view always matches the node.
        node.setSelected(!node.isSelect());
        holder.nameView.setSelected(node.isSelect());

        if (adapter.showResetHeader) {
            EventTracker.trackEventRaw("interest_sort_click", "bookstore", null);
        } else {
            // The launch-screen event adds the node name to its label.
            EventTracker.trackEventRaw("lauch_interest_click", "Navi", "lauch_interest_" + node.getName());
        }
        if ("".equals(node.getParentName())) {
            EventTracker.trackPoint("", new String[]{});
        } else if ("".equals(node.getParentName())) {
            EventTracker.trackPoint("", new String[]{});
        } else if ("".equals(node.getParentName())) {
            EventTracker.trackPoint("", new String[]{});
        }
    }
}
