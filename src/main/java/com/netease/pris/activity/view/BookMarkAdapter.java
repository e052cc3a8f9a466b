/*
 * Turns an array of bookmark notes into list rows for a cartoon table-of-contents view, with one
 * row per note. setMarks swaps in a new array that holds the same notes, so later changes to the
 * caller's array do not reach the rows. Each row shows the note's progress as a percentage, the
 * chapter title (or the book URL when the chapter is not found), a friendly date and the note
 * text. Every text is coloured from the current skin.
 */
package com.netease.pris.activity.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Note;

import java.util.Date;

class BookMarkAdapter extends BaseAdapter
{

    /**
     * Null means there are no marks, so getCount returns 0 and the list never asks getView for a
     * row.
     */
    private Note marks[];
    final CartoonTocView tocView;

    BookMarkAdapter(CartoonTocView view)
    {
        tocView = view;
    }

    public void setMarks(Note anote[])
    {
        // A null argument clears the marks. Otherwise the notes are copied into a fresh array of
        // the same length, so replacing or reordering entries in the caller's array leaves the
        // adapter unchanged.
        if(anote == null)
        {
            marks = null;
        } else
        {
            marks = new Note[anote.length];
            System.arraycopy(anote, 0, marks, 0, anote.length);
        }
    }

    @Override
    public int getCount()
    {
        return marks == null ? 0 : marks.length;
    }

    @Override
    public Object getItem(int position)
    {
        return marks == null ? null : marks[position];
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids change whenever setMarks reorders the notes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        // A recycled row is reused when the list passes one in. Inflating with attach set to false
        // leaves adding the row to the list itself.
        if(view == null)
            view = ((LayoutInflater)tocView.context.getSystemService("layout_inflater")).inflate(R.layout.book_mark_item, viewgroup, false);
        Note note = marks[position];
        TextView textview = (TextView)view.findViewById(R.id.mark_percentage);
        // addProgress returns the note's position as a fraction, which is scaled by 100 and shown
        // with two decimals; 0.4567 becomes "45.67%".
        textview.setText(String.format("%.2f%%", Float.valueOf(BookSession.getInstance().addProgress(note.chapterIndex, note.chapterId, note.percent) * 100F)));
        textview.setTextColor(SkinManager.getInstance(tocView.activity).getSkinColor(R.color.book_toc_toc_list_tagmark_content_other));
        ChapterInfo chapterinfo = BookSession.getInstance().findChapterById(note.chapterId);
        TextView textview1 = (TextView)view.findViewById(R.id.mark_chapter_title);
        // When the session has no chapter with this id, the book URL is shown in place of a title.
        textview1.setText(chapterinfo != null ? chapterinfo.text : BookSession.getInstance().getBookUrl());
        textview1.setTextColor(SkinManager.getInstance(tocView.activity).getSkinColor(R.color.book_toc_toc_list_tagmark_chapter_title));
        TextView textview2 = (TextView)view.findViewById(R.id.mark_date);
        // modificationTime is read as milliseconds since the epoch by the Date constructor.
        textview2.setText(DateTimeUtils.getFriendlyDateText(tocView.context, new Date(note.modificationTime)));
        textview2.setTextColor(SkinManager.getInstance(tocView.activity).getSkinColor(R.color.book_toc_toc_list_tagmark_content_other));
        TextView textview3 = (TextView)view.findViewById(R.id.mark_text);
        textview3.setText(note.markText);
        textview3.setTextColor(SkinManager.getInstance(tocView.activity).getSkinColor(R.color.book_toc_toc_list_tagmark_content));
        return view;
    }
}
