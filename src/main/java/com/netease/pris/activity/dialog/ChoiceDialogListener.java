/*
 * Receives the zero-based position of the row tapped in a ChoiceDialog.
 */
package com.netease.pris.activity.dialog;

public interface ChoiceDialogListener {
	void onItemSelected(int which);
}
