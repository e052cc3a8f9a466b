/*
 * Opens LoginCollectionActivity with argument 5 when the login dialog returns button -1; other
 * buttons do nothing.
 */
package com.netease.pris.activity;

import com.netease.pris.activity.dialog.MessageDialogListener;

class SubsInfoActivity$7 implements MessageDialogListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$7(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int button, int messageId, boolean autoRemind) {
        if (button == -1) {
            LoginCollectionActivity.start(activity.context, 5);
        }

    }
}
