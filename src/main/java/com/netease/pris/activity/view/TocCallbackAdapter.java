/*
 * Relays a message dialog result to the table-of-contents view: for dialog id 27, a positive
 * button press makes the view delete all notes, passing along the stored data.
 */
package com.netease.pris.activity.view;

import android.content.DialogInterface;

import com.netease.pris.activity.dialog.MessageDialogListener;

class TocCallbackAdapter implements MessageDialogListener {

	final BookTocView tocView;
	Object data;

	public TocCallbackAdapter(BookTocView tocView, Object data) {
		this.tocView = tocView;
		this.data = data;
	}

	@Override
	public void onResult(int which, int id, boolean isChecked) {
		switch (id) {
		// 删除全部笔记的确认对话框
		case 27:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				tocView.deleteAllNotes(data);
			}
			break;
		}
	}
}
