/*
 * Shows one of two 48dp rows at the bottom of a list, a spinner with a loading label or a tappable
 * failure label, or shows neither. Both rows are built once in the constructor and stacked in this
 * FrameLayout; setStatus changes only their visibility. A retry listener is attached to the
 * failure row alone.
 */
package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;

/**
 * Footer at the end of a RecyclerViewHelper: a loading row while the next page is fetched, a
 * failure row that calls the retry listener when tapped, or nothing.
 */
public class LoadMoreFooterView extends FrameLayout {

    private final View loadingView;
    private final TextView errorView;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rows use this height, so the footer keeps the same size when the status changes
        // between loading and error.
        int height = DensityUtil.dip2px(context, 48);

        LinearLayout loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.HORIZONTAL);
        loading.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loading.addView(progress);
        TextView loadingText = new TextView(context);
        loadingText.setText(R.string.loading);
        // Left padding of 8dp keeps the label apart from the spinner.
        loadingText.setPadding(DensityUtil.dip2px(context, 8), 0, 0, 0);
        loading.addView(loadingText);
        loadingView = loading;
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(R.string.loading_more_fail);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, height));

        // Both rows start hidden until the owner sets a status.
        setStatus(LoadStatus.GONE);
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        // Taps register only while the failure row is visible, because a view set to GONE receives
        // no clicks.
        errorView.setOnClickListener(listener);
    }

    public void setStatus(LoadStatus status) {
        // GONE hides both rows; LOADING and ERROR each show only their own row.
        loadingView.setVisibility(status == LoadStatus.LOADING ? View.VISIBLE : View.GONE);
        errorView.setVisibility(status == LoadStatus.ERROR ? View.VISIBLE : View.GONE);
    }

}
