/*
 * Shows the subs_manager_drag_prompt layout in a wrap-content popup dropped below an anchor view.
 * The constructor inflates the view and creates the popup once, and showBelow, dismiss and
 * isShowing all act on that one PopupWindow.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.juvpris.R;

public class DragPromptPopup {
    private Context context;
    private PopupWindow popup;
    View promptView;
    public DragPromptPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        promptView = inflater.inflate(R.layout.subs_manager_drag_prompt, null);
        popup = new PopupWindow(promptView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }
    public void showBelow(View anchor) {
        // Places the prompt 10 px to the right of the anchor's bottom-left corner and popmenu_yoff
        // pixels below it; update() afterwards applies any pending popup state.
        popup.showAsDropDown(anchor,
                10,
                context.getResources().getDimensionPixelSize(
                        R.dimen.popmenu_yoff));
        popup.update();
    }
    public void dismiss() {
        popup.dismiss();
    }
    public boolean isShowing() {
        if (popup != null) {
            return popup.isShowing();
        }
        return false;
    }
}
