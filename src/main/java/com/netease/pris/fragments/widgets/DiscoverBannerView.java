/*
 * Shows a center module's categories as an auto-scrolling gallery banner with a dot indicator.
 * bindItem sizes the view from the screen width, builds a new adapter over the categories, and
 * sets up the indicator. The gallery's selection callback keeps the indicator's current dot in
 * step, and item clicks go to itemClickListener. onFinishInflate must run first, since it looks up
 * the gallery and indicator and wires the listeners.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.view.MyGallery;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.mall.view.CenterModuleItemLayout;
import com.netease.pris.stat.EventTracker;

import java.util.List;

public class DiscoverBannerView extends CenterModuleItemLayout implements
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private MyGallery gallery;
    AdvDotIndicator dotIndicator;
    private DiscoverBannerAdapter adapter;
    Context context;
    private Handler handler;
	private final int autoRunInterval = 5000;
    public DiscoverBannerView(Context context) {
        super(context);
        this.context = context;
    }

    public DiscoverBannerView(Context context, AttributeSet arg1) {
        super(context, arg1);
        this.context = context;
    }

    public DiscoverBannerView(Context context, AttributeSet attrs, int flag) {
        super(context, attrs, flag);
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Does nothing unless both a listener and an adapter exist; the category, possibly null,
        // is forwarded after the optional tracking.
        if (null != itemClickListener && adapter != null) {
            SubCenterCategory item = adapter.getCategory(position);
            if (item != null) {
                if (item.getAdItem() != null) {
                    // Ad items at positions 1 and 3 also emit a trackPoint event before the
                    // listener call.
                    if (position == 1) {
                        EventTracker.trackPoint("", new String[] {
                        });
                    } else if (position == 3) {
                        EventTracker.trackPoint("", new String[] {
                        });
                    }
                }
            }
            itemClickListener.onItemChanged(item);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
        // The indicator follows the gallery's own selected position rather than the pos argument.
        int position = gallery.getSelectedItemPosition();
        dotIndicator.setCurrentItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gallery = (MyGallery) findViewById(R.id.gallery);
        dotIndicator = (AdvDotIndicator) findViewById(R.id.headline_indicator);
		gallery.setStatisticTag("Discover_Banner");
        // Auto-run is started here with a 5000 ms interval, before any adapter is set.
        gallery.setAutoRun(5000);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    /**
     * Forwards the pause flag to the gallery's statistics; ignored before inflation.
     */
    public void setPaused(boolean pause) {
        if (gallery != null){
            gallery.setStatisticPause(pause);
        }
    }

    @Override
    public void bindItem(CenterModule data, int position) {
        int height = 0;
        {
            // Height is the content width times 13/40 plus bottom padding; e.g. a 1080 px screen
            // with no side padding gives 351 px plus the padding.
            height = (int)((float)(DeviceUtils.getScreenWidth(this.getContext()) - getPaddingLeft() - getPaddingRight()) * ((float) 13/(float) 40));
            height += getPaddingBottom();
            // Layout params must already be set; they are changed in place and applied again.
            ViewGroup.LayoutParams lParams = this.getLayoutParams();
            lParams.height = height;
            this.setLayoutParams(lParams);
        }

		List<SubCenterCategory> list = data.getCategories();
		// A new adapter is made on every bind and attached before the categories are set on it.
		adapter = new DiscoverBannerAdapter(this, getContext());
        gallery.setAdapter(adapter);
        adapter.setCategories(list);
        gallery.setSelection(0, true);
        dotIndicator = (AdvDotIndicator) findViewById(R.id.headline_indicator);
        updateIndicator(R.layout.head_advertisment_item, SkinManager
                .getInstance(getContext()).resolveSkinId(
                        R.drawable.discover_indicator_dots));
        // The category list must be non-null here; a single item hides the dots.
        dotIndicator.setTotalItems(list.size());
        if (list.size() == 1) {
            dotIndicator.setVisibility(View.GONE);
		} else {
            dotIndicator.setVisibility(View.VISIBLE);
        }

        bannerHeightDp = BitmapUtils.dpToPx(getContext(), bannerHeightDp);
        // The cast expects LinearLayout params. When none exist, default ones are made, and their
        // height is replaced by 15 dp just below.
        LinearLayout.LayoutParams dotLParams = (LinearLayout.LayoutParams) dotIndicator
                .getLayoutParams();
        if (dotLParams == null) {
            dotLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    40);
        }
        dotLParams.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources()
                        .getDisplayMetrics());
        dotIndicator.setLayoutParams(dotLParams);
        if (adapter != null) {
            dotIndicator.setTotalItems(adapter.getCount());
        }
        dotIndicator
                .setCurrentItem(gallery.getSelectedItemPosition());
        handler = new Handler();
        // Two seconds after binding, the view and the indicator are laid out again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                dotIndicator.requestLayout();
            }
        }, 2000);
    }

    private int bannerHeightDp = 90;

	/**
	 * Sets the per-dot layout and drawable; has no effect before the indicator is found.
	 */
	public void updateIndicator(int dotLayoutResId, int dotResId) {
		if (null != dotIndicator) {
			dotIndicator.setItemResources(dotLayoutResId, dotResId);
		}
	}
}
