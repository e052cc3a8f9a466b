/*
 * Exposes a ViewPagerBase to accessibility services. Events and node info report the pager's class
 * name, and the node is marked scrollable when the adapter holds more than one page. Forward and
 * backward actions are offered, and carried out, only when a next or previous page exists, and any
 * action the base delegate handles takes priority over them.
 */
package com.netease.comic.view;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat
{
    final ViewPagerBase pager;

    PagerAccessibilityDelegate(ViewPagerBase pager)
    {
        this.pager = pager;
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(ViewPagerBase.class.getName());
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info)
    {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(ViewPagerBase.class.getName());
        info.setScrollable(pager.adapter != null && pager.adapter.getCount() > 1);
        // Action 4096 moves to the next page in performAccessibilityAction, so it is offered only
        // when one exists: with 5 pages, items 0 to 3 qualify and item 4 does not.
        if ((pager.adapter != null) && (pager.currentItem >= 0) && (pager.currentItem < pager.adapter.getCount() - 1)) {
            info.addAction(4096);
        }
        // Action 8192 moves back one page; the upper bound keeps an out-of-range current item from
        // qualifying.
        if ((pager.adapter != null) && (pager.currentItem > 0) && (pager.currentItem < pager.adapter.getCount())) {
            info.addAction(8192);
        }
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args)
    {
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        switch (action)
        {
        default:
            return false;
        case 4096:
            // The same test used when the action was offered is applied again, so a stale request
            // on the last page returns false instead of paging.
            if ((pager.adapter != null) && (pager.currentItem >= 0) && (pager.currentItem < pager.adapter.getCount() - 1))
            {
                pager.setCurrentItem(pager.currentItem + 1);
                return true;
            }
            return false;
        case 8192:
            if ((pager.adapter != null) && (pager.currentItem > 0) && (pager.currentItem < pager.adapter.getCount()))
            {
                pager.setCurrentItem(pager.currentItem - 1);
                return true;
            }
            return false;
        }
    }
}
