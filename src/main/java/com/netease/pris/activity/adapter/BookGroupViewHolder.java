/*
 * Holds the icon and name views of one BookGroupAdapter row and fills them from a BookGroupNode.
 * findViews must run once on the inflated row before bind, and bind takes the adapter's context to
 * load skinned drawables.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.fragments.widgets.BookGroupNode;

class BookGroupViewHolder {

	ImageView iconView;
	TextView nameView;
	
	/**
	 * Set by the adapter on every bind; onClick uses it to find the tapped node.
	 */
	BookGroupNode item;
	
	final BookGroupAdapter adapter;
	BookGroupViewHolder(BookGroupAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	public void findViews(View view) {
		nameView = (TextView) view.findViewById(R.id.tv_group_name);
		iconView = (ImageView) view.findViewById(R.id.iv_group);
	}

	public void bind(BookGroupNode item, int position) {
		int depth = item.getDepth();
		
		// The bookcase icon is used only for a depth-0 node in the first row. A depth-0 node in
		// any other row gets the group icon but still shows the move-to-shelf label.
		if(position ==0&&depth ==0)
		{
			iconView.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(R.drawable.icon_bookcase));
		}
		else {
			iconView.setImageDrawable(SkinManager.getInstance(adapter.context).getSkinDrawable(R.drawable.subs_group_icon));
		}
		
		
		if(depth==0)
		{
			nameView.setText(R.string.move_to_shelf);
		}
		else{
			// Joining with an empty string shows the text "null" when getGroup returns null.
			nameView.setText(item.getGroupItem().getGroup() + "");
		}

	}

}
