/*
 * Lists the notes of one book. Each row shows the chapter title, the selected text, an optional
 * mark text, a friendly modification time, and delete, share and jump buttons. The chapter is
 * found by matching the note's beginChapterId against each ChapterInfo's author field, ignoring
 * case, with defaultTitle as the fallback. All three buttons share one click listener and carry
 * the row position as their tag, so the handler knows which note was tapped. setClickListener must
 * be called before rows are first created, because the listener is attached only when a row is
 * inflated.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;

import java.util.Date;
import java.util.List;

class NoteDetailAdapter extends BaseAdapter {

    final NoteDetailActivity activity;
    Context context;
    LayoutInflater inflater;
    List<Highlight> notes;
    List<ChapterInfo> chapters;
    String defaultTitle;
    View.OnClickListener clickListener;

    public NoteDetailAdapter(NoteDetailActivity a, Context context, String defaultTitle) {
        this.activity = a;
        this.context = context;
        this.defaultTitle = defaultTitle;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNotes(List<Highlight> ls) {
        // The setters only store the list; the caller must call notifyDataSetChanged to redraw.
        notes = ls;
    }

    public List<Highlight> getNotes() {
        return notes;
    }

    public void setChapters(List<ChapterInfo> ls) {
        chapters = ls;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    @Override
    public int getCount() {
        if (notes != null) {
            return notes.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (notes != null) {
            return notes.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is always 0, so rows are identified by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NoteDetailViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.note_detail_list_item_layout, null);
            holder = new NoteDetailViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.textView_title);
            holder.selectText = (TextView) convertView.findViewById(R.id.textView_select_txt);
            holder.markText = (TextView) convertView.findViewById(R.id.textView_mark);
            holder.markRegion = convertView.findViewById(R.id.linearLayut_mark);
            holder.time = (TextView) convertView.findViewById(R.id.textView_time);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.imageView_delete);
            // Recycled rows keep whatever listener was set when they were inflated; a later
            // setClickListener does not reach them.
            holder.deleteButton.setOnClickListener(clickListener);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.imageView_share);
            holder.shareButton.setOnClickListener(clickListener);
            holder.jumpButton = (ImageView) convertView.findViewById(R.id.imageView_jump);
            holder.jumpButton.setOnClickListener(clickListener);

            convertView.setTag(holder);

        } else {
            holder = (NoteDetailViewHolder) convertView.getTag();
        }

        Highlight note = notes.get(position);
        holder.title.setText(formatChapterTitle(note.beginChapterId));
        holder.selectText.setText(note.selectText);
        // The mark region shows only when there is mark text; otherwise its text is cleared too,
        // so a recycled row shows nothing stale.
        if (!TextUtils.isEmpty(note.markText)) {
            holder.markRegion.setVisibility(View.VISIBLE);
            holder.markText.setText(note.markText);
        } else {
            holder.markRegion.setVisibility(View.GONE);
            holder.markText.setText("");
        }
        // modificationTime is taken as epoch milliseconds.
        holder.time.setText(DateTimeUtils.getFriendlyDateText(context, new Date(note.modificationTime)));
        // The position tags are refreshed on each bind, so they stay correct for recycled rows.
        holder.deleteButton.setTag(position);
        holder.shareButton.setTag(position);
        holder.jumpButton.setTag(position);
        return convertView;
    }
    
    /**
     * Scans the chapters in order; the first match returns the chapter label string, three spaces,
     * then the chapter text. No match, or no chapter list, gives defaultTitle.
     */
    private String formatChapterTitle(String cid) {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); ++i) {
                ChapterInfo info = chapters.get(i);
                if (info.author.equalsIgnoreCase(cid)) {
                    return activity.getString(R.string.my_note_item_title_chapter) + "   " + info.text;
                }
            }
            return defaultTitle;
        }
        return defaultTitle;
    }
    
    /**
     * Same lookup as formatChapterTitle but returns the bare chapter text; ShareImageTask uses it
     * for the share image.
     */
    String findChapterName(String cid) {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); ++i) {
                ChapterInfo info = chapters.get(i);
                if (info.author.equalsIgnoreCase(cid)) {
                    return info.text;
                }
            }
            return defaultTitle;
        }
        return defaultTitle;
    }
}
