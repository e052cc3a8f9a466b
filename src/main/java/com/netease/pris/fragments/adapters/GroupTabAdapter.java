/*
 * Turns a list of groupable entries into pager pages and tab views, one page per entry. getItem
 * picks the page type from each entry: type 1 gives a shelf page, type 2 a combined feed list over
 * the other entries' sources, a group a feed list for that group, and anything else a subscribe
 * page for one feed. When a pager has been attached with setPager, only the page at the pager's
 * current item is set to refresh on its own. Titles and group icons come from the entries, not
 * from the base class titles list.
 */
package com.netease.pris.fragments.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Group;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.fragments.FeedListFragment;
import com.netease.pris.fragments.ShelfTabFragment;
import com.netease.pris.fragments.SubscribeFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupTabAdapter extends TabFragmentPagerAdapter {

    private LayoutInflater inflater;
    private ViewPager pager;

    private List<IGroupable> groupables;

    public GroupTabAdapter(FragmentManager fm, LayoutInflater inflater, List<IGroupable> groupables) {
        super(fm);
        this.groupables = groupables;
        this.inflater = inflater;
    }
    
    /**
     * Replaces the list reference only; getCount, getItem and getPageTitle read the new list on
     * their next call.
     */
    public void setGroupables(List<IGroupable> groupables){
        this.groupables = groupables;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays -1 when no pager is set, and then setAutoRefresh is never called on the new page.
        int current_pos = -1;
        if (pager != null) {
            current_pos = pager.getCurrentItem();
        }
        IGroupable ig = groupables.get(position);
        if (ig.getTypeOfTab() == 1) {
            ShelfTabFragment sf = new ShelfTabFragment();
            if (current_pos != -1) {
                sf.setAutoRefresh(current_pos == position);
            }
            return sf;
        } 
        else if (ig.getTypeOfTab() == 2) {
            FeedListFragment flf = new FeedListFragment();
            ArrayList<String> sourceIds = new ArrayList<String>();
            int len = groupables.size();
            // A single entry, or exactly two entries where one is type 1, yields one null source
            // id. Otherwise ids are gathered from every entry except types 1 and 2, with groups
            // expanded to their children. For example, [type 2, type 1, group with children a and
            // b, feed f] gives [a, b, f].
            if (len == 1) {
                sourceIds.add(null);
            }
            else if(len == 2 && hasNodeTab(groupables)) {
                //只有全部列表和悦单
                sourceIds.add(null);
            }
            else {
                for (IGroupable igroupable : groupables) {
                    // Type 1 and type 2 entries contribute no ids.
                    if (igroupable.getTypeOfTab() == 2
                            || igroupable.getTypeOfTab() == 1) {
                    } else if (igroupable.isGroup()) {
                        Group group = (Group) igroupable;
                        int count = group.getChildCount();
                        for (int i = 0; i < count; i++) {
                            IGroupable child = group.getChild(i);
                            sourceIds.add(child.getId());
                        }
                    } else {
                        sourceIds.add(igroupable.getId());
                    }
                }
            }
            Bundle args = new Bundle();
            args.putStringArrayList("source_id", sourceIds);
            flf.setArguments(args);
            if (current_pos != -1) {
                flf.setAutoRefresh(current_pos == position);
            }
            return flf;
        }
        else if (ig.isGroup()) {
            Group group = (Group) ig;
            FeedListFragment flf = new FeedListFragment();
            Bundle args = new Bundle();
            args.putParcelable("group", group);
            flf.setArguments(args);
            if (current_pos != -1) {
                flf.setAutoRefresh(current_pos == position);
            }
            return flf;
        }
        else {
            Feed feed = (Feed) ig;
            SubscribeFragment sf = new SubscribeFragment();
            Bundle args = new Bundle();
            args.putParcelable("feed", feed);
            sf.setArguments(args);
            if (current_pos != -1) {
                sf.setAutoRefresh(current_pos == position);
            }
            return sf;
        }
    }
    
    /**
     * True if any entry has tab type 1; an empty list gives false.
     */
    public boolean hasNodeTab(List<IGroupable> groupables) {
        for (IGroupable groupable : groupables) {
            if (groupable.getTypeOfTab() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return groupables.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        IGroupable groupable = getGroupable(position);
        return groupable.getTitle();
    }

    public IGroupable getGroupable(int position) {
        return groupables.get(position);
    }

    /**
     * The group icon is visible only for group entries.
     */
    public View createTabView(int position) {
        View view = inflater.inflate(R.layout.home_subscribe_tab_item_layout, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView groupIconView = (ImageView) view.findViewById(R.id.iv_group_icon);
        if (getGroupable(position).isGroup()) {
            groupIconView.setVisibility(View.VISIBLE);
        } else {
            groupIconView.setVisibility(View.GONE);
        }
        titleView.setText(getPageTitle(position));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        return view;
    }
}
