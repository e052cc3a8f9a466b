/*
 * Lists PDF bookmarks, each showing a page number, a friendly date and a text. getCount and
 * getItem read the marks array passed to the constructor, but getView reads owner.bookmarks, so
 * the two arrays must line up by position. A mark with no text gets it from owner.getTextFromPage,
 * and the result is stored back on the Note.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.book.model.Note;

import java.util.Date;

public class PdfOutlineAdapter extends BaseAdapter {
    
    final PDFOutlineActivity owner;
    private final Note[] marks;
    private final LayoutInflater inflater;
    
    public PdfOutlineAdapter(PDFOutlineActivity a, LayoutInflater inflater, Note[] marks) {
        owner = a;
        this.inflater = inflater;
        this.marks = marks;
    }
    
    @Override
    public int getCount() {
        return marks != null ? marks.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return marks != null ? marks[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // With no recycled view a fresh row is inflated. There is no holder, so the child
            // lookups below repeat on every bind.
            v = inflater.inflate(R.layout.pdf_mark_entry, null);
        }
        Note mark = owner.bookmarks[position];
        TextView text = (TextView) v.findViewById(R.id.mark_percentage);
        // chapterIndex counts from zero and is shown from one: index 0 adds up to 1 before the
        // concatenation, giving "1".
        text.setText(mark.chapterIndex + 1 + "");

        text = (TextView) v.findViewById(R.id.mark_date);
        text.setText(DateTimeUtils.getFriendlyDateText(owner.context, new Date(
                mark.modificationTime)));

        text = (TextView) v.findViewById(R.id.mark_text);
        if (TextUtils.isEmpty(mark.markText)) {
            // Storing the page text on the Note means later binds of this mark skip the lookup.
            mark.markText = owner.getTextFromPage(mark);
        }
        text.setText(mark.markText);

        return v;
    }

}
