package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import jp.co.welvimex.android.epubviewer.libs.viewpager.ViewPagerAdapter;

/**
 * Base of the comic adapters that the pagers show.
 */
public abstract class AbstractPagingAdapter implements ViewPagerAdapter {
}
