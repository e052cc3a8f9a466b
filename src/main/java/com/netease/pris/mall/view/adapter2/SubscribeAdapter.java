/*
 * Adapter that shows a list of Subscribe items. Each row inflates one layout holding three item
 * views, and viewType picks which one is shown and filled: 206 the ranking detail item, 207 the
 * sale item, any other value the plain book item. A ViewHolder kept in the row's tag stores the
 * three lookups. Data comes from setSubscribes, which stores the given list itself, and from
 * addSubscribes, which appends to it.
 */
package com.netease.pris.mall.view.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BooksLinearItem;
import com.netease.pris.mall.view.BooksLinearRankingDetailItem;
import com.netease.pris.mall.view.BooksLinearSaleItem;

import java.util.List;

public class SubscribeAdapter extends BaseAdapter {

	private final Context context;
	private List<Subscribe> subscribes;
	private int viewType = 0;

	public SubscribeAdapter(Context context, int viewType) {
		this.context = context;
		this.viewType = viewType;
	}

	public int getCount() {
		// With no list set, the adapter reports zero rows.
		return subscribes != null ? subscribes.size() : 0;
	}

	public Object getItem(int position) {
		return getSubscribe(position);
	}

	/**
	 * A position out of range, or no list at all, gives null.
	 */
	public Subscribe getSubscribe(int position) {
		if ((subscribes != null) && position >= 0
				&& position < subscribes.size()) {
			return subscribes.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The row is inflated against the parent without being attached, so it gets the
			// parent's layout params while the ListView adds it itself.
			view = inflater.inflate(
					R.layout.bookstore_book_detail_list_item, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.bookItem = (BooksLinearItem) view
					.findViewById(R.id.books_linear_item);
			holder.saleItem = (BooksLinearSaleItem) view
					.findViewById(R.id.books_linear_sale_item);
			holder.rankingItem = (BooksLinearRankingDetailItem) view
					.findViewById(R.id.books_linear_ranking_detail_item);
			view.setTag(holder);
		}

		// Recycled rows carry the holder set at inflation, so the three lookups happen once per
		// row view.
		ViewHolder holder = (ViewHolder) view.getTag();
		Subscribe subscribe = getSubscribe(position);

		// All three visibilities are set on every bind so only the chosen item shows; viewType 206
		// also passes the position to the ranking item.
		if (viewType == 206) {
			holder.bookItem.setVisibility(View.GONE);
			holder.saleItem.setVisibility(View.GONE);
			holder.rankingItem.setVisibility(View.VISIBLE);
			holder.rankingItem.setData(subscribe, position);
			holder.rankingItem.setTag(subscribe);

		} else if (viewType == 207) {
			holder.saleItem.setVisibility(View.VISIBLE);
			holder.bookItem.setVisibility(View.GONE);
			holder.rankingItem.setVisibility(View.GONE);
			holder.saleItem.setData(subscribe);
			holder.saleItem.setTag(subscribe);
		} else {
			holder.bookItem.setVisibility(View.VISIBLE);
			holder.saleItem.setVisibility(View.GONE);
			holder.rankingItem.setVisibility(View.GONE);
			holder.bookItem.setData(subscribe);
			holder.bookItem.setTag(subscribe);
		}
		return view;
	}

	public void setSubscribes(List<Subscribe> subscribes) {
		this.subscribes = subscribes;
	}

	public void addSubscribes(List<Subscribe> subscribes) {
		// This appends to the list given to setSubscribes, so that list must be non-null and
		// support addAll. No change notification is sent here.
		this.subscribes.addAll(subscribes);
	}

}
