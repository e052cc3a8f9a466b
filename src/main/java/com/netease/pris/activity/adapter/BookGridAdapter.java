/*
 * Shows each BookDownloadInfo as a SynchronizeBookProgressItem, reusing a recycled view when there
 * is one. setBooks keeps the caller's list itself and does not refresh the view. getItem and
 * getItemId return fixed values, null and 0.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.SynchronizeBookProgressItem;
import com.netease.pris.book.model.BookDownloadInfo;

import java.util.LinkedList;

public class BookGridAdapter extends BaseAdapter {

	LinkedList<BookDownloadInfo> books;

	private Context context;

	public BookGridAdapter(Context context) {
		this.context = context;
	}

	public void setBooks(LinkedList<BookDownloadInfo> books) {
		this.books = books;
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
 
		SynchronizeBookProgressItem item;
		if (convertView != null) {
			item = (SynchronizeBookProgressItem) convertView;
		} else {
			item = new SynchronizeBookProgressItem(context);
		}
		// Any exception from the lookup or from setWBook is printed, for example a position past a
		// list that shrank. The view is then returned still showing its earlier content.
		try{
		    item.setWBook(books.get(position));
		}catch(Exception e){
		    e.printStackTrace();
		}
		return item;
	}

}
