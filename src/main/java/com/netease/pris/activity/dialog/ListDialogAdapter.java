/*
 * Draws each row of a ListDialog, choosing the text color and background from the row's position
 * and from the dialog's highlightFirstItem and showTitle flags.
 */
package com.netease.pris.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.List;

public class ListDialogAdapter extends ArrayAdapter<String> {
	final ListDialog dialog;

	public ListDialogAdapter(ListDialog dialog, Context context, List<String> items) {
		super(context, 0, items);
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		String item = getItem(position);
		// Check if an existing view is being reused, otherwise inflate the
		// view
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext())
					.inflate(R.layout.message_list_dialog_item, parent, false);
		}
		// Lookup view for data population
		TextView itemText = (TextView) convertView.findViewById(R.id.text_item);

		// Both colors are set on every call because a recycled view would otherwise keep the
		// previous row's color.
		if (dialog.highlightFirstItem && position == 0) {
			itemText.setTextColor(dialog.context.getResources().getColor(R.color.message_dialog_list_item_title_select_color));
		} else {
			itemText.setTextColor(dialog.context.getResources().getColor(R.color.message_dialog_list_item_title_color));
		}

		// Background by position: a lone row gets the plain selector without a title and the end
		// selector with one. Otherwise, row 0 gets the start selector without a title or the plain
		// selector with one, the last row gets the end selector, and middle rows get the plain
		// selector. With three rows and a title, rows 0, 1 and 2 get plain, plain and end.
		if (getCount() == 1) {
			if (!dialog.showTitle) {
				itemText.setBackgroundResource(R.drawable.message_dialog_list_button_bg_selector);
			} else {
				itemText.setBackgroundResource(R.drawable.message_dialog_list_button_end_bg_selector);
			}
		} else if (position == 0) {
			if (!dialog.showTitle) {
				itemText.setBackgroundResource(R.drawable.message_dialog_list_button_start_bg_selector);
			} else {
				itemText.setBackgroundResource(R.drawable.message_dialog_list_button_bg_selector);
			}
		} else if (position == (getCount() - 1)) {
			itemText.setBackgroundResource(R.drawable.message_dialog_list_button_end_bg_selector);
		} else {
			itemText.setBackgroundResource(R.drawable.message_dialog_list_button_bg_selector);
		}
		// Populate the data
		itemText.setText(item);
		// Return the completed view to render on screen
		return convertView;
	}
}
