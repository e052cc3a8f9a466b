/*
 * Shows a centered three-choice feedback popup and reports which choice was tapped. The
 * constructor inflates the layout, wires the three text views to this class's click handler and
 * sizes the inner panel, while the window itself fills its parent. setTitles and setButtonTexts
 * then fill the texts from resource ids, and show places the window over a given view. A tap
 * dismisses the window and passes an index 0, 1 or 2 to the OptionCallback set by setListener.
 * Dismissal clears popupWindow, so an instance is shown at most once.
 */
package com.netease.pris.activity.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;

public class FeedbackDialog implements View.OnClickListener {
    /**
     * Set to null by the dismiss listener; dismiss and isShowing treat null as not showing.
     */
    PopupWindow popupWindow;
    TextView title1;
    TextView title2;
    TextView praiseView;
    TextView spitslotView;
    TextView refuseView;
    /**
     * Receives the index of the tapped choice; while it is null, a click only closes the window.
     */
    OptionCallback listener;

    public FeedbackDialog(Context context) {
        // The first value from DeviceUtils.getScreenSize divided by 1.2, for example 1080 gives
        // 900.
        int popupWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);

        popupWindow = new PopupWindow(context);
        // The string is the platform's layout inflater service name.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View view = inflater.inflate(R.layout.feedback_dialog_layout, null);

        title1 = (TextView) view.findViewById(R.id.textView_title1);
        title2 = (TextView) view.findViewById(R.id.textView_title2);
        praiseView = (TextView) view.findViewById(R.id.textView_praise);
        praiseView.setOnClickListener(this);
        spitslotView = (TextView) view.findViewById(R.id.textView_spitslot);
        spitslotView.setOnClickListener(this);
        refuseView = (TextView) view.findViewById(R.id.textView_refuse);
        refuseView.setOnClickListener(this);

        View mainlayout = view.findViewById(R.id.linearLayout_main);

        // The panel's parent in the layout must be a RelativeLayout or this cast fails; only the
        // panel gets the computed width, because the window is set to fill its parent.
        RelativeLayout.LayoutParams rp = (android.widget.RelativeLayout.LayoutParams) mainlayout
                .getLayoutParams();
        rp.width = popupWidth;

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dropping the reference makes isShowing report false and dismiss do nothing afterwards.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
    }

    /**
     * One id sets the first title and hides the second; two or more ids set both and ignore the
     * rest. A null array leaves both titles untouched, and a non-null array must hold at least one
     * id.
     */
    public void setTitles(int[] res) {
        if (res != null) {
            if (res.length == 1) {
                title1.setText(res[0]);
                title2.setVisibility(View.GONE);
            } else {
                title1.setText(res[0]);
                title2.setText(res[1]);
            }
        }
    }

    /**
     * Ids are applied in the order praise, spitslot, refuse; an array with fewer than three ids is
     * ignored entirely.
     */
    public void setButtonTexts(int[] res) {
        if (res != null) {
            if (res.length >= 3) {
                praiseView.setText(res[0]);
                spitslotView.setText(res[1]);
                refuseView.setText(res[2]);
            }
        }
    }

    public void show(View popView) {
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    /**
     * Any exception from the window is printed instead of thrown.
     */
    public void dismiss() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();
        return false;
    }

    public void setListener(OptionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (listener != null) {
            switch (v.getId()) {
                case R.id.textView_praise:
                    listener.onOption(0);
                    break;
                case R.id.textView_spitslot:
                    listener.onOption(1);
                    break;
                case R.id.textView_refuse:
                    listener.onOption(2);
                    break;
            }
        }
    }
}
