/*
 * Shows one category in the discovery header grid: an icon loaded from the category's cover URL,
 * with the category's display title. The icon is forced square during measurement. The parent grid
 * reads the bound category back through getData when the item is clicked.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;

/****
 * 发现页头部的分类项
 */
public class DiscoverHeadItemLayout extends LinearLayout {

	private TextView titleView;
	private UrlImageView icon;
	private String imageUrl;
	private String title;
	private SubCenterCategory category;

	public DiscoverHeadItemLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (UrlImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.name);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// After the normal pass, the icon's measured height becomes both its width and its height,
		// so an icon measured 120 px tall is re-measured to 120 by 120.
		int size = icon.getMeasuredHeight();

		// keep the icon square
		icon.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}

	public void setIconTitle(SubCenterCategory category) {
		this.category = category;
		imageUrl = category.getCoverUrl();
		title = category.getDisplayTitle();
		titleView.setText(title);
		// With an empty cover URL no image is requested, so the icon keeps whatever it showed
		// before.
		if (!TextUtils.isEmpty(imageUrl)) {
			icon.setImageNeedBackground(false);
			icon.setProperty(2, -1, -1, 2, 0);
			icon.setIconUrlCorpWithListener(imageUrl, null);
		}
	}

	public DiscoverHeadItemLayout(Context context) {
		super(context);
	}

	public SubCenterCategory getData() {
		return category;
	}
}
