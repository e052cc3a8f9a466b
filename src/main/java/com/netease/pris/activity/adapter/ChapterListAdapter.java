/*
 * Builds chapter rows from a list of ChapterInfo entries. loadChapters drops entries of type 2 and
 * keeps the rest in order. It also records where the entry matching selectedId sits. getView then
 * inflates or reuses a row and indents the title by level. It picks a skin color from level,
 * selection and flags, and finally may show a price icon and dim the row when the book is not
 * purchased.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.fragments.widgets.CustomTitleView;

import java.util.ArrayList;

/**
 * 
 * 书籍目录适配器
 * 
 */
public class ChapterListAdapter extends BaseAdapter {

    /**
     * Holds only the entries that passed the filter in loadChapters; getView indexes it directly.
     */
    private ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();

    /**
     * Set from the loop index in loadChapters and stays 0 when no entry matches selectedId.
     */
    private int selectedPosition;;

    private String selectedId;

    Context context;

    private boolean purchased;
    
    /**
     * Cleared as soon as any type-2 entry is loaded and never set back, which turns off level
     * indentation for every row.
     */
    boolean indentEnabled = true;

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public ChapterListAdapter(Context context, ArrayList<ChapterInfo> string,
            String selectedId, boolean purchased) {
        this.context = context;
        this.selectedId = selectedId;
        this.purchased = purchased;
        loadChapters(string);
    }

    /**
     * Appends instead of replacing, so a second call keeps the earlier chapters, and a null list
     * adds nothing. Type-2 entries are skipped and only switch off indentation. When several
     * entries match selectedId, the last one sets selectedPosition.
     */
    public void loadChapters(ArrayList<ChapterInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChapterInfo chapter = list.get(i);
                if (chapter.type == 2) {
                    indentEnabled = false;
                    continue;
                }
                
                if (chapter.author.equals(selectedId)) {
                    selectedPosition = i;
                }
                chapters.add(chapter);
            }

        }
        
    }

    public int getSelectedPosition() {
        // Clamps a negative value to 0.
        return selectedPosition > 0 ? selectedPosition : 0;
    }

    @Override
    public int getCount() {
        return (chapters != null ? chapters.size() : 0);
    }

    public ChapterInfo getChapter(int position) {
        // Returns null for any position outside 0 to size-1 instead of throwing.
        return (chapters != null && position >= 0 && position < chapters.size() ? chapters
                .get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChapterViewHolder viewHolder = null;
        // A new row inflates the layout once and caches its three views in a holder stored as the
        // tag; a reused row gets the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.comic_toc_item, null, false);
            viewHolder = new ChapterViewHolder(this);
            CustomTitleView titleview= (CustomTitleView)convertView
                    .findViewById(R.id.title_container);
            titleview.setCenter(false);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.numView = (TextView) convertView
                    .findViewById(R.id.title_num);
            viewHolder.vipView = (ImageView) convertView
                    .findViewById(R.id.vip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        ChapterInfo co = chapters.get(position);

        // 根据层级缩进标题
        String title = co.title;
        if (indentEnabled) {
            // Adds four spaces per level, so at level 2 the title "Intro" gets eight leading
            // spaces.
            for (int blank = 0; blank < co.level; blank++) {
                title = "    " + title;
            }    
        }
        
        // 根据类型设置颜色
        if (co.level == 0) {
            // Level 0 rows use the normal color. Other rows use the selection color when their
            // author field matches selectedId, the normal color when flags is 100, and the
            // disabled color otherwise.
            viewHolder.titleView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content));
            viewHolder.numView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content));
        } else if (co.author.equals(selectedId)) {
            viewHolder.titleView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(
                            R.color.book_content_textcolor_select));
            viewHolder.numView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(
                            R.color.book_content_textcolor_select));
        } else if (co.flags == 100) {
            viewHolder.titleView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content));
            viewHolder.numView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content));
        } else {
            viewHolder.titleView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content_disable));
            viewHolder.numView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content_disable));
        }

        viewHolder.titleView.setText(title);

        // Level 0 rows show an empty count; other rows show the page count, so 12 becomes "
        // (12P)".
        if (co.level != 0) {
            viewHolder.numView.setText(" (" + co.pageCount + "P)");
        } else {
            viewHolder.numView.setText("");
        }
        
        
        // 根据VIP，免费等设置区分

        if (!purchased && co.lastLine != 0 && co.endWord != 1 && co.endWord != 2) {
            // Shown when the book is not purchased, the chapter has a price, and its pay state is
            // neither 1 nor 2. This recolors the row dimmed, so it must stay after the color block
            // above.
            viewHolder.vipView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content_disable));
            viewHolder.numView.setTextColor(SkinManager.getInstance(
                    context).getSkinColor(R.color.book_toc_toc_list_content_disable));
        } else {
            // Hides the icon explicitly because a reused row may still show it from an earlier
            // chapter.
            viewHolder.vipView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
