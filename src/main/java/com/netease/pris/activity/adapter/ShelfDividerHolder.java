/*
 * Binds a divider row of the shelf filter list, choosing its title from the node's depth.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.fragments.widgets.BookGroupNode;

class ShelfDividerHolder {

    final ShelfFilterAdapter adapter;

    ShelfDividerHolder(ShelfFilterAdapter adapter) {
        this.adapter = adapter;
    }

    TextView title;

    public void bindViews(View parent) {
        title = (TextView) parent.findViewById(R.id.tv_name);
    }

    public void bind(BookGroupNode item) {
        // Depth 258 shows the shelf_filter_my_baoyue text, and every other depth, 259 included,
        // shows shelf_filter_my_group.
        if (item.getDepth() == 258) {
            title.setText(adapter.context.getString(R.string.shelf_filter_my_baoyue));
        } else {
            title.setText(adapter.context.getString(R.string.shelf_filter_my_group));
        }
    }
}
