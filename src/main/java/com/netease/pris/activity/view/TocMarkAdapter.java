/*
 * List adapter for the bookmark rows of the table-of-contents view. setMarks stores a copy of the
 * note array, and getCount, getItem and getView all read from that copy. getView fills each reused
 * or newly inflated row with the note's progress, chapter title, modification date and text, each
 * coloured from the current skin.
 */
package com.netease.pris.activity.view;

import android.content.Context;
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

class TocMarkAdapter extends BaseAdapter {

	final BookTocView tocView;

	TocMarkAdapter(BookTocView tocView) {
		this.tocView = tocView;
	}

	/**
	 * Null means an empty list: getCount returns 0 and getItem returns null.
	 */
	private Note[] marks;

	public void setMarks(Note[] marks) {
		if (marks == null) {
			this.marks = null;
		} else {
			this.marks = new Note[marks.length];
			// Copies the array itself, not the notes, so later changes to the caller's array don't
			// reach the list, while the Note objects are shared.
			System.arraycopy(marks, 0, this.marks, 0, marks.length);
		}
	}

	public int getCount() {
		return marks == null ? 0 : marks.length;
	}

	public Object getItem(int position) {
		return marks == null ? null : marks[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every view touched below is set again, so nothing
		// from the previous position carries over.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) tocView.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.book_mark_item, parent,
					false);
		}
		Note note = marks[position];

		TextView markPercentage = (TextView) convertView
				.findViewById(R.id.mark_percentage);
		BookSession session = BookSession.getInstance();

		// addProgress gives a fraction. For example, 0.1234 × 100 is shown as "12.34%".
		markPercentage.setText(String.format("%.2f%%",
				session.addProgress(note.chapterIndex, note.chapterId, note.percent) * 100));
		markPercentage.setTextColor(SkinManager.getInstance(tocView.activity)
				.getSkinColor(R.color.book_toc_toc_list_tagmark_content_other));

		ChapterInfo chapter = session.findChapterById(note.chapterId);
		TextView markChapter = (TextView) convertView
				.findViewById(R.id.mark_chapter_title);
		// When the note's chapter id is not found, the session's book URL is shown instead of a
		// chapter title.
		markChapter.setText(chapter != null ? chapter.text : session.getBookUrl());
		markChapter
				.setTextColor(SkinManager.getInstance(tocView.activity)
						.getSkinColor(
								R.color.book_toc_toc_list_tagmark_chapter_title));

		TextView markDate = (TextView) convertView
				.findViewById(R.id.mark_date);
		markDate.setText(DateTimeUtils.getFriendlyDateText(tocView.context, new Date(
                note.modificationTime)));
		markDate.setTextColor(SkinManager.getInstance(tocView.activity)
				.getSkinColor(R.color.book_toc_toc_list_tagmark_content_other));

		TextView markText = (TextView) convertView
				.findViewById(R.id.mark_text);
		markText.setText(note.markText);
		markText.setTextColor(SkinManager.getInstance(tocView.activity)
				.getSkinColor(R.color.book_toc_toc_list_tagmark_content));

		View lineTop = convertView.findViewById(R.id.line_top);
		// Only the first row shows the top divider, so the list gets one line above the first row
		// and one under each row.
		if (position == 0) {
			lineTop.setVisibility(View.VISIBLE);
			lineTop.setBackgroundDrawable(SkinManager.getInstance(
					tocView.activity).getSkinDrawable(R.drawable.mulu_line));
		} else {
			lineTop.setVisibility(View.GONE);
		}

		View line = convertView.findViewById(R.id.line);
		line.setBackgroundDrawable(SkinManager.getInstance(tocView.activity)
				.getSkinDrawable(R.drawable.mulu_line));

		return convertView;
	}

}
