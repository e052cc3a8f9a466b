/*
 * A LinearLayout with a title, a divider and a column of RankItemView rows built from an array of
 * SubCenterCategory. Callers configure it directly through the setters and bindCategories rather
 * than through a CenterModule. It has its own ItemChangeListener, set with setMallDiscoverItemLsn.
 * A row click sends that row's tag, which is its category, to the listener.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;

public class BookStoreRankLayout extends LinearLayout implements OnClickListener {
    private LinearLayout rankItemLayout;
    private TextView titleView;
    private LayoutInflater inflater;
    private ItemChangeListener listener;
    private View divider;

    public BookStoreRankLayout(Context context) {
        this(context, null);
    }

    public BookStoreRankLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // The inflater is fetched here because bindCategories needs it to create rows.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMallDiscoverItemLsn(ItemChangeListener itListener) {
        listener = itListener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rankItemLayout = (LinearLayout) findViewById(R.id.rank_item_layout);
        titleView = (TextView) findViewById(R.id.title);
        divider = findViewById(R.id.divide);
    }

    /**
     * This and the other setters use views found in onFinishInflate, so they must not be called
     * before inflation finishes.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void bindCategories(SubCenterCategory[] categories) {
        // A null array simply clears all rows.
        if (categories == null)
            rankItemLayout.removeAllViews();
        else if (rankItemLayout.getChildCount() == categories.length && categories.length > 0) {
            int count = rankItemLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                SubCenterCategory data = categories[i];
                RankItemView itemView = (RankItemView) rankItemLayout.getChildAt(i);
                itemView.setTitle(data.getDisplayTitle());
                // A category without top items gets a single space as its sales text.
                if (data.getTopItems() != null) {
                    itemView.setSalesName(data.getTopItemsJoined());
                } else {
                    itemView.setSalesName(" ");
                }
                itemView.setIconUrl(data);
                itemView.setTag(data);
            }
        } else {
            // Otherwise every row is rebuilt. For an empty array, the old rows are removed and
            // none are added.
            if (rankItemLayout.getChildCount() > 0) {
                rankItemLayout.removeAllViews();
            }
            int itemCount = categories.length;
            int j = 0;
            for (SubCenterCategory data : categories) {
                RankItemView itemView = (RankItemView) inflater
                        .inflate(R.layout.rank_item_view_layout, this, false);
                itemView.setTitle(data.getDisplayTitle());
                if (data.getTopItems() != null) {
                    itemView.setSalesName(data.getTopItemsJoined());
                } else {
                    itemView.setSalesName(" ");
                }
                itemView.setIconUrl(data);
                itemView.setTag(data);
                itemView.setOnClickListener(this);
                rankItemLayout.addView(itemView);
                // Every row except the last shows its divider line. For example, with 3 categories
                // rows 0 and 1 show it and row 2 does not.
                if (j != itemCount - 1) {
                    itemView.setDividerLineVisible(VISIBLE);
                }
                j++;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemChanged(v.getTag());
        }
    }

}
