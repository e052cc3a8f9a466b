/*
 * Lists an array of Note entries. Each row shows a note's mark text and a label built from its
 * chapter index. The array is kept as given. getView inflates the table-of-contents row layout
 * once per row view, stores a TocViewHolder as its tag and reuses it later.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.book.model.Note;
import com.netease.pris.fragments.widgets.CustomTitleView;

public class TocAdapter extends BaseAdapter
{
    Note[] items;

    Context context;

    @Override
    public Object getItem(int position)
    {
        return getItemAt(position);
    }

    public TocAdapter(Context context, Note[] photos)
    {
        this.context = context;

        this.items = photos;
    }

    @Override
    public int getCount()
    {
        return (items != null ? items.length : 0);
    }

    /**
     * Does no bounds check, so a position outside the array throws.
     */
    public Note getItemAt(int position)
    {
        return (items != null ? items[position] : null);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TocViewHolder tocViewHolder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.comic_toc_item, null, false);
            
            tocViewHolder = new TocViewHolder(this);
            
            CustomTitleView titleview= (CustomTitleView)convertView
                    .findViewById(R.id.title_container);
            titleview.setCenter(false);
            tocViewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            // The title color and the page index visibility are set only when the row is inflated,
            // since they are the same for every note.
            tocViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.book_toc_toc_list_content));
            
            tocViewHolder.pageIndexView = (TextView) convertView
                    .findViewById(R.id.page_index);
            tocViewHolder.pageIndexView.setVisibility(View.VISIBLE);
            
            convertView.setTag(tocViewHolder);
        }
        else
        {
            tocViewHolder = (TocViewHolder) convertView.getTag();
        }
        
        Note item = items[position];
        tocViewHolder.titleView.setText(item.markText);
        
        // Shows chapterIndex + 1, so a note with index 0 is labeled 1 in the toc_new_marks format.
        String markText = String.format(context.getString(R.string.toc_new_marks), item.chapterIndex + 1);
        tocViewHolder.pageIndexView.setText(markText);
        return convertView;
    }

}
