package com.netease.pris.mall.fragment.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BookStoreFragment$ChangeTabIndexBroadcastReceiver extends BroadcastReceiver {
    final  BookStoreFragment owner;

    public BookStoreFragment$ChangeTabIndexBroadcastReceiver(final BookStoreFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!owner.isActive()) {
            return;
        }
        if (owner.viewPager == null || owner.pagerAdapter == null || owner.centerNodes == null) {
            return;
        }
        String nodeId = intent.getStringExtra("");
        int selectedIndex = 0;
        for (int i = 0; i < owner.centerNodes.size(); i++) {
            if (owner.centerNodes.get(i).getId().equals(nodeId)) {
                selectedIndex = i;
                break;
            }
        }
        owner.viewPager.setCurrentItem(selectedIndex);
        BookStoreNodeFragment nodeFragment = (BookStoreNodeFragment) owner.pagerAdapter.getFragment(selectedIndex);
        if (nodeFragment != null) {
            nodeFragment.selectNodeById(intent.getStringExtra("subp_id"));
        }
    }
}
