/*
 * Shows a list dialog whose rows come from a string-array resource, with an optional title taken
 * from a resource id or a plain string. The static show methods differ only in the constructor
 * arguments they pass. Both constructors store every option before calling initViews, because
 * initViews reads them and ListDialogAdapter later reads highlightFirstItem, showTitle and context
 * from this dialog while drawing rows. A tap reports the row position to the listener and closes
 * the dialog.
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

public class ListDialog extends Dialog {

	/**
	 * 显示
	 * @param highlightFirstItem    如果传true，list第一项会字体高亮显示
	 */
	public static void showWithHighlight(Context context, int titleResId, int itemsArrayResId, boolean highlightFirstItem,
			ListDialogListener listener) {
		final ListDialog dialog = new ListDialog(context, titleResId, itemsArrayResId, highlightFirstItem, true,
				listener);
		dialog.show();
	}

	public static void showWithItems(Context context, int titleId, int itemsId, ListDialogListener listener) {
		// Always highlights the first row and shows the title.
		final ListDialog dialog = new ListDialog(context, titleId, itemsId, true, true, listener);
		dialog.show();
	}

	public static void showWithTitleText(Context context, String title, int itemsId, ListDialogListener listener) {
		// Same defaults as showWithItems, but the title is given as text instead of a resource id.
		final ListDialog dialog = new ListDialog(context, title, itemsId, true, true, listener);
		dialog.show();
	}

	public static void showWithOptions(Context context, int titleId, int itemsId, boolean highlightFirstItem,
			boolean showTitle, ListDialogListener listener) {
		final ListDialog dialog = new ListDialog(context, titleId, itemsId, highlightFirstItem, showTitle, listener);
		dialog.show();
	}

	ListDialogListener listener;
	Context context;

	TextView titleView;
	ListView listView;
	View dividerView;

	boolean highlightFirstItem = true;
	boolean showTitle = true;
	private int titleResId = -1;
	private int itemsArrayResId = -1;
	/**
	 * Used only when titleResId is not positive. That is always the case for the String
	 * constructor, which leaves titleResId at -1.
	 */
	private String titleText;

	private ListDialog(Context context) {
		super(context);
	}

	public ListDialog(Context context, int titleResId, int itemsArrayResId, boolean highlightFirstItem,
			boolean showTitle, ListDialogListener listener) {
		this(context);
		this.context = context;
		this.titleResId = titleResId;
		this.itemsArrayResId = itemsArrayResId;
		this.highlightFirstItem = highlightFirstItem;
		this.showTitle = showTitle;
		this.listener = listener;

		initViews();
	}

	public ListDialog(Context context, String title, int itemsArrayResId, boolean highlightFirstItem, boolean showTitle,
			ListDialogListener listener) {
		this(context);
		this.context = context;
		this.titleText = title;
		this.itemsArrayResId = itemsArrayResId;
		this.highlightFirstItem = highlightFirstItem;
		this.showTitle = showTitle;
		this.listener = listener;

		initViews();
	}

	private void initViews() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.message_list_dialog);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		int fixedWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);
		RelativeLayout.LayoutParams mainLayoutParams = (RelativeLayout.LayoutParams) this
				.findViewById(R.id.linearLayout_main).getLayoutParams();
		mainLayoutParams.width = fixedWidth;

		titleView = (TextView) findViewById(R.id.dialog_title);
		listView = (ListView) findViewById(R.id.dialog_list);
		listView.setDividerHeight(1);
		dividerView = findViewById(R.id.view_line);
		if (titleResId > 0) {
			titleView.setText(titleResId);
		} else {
			titleView.setText(titleText);
		}
		// Hiding the title also hides the divider line. ListDialogAdapter switches the row
		// backgrounds for this case as well.
		if (!showTitle) {
			titleView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		List<String> rows = Arrays.asList(context.getResources().getStringArray(itemsArrayResId));

		listView.setAdapter(new ListDialogAdapter(this, context, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				if (listener != null) {
					listener.onItemSelected(which);
				}
				// The dialog closes whether or not a listener was given.
				ListDialog.this.dismiss();
			}
		});
	}
}
