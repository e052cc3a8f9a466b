/*
 * Base adapter that shows a cursor as a grid. Each list row is a horizontal LinearLayout holding
 * columnCount BuckedEntryLayout cells. getView reuses or builds a row. bindRow maps row and column
 * to a cursor position, and bindItem fetches the cell's cached ViewHolder, has the subclass fill
 * it and sets its borders. The adapter owns its cursor and closes the old one whenever setCursor
 * replaces it.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class MultiItemCursorAdapter extends BaseAdapter
{
	/**
	 * Message code that RefreshHandler acts on; its msg.obj must be a ViewGroup.
	 */
	static final int REFRESH_ITEMVIEW = 100;
	private final String TAG = "MultiItemCursorAdapter";
	protected Context context;
	protected Cursor cursor;
	private LayoutInflater inflater;
	/**
	 * Holds the row layout, passed in as rowLayoutId.
	 */
	private final int itemLayoutId;

	/**
	 * Holds the per-cell layout, passed in as itemLayoutId.
	 */
	private final int childLayoutId;

	public int columnCount;
	protected boolean scrolling = false;

	private Constructor<? extends ViewHolder> holderConstructor;
	private Handler handler = new RefreshHandler(this);

	public MultiItemCursorAdapter(Context context, int rowLayoutId, int itemLayoutId, int columnCount, Cursor cursor)
	{
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayoutId = rowLayoutId;
		this.childLayoutId = itemLayoutId;
		this.columnCount = columnCount;
		// The field starts null, so no cursor is closed here. Passing null matches the field, so
		// nothing is notified.
		this.setCursor(cursor);
	}

	public void swapCursor(Cursor cursor, boolean autoClose)
	{
		// Passing the cursor already held does nothing: it is not closed and no change is
		// notified.
		if (cursor != this.cursor) {
			if (autoClose && null != this.cursor && !this.cursor.isClosed()) {
				this.cursor.close();
			}
			this.cursor = cursor;
			notifyDataSetChanged();
		}
	}

	public void setCursor(Cursor cursor)
	{
		// Always closes the previous cursor if it is still open.
		swapCursor(cursor, true);
	}

	public int getCount()
	{
		if (cursor == null || cursor.isClosed()) {
			return 0;
		} else {
			double d = cursor.getCount();
			d = d / (double) columnCount;
			// The row count is the ceiling of cursor rows over columns. For example, 7 rows in 3
			// columns give 3 list rows. A missing or closed cursor gives 0.
			d = Math.ceil(d);
			return (int) d;
		}
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		View rowView = null;
		// A recycled row is reused only if it has the current number of cells. Otherwise a new row
		// is inflated.
		if (convertView == null || ((LinearLayout) convertView).getChildCount() != columnCount) {
			convertView = createRowView(position, parent);
		}
		rowView = convertView;

		if (columnCount == 1) {
			bindRow(position, (LinearLayout) rowView, false);
		} else {
			// Only the last row is given a bottom divider. With 3 rows, only row 2 gets one.
			bindRow(position, (LinearLayout) rowView, position == getCount() - 1);
		}
		return rowView;
	}

	protected View createRowView(int position, ViewGroup parent)
	{
		View rowView;
		rowView = this.inflater.inflate(this.itemLayoutId, parent, false);
		if (!(rowView instanceof LinearLayout)) {
			// Rows must be LinearLayouts and cells must be BuckedEntryLayouts, because getView and
			// bindRow cast them without further checks.
			throw new ClassCastException("this view should be LinearLayout with horizonal orientation");
		}
		LinearLayout linearLayout = (LinearLayout) rowView;
		for (int index = 0; index < columnCount; ++index) {
			ViewGroup itemView;
			itemView = (ViewGroup) this.inflater.inflate(this.childLayoutId, linearLayout, false);
			if (!(itemView instanceof BuckedEntryLayout)) {
				throw new ClassCastException("this view should be derived from BucedEntryLayout");
			}
			itemView.setVisibility(View.INVISIBLE);
			LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
			if (layoutParams == null) {
				// Width 0 with weight 1 gives every column the same width.
				layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			} else {
				layoutParams.width = 0;
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				layoutParams.weight = 1.0f;
			}
			itemView.setLayoutParams(layoutParams);
			linearLayout.addView(itemView);
		}

		return rowView;
	}

	@SuppressWarnings("unchecked")
	protected void bindRow(int position, LinearLayout rowView, boolean hasBottomDivider)
	{
		for (int index = 0; index < columnCount; ++index) {
			BuckedEntryLayout itemView = (BuckedEntryLayout) rowView.getChildAt(index);
			itemView.setScrolling(scrolling);
			// For example, row 2, column 1 with 3 columns reads cursor row 7.
			final int cursorPos = position * columnCount + index;
			// moveToPosition returns false past the end, which covers the unfilled cells of the
			// last row.
			if (cursor.moveToPosition(cursorPos)) {
				bindItem(cursor, position, index, itemView, hasBottomDivider);
				itemView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the empty cell's weighted width, so the cells of a short last
				// row stay aligned with the rows above.
				itemView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void bindItem(Cursor cursor, int position, int index, BuckedEntryLayout entryView, boolean hasBottomDivider)
	{
		ViewHolder holder = getHolder(entryView);
		boolean hasRightDivider = isNotLastColumn(index);
		bindViewHolder(cursor, position, index, holder);
		BuckedEntryLayout itemView = holder.layout;
		if (columnCount == 1) {
			// A single column gets no borders at all. Otherwise left and right are always on, and
			// the right divider is skipped only on the last column.
			itemView.setBorders(false, false, false, false);
		} else {
			itemView.setBorders(true, true, hasRightDivider, hasBottomDivider);
		}
	}

	private boolean isNotLastColumn(int index)
	{
		return index != columnCount - 1;
	}

	protected ViewHolder getHolder(BuckedEntryLayout view)
	{
		ViewHolder holder;
		// A holder is made once per cell, kept in its tag, and reused for later binds.
		if (view.getTag() == null) {
			try {
				if (holderConstructor != null) {
					holder = holderConstructor.newInstance();
					holder.bind(view);
				} else {
					holder = new ViewHolder();
				}

				holder.layout = view;
				holder.tag = null;
				view.setTag(holder);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		// If reflection threw, the exception is printed, the tag stays null, and null is returned.
		holder = (ViewHolder) view.getTag();

		return holder;

	}

	protected abstract void bindViewHolder(Cursor cursor, int position, int index, ViewHolder holder);

	/**
	 * Walks the view tree depth-first and pushes the adapter's scrolling flag into every
	 * BuckedEntryLayout at any depth.
	 */
	protected void setScrollingRecursive(ViewGroup group)
	{
		if (group instanceof BuckedEntryLayout) {
			((BuckedEntryLayout) group).setScrolling(scrolling);
		}

		int count = group.getChildCount();
		for (int i = 0; i < count; i += 1) {
			View view = group.getChildAt(i);
			if (view instanceof ViewGroup) {
				setScrollingRecursive((ViewGroup) view);
			}
		}
	}
}
