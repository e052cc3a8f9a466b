/*
 * Modal two-button question dialog whose layout is built in code: the message sits above a row
 * with cancel on the left and confirm on the right. The owner sets a Callback and calls showDialog
 * with the texts. Either button dismisses the dialog and then reports the choice to the callback,
 * if one is set.
 */
package com.privilin.hmcp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.hmcp.listeners.HmcpPlayerListener;

/**
 * A question to the player (e.g. go on over mobile data?) with a confirm and a cancel button.
 */
public class PromptDialog extends Dialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final HmcpPlayerListener playerListener;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;
    private Callback callback;

    public PromptDialog(Context context, HmcpPlayerListener playerListener) {
        super(context);
        this.playerListener = playerListener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels, not dp.
        root.setPadding(48, 48, 48, 24);
        messageView = new TextView(context);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        confirmButton = new Button(context);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons);
        setContentView(root);
        // Neither the back key nor a touch outside closes it, so the player must answer through a
        // button.
        setCancelable(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the callback runs with the dialog closed and may show it
                // again through showDialog.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void showDialog(String message, String confirmText, String cancelText) {
        messageView.setText(message);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        // Calling again while visible only replaces the texts instead of showing the dialog a
        // second time.
        if (!isShowing()) {
            show();
        }
    }
}
