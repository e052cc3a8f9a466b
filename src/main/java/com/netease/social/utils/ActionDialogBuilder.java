/*
 * Inflates a fixed dialog layout and fills in a title, an optional message and up to three
 * buttons. The buttons share one click listener and carry the builder's tag. The Dialog is created
 * once in the constructor; buildDialog configures it, shows it, and then widens the window to 85%
 * of the screen width.
 */
package com.netease.social.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.ScreenUtils;

/**
 * 构建带标题、消息和最多三个按钮的dialog
 *
 */
public class ActionDialogBuilder {

    private Context context;
    private Dialog dialog;
    private Object tag;
    /**
     * Public static, non-final ids used to find the three buttons in the inflated layout; changing
     * one affects every builder.
     */
    public static int yesButtonId = R.id.yes_btn;
    public static int middleButtonId = R.id.middle_btn;
    public static int cancelButtonId = R.id.cancel_btn;

    public ActionDialogBuilder(Context context, Object tag) {
        this.context = context;
        this.dialog = new Dialog(context);
        this.tag = tag;
    }

    /**
     * A button argument greater than zero shows that button with that string resource, sets the
     * builder's tag on it and attaches the listener. Zero or negative leaves the button as the
     * layout defines it. The listener can tell builders apart by view tag and buttons by view id.
     */
    public Dialog buildDialog(String message,
            int title,
            int yesBtnResId,
            int middleBtnResId,
            int cancelBtnResId,
            View.OnClickListener listener) {
        // create the view to hold the dialog's layout
        View v = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.account_bound_dlg_layout, null, false);

        ((TextView) v.findViewById(R.id.title)).setText(title);
        TextView messageView = (TextView) v.findViewById(R.id.message);
        Button yesBtn = (Button) v.findViewById(yesButtonId);
        Button middleBtn = (Button) v.findViewById(middleButtonId);
        Button cancelBtn = (Button) v.findViewById(cancelButtonId);

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (yesBtnResId > 0) {
            yesBtn.setText(yesBtnResId);
            yesBtn.setVisibility(View.VISIBLE);
            yesBtn.setTag(tag);
            yesBtn.setOnClickListener(listener);
        }

        // When the yes button is the only one shown, its right margin is set to 0 so no gap is
        // left on that side.
        if ((yesBtnResId > 0) && (middleBtnResId <= 0)
                && (cancelBtnResId <= 0)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) yesBtn
                    .getLayoutParams();
            params.rightMargin = 0;
            yesBtn.setLayoutParams(params);
        }

        if (middleBtnResId > 0) {
            middleBtn.setText(middleBtnResId);
            middleBtn.setVisibility(View.VISIBLE);
            middleBtn.setTag(tag);
            middleBtn.setOnClickListener(listener);
        }

        // A lone middle button gets both side margins cleared.
        if ((middleBtnResId > 0) && (yesBtnResId <= 0)
                && (cancelBtnResId <= 0)) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) middleBtn
                    .getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            middleBtn.setLayoutParams(params);
        }

        if (cancelBtnResId > 0) {
            cancelBtn.setText(cancelBtnResId);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setTag(tag);
            cancelBtn.setOnClickListener(listener);
        }

        // requestWindowFeature has to run before setContentView; the framework rejects it once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        
        dialog.show();

 
        // The window is resized after show(). For a screen 1080 pixels wide, 1080 * 0.85 gives a
        // 918-pixel dialog, and the height wraps the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.85f);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);  
        // Returns the Dialog created in the constructor, already showing.
        return dialog;
    }
}
