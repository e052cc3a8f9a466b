package com.netease.pris.activity.dialog;

/**
 * Receives AdDialog clicks; only the button click also closes the dialog.
 */
public interface AdClickListener {
	/**
	 * 
	 * @param index 1：按钮，2：广告图片
	 */
	void onAdClick(int index);
}
