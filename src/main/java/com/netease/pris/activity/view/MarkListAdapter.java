/*
 * List adapter that shows an array of notes as rows, each giving the chapter number, a friendly
 * modification date and the mark text. When a note has no mark text, the adapter asks the outline
 * view for it and stores it back on the note.
 */
package com.netease.pris.activity.view;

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

public class MarkListAdapter extends BaseAdapter {
    final PDFOutlineView outlineView;

    private final LayoutInflater inflater;

    private Note marks[];

    public MarkListAdapter(PDFOutlineView outlineView, LayoutInflater inflater, Note marks[]) {
        this.outlineView = outlineView;
        this.inflater = inflater;
        this.marks = marks;
    }

    public void setMarks(Note marks[]) {
        if (marks == null) {
            this.marks = null;
        } else {
            this.marks = marks;
        }
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list, so getView is not asked for rows.
        return (marks != null ? marks.length : 0);
    }

    @Override
    public Object getItem(int position) {
        return marks != null ? marks[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound as it is; a new row is inflated only when none is passed in.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.pdf_mark_entry, null);
        Note m = marks[position];
        TextView tv = (TextView) convertView.findViewById(R.id.mark_percentage);
        // chapterIndex is zero-based but shown one-based, so index 0 appears as 1.
        tv.setText(String.valueOf(m.chapterIndex + 1));
        tv = (TextView) convertView.findViewById(R.id.mark_date);
        tv.setText(DateTimeUtils.getFriendlyDateText(outlineView.context,
                new Date(m.modificationTime)));
        tv = (TextView) convertView.findViewById(R.id.mark_text);
        // Empty text is fetched once from the outline view and written into the note, so later
        // rebinds of the same note reuse it.
        if (TextUtils.isEmpty(m.markText))
            m.markText = outlineView.getMarkTextFromNote(m);
        tv.setText(m.markText);
        return convertView;
    }
}
