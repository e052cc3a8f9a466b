/*
 * Backs the public book list with two parallel lists, books and their relation info, where entry i
 * of one pairs with entry i of the other. setItems replaces both lists and appendItems extends
 * both, and each then redraws the list. Rows are built and bound by BookItemHolder, which gets its
 * tip flag from the owning fragment.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.BookRelateInfo;
import com.netease.social.activity.action.BookItemHolder;

import java.util.ArrayList;
import java.util.Collections;

public class PublicBookAdapter extends BaseAdapter {
	/**
	 * Both arrays must be non-null and the same length, so the two lists stay aligned by position.
	 */
	public void setItems(BookInfo[] books, BookRelateInfo[] relates) {
		bookItems.clear();
		relateItems.clear();
		Collections.addAll(bookItems, books);
		Collections.addAll(relateItems, relates);
		notifyDataSetChanged();
	}

	/**
	 * Appends a further page in the same paired order, keeping the two lists' sizes equal.
	 */
	public void appendItems(BookInfo[] books, BookRelateInfo[] relates) {
		Collections.addAll(bookItems, books);
		Collections.addAll(relateItems, relates);
		notifyDataSetChanged();
	}

	private ArrayList<BookInfo> bookItems;
	private ArrayList<BookRelateInfo> relateItems;
	final PublicBookListFragment owner;
	private Context context;

	public PublicBookAdapter(PublicBookListFragment owner, Context context) {
		this.owner = owner;
		this.context = context;
		bookItems = new ArrayList<BookInfo>();
		relateItems = new ArrayList<BookRelateInfo>();
	}

	@Override
	public int getCount() {
		return bookItems != null ? bookItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bookItems != null ? bookItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		BookItemHolder holder;
		// A new holder creates the row view only when there is no view to recycle. A recycled view
		// supplies its holder from its tag.
		if (convertView == null) {
			holder = new BookItemHolder(context, owner.showTip);
			view = holder.createView();
		} else {
			view = convertView;
			holder = (BookItemHolder) view.getTag();
		}
		// bind runs only for a non-null relation entry, and it passes that entry's in-space and
		// subscribed flags. With a null entry, the view is returned without rebinding.
		BookRelateInfo relate = relateItems.get(position);
		if (relate != null) {
			holder.bind(position, bookItems.get(position),
					relate.isInMySpace(), relate.isSubscribed());
		}

		return view;
	}
}
