/*
 * Supplies tab pages, creating one fragment per SubCenterCategory according to its type code.
 * Unknown types fall back to the base TabFragmentPagerAdapter. Every page created by a typed case
 * at a position other than 0 is marked inactive with setActive(false). sourceName reaches only the
 * BookSaleFragment case.
 */
package com.netease.pris.mall.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.adapters.TabFragmentPagerAdapter;
import com.netease.pris.mall.fragment.view.BookSaleFragment;
import com.netease.pris.mall.fragment.view.BoutiqueFragment;
import com.netease.pris.mall.fragment.view.InfoCategoryFragment;
import com.netease.pris.mall.fragment.view.InfoCustomFragment;
import com.netease.pris.mall.fragment.view.SubCategoryListFragment;
import com.netease.pris.mall.fragment.view.SubCategoryTopicFragment;

import java.util.ArrayList;

public class CategoryPagerAdapter extends TabFragmentPagerAdapter {
	ArrayList<SubCenterCategory> categories;
	private String sourceName = null;
	private int tabFlags;

	public CategoryPagerAdapter(FragmentManager fm,
			ArrayList<SubCenterCategory> categories, String sourceName, int tabFlags) {
		super(fm);
		this.categories = categories;
		this.sourceName = sourceName;
		this.tabFlags = tabFlags;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		SubCenterCategory category = categories.get(position);
		// Each case maps one type code to a fragment class. A new type needs a case here,
		// otherwise it gets the base adapter's page.
		switch (category.getType()) {
		case 2:
			fragment = InfoCategoryFragment.newInstance(category);
			// The same position check repeats in every case: only the page at position 0 stays
			// active when it is created.
			if (position != 0) {
				((InfoCategoryFragment)fragment).setActive(false);
			}
			break;
		case 3:
			fragment = SubCategoryListFragment.newInstance(category);
			if (position != 0) {
				((SubCategoryListFragment)fragment).setActive(false);
			}
			break;
		case 5:
			fragment = SubCategoryTopicFragment.newInstance(category);
			if (position != 0) {
				((SubCategoryTopicFragment)fragment).setActive(false);
			}
			break;
		case 9:
			fragment = InfoCustomFragment.newInstance(category);
			if (position != 0) {
				((InfoCustomFragment)fragment).setActive(false);
			}
			break;
		case 10:
			fragment = BoutiqueFragment.newInstance(category);
			if (position != 0) {
				((BoutiqueFragment)fragment).setActive(false);
			}
			break;
		case 11:
		    fragment = BookSaleFragment.newInstance(category, sourceName);
            if (position != 0) {
                ((BookSaleFragment) fragment).setActive(false);
            }
            break;
		default:
			fragment = super.getItem(position);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count follows the category list, or the base adapter's count when the list is
		// null.
		return categories != null ? categories.size() : super.getCount();
	}
}
