/*
 * Builds a segmented sub-tab bar from a list of titles with one entry preselected. It uses the
 * black background and divider drawables when the app is in offline mode and the normal ones
 * otherwise. createSubTab is static, so callers need no instance of this ContainerView subclass.
 */
package com.netease.pris.mall.view.adapter2;

import android.content.Context;

import com.netease.framework.ui.widget.ContainerView;
import com.netease.framework.ui.widget.SegmentedRadioGroup;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;

import java.util.List;

public abstract class SubTabFactory extends ContainerView {

	protected SubTabFactory(Context context) {
		super(context);
	}

	public static SegmentedRadioGroup createSubTab(Context context, List<String> titles, int selectedIndex) {
		SegmentedRadioGroup tab = new SegmentedRadioGroup(context);
		tab.setRadioButtonLayoutId(R.layout.bookstore_category_sub_tab_view_layout);
		if (PRISActivitySetting.isOfflineMode(context)) {
			tab.setBackgrounds(R.drawable.home_category_sub_left_black, R.drawable.home_category_sub_center_black,
					R.drawable.home_category_sub_right_black);
			tab.setDividerResourceId(R.drawable.bookstore_tab_mid_line_normal_black);
		} else {
			tab.setBackgrounds(R.drawable.home_category_sub_left, R.drawable.home_category_sub_center,
					R.drawable.home_category_sub_right);
			tab.setDividerResourceId(R.drawable.bookstore_tab_mid_line_normal);
		}
		tab.populate(titles, selectedIndex);
		return tab;
	}
}
