/*
 * Shows each BookDownloadInfo as a SynchronizeBookItem bound with the current edit mode. setBooks
 * keeps the caller's list, and neither it nor setEditMode refreshes the view, so callers must
 * notify before changes show.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.CheckedListener;
import com.netease.pris.activity.view.SynchronizeBookItem;
import com.netease.pris.book.model.BookDownloadInfo;

import java.util.LinkedList;

public class BookListAdapter extends BaseAdapter {

	LinkedList<BookDownloadInfo> books;

	private Context context;

	CheckedListener listener;

	boolean editMode = false;

	public BookListAdapter(Context context, CheckedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setBooks(LinkedList<BookDownloadInfo> books) {
		this.books = books;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SynchronizeBookItem item;
		if (convertView != null) {
			item = (SynchronizeBookItem) convertView;
		} else {
			item = new SynchronizeBookItem(context);
			// The action listener is attached only when an item is created; recycled items keep
			// the listener they got then.
			item.setOnActionListener(listener);
		}
		// A position at or past the list's size throws IndexOutOfBoundsException.
		item.bindBook(books.get(position), editMode);
		return item;
	}

}
