/*
 * Base pager adapter that keeps per-position titles, tab ids and tab types, and remembers the
 * fragment live at each position. instantiateItem and destroyItem add and remove cache entries as
 * the pager creates and drops pages, so getFragment returns the current page, or null for a
 * position that is not instantiated. By default there are no pages, and subclasses override
 * getCount and getItem. Out-of-range lookups fall back to 0 for an id, null for a title and -1 for
 * a type.
 */
package com.netease.pris.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 主界面用于管理各个节点PagerAdapter基类
 * 
 */
public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * 标题列表
     */
    protected ArrayList<String> titles = new ArrayList<String>();

    /**
     * These parallel the titles list. setTabIds and setTabTypes append to them and ignore null or
     * empty input.
     */
    protected ArrayList<Integer> tabIds = new ArrayList<Integer>();
    protected ArrayList<Integer> tabTypes = new ArrayList<Integer>();

    /**
     * 用于缓存已创建节点
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();
    
    protected boolean[] tabLoaded;

    public TabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public int getTabId(int position) {
        if (position > -1 && position < tabIds.size()) {
            return tabIds.get(position);
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position > -1 && position < titles.size()) {
            return titles.get(position);
        }
        return null;
    }
    
    public int getTabType(int position){
        if (position < 0 || position >= tabTypes.size()) {
            return -1;
        }
        return tabTypes.get(position);
    }

    /**
     * 设置标题
     * 
     * @param titles
     *            标题列表
     */
    public void setTitles(ArrayList<String> titles) {
        // Appends rather than replaces. tabLoaded is sized to the incoming list, so three titles
        // give a fresh array of three false entries.
        if (titles != null && titles.size() > 0) {
            this.titles.addAll(titles);

            tabLoaded = new boolean[titles.size()];
        }
    }

    public void setTabIds(ArrayList<Integer> ids){
        if (ids != null && ids.size() > 0) {
            this.tabIds.addAll(ids);
        }
    }

    public void setTabTypes(ArrayList<Integer> types) {
        if (types != null && types.size() > 0) {
            this.tabTypes.addAll(types);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container,
                position);
        // The cache is keyed by position, so a page recreated at the same position replaces the
        // older entry.
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * 获取对应位置的节点
     * 
     * @param position
     *            位置
     * @return 节点
     */
    public Fragment getFragment(int position) {
        return fragmentCache.get(position);
    }
}
