/*
 * Renders BookTocActivity.tocItems as indented chapter rows. Local books use the plain text colour
 * and no VIP badge. For other books the current chapter is highlighted, and the rest take the
 * plain or the VIP colour depending on the book's VIP setting, the chapter's endLine and endWord
 * and the book status. Chapters with endLine 1 in a VIP book also get a badge.
 */
package com.netease.pris.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;

class TocAdapter extends BaseAdapter {
    final BookTocActivity activity;
    
    TocAdapter(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.tocItems == null? 0 : activity.tocItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.tocItems == null? null : activity.tocItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A missing list or an out-of-range position returns null instead of throwing.
        if (activity.tocItems == null || position < 0 || position >= getCount()) {
            return null;
        }
        
        View logView = convertView;
        if (logView == null) {
            logView = activity.getLayoutInflater().inflate(R.layout.book_toc_list_item, parent, false);
        }
        
        ChapterInfo chapter = activity.tocItems.get(position);
        String chapterTitle = chapter.text;
        // Adds four spaces per paragraphIndex level; paragraphIndex 2 gives eight leading spaces.
        for (int i = 0; i < chapter.paragraphIndex; ++i) {
            chapterTitle = "    " + chapterTitle;
        }
        TextView name = (TextView) logView.findViewById(R.id.name);
        name.setText(chapterTitle);
        ImageView vip = (ImageView) logView.findViewById(R.id.vip);
        if (activity.subscribe.isLocalBook()) {
            name.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(R.color.book_content_textcolor));
            vip.setVisibility(View.GONE);
        } else {
            // The current chapter is matched on author against chapterId, the same way LoadTocTask
            // does.
            if (activity.chapterId != null && activity.chapterId.equals(chapter.author)) {
                name.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(R.color.book_content_textcolor_select));
            } else {
                // The plain colour is used when the book is not VIP, endLine is 0, endLine is 1
                // with endWord 2, or a loaded book has status 1; && binds tighter than ||.
                // Example: a VIP book, endLine 1, endWord 0 and status 0 gives the VIP colour.
                if (activity.subscribe.getBookVip() == 0
                        || chapter.endLine == 0
                        || (chapter.endLine == 1 && chapter.endWord == 2)
                        || activity.book != null && activity.book.getStatus() == 1) {
                    name.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(R.color.book_content_textcolor));
                } else {
                    name.setTextColor(SkinManager.getInstance(activity.context).getSkinColor(R.color.book_content_textcolor_vip));
                }
            }
            // The badge is decided separately from the colour, so the current chapter can show it
            // too.
            if (chapter.endLine == 1 && activity.subscribe.getBookVip() != 0) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.GONE);
            }
        }           
        
        return logView;
    }

}
