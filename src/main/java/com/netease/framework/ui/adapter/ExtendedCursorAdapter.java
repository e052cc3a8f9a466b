/*
 * Base adapter that lays cursor rows out as a grid. Each list row is a horizontal LinearLayout
 * holding columnCount BuckedEntryLayout cells. One optional extra cell can follow the last cursor
 * row. getView reuses or builds a row, bindRow maps each cell to a cursor position, and bindItem
 * gets the cell's cached ViewHolder, lets the subclass fill it, then sets its borders.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class ExtendedCursorAdapter extends BaseAdapter
{
	protected Context context;
	protected Cursor cursor;
	private LayoutInflater inflater;
	private int itemLayoutId;

	private int childLayoutId;

	public int columnCount;
	/**
	 * When true, one cell past the last cursor row is shown and bound with extraRow set.
	 */
	boolean hasExtraRow;

	protected boolean scrolling = false;

	private Constructor<? extends ViewHolder> holderConstructor;

	public int getCount()
	{
		if (cursor == null || cursor.isClosed()) {
			return 0;
		} else {
			double d = cursor.getCount();
			if (hasExtraRow) {
				// 末尾多出一项
				d += 1;
			}
			// The row count is the ceiling of items over columns. For example, 6 rows plus the
			// extra cell give 7 items, and 7 / 3 rounds up to 3 list rows.
			d = d / (double) columnCount;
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
		// is built, so changing columnCount never leaves stale cell counts.
		if (convertView == null || ((LinearLayout) convertView).getChildCount() != columnCount) {
			convertView = createRowView(position, parent);
		}
		rowView = convertView;

		if (columnCount == 1) {
			bindRow(position, (LinearLayout) rowView, false);
		} else {
			// Every row except the last gets a bottom divider. With 3 rows, only rows 0 and 1 get
			// one.
			bindRow(position, (LinearLayout) rowView, position != getCount() - 1);
		}
		return rowView;
	}

	protected View createRowView(int position, ViewGroup parent)
	{
		View rowView;
		rowView = this.inflater.inflate(this.itemLayoutId, parent, false);
		if (!(rowView instanceof LinearLayout)) {
			throw new ClassCastException("this view should be LinearLayout with horizonal orientation");
		}
		LinearLayout linearLayout = (LinearLayout) rowView;
		for (int index = 0; index < columnCount; ++index) {
			ViewGroup itemView;
			itemView = (ViewGroup) this.inflater.inflate(this.childLayoutId, linearLayout, false);
			if (!(itemView instanceof BuckedEntryLayout)) {
				throw new ClassCastException("this view should be derived from BucedEntryLayout");
			}
			// Cells start hidden, and bindRow decides each cell's visibility on every bind.
			itemView.setVisibility(View.GONE);
			LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
			if (layoutParams == null) {
				// Width 0 with weight 1 splits the row into equal column widths.
				layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			} else {
				layoutParams.width = 0;
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				layoutParams.weight = 1;
			}
			itemView.setLayoutParams(layoutParams);
			linearLayout.addView(itemView);
		}

		return rowView;
	}

	private void bindRow(int position, LinearLayout rowView, boolean hasBottomDivider)
	{
		for (int index = 0; index < columnCount; ++index) {
			BuckedEntryLayout itemView = (BuckedEntryLayout) rowView.getChildAt(index);
			itemView.setScrolling(scrolling);
			// For example, row 2, column 1 with 3 columns reads cursor row 7.
			final int cursorPos = position * columnCount + index;
			if (cursorPos < cursor.getCount()) {
				cursor.moveToPosition(cursorPos);
				bindItem(cursor, position, index, itemView, false, hasBottomDivider);
				itemView.setVisibility(View.VISIBLE);
			} else if (cursorPos == cursor.getCount() && hasExtraRow) {
				bindItem(cursor, position, index, itemView, true, hasBottomDivider);
				itemView.setVisibility(View.VISIBLE);
			} else {
				// An unused cell is INVISIBLE rather than GONE, so it keeps its weighted width and
				// the columns stay aligned.
				itemView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void bindItem(Cursor cursor, int position, int index, BuckedEntryLayout entryView, boolean extraRow, boolean hasBottomDivider)
	{
		ViewHolder holder = getHolder(entryView);
		boolean hasRightDivider = isNotLastColumn(index);
		bindViewHolder(cursor, position, index, holder, extraRow);
		BuckedEntryLayout itemView = holder.layout;
		if (columnCount == 1) {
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
		// A holder is made once per cell and kept in the view tag. Later binds reuse it.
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

		// If the reflective constructor threw, the exception is printed, the tag stays null, and
		// null is returned here.
		holder = (ViewHolder) view.getTag();

		return holder;

	}

	/**
	 * 
	 * @param cursor
	 * @param position
	 *            [0,rows)
	 * @param index
	 *            [0,columnCount)
	 * @param holder
	 * @param extraRow
	 *            true only for the extra item after the last cursor row
	 */
	protected abstract void bindViewHolder(Cursor cursor, int position, int index, ViewHolder holder, boolean extraRow);
}
