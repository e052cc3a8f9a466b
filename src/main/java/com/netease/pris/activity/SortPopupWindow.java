/*
 * Shows a sort menu in a PopupWindow with hot, new and update radio buttons (sort types 1, 2 and
 * 3) and a completed checkbox; simple mode hides the update button and the checkbox. The
 * constructor inflates and measures the content once. show uses that size to place the window
 * below the anchor or, if it would not fit, above it. Each click updates sortType and
 * completedChecked, tells the SortChangeListener when either changed, and dismisses the window.
 * release drops the context and the listener.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

class SortPopupWindow {
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * Starts at 1 to match the hot button, which initViews checks.
     */
    int sortType = 1;
    /**
     * The checkbox state as of the last reported change; each click compares against it to detect
     * a change.
     */
    boolean completedChecked = false;
    String type;
    CheckBox completedBox;
    boolean simpleMode;
    SortChangeListener listener;
    private int contentWidth, contentHeight;
    /**
     * Records which background is on the content: 0 for none yet, -1 for the one set when showing
     * below, 1 for the one set when showing above. show only calls setBackgroundResource when the
     * direction changes.
     */
    private int arrowState = 0;
    private final int screenHeight;
    private final boolean hasSoftKeys;
    private Context context;

    public SortPopupWindow(Context context, String type, boolean simpleMode) {
        this.context = context;
        this.type = type;
        this.simpleMode = simpleMode;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // hasPermanentMenuKey only exists from API 14, so older devices are treated as having no
        // soft keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.hasSoftKeys = !ViewConfiguration.get(context).hasPermanentMenuKey();
        } else {
            this.hasSoftKeys = false;
        }

        initViews();
    }

    public void show(View anchor) {
        int anchorLocationY[] = new int[2];
        anchor.getLocationInWindow(anchorLocationY);
        int screenViewHeight = this.screenHeight;
        // With soft keys, the usable height shrinks by AppPrefs.getActionBarHeightPx(false), so
        // the popup flips upward sooner.
        if (this.hasSoftKeys) {
            screenViewHeight -= AppPrefs.getActionBarHeightPx(false);
        }
        // The popup opens below when the anchor top plus the anchor height plus the popup height
        // fits. For example, with screen 1920, an anchor at y 1500 that is 100 tall and a popup
        // 400 tall, 2000 exceeds 1920, so the popup opens above at y 1100.
        if (anchorLocationY[1] + anchor.getMeasuredHeight() + contentHeight <= screenViewHeight) {
            //show down
            if (arrowState == 0 || arrowState > 0) {
                contentView
                        .setBackgroundResource(R.drawable.baoyue_detail_sort_popupview_bg);
                arrowState = -1;
            }
            // A negative offset lines up the popup's right edge with the anchor's: with content
            // 300 wide and an anchor 200 wide, xOff is -100.
            int xOff = -(contentWidth - anchor.getMeasuredWidth());
            popupWindow.showAsDropDown(anchor, xOff, 0);
        } else {
            //show up
            if (arrowState == 0 || arrowState < 0) {
                contentView
                        .setBackgroundResource(R.drawable.baoyue_detail_sort_popupview_bg_up);
                arrowState = 1;
            }
            // Same right-edge alignment in window coordinates: an anchor at x 800 that is 200
            // wide, with content 300 wide, gives x 700.
            int x = anchorLocationY[0] + anchor.getMeasuredWidth() - contentWidth;
            int y = anchorLocationY[1] - contentHeight;
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void setListener(SortChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The popup and its views stay alive; after release, clicks still update the state but notify
     * no one.
     */
    public void release() {
        context = null;
        listener = null;
    }

    public int getSortType() {
        return sortType;
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.baoyue_detail_sort_popupview_layout, null);
        popupWindow = new PopupWindow(contentView);
        // On older platform versions, a PopupWindow only dismisses on outside touches and the back
        // key when it has a background drawable, so an empty one is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        RadioButton rbtnHot = (RadioButton) contentView.findViewById(R.id.rbtn_hot);
        RadioButton rbtnNew = (RadioButton) contentView.findViewById(R.id.rbtn_new);
        RadioButton rbtnUpdate = (RadioButton) contentView.findViewById(R.id.rbtn_update);
        CheckBox cbCompleted = (CheckBox) contentView.findViewById(R.id.rbtn_completed);
        View divider = contentView.findViewById(R.id.divider_view);
        completedBox = cbCompleted;
        rbtnHot.setChecked(true);
        rbtnHot.setOnClickListener(clickListener);
        rbtnNew.setOnClickListener(clickListener);
        rbtnUpdate.setOnClickListener(clickListener);
        cbCompleted.setOnClickListener(clickListener);
        // These views are hidden before the measure below, so contentWidth and contentHeight match
        // the reduced layout.
        if (simpleMode) {
            rbtnUpdate.setVisibility(View.GONE);
            cbCompleted.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        // UNSPECIFIED specs give the content's natural size, which show needs before the window
        // has ever been laid out.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();
        contentWidth = contentView.getMeasuredWidth();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof CompoundButton)) {
                return;
            }
            boolean isChecked = ((CompoundButton)v).isChecked();
            int newSortType = sortType;
            // A radio button only sets a new type when it ends up checked. The checkbox id falls
            // to default and keeps the current type.
            switch (v.getId()) {
                case R.id.rbtn_hot:
                    if (isChecked) {
                        EventTracker.trackPoint("", new String[]{});
                        newSortType = 1;
                    }
                    break;
                case R.id.rbtn_new:
                    if (isChecked) {
                        EventTracker.trackPoint("", new String[]{});
                        newSortType = 2;
                    }
                    break;
                case R.id.rbtn_update:
                    if (isChecked) {
                        newSortType = 3;
                        EventTracker.trackPoint("", new String[]{});
                    }
                    break;
                default:
                    break;
            }
            boolean sortChanged = newSortType != sortType;
            boolean completedCheckedNew = completedBox.isChecked();
            // The checkbox is compared only when the sort type stayed the same and simple mode is
            // off. A sort change still reports the checkbox's current state. For example, with
            // sortType 1, ticking completed leaves newSortType at 1, the check state differs, and
            // the listener gets (1, 1, true).
            if (!sortChanged && !simpleMode) {
                sortChanged = completedCheckedNew != completedChecked;
                EventTracker.trackPoint("", new String[]{});
            }
            if (sortChanged) {
                if (listener != null) {
                    // The fields are updated after this call, so during onSortChanged the listener
                    // still reads the old value through getSortType.
                    listener.onSortChanged(sortType, newSortType, completedCheckedNew);
                }
                sortType = newSortType;
                completedChecked = completedCheckedNew;
            }
            // The window is dismissed on every handled click, whether or not anything changed.
            dismiss();
        }
    };
}
