package com.netease.pris.activity.dialog;

/**
 * isChecked is the checkbox state at click time, even if hidden.
 */
public interface MessageDialogListener {
	/**
	 * 
	 * @param which  -1: 确定, -2: 取消
	 * @param isChecked
	 */
	void onResult(int which, int requestCode, boolean isChecked);
}
