/*
 * Lists an array of Highlight notes as rows of a book's note list. setTags copies the caller's
 * array, and getCount and getItem read that copy. getView fills a recycled or newly inflated
 * book_tag_item row with the note's reading percentage, chapter title, friendly modification date,
 * selected text and optional mark text. Each part is colored from the current skin through the
 * BookTocView context. The list redraws only after notifyDataSetChanged, which TocPositionTask
 * calls right after setTags.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;

import java.util.Date;

class BookTagAdapter extends BaseAdapter {

	/**
	 * Supplies the context used both to inflate rows and to look up skin colors and drawables.
	 */
	final BookTocView bookTocView;

	BookTagAdapter(BookTocView _bookTocView) {
		bookTocView = _bookTocView;
	}

	private Highlight[] tags;

	/**
	 * The array itself is copied, so later replacing or reordering elements in the caller's array
	 * does not change the rows. Null clears the list, so getCount returns 0.
	 */
	public void setTags(Highlight[] _tags) {
		if (_tags == null) {
			tags = null;
		} else {
			tags = new Highlight[_tags.length];
			System.arraycopy(_tags, 0, tags, 0, _tags.length);
		}
	}

	@Override
	public int getCount() {
		return (tags == null ? 0 : tags.length);
	}

	@Override
	public Object getItem(int arg0) {
		// Only null is guarded; an index outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException.
		return (tags == null ? null : tags[arg0]);
	}

	@Override
	public long getItemId(int arg0) {
		return (long) arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) bookTocView.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.book_tag_item, parent,
					false);
		}
		// Unlike getItem, there is no null check here, so this relies on getView being called only
		// while getCount is nonzero.
		Highlight tag = tags[position];
		TextView tv = (TextView) convertView.findViewById(R.id.tag_percentage);
		// addProgress is given the note's start chapter index, chapter id and scale, and its
		// result is treated as a fraction: 0.1234 renders as "12.34%".
		float scale = BookSession.getInstance().addProgress(
				tag.beginChapterIndex, tag.beginChapterId, tag.scale);
		tv.setText(String.format("%.2f%%", scale * 100.0f));
		tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(
				R.color.book_toc_toc_list_tagmark_content_other));
		ChapterInfo info = BookSession.getInstance().findChapterById(
				tag.beginChapterId);
		tv = (TextView) convertView.findViewById(R.id.tag_chapter_title);
		// When no chapter matches the id, the book URL is shown in place of a chapter title.
		tv.setText(info == null ? BookSession.getInstance().getBookUrl()
				: info.text);
		tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(
				R.color.book_toc_toc_list_tagmark_chapter_title));
		tv = (TextView) convertView.findViewById(R.id.tag_date);
		tv.setText(DateTimeUtils.getFriendlyDateText(bookTocView.context, new Date(
				tag.modificationTime)));
		tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(
				R.color.book_toc_toc_list_tagmark_content_other));
		tv = (TextView) convertView.findViewById(R.id.tag_text);
		tv.setText(tag.selectText);
		tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(
				R.color.book_toc_toc_list_tagmark_content));
		// tag_str gets no text here, only its color.
		tv = (TextView) convertView.findViewById(R.id.tag_str);
		tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(
				R.color.book_toc_toc_list_tagmark_content_other));
		View divView = convertView.findViewById(R.id.wtf_vertical_line);
		divView.setBackgroundColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_toc_mark_str_div_color));
		tv = (TextView) convertView.findViewById(R.id.tag_mark);
		// Rows are recycled, so both branches must set the visibility of the mark row's parent.
		// The row is hidden when markText is null or empty.
		if (tag.markText != null && tag.markText.length() > 0) {
			((RelativeLayout) tv.getParent()).setVisibility(View.VISIBLE);
			tv.setText(tag.markText);
			tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(
					R.color.book_toc_toc_list_tagmark_content_other));
		} else {
			((RelativeLayout) tv.getParent()).setVisibility(View.GONE);
		}
		View vv = convertView.findViewById(R.id.line_top);
		// Only the first row shows the top divider, so the list gets a single line above it and
		// every row gets a line below.
		if(position == 0){
			vv.setVisibility(View.VISIBLE);
			vv.setBackgroundDrawable(SkinManager.getInstance(bookTocView.context).getSkinDrawable(R.drawable.mulu_line));
		}else{
			vv.setVisibility(View.GONE);
		}
		vv = convertView.findViewById(R.id.line);
		vv.setBackgroundDrawable(SkinManager.getInstance(bookTocView.context).getSkinDrawable(R.drawable.mulu_line));
		return convertView;
	}

}
