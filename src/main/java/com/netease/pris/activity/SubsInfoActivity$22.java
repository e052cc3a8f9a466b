/*
 * Turns focus on the message box into opening the comment writer; clearing focus first means the
 * next tap can focus it again.
 */
package com.netease.pris.activity;

import android.view.View;

class SubsInfoActivity$22 implements View.OnFocusChangeListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$22(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            v.clearFocus();
            activity.writeComment(null);
        }
    }
}
