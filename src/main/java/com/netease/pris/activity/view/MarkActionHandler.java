/*
 * Dialog listener that deletes its stored mark through the outline view when dialog 27 closes with
 * RESULT_OK.
 */
package com.netease.pris.activity.view;

import android.app.Activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class MarkActionHandler implements MessageDialogListener {
    final PDFOutlineView outlineView;

    Object target;

    public MarkActionHandler(PDFOutlineView outlineView, Object target) {
        this.outlineView = outlineView;
        this.target = target;
    }

    @Override
    public void onResult(int resultCode, int id, boolean dontShowAgain) {
        switch (id) {
            // confirmation dialog for deleting a mark
            case 27:
                // Any other result code leaves the mark in place, and any other dialog id is
                // ignored.
                if (resultCode == Activity.RESULT_OK) {
                    outlineView.deleteMark(target);
                }
                break;
        }
    }
}
