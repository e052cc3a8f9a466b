/*
 * Orders pager children so normal pages come before decor views, and sorts pages by ascending
 * layout position; every compared view must carry PagerLayoutParams or the cast fails.
 */
package com.netease.comic.view;

import android.view.View;

import java.util.Comparator;

class ViewPositionComparator
    implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        return compareViews((View)o1, (View)o2);
    }

    public int compareViews(View lhs, View rhs)
    {
        PagerLayoutParams llp = (PagerLayoutParams)lhs.getLayoutParams();
        PagerLayoutParams rlp = (PagerLayoutParams)rhs.getLayoutParams();
        if (llp.isDecor != rlp.isDecor) {
            return llp.isDecor ? 1 : -1;
        }
        return llp.position - rlp.position;
    }
}
