/*
 * Shows a full-screen popup menu under an anchor view, offering local import, Wi-Fi transfer,
 * batch management and a shelf display toggle. show() refreshes the toggle label, opens the popup
 * and fades the host Activity window's alpha down. The Window and its LayoutParams are kept in
 * fields so that restoreWindow() can later set alpha back to 1. In onClick, each item starts its
 * activity or flips the stored shelf model and then dismisses the popup. A registered
 * ShelfModelListener is told the new model value.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.BookManagerActivity;
import com.netease.pris.activity.LocalBookImportActivity;
import com.netease.pris.activity.NewWifiTransferBookActivity;
import com.netease.pris.activity.view.FloatAnimator;
import com.netease.pris.activity.view.FloatAnimatorListener;
import com.netease.pris.fragments.ShelfFragment;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

/**
 * @file BookAddMenu.java add book or manager book
 **/



public class BookAddMenu implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private View importLocalView;
    private View wifiFileView;
    private View batchManagerView;
    private View shelfModelView;
    private TextView shelfModelNameView;
    /**
     * Window of the host Activity; its LayoutParams are changed in place and written back to dim
     * or restore it.
     */
    Window window;
    WindowManager.LayoutParams windowParams;
    /**
     * Receives the new shelf model after a toggle; when null, the toggle is only saved to
     * AppPrefs.
     */
    public ShelfModelListener listener;

    /**
     * The context must be an Activity, because the constructor casts it to reach the window to
     * dim.
     */
    public BookAddMenu(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.menu_book_add, null);
        window = ((Activity) context).getWindow();
        windowParams = window.getAttributes();
        // The popup fills the screen, so taps that miss every item land on R.id.root, which closes
        // the menu.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        popupWindow.setAnimationStyle(R.style.PopupAnimationMenuStyle);
        importLocalView = layout.findViewById(R.id.ll_import_local);
        wifiFileView = layout.findViewById(R.id.ll_wifi_file);
        batchManagerView = layout.findViewById(R.id.ll_batch_manager);
        shelfModelView = layout.findViewById(R.id.ll_shelf_model);
        shelfModelNameView = (TextView) layout.findViewById(R.id.tv_shelf_model_name);


        importLocalView.setOnClickListener(this);
        layout.findViewById(R.id.root).setOnClickListener(this);
        wifiFileView.setOnClickListener(this);
        batchManagerView.setOnClickListener(this);
        shelfModelView.setOnClickListener(this);

        batchManagerView.setOnClickListener(this);
    }

    private void updateShelfModelText() {
        int shelfModel = AppPrefs.getCurrentShelfModel();
        if (shelfModel == 1) {
            shelfModelNameView.setText("");
        } else {
            shelfModelNameView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early, doing nothing, when ClickGuard reports the click as too quick after an
        // earlier one.
        if (ClickGuard.isRapidClick(v))
            return;
        int id = v.getId();
        if (id == R.id.ll_import_local) {
            EventTracker.trackImportLocalClick();
            LocalBookImportActivity.start(context);
            hide();
        } else if (id == R.id.ll_wifi_file) {
            EventTracker.trackWifiImportClick();
            EventTracker.trackPoint("", new String[0]);
            NewWifiTransferBookActivity.start(context);
            hide();
        } else if (id == R.id.ll_shelf_model) {
            // Flips between the two models: a stored 1 becomes 2, and any other stored value
            // becomes 1. The new value is saved before the listener hears it.
            int shelfModel;
            if (AppPrefs.getCurrentShelfModel() == 1) {
                EventTracker.trackCoverModelClick();
                EventTracker.trackPoint("", new String[]{});
                shelfModel = 2;
            } else {
                EventTracker.trackListModelClick();
                EventTracker.trackPoint("", new String[]{});
                EventTracker.trackPoint("", new String[0]);
                shelfModel = 1;
            }
            AppPrefs.setCurrentShelfModel(shelfModel);
            if (listener != null) {
                listener.onShelfModelChanged(shelfModel);

            }
            hide();
        } else if (id == R.id.ll_batch_manager) {
            EventTracker.trackMbManageClick();
            EventTracker.trackPoint("", new String[0]);
            // While the shelf is refreshing, only a toast is shown and the menu stays open, so the
            // manager cannot start mid-refresh.
            if (ShelfFragment.isRefreshing) {
                ToastUtils.showToast(context, R.string.shelf_is_refresh);
            } else {
                BookManagerActivity.start(context);
                hide();
            }
        } else if (id == R.id.root) {
            hide();
        }
    }

    /**
     * The most recent dim animation, kept so that restoreWindow() can cancel it.
     */
    FloatAnimator animator = null;

    public void restoreWindow() {
        // Cancels a running dim first; otherwise its update callback would keep lowering alpha
        // after the restore.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        windowParams.alpha = 1.0f;
        window.setAttributes(windowParams);
    }


    public void dimWindow() {
        // Animates window alpha from 1.0 to 0.7 over 300 ms and writes each frame's value into the
        // shared window attributes.
        animator = FloatAnimator.ofFloat(1.0f, 0.7f);
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(new FloatAnimatorListener() {
            @Override
            public void onAnimationUpdate(FloatAnimator animator) {
                windowParams.alpha = (Float) animator.getAnimatedValue();
                window.setAttributes(windowParams);
            }
        });
    }

    /**
     * Display the popup menu
     *
     * @param anchorView The view the popup menu drops down from
     */
    public void show(View anchorView) {
        updateShelfModelText();
        // Drops the menu 10 px to the right of the anchor, with a vertical offset from
        // R.dimen.popmenu_yoff.
        popupWindow.showAsDropDown(anchorView, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // update() applies the focus and outside-touch flags to the popup that is already showing.
        popupWindow.update();
        dimWindow();

    }


    public void hide() {
        popupWindow.dismiss();

    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);

    }

    /**
     * Reports false when there is no popup.
     */
    public boolean isShowing() {
        return (popupWindow != null) ? popupWindow.isShowing() : false;
    }

    public void setShelfModelListener(ShelfModelListener listener) {
        this.listener = listener;

    }
}
