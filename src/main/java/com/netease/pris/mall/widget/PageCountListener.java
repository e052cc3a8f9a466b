/*
 * Receives the count BannerAdapter reports whenever its data is set.
 */
package com.netease.pris.mall.widget;

public interface PageCountListener
{
    public void onPageCount(int pageCount);
}
