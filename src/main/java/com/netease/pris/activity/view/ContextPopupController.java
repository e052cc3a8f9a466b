/*
 * Maps taps on the reading context menu to numeric commands 1 to 7 and passes them to a listener.
 * The popup is closed before the command is delivered.
 */
package com.netease.pris.activity.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.netease.juvpris.R;

public class ContextPopupController implements OnClickListener {

    private OnContextItemClickListener listener;
    private PopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        int cmd = 0;
        // The popup is dismissed even when v is null or no listener is set.
        dismissPopup();
        if (v != null & listener != null) {
            int id = v.getId();
            // Dictionary 1, remark 2, search 3, translate 4, share 5, correction 6, vulgar 7. Any
            // other id leaves cmd at 0, which is still delivered.
            switch (id) {
                case R.id.btn_context_dictionary:
                    cmd = 1;
                    break;
                case R.id.btn_context_remark:
                    cmd = 2;
                    break;
                case R.id.btn_context_search:
                    cmd = 3;
                    break;
                case R.id.btn_context_translate:
                    cmd = 4;
                    break;
                case R.id.btn_context_share:
                    cmd = 5;
                    break;
                case R.id.btn_context_correction:
                    cmd = 6;
                    break;
                case R.id.btn_context_vulgar:
                    cmd = 7;
                    break;
                default:
                    break;
            }
            listener.onItemSelected(cmd);
        }
    }

    /**
     * Nulling the field makes further calls do nothing until another popup is assigned.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

}
