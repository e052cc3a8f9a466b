/*
 * Connects a list of PageItems to a ViewPager, using each BasePage itself as the item key.
 * instantiateItem gives the page its saved state and adds its view. destroyItem saves the state
 * back into the item and removes the view, so state survives while a page is off screen.
 */
package com.netease.framework.ui.pager;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
    private List<PageItem> items;

    public ViewPagerAdapter(List<PageItem> items)
    {
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        BasePage page = null;

        // A position out of range returns null and adds no view.
        if (items != null && position >= 0 && position < items.size())
        {
            PageItem item = items.get(position);
            page = item.page;

            page.setArguments(item.state);

            View view = page.getView();
            if (view != null)
                ((ViewPager)container).addView(view, 0);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    	BasePage p = (BasePage) object;
        ViewPager vp = (ViewPager) container;

        Bundle b = p.saveState();
        // items must still hold this position when the page is destroyed.
        PageItem item = items.get(position);
        item.state = b;

        vp.removeView(p.getView());
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // getView builds the view if the page does not have one yet.
        return ((BasePage) object).getView() == view;
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
    }

    
    @Override
    public void startUpdate(ViewGroup container)
	{

	}

	public BasePage getPage(int position)
    {
        return position < 0 || position >= getCount() ? null : items.get(position).page;
    }
}
