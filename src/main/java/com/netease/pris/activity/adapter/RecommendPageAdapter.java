/*
 * Splits recommended categories into pages of nine for a paged view, keeping only categories
 * marked to show and remembering which are checked. The constructor filters the input and seeds
 * the checked-ID set. getView hands each page view this adapter, its page index and the same
 * checked set object. getItemView binds one cell by category index, and getCheckedIds copies the
 * set out. getPageId gives each page an ID taken from the account type and caches it per page
 * index.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.RecommendItemView;
import com.netease.pris.activity.view.RecommendPageView;
import com.netease.pris.atom.data.RecomCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class RecommendPageAdapter extends BaseAdapter {

    /**
     * Categories per page; getCount divides by this to get the page count.
     */
    private static final int PAGE_CNT = 9;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Page index to page ID, filled lazily by getPageId.
     */
    private HashMap<Integer, Integer> pageIds = new HashMap<Integer, Integer>();

    private HashSet<String> checkedIds = null;

    private List<RecomCategory> categories = new ArrayList<RecomCategory>();

    private boolean isBook = false;

    public RecommendPageAdapter(Context context, List<RecomCategory> categories, boolean isBook) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedIds = new HashSet<String>();
        checkedIds.clear();
        this.categories.clear();
        // A null list leaves the adapter with no categories and no checked IDs.
        if (categories != null)
        {
            for (RecomCategory rc : categories)
            {
                if (rc.isShow())
                {
                    this.categories.add(rc);
                }
                // This check is separate from isShow, so a hidden but checked category still adds
                // its ID to the result of getCheckedIds.
                if (rc.isChecked())
                {
                    checkedIds.add(rc.getId());
                }
            }
        }
        this.isBook = isBook;
    }

    public List<String> getCheckedIds() {
        List<String> ids = null;
        // Returns null, not an empty list, when nothing is checked; the returned list is a new
        // copy, so changing it leaves checkedIds untouched.
        if (checkedIds != null && checkedIds.size() != 0)
        {
            ids = new ArrayList<String>();
            ids.addAll(checkedIds);
        }
        return ids;
    }

    // number of pages, each holding up to PAGE_CNT categories
    @Override
    public int getCount() {
        int count = categories.size();
        // 20 categories give 20%9=2, so 20/9+1=3 pages; 18 give 2 pages; 0 give 0.
        count = count % PAGE_CNT > 0 ? (count / PAGE_CNT + 1) : (count / PAGE_CNT);
        return count;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getCategoryCount() {
        return categories.size();
    }

    public View getItemView(int position, ViewGroup parent, View convertView, int w, int h) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_item_layout, parent, false);
        }
        bindItemView(convertView, position);
        return convertView;
    }

    private void bindItemView(View convertView, int position) {
        RecommendItemView v = (RecommendItemView)convertView;
        RecomCategory rc = categories.get(position);
        v.setRecommendData(rc);
        v.setTitleText(rc.getTitle());
        // Unlike the list adapter, the cell gets its data position and no check listener; check
        // state reaches the page through the set passed in getView.
        v.setDataPos(position);
        v.setIsBook(isBook);
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_page_layout, null);
        }

        RecommendPageView v = (RecommendPageView)convertView;
        v.setAdapter(this);
        v.setDataPos(position);
        // The set itself is passed, not a copy, so the page views and getCheckedIds see the same
        // object.
        v.setCheckedSet(checkedIds);
        return convertView;
    }

    public int getPageId(int position)
    {
        // Valid positions are 0 to getCount()-1; anything else throws.
        if (position < 0 || position >= getCount())
        {
			throw new RuntimeException("invalid position");
        }
        Integer pageid = pageIds.get(position);
        if (pageid == null)
        {
            // The first call for a page stores the account type at that moment, and later calls
            // return that stored value even if the account type has since changed.
            pageid = PrisTaskManager.getAccountType();
            pageIds.put(position, pageid);
        }
        return pageid;
    }
}
