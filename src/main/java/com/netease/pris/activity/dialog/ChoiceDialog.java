/*
 * Shows a single-choice list dialog whose rows come from a string-array resource, with the current
 * choice marked by a check. The constructor stores its arguments and then builds the views.
 * ChoiceAdapter reads selectedIndex from this dialog to decide which row is checked. Tapping a row
 * passes its position to the listener, if there is one, and then dismisses the dialog.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;

import java.util.Arrays;
import java.util.List;

public class ChoiceDialog extends Dialog {

	/**
	 * 显示
	 */
	public static void showChoice(Context context, int titleResId, int itemsArrayResId, int selectedIndex,
			ChoiceDialogListener listener) {
		final ChoiceDialog dialog = new ChoiceDialog(context, titleResId, itemsArrayResId, selectedIndex, listener);
		dialog.show();
	}

	/**
	 * Returns the dialog unshown, so the caller must call show() itself.
	 */
	public static ChoiceDialog create(Context context, int titleResId, int itemsArrayResId, int selectedIndex,
			ChoiceDialogListener listener) {
		return new ChoiceDialog(context, titleResId, itemsArrayResId, selectedIndex, listener);
	}

	ChoiceDialogListener listener;
	Context context;

	TextView titleView;
	ListView listView;
	/**
	 * Position drawn as checked. A value outside the list, such as -1, leaves every row unchecked.
	 */
	int selectedIndex = 0;

	private int titleResId = -1;
	private int itemsArrayResId = -1;

	private ChoiceDialog(Context context) {
		super(context);
	}

	public ChoiceDialog(Context context, int titleResId, int itemsArrayResId, int selectedIndex,
			ChoiceDialogListener listener) {
		this(context);
		this.context = context;
		this.titleResId = titleResId;
		this.itemsArrayResId = itemsArrayResId;
		this.selectedIndex = selectedIndex;
		this.listener = listener;

		initViews();
	}

	private void initViews() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_choice_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Same sizing rule as the other dialogs: a 1080 px wide screen gives a 900 px wide panel.
		int fixedWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this
				.findViewById(R.id.linearLayout_main).getLayoutParams();
		mainLayoutParams.width = fixedWidth;

		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.dialog_list);
		titleView.setText(titleResId);
		// Arrays.asList keeps resource order, so the position reported to the listener equals the
		// array index.
		List<String> rows = Arrays.asList(context.getResources().getStringArray(itemsArrayResId));

		listView.setAdapter(new ChoiceAdapter(this, context, rows));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				if (listener != null) {
					listener.onItemSelected(which);
				}
				// The dialog closes even when no listener was given.
				ChoiceDialog.this.dismiss();
			}
		});
	}
}
