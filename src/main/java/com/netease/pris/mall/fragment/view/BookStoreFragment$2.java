package com.netease.pris.mall.fragment.view;

import android.support.design.widget.TabLayout;

class BookStoreFragment$2 implements TabLayout.OnTabSelectedListener {
    final BookStoreFragment owner;

    BookStoreFragment$2(final BookStoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        owner.lastPosition = tab.getPosition();
        owner.viewPager.setCurrentItem(owner.lastPosition);
        BookStoreFragment.callReportCategoryStat(owner, owner.lastPosition, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
