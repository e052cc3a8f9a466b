/*
 * Lists the highlights in BookTocActivity.bookTags, reading the array on every call. Each row
 * shows the reading progress at the highlight's start, a friendly modification date, the selected
 * text and, when there is one, the attached note.
 */
package com.netease.pris.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Highlight;

import java.util.Date;

class TagAdapter extends BaseAdapter {
    final BookTocActivity activity;
    
    TagAdapter(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.bookTags == null? 0 : activity.bookTags.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.bookTags == null? null : activity.bookTags[position];
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View logView = convertView;
        if (logView == null) {
            logView = activity.getLayoutInflater().inflate(R.layout.book_tag_item, parent, false);
        }
        
        // Indexes the array directly, which holds as long as getCount reported rows for this same
        // array.
        Highlight mark = activity.bookTags[position];
        
        TextView percentage = (TextView) logView.findViewById(R.id.tag_percentage);
        // Progress is taken at the highlight's start; a value of 0.125 shows as "12.50%".
        float percent = BookSession.getInstance().addProgress(mark.beginChapterIndex, mark.beginChapterId, mark.scale);
        percentage.setText(String.format("%.2f%%", percent*100.0f));
        
        TextView date = (TextView) logView.findViewById(R.id.tag_date);
        date.setText(DateTimeUtils.getFriendlyDateText(activity.context, new Date(mark.modificationTime)));
        
        TextView text = (TextView) logView.findViewById(R.id.tag_text);
        text.setText(mark.selectText);
        
        TextView tagMark = (TextView) logView.findViewById(R.id.tag_mark);
        // A null or empty note hides the note's whole parent, and a row with a note shows it
        // again, because recycled views keep the hidden state. The parent is cast to
        // RelativeLayout, so the item layout must keep that parent type.
        if (mark.markText == null || mark.markText.length() <= 0) {
            ((RelativeLayout)tagMark.getParent()).setVisibility(View.GONE);
        } else {
            ((RelativeLayout)tagMark.getParent()).setVisibility(View.VISIBLE);
            tagMark.setText(mark.markText);
        }
        
        return logView;
    }

}
