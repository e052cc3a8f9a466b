/*
 * Shows a floating menu for a remark, with copy, remark, share, reselect, delete and an optional
 * comment row. It sits near a screen point and reports the chosen item to a listener as a numeric
 * command. Each show() closes any earlier popup, inflates fresh content and measures it against
 * the anchor. It then places the popup to fit the visible display frame where it can. Tapping an
 * item dismisses the popup before the listener is told. setFocusable takes effect only on the next
 * show().
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.netease.juvpris.R;

/**
 * @package com.netease.pris.activity.view
 */

public class RemarkPopupWindow implements OnClickListener {

    private Context context;
    private boolean focusable;
    private LayoutInflater inflater;

    private View contentView;

    private View topIndicator;

    private View bottomIndicator;

    private Button copyButton;

    private Button remarkButton;

    private Button reselectButton;
    
    private Button shareButton;
    
    private Button deleteButton;

    private PopupWindow popupWindow;

    private OnRemarkMenuClickListener listener;
    
    private TextView commentText;
    
    private boolean showComment;

    public RemarkPopupWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Popups are focusable by default, which lets a touch outside close them.
        focusable = true;
    }

    public void show(View anchor, int x, int y, int offsetY, boolean showComment) {
        // Closing the old popup first keeps at most one open at a time.
        dismiss();

        this.showComment = showComment;
        
        // Content is inflated again on every show, so the showComment value stored just above
        // decides whether the comment row is visible.
        initViews();

        popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.ContextPopupAnimationStyle);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(focusable);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setOutsideTouchable(true);

        int xPos = 0;
        int yPos = 0;

        int width = anchor.getMeasuredWidth();

        // The anchor's measured width is the upper bound for the width. The popup's maximum
        // available height at the anchor bounds the height. maxHeight 0 is not used by the
        // measurement.
        int height = measureContentHeight(anchor, popupWindow, contentView, width, 0);

        // After measuring, placement uses the content's own width rather than the anchor's.
        width = contentView.getMeasuredWidth();

        Rect rect = new Rect();
        anchor.getWindowVisibleDisplayFrame(rect);

        xPos = x - 0;

        // When the popup would cross the right edge, it flips to the left of x. For x 900, width
        // 300 and right 1080, xPos is 600.
        if (x + width > rect.right) {
            xPos = x - width + 0;
        }

        // By default the popup sits above the point, with its bottom edge at y.
        yPos = y - height;
        // Here yPos + height equals y, so this fires only when y lies below the visible frame. The
        // popup then rises by another height plus offsetY: y 2000, height 200 and offsetY 50 give
        // 1550.
        if (yPos + height > rect.bottom) {
            yPos = yPos - height - offsetY;
        }

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        // Any dismissal, including an outside touch, ends in dismiss(), which clears the
        // popupWindow field.
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    private void initViews() {
        contentView = inflater.inflate(R.layout.context_popoup_remark, null, false);

        topIndicator = contentView.findViewById(R.id.img_context_remark_top_indicator);
        // Both arrow indicators are hidden on every inflate, and nothing here shows them again.
        topIndicator.setVisibility(View.GONE);
        bottomIndicator = contentView.findViewById(R.id.img_context_remark_bottom_indicator);
        bottomIndicator.setVisibility(View.GONE);

        copyButton = (Button)contentView.findViewById(R.id.btn_context_remark_copy);
        copyButton.setOnClickListener(this);
        remarkButton = (Button)contentView.findViewById(R.id.btn_context_remark_remark);
        remarkButton.setOnClickListener(this);
        shareButton = (Button)contentView.findViewById(R.id.btn_context_remark_share);
        shareButton.setOnClickListener(this);
        reselectButton = (Button)contentView.findViewById(R.id.btn_context_remark_reselect);
        reselectButton.setOnClickListener(this);
        deleteButton = (Button)contentView.findViewById(R.id.btn_context_remark_delete);
        deleteButton.setOnClickListener(this);
        commentText = (TextView)contentView.findViewById(R.id.textView_comment);
        commentText.setOnClickListener(this);
        View layout = contentView.findViewById(R.id.relativeLayout_comment);
        if (showComment)
            layout.setVisibility(View.VISIBLE);
        else
            layout.setVisibility(View.GONE);
    }

    public void setListener(OnRemarkMenuClickListener listener) {
        this.listener = listener;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed even when no listener is set.
        dismiss();
        int cmd = 0;
        if (v != null & listener != null) {
            int id = v.getId();
            // Copy 8, remark 9, share 10, delete 11, reselect 12, comment text 13. Any other id
            // sends 0.
            switch (id) {
                case R.id.btn_context_remark_copy:
                    cmd = 8;
                    break;
                case R.id.btn_context_remark_remark:
                    cmd = 9;
                    break;
                case R.id.btn_context_remark_delete:
                	cmd = 11;
                	break;
                case R.id.btn_context_remark_reselect:
                	cmd = 12;
                	break;
                case R.id.btn_context_remark_share:
                	cmd = 10;
                	break;
                case R.id.textView_comment:
                	cmd = 13;
                default:
                    break;
            }
            listener.onMenuItemClick(cmd);
        }
    }

    private int measureContentHeight(View anchor, PopupWindow popupWindow, View contentView, int anchorWidth,
            int maxHeight) {
        int hMeasureSpec = MeasureSpec.makeMeasureSpec(anchorWidth, MeasureSpec.AT_MOST);

        // A negative available height is clamped to 0 so the AT_MOST spec gets a non-negative
        // size.
        int height = popupWindow.getMaxAvailableHeight(anchor);
        if (height < 0)
            height = 0;

        int vMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        contentView.measure(hMeasureSpec, vMeasureSpec);

        return contentView.getMeasuredHeight();
    }

    /**
     * Both onClick and the dismiss listener call this. Nulling the field makes further calls do
     * nothing until the next show().
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
