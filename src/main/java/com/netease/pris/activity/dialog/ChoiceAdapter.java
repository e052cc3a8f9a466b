package com.netease.pris.activity.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.List;

/**
 * Rows for ChoiceDialog; it holds the dialog to read selectedIndex while drawing.
 */
public class ChoiceAdapter extends ArrayAdapter<String> {
	final ChoiceDialog dialog;
	public ChoiceAdapter(ChoiceDialog dialog, Context context, List<String> items) {
		// Resource 0 is passed because getView inflates its own row layout.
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
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_choice_dialog_item,
					parent, false);
		}
		// Lookup view for data population
		TextView itemText = (TextView) convertView.findViewById(R.id.text_item);
		CheckedTextView checkView = (CheckedTextView)convertView.findViewById(R.id.checked_item);
		// Populate the data
		itemText.setText(item);
		// Set on every call, because a recycled row keeps its previous check state.
		checkView.setChecked(dialog.selectedIndex == position);
		// Return the completed view to render on screen
		return convertView;
	}
}
