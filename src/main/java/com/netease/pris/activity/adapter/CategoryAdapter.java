/*
 * Categories and items are parallel lists matched by position: categories give each row its title,
 * and items give its selection state. A row click marks only that position selected, redraws the
 * list, then asks the activity to load that category's sources.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.activity.SubsAddActivity;
import com.netease.pris.atom.data.Subscribe;

import java.util.List;

/**
 * The category column of the add-subscription screen: a row a category, one of them selected; a
 * click selects it and loads its sources into the screen's list.
 */
public class CategoryAdapter extends BaseAdapter {
    private final SubsAddActivity activity;
    private final List<Subscribe> categories;
    private final List<CategoryItem> items;

    public CategoryAdapter(SubsAddActivity activity, List<Subscribe> categories, List<CategoryItem> items) {
        this.activity = activity;
        this.categories = categories;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The shorter list decides the row count, so getView never indexes past either list.
        // Example: 5 categories and 4 items give 4 rows.
        return Math.min(categories.size(), items.size());
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a plain TextView is
        // created.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        row.setText(categories.get(position).getTitle());
        row.setSelected(items.get(position).isSelected());
        // A new listener is set on every bind and captures this position, so a recycled row's
        // click acts on the row it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one item ends up selected. Example: a click on position 2 of 4 sets
                // index 2 to true and indexes 0, 1 and 3 to false.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                notifyDataSetChanged();
                // The redraw is requested before the load, so the new selection is shown first.
                activity.loadSubscribeFeeds(categories.get(position));
            }
        });
        return row;
    }
}
