/*
 * Builds centered progress dialogs with the CustomProgressDialog style, using either a light or a
 * black layout, and lets callers set the loading text.
 */
package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.netease.juvpris.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog createLoadingDialog(Context context) {
		LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		loadingDialog.setContentView(R.layout.custom_progress_dialog);
		loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return loadingDialog;
	}

	public static LoadingDialog createBlackLoadingDialog(Context context, boolean isVaN) {
		LoadingDialog loadingDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		loadingDialog.setContentView(R.layout.custom_progress_dialog_black);
		loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return loadingDialog;
	}

	public LoadingDialog setMessage(String strMessage) {
		// Looks in the content view the factories set. If that layout has no such text view, the
		// call does nothing; returning this allows chaining.
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return this;
	}
}
