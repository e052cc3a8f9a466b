/*
 * Redeclares the three support-library ViewPager page-change callbacks under this package: scroll
 * progress, page selection and scroll-state change.
 */
package com.netease.comic.view;

public abstract interface OnPageChangeListener extends android.support.v4.view.ViewPager.OnPageChangeListener
{
    public abstract void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    public abstract void onPageSelected(int position);

    public abstract void onPageScrollStateChanged(int state);
}
