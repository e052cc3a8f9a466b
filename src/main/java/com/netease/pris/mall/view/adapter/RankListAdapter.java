/*
 * Lists ranking groups, one BookStoreRankLayout row per top-level SubCenterCategory, showing the
 * category title and its child categories. Each child is stamped with its row position before
 * binding. Title and divider colors cycle through three skin colors by row.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.BookStoreRankLayout;

public class RankListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Array held by reference; null gives an empty list, and getCategory then returns null.
     */
    private SubCenterCategory[] categories;
    private ItemChangeListener itemClickListener;

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public RankListAdapter(Context context, SubCenterCategory[] categories, ItemChangeListener itemClickListener) {
        this.context = context;
        this.categories = categories;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.length : 0;
    }

    public SubCenterCategory getCategory(int index) {
        return categories != null ? categories[index] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        BookStoreRankLayout rankLayout = null;
        // A recycled row keeps the click listener it got when it was inflated, so only new rows
        // have the listener set.
        if (convertView != null) {
            rankLayout = (BookStoreRankLayout) convertView;
        } else {
            rankLayout = (BookStoreRankLayout) LayoutInflater.from(context).inflate(R.layout.bookstore_rank_listitem, null, false);
            rankLayout.setMallDiscoverItemLsn(itemClickListener);
        }

        final SubCenterCategory category = getCategory(position);

        // Positions are rewritten into the children on every bind, so they match the row currently
        // showing them.
        for (SubCenterCategory subCenterCategory : category.getChildren()) {
            subCenterCategory.setModulePosition(position);
        }

        String title = category.getDisplayTitle();
        rankLayout.setTitle(title);
        rankLayout.bindCategories(category.getChildren());

        // Rows repeat the three colors: positions 0, 3 and 6 use the zero color, 1 and 4 the
        // first, and 2 and 5 the second. Title and divider share the same color.
        int index = position % 3;
        int color = 0;
        if (index == 0) {
            color = SkinManager.getInstance(context).getSkinColor(R.color.fenlei_paihan_item_pos_zero_color);
        } else if (index == 1) {
            color = SkinManager.getInstance(context).getSkinColor(R.color.fenlei_paihan_item_pos_first_color);
        } else if (index == 2) {
            color = SkinManager.getInstance(context).getSkinColor(R.color.fenlei_paihan_item_pos_second_color);
        }
        rankLayout.setTitleColor(color);
        rankLayout.setDividerColor(color);
        return rankLayout;
    }
}
