package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/**
 * Supplies the pages of an {@link AbsViewPager}.
 */
public interface ViewPagerAdapter {
    int getCount();

    /**
     * The page's extent along the paging axis, for a pager of the given width and height.
     */
    int getViewSize(int position, int width, int height);

    View getItem(int position);

    void destroyItem(int position, View view);

    void setCurrentItem(int position, View view);
}
