/*
 * Shows a book's table of contents as indented chapter rows. setItems copies the given chapters
 * into a list the adapter owns. getView builds each row from a ChapterInfo plus state read from
 * BookTocView: the subscribe object, the three free/baoyue flags, currentBook and bookTitle.
 * Together these decide the text color and whether the vip icon shows. Local and uploaded books
 * return before any of the flags or vip logic runs.
 */
package com.netease.pris.activity.view;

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

import java.util.ArrayList;
import java.util.List;

class BookTocAdapter extends BaseAdapter {

	BookTocAdapter(BookTocView bookTocView) {
		this.bookTocView = bookTocView;
	}

	private List<ChapterInfo> items;

	final BookTocView bookTocView;

	@Override
	public Object getItem(int arg0) {
		return getChapter(arg0);
	}

	/**
	 * The existing list is reused and refilled, so later changes to lst do not reach the adapter.
	 * Null drops the list, making getCount 0.
	 */
	public void setItems(List<ChapterInfo> lst) {
		if (lst == null) {
			items = null;
		} else {
			if (items == null) {
				items = new ArrayList<ChapterInfo>();
			} else {
				items.clear();
			}
			items.addAll(lst);
		}
	}

	@Override
	public int getCount() {
		return (items == null ? 0 : items.size());
	}

	public ChapterInfo getChapter(int index) {
		return (items == null ? null : items.get(index));
	}

	@Override
	public long getItemId(int arg0) {
		return (long) arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// An empty list or an out-of-range position returns null instead of a view.
		if (items == null || position < 0 || position >= getCount()) {
			return null;
		}

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) bookTocView.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.book_toc_list_item, parent,
					false);
		}
		ChapterInfo info = getChapter(position);
		String title = info.text;
		// indent the title by the chapter's nesting level
		for (int i = 0; i < info.paragraphIndex; ++i) {
			// For example, paragraphIndex 2 gives eight leading spaces, and 0 leaves the title
			// unchanged.
			title = "    " + title;
		}
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(title);
		ImageView vip = (ImageView)convertView.findViewById(R.id.vip);
		
		View v = convertView.findViewById(R.id.line);
		v.setBackgroundDrawable(SkinManager.getInstance(bookTocView.context).getSkinDrawable(R.drawable.mulu_line));
		// Local or uploaded books get the normal color, the matching-title highlight and no vip
		// icon, then return early.
		if(bookTocView.subscribe.isLocalBook() || bookTocView.subscribe.isBookUpload()){
			tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_toc_toc_list_content));
			// The row whose author field equals bookTitle gets the select color, overriding the
			// color set just above.
			if(bookTocView.bookTitle !=null && bookTocView.bookTitle.equals(info.author)){
				tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_content_textcolor_select));
			}
			vip.setVisibility(View.GONE);
			return convertView;
		}
		// flags equal to 100 gives the normal color; any other value gives the disabled color.
		if(info.flags == 100){
			tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_toc_toc_list_content));
		}else{
			tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_toc_toc_list_content_disable));
		}
		// The vip icon appears only when all three free or baoyue modes are off, the book is vip,
		// endLine is nonzero, (endLine, endWord) is not (1, 2), and currentBook is null or its
		// payment is not 1 (the book is not paid).
		if (!bookTocView.showBaoYueFree && !bookTocView.showFreeRead && !bookTocView.showBaoYue && bookTocView.subscribe.getBookVip() != 0 && info.endLine != 0
				&& (info.endLine != 1 || info.endWord != 2)
				&& (bookTocView.currentBook == null || bookTocView.currentBook.height != 1)) {
			// A vip row switches to the disabled color even when its flags is 100.
			vip.setVisibility(View.VISIBLE);
			tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_toc_toc_list_content_disable));
		} else {
			vip.setVisibility(View.GONE);
		}
		// The select color is applied last, so it wins over both the disabled color and the vip
		// color.
		if(bookTocView.bookTitle !=null && bookTocView.bookTitle.equals(info.author)){
			tv.setTextColor(SkinManager.getInstance(bookTocView.context).getSkinColor(R.color.book_content_textcolor_select));
		}
		return convertView;
	}
}
