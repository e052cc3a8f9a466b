/*
 * Receives the zero-based position of the tapped ListDialog row.
 */
package com.netease.pris.activity.dialog;

public interface ListDialogListener {
	void onItemSelected(int which);
}
