/*
 * A tab made of a title, a hot badge and a tip badge found after inflation, with skin-aware icon,
 * background and text color. Resource ids are kept so refreshDrawables can resolve them again
 * through SkinManager after a skin change. Each flag change hides the other badge, so a change to
 * one badge clears the other.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class TabView extends RelativeLayout {

	private TextView titleView;
	private ImageView hotImageView;
	private ImageView tipImageView;
	private boolean newMessageFlag = false;
	private boolean tipMessageFlag = false;
	private int index;
	private Context context;
	/**
	 * -1 means no background or icon was set; hasTabBackground and refreshDrawables skip values
	 * that are not above 0.
	 */
	private int tabBackgroundRes = -1;
	private int iconResId = -1;

	public TabView(Context context) {
		this(context, null, 0);
		this.context = context;
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.title);
		hotImageView = (ImageView) this.findViewById(R.id.hot_image);
		tipImageView = (ImageView) this.findViewById(R.id.tip_image);
	}

	/**
	 * Stores the raw id so the skinned background can be resolved again later.
	 */
	public void setTabViewBg(int tabBackgroundRes) {
		this.tabBackgroundRes = tabBackgroundRes;
		setBackgroundResource(SkinManager.getInstance(getContext())
				.resolveSkinId(this.tabBackgroundRes));
	}

	public boolean hasTabBackground() {
		return tabBackgroundRes > 0;
	}

	/**
	 * Resolves the stored icon and background ids again against the current skin; ids still at -1
	 * are skipped.
	 */
	public void refreshDrawables() {
		if (iconResId > 0) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 
					SkinManager.getInstance(getContext()).resolveSkinId(iconResId),
					0, 0);
		}
		if (tabBackgroundRes > 0) {
			setBackgroundResource(SkinManager.getInstance(getContext())
					.resolveSkinId(this.tabBackgroundRes));
		}
	}

	public void setTabPadding(int padding) {
		titleView.setPadding(padding, 0, padding, 0);
	}

	/**
	 * Only GONE removes the title icon; any other visibility leaves the drawables as they are.
	 */
	public void setIconVisibility(int visibility) {
		if (visibility == View.GONE) {
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Places the skinned icon above the title text and keeps its id for refreshDrawables.
	 */
	public void setIconResousId(int iconResId) {
		this.iconResId = iconResId;
		titleView
				.setCompoundDrawablesWithIntrinsicBounds(
						0,
						SkinManager.getInstance(context).resolveSkinId(this.iconResId),
						0, 0);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleTextSize(int textSize) {
		// The size is taken in pixels, not scaled units.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	public void setTitleTextColorId(int colorId) {
		titleView.setTextColor(SkinManager.getInstance(context)
				.getSkinColorStateList(colorId));
	}

	public void showHotImage() {
		hotImageView.setVisibility(View.VISIBLE);
		tipImageView.setVisibility(View.GONE);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Does nothing before inflation or when the flag is unchanged. On a change, it hides the tip
	 * badge and shows the hot badge only when the flag is on.
	 */
	public void setNewMessageFlage(boolean newMessageFlag) {
		if (hotImageView == null) {
			return;
		}
		if (this.newMessageFlag != newMessageFlag) {
			this.newMessageFlag = newMessageFlag;
			if (tipImageView != null) {
				tipImageView.setVisibility(View.GONE);
			}			
			hotImageView.setVisibility(this.newMessageFlag ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Acts only when the flag changes: it hides the hot badge and shows the tip badge only when
	 * the flag is on.
	 */
	public void setTipMessageFlage(boolean tipMessageFlag) {
		if (this.tipMessageFlag != tipMessageFlag) {
			this.tipMessageFlag = tipMessageFlag;
			if (hotImageView != null) {
				hotImageView.setVisibility(View.GONE);
			}
			if (tipImageView != null) {
				tipImageView.setVisibility(this.tipMessageFlag ? View.VISIBLE
						: View.GONE);
			}
		}
	}
}
