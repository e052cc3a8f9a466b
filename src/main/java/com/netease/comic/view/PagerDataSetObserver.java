/*
 * Forwards both change and invalidation notices from an adapter to the pager's dataSetChanged,
 * treating the two alike.
 */
package com.netease.comic.view;

import android.database.DataSetObserver;

class PagerDataSetObserver extends DataSetObserver
{
    final ViewPagerBase pager;

    PagerDataSetObserver(ViewPagerBase pager)
    {
        this.pager = pager;
    }

    public void onChanged()
    {
        pager.dataSetChanged();
    }

    public void onInvalidated()
    {
        pager.dataSetChanged();
    }
}
