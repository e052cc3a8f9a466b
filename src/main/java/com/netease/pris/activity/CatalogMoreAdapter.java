/*
 * Adapts CatalogMoreActivity's chapter list for a list view, reading activity.catalogs and the
 * activity's flags on every call rather than copying them. Each row indents the chapter text by
 * its paragraphIndex, and the test in getView switches the VIP icon and text color.
 */
package com.netease.pris.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;

/**
 * Lists activity.catalogs. A null list counts as empty.
 */
class CatalogMoreAdapter extends BaseAdapter{
    final CatalogMoreActivity activity;
    CatalogMoreAdapter(CatalogMoreActivity act) {
        activity = act;
    }
    @Override
    public int getCount() {
        return activity.catalogs == null ? 0 : activity.catalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.catalogs == null ? null : activity.catalogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        CatalogItemHolder holder;
        // A null list or an out-of-range position returns a null view.
        if(null != activity.catalogs && position>=0 && position < getCount()){
            if(convertView == null){
                view = activity.getLayoutInflater().inflate(R.layout.subs_info_more_catalog_list_item, parent, false);
                holder = new CatalogItemHolder(this);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.vipIcon = view.findViewById(R.id.iv_vip);
                view.setTag(holder);
            } else {
                view = convertView;
                // Assumes convertView was made by this adapter and so carries a CatalogItemHolder
                // tag.
                holder = (CatalogItemHolder) view.getTag();
            }
            ChapterInfo chapter = activity.catalogs.get(position);
            String text = chapter.text;
            // Adds four spaces per level: paragraphIndex 2 turns "Intro" into eight spaces plus
            // "Intro"; zero or less adds none.
            for(int i=0; i<chapter.paragraphIndex; i++){
                text = "    " + text;
            }
            holder.titleView.setText(text);
            // The VIP look needs all of these: none of hasBaoYueFree, hasFreeRead or hasBaoYue
            // set, a non-zero getBookVip, a non-zero endLine, not the pair endLine 1 with endWord
            // 2, and mBookInfo null or its height not 1. For example, endLine 1 with endWord 2
            // always gets the plain look.
            if (!activity.hasBaoYueFree && !activity.hasFreeRead && !activity.hasBaoYue 
            		&& activity.mSubscribe.getBookVip() != 0 
            		&& chapter.endLine != 0 
            		&& !(chapter.endLine == 1 && chapter.endWord == 2) 
            		&& (activity.mBookInfo == null || activity.mBookInfo.height != 1)) {
                holder.vipIcon.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(SkinManager.getInstance(activity.mContext).getSkinColorStateList(R.color.color_c3c3c3_ed6460_selector));
            } else {
                holder.vipIcon.setVisibility(View.GONE);
                holder.titleView.setTextColor(SkinManager.getInstance(activity.mContext).getSkinColorStateList(R.color.color_24211f_ed6460_selector));
            }
        }
        return view;
    }
}
