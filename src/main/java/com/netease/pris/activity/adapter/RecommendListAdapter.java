/*
 * Shows recommended categories as list rows of three cells each and tracks which categories the
 * user has checked. getView gives a row layout this adapter and its row index, then asks it to
 * bind its three cell slots to category indices position*3 through position*3+2. getItemView
 * inflates or reuses one cell and binds it by category index. Each bound cell has this adapter as
 * its check listener, so toggles land in onCategorySelected, which updates both the category and
 * the checkedIds set.
 */
package com.netease.pris.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.OnCategorySelectedListener;
import com.netease.pris.activity.view.RecommendItemView;
import com.netease.pris.activity.view.RecommendListItemLayout;
import com.netease.pris.atom.data.RecomCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RecommendListAdapter extends BaseAdapter
        implements OnCategorySelectedListener {

    private LayoutInflater inflater;
    private List<RecomCategory> categories = new ArrayList<RecomCategory>();

    private boolean isBook;

    /**
     * IDs of checked categories; bindItemView reads this set so a recycled cell shows the state of
     * the category it now holds.
     */
    private HashSet<String> checkedIds = new HashSet<String>();

    // number of rows, three categories per row
    @Override
    public int getCount() {
        int count = categories.size();
        // Rounds up: 7 categories give 7%3=1, so 7/3+1=3 rows; 6 give exactly 2 rows; 0 give 0.
        count = count % 3 > 0 ? (count / 3 + 1) : (count / 3);
        return count;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    /**
     * position is a category index, not a row index; inflating with parent but attach false lets
     * the cell take its layout params from parent.
     */
    public View getItemView(int position, ViewGroup parent, View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_item_layout,
                    parent, false);
        }
        bindItemView(convertView, position);
        return convertView;
    }

    private void bindItemView(View convertView, int position) {
        RecommendItemView v = (RecommendItemView) convertView;
        RecomCategory rc = categories.get(position);
        v.setRecommendData(rc);
        v.setTitleText(rc.getTitle());
        v.setIsBook(isBook);
        // The check state comes from checkedIds rather than the view, so a reused cell does not
        // keep the previous category's state.
        v.setCheckItem(checkedIds.contains(rc.getId()));
        v.setOnCheckChangeListener(this);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_list_item_layout, null);
        }
        RecommendListItemLayout v = (RecommendListItemLayout) convertView;
        v.setAdapter(this);
        v.setDataPos(position);
        // Row 2 binds category indices 6, 7 and 8; on a short last row, such as 7 categories, the
        // row layout receives indices past getCategoryCount().
        int startPos = position * 3;
        for (int i = 0; i < 3; i++) {
            v.bindItem(i, startPos + i);
        }
        return convertView;
    }

    @Override
    public void onCategorySelected(int position, RecomCategory category, boolean checked) {
        if(checked){
            category.setChecked(true);
            checkedIds.add(category.getId());
        }else{
            category.setChecked(false);
            checkedIds.remove(category.getId());
        }
    }
}
