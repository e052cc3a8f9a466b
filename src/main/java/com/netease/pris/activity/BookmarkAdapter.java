/*
 * Lists the bookmarks of BookTocActivity, reading its bookmarks array on every call, so replacing
 * that array and notifying the adapter refreshes the list. Each row shows a progress percentage, a
 * friendly modification date and the marked text.
 */
package com.netease.pris.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Note;

import java.util.Date;

class BookmarkAdapter extends BaseAdapter {
    final BookTocActivity activity;
    
    BookmarkAdapter(BookTocActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return activity.bookmarks == null? 0 : activity.bookmarks.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.bookmarks == null? null : activity.bookmarks[position];
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View bookmarkView = convertView;
        if (bookmarkView == null) {
            bookmarkView = activity.getLayoutInflater().inflate(R.layout.book_mark_item, parent, false);
        }
        
        // Indexes the array directly, which holds as long as getCount reported rows for this same
        // array.
        Note mark = activity.bookmarks[position];
        
        TextView percentage = (TextView) bookmarkView.findViewById(R.id.mark_percentage);
        // The value from addProgress is shown as a percentage with two decimals; 0.4567 becomes
        // "45.67%".
        float percent = BookSession.getInstance().addProgress(mark.chapterIndex, mark.chapterId, mark.percent);
        percentage.setText(String.format("%.2f%%", percent*100.0f));
        
        TextView date = (TextView) bookmarkView.findViewById(R.id.mark_date);
        // modificationTime is passed to Date as epoch milliseconds.
        date.setText(DateTimeUtils.getFriendlyDateText(activity.context, new Date(mark.modificationTime)));
        
        TextView text = (TextView) bookmarkView.findViewById(R.id.mark_text);
        text.setText(mark.markText);
        
        return bookmarkView;
    }

}
