/*
 * Handles dialog results for PDFOutlineActivity. When dialog 27 closes with RESULT_OK, it calls
 * returnWithPage with the data given to the constructor.
 */
package com.netease.pris.activity;

import android.app.Activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class PDFOutlineActionListener implements MessageDialogListener {

    public PDFOutlineActionListener(PDFOutlineActivity aActivity, Object object) {
        activity = aActivity;
        data = object;
    }

    final PDFOutlineActivity activity;

    Object data;

    @Override
    public void onResult(int resultCode, int dialogId, boolean fromUser) {
        // Any other dialog id, or any result other than RESULT_OK, is ignored.
        switch (dialogId) {
            case 27:
                if (resultCode == Activity.RESULT_OK) {
                    activity.returnWithPage(data);
                }

                break;
        }

    }
}
