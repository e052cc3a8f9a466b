/*
 * Handles dialog button results for OpenBookController, keyed by request code. Only the positive
 * button acts, and other codes are ignored. It reads the owner's package-private context and
 * listener fields.
 */
package com.netease.b.subscribe;

import android.content.DialogInterface;
import android.view.View;

import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.atom.data.Subscribe;
import com.netease.update.CheckVersionService;

class OpenBookDialogListener implements MessageDialogListener {
    final Subscribe book;
    final View anchorView;
    final OpenBookController owner;
    
    public OpenBookDialogListener(OpenBookController owner,View anchorView,Subscribe book) {
        this.owner=owner;
        this.anchorView=anchorView;
        this.book=book;
    }

    @Override
    public void onResult(int button, int requestCode, boolean checked) {
        switch(requestCode) {
            case 11:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    // Request code 11 starts a version check.
                    CheckVersionService.startCheck(owner.context, false);
                }
                break;
            case 13:
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    if(owner.listener != null && book != null) {
                        // Request code 13 reports the removal confirmation only when a listener
                        // and book are present.
                        owner.listener.onRemoveFromShelfConfirmed();
                    }
                }
                break;
            case 26: 
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    // Request code 26 shows the download popup for the stored book and anchor.
                    owner.showOpenBookPopup(anchorView,book);
                }
                break;
        }
    }
    
}
