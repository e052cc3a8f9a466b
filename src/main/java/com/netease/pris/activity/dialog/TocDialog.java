package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The table-of-contents dialog of the comic page view; CartoonPageView asks only whether it is
 * showing.
 */
public class TocDialog extends Dialog {

    public TocDialog(Context context) {
        super(context);
    }
}
