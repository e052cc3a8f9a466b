/*
 * Holds and fills the views of one row in the group-picker list that SubsGroupAdapter builds. The
 * adapter creates one holder for each inflated row, calls initViews once, and then calls bindData
 * each time the row is reused; skin lookups read the adapter's context.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.fragments.widgets.GroupNode;

class GroupViewHolder {

    /**
     * Gives access to the context used to fetch skinned icons.
     */
    final SubsGroupAdapter adapter;
    GroupViewHolder(SubsGroupAdapter adapter) {
        this.adapter = adapter;
    }

    GroupNode item;
    TextView groupName;
    ImageView icon;

    public void initViews(View rootView) {
        groupName = (TextView) rootView.findViewById(R.id.tv_group_name);
        icon = (ImageView)rootView.findViewById(R.id.iv_group);
    }

    public void bindData(GroupNode item, int position) {
        int depth = item.getDepth();
        // Only the first row gets the subscription icon; every other row gets the group icon,
        // whatever its depth.
        if (position == 0) {
            icon.setImageDrawable(SkinManager.getInstance(adapter.context)
                    .getSkinDrawable(
                            R.drawable.home_tabbar_icon_rss_normal));
        } else {
            icon.setImageDrawable(SkinManager.getInstance(adapter.context)
                    .getSkinDrawable(
                            R.drawable.subs_group_icon));
        }
        // Depth 0 shows a fixed label, depth 1 the node's group name, and depth 2 or deeper the
        // group of its wrapped item. Concatenating with an empty string turns the value into text,
        // so a null prints as "null".
        if (depth==0) {
            groupName.setText(R.string.subs_all_content);
        } else
        if (depth==1)
        {
            groupName.setText(item.getGroupName() + "");
        } else
        if (depth==2)
        {
            groupName.setText(item.getGroupItem().getGroup() + "");
        } else
        {
            groupName.setText("" + item.getGroupItem().getGroup());
        }
    }
}
