/*
 * Click handler shared by all ScrollTabBar tabs: reads the tapped view's tag and selects that tab
 * without animation, notifying the listener.
 */
package com.netease.social.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    private final ScrollTabBar owner;

    TabClickListener(ScrollTabBar owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        owner.setSelectedTab(tag);
    }
}
