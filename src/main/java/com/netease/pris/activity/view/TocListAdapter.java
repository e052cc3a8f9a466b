/*
 * Supplies table-of-contents rows for a cartoon TOC view from a list of chapters. getView indents
 * each title by its level and chooses a colour. Local or uploaded books get the normal colour and
 * never show the vip image. For other books the colour comes from the chapter's flags, and the vip
 * image shows unless one of several book- or chapter-level conditions holds. In both cases, the
 * chapter whose author field equals the view's current chapter id is drawn in the selected colour.
 */
package com.netease.pris.activity.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

class TocListAdapter extends BaseAdapter
{
    private List<ChapterInfo> tocItems;
    final CartoonTocView tocView;

    TocListAdapter(CartoonTocView view)
    {
        tocView = view;
    }

    public void setItems(List<ChapterInfo> list)
    {
        // Null clears the items. Otherwise the adapter's own list is emptied and refilled, so it
        // never shares the caller's list object.
        if(list == null)
        {
            tocItems = null;
            return;
        }
        if(tocItems == null)
            tocItems = new ArrayList<>();
        else
            tocItems.clear();
        tocItems.addAll(list);
    }

    @Override
    public int getCount()
    {
        return tocItems == null ? 0 : tocItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tocItems == null ? null : tocItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        // Returns null when there are no items or the position is out of range.
        if(tocItems == null || position < 0 || position >= getCount())
            return null;
        if(view == null)
            view = ((LayoutInflater)tocView.context.getSystemService("layout_inflater")).inflate(R.layout.book_toc_list_item, viewgroup, false);
        ChapterInfo chapterinfo = tocItems.get(position);
        String s = chapterinfo.text;
        // indent by level
        for(int j = 0; j < chapterinfo.paragraphIndex; j++)
            s = "    " + s;

        TextView textview = (TextView)view.findViewById(R.id.name);
        textview.setText(s);
        ImageView imageview = (ImageView)view.findViewById(R.id.vip);
        if(tocView.book.isLocalBook() || tocView.book.isBookUpload())
        {
            textview.setTextColor(SkinManager.getInstance(tocView.context).getSkinColor(R.color.book_toc_toc_list_content));
            // The chapter's author field is what gets compared with the current chapter id, here
            // and again further down.
            if(tocView.currentChapterId != null && tocView.currentChapterId.equals(chapterinfo.author))
                textview.setTextColor(SkinManager.getInstance(tocView.context).getSkinColor(R.color.book_content_textcolor_select));
            imageview.setVisibility(View.GONE);
        } else
        {
            // A flags value of 100 gets the normal colour; any other value gets the disabled
            // colour.
            if(chapterinfo.flags == 100)
                textview.setTextColor(SkinManager.getInstance(tocView.context).getSkinColor(R.color.book_toc_toc_list_content));
            else
                textview.setTextColor(SkinManager.getInstance(tocView.context).getSkinColor(R.color.book_toc_toc_list_content_disable));
            // The vip image is hidden if any of these hold: the whole book is free or fully
            // purchased, the book's vip value is 0, endLine is 0, endLine is 1 with endWord 2, or
            // payInfo's height is 1. Otherwise the image shows and the title is drawn in the
            // disabled colour.
            if(tocView.allFree || tocView.allPurchased || tocView.book.getBookVip() == 0 || chapterinfo.endLine == 0 || chapterinfo.endLine == 1 && chapterinfo.endWord == 2 || tocView.payInfo != null && tocView.payInfo.height == 1)
            {
                imageview.setVisibility(View.GONE);
            } else
            {
                imageview.setVisibility(View.VISIBLE);
                textview.setTextColor(SkinManager.getInstance(tocView.context).getSkinColor(R.color.book_toc_toc_list_content_disable));
            }
            // This check comes last so that the selected colour overrides any colour set above.
            if(tocView.currentChapterId != null && tocView.currentChapterId.equals(chapterinfo.author))
                textview.setTextColor(SkinManager.getInstance(tocView.context).getSkinColor(R.color.book_content_textcolor_select));
        }
        return view;
    }
}
