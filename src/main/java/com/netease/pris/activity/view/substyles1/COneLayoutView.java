/*
 * Shows a single adapter article as one full-width cell: a banner image when the article has a
 * special image, otherwise a container with title and description. The width comes from the parent
 * and the height is the width times a styled ratio. The banner and the container are measured and
 * placed in the same rectangle, so visibility alone decides which one is seen. The adapter row is
 * stored as the tag of the shown child, and onClick passes it to the listener.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.ImageUrls;

public class COneLayoutView extends ViewGroup implements
		View.OnClickListener, ArticleBindable {
	private TextView titleText;
	private TextView descText;
	private View container;
	private ItemClickListener listener;
	private UrlImageView image;
	private int gap = 12;
	/**
	 * Height as a fraction of width, attribute index 0; e.g. 0.5 on 720 px gives 360.
	 */
	private float widthRatio = 0.5f;
	private int screenWidth;
	private Context context;
	
	public COneLayoutView(Context context) {
		this(context, null);
	}

	public COneLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public COneLayoutView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
		// Without attributes, as when built from code, the ratio and gap keep their defaults.
		if ( attrs != null ) {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.SubscribeStyle, 0, 0);
			widthRatio = a.getFloat(0, 0.5f);
			gap = a.getDimensionPixelSize(1, 12);
			a.recycle();
		}
		// Display width in pixels, used as the width when building the banner image URL.
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = findViewById(R.id.one_layout);
		image = (UrlImageView) findViewById(R.id.one_layout_image);
		titleText = (TextView) findViewById(R.id.one_layout_title_tv);
		descText = (TextView) findViewById(R.id.one_layout_des_tv);
		// Both candidates for the cell take clicks; bindData sets the tag on whichever one it
		// shows.
		container.setOnClickListener(this);
		image.setOnClickListener(this);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The height spec is not read; the height is derived from the width.
		int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int totalHeight = (int) (totalWidth * widthRatio);
		// Container and banner get the same exact size so either can fill the cell.
		container.measure(MeasureSpec
				.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));

		image.measure(
				MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(totalWidth, totalHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both children cover the same rectangle from this view's own origin, ignoring the
		// incoming bounds.
		container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());

		image.layout(0, 0, image.getMeasuredWidth(), image.getMeasuredHeight());
	}

	@Override
	public int getDataCapacity() {
		return 1;
	}

	@Override
	public void bindData(int position, CollectionCursorAdapter adapter) {
		// Capacity is 1, so only row position is read; the whole view is hidden when that row is
		// past the end or its item is null.
		if (position >= adapter.getItemCount()) {
			setVisibility(View.GONE);
		} else {
			Article article = (Article) adapter.getItem(position);

			if (article != null) {
				setVisibility(View.VISIBLE);
				String specialImg = article.getSpecialImg();
				if (!TextUtils.isEmpty(specialImg)) {
					image.setVisibility(View.VISIBLE);
					container.setVisibility(View.GONE);
					// Stored as an Integer because onClick casts the tag back to Integer to get
					// the adapter row.
					image.setTag(Integer.valueOf(position));
					image.setImageNeedBackground(true);
					image.setProperty(2, -1, -1, 2, 0);
					String imageUrl = ImageUrls.cutText(specialImg, screenWidth, -1);
					image.setIconUrlWithMode(imageUrl, false);
					container.setVisibility(View.GONE);
				} else {
					image.setVisibility(View.GONE);
					container.setVisibility(View.VISIBLE);
					container.setTag(position);
					// Text form: the title goes in the first line and the special topic article
					// title in the description.
					titleText.setText(article.getTitle());	
					descText.setText(article.getSpecialTopicArticleTitle());
				}
			} else {
				setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Both ids share one branch that reports the tagged row to the listener, if one is set.
		switch (v.getId()) {
		case R.id.one_layout:
		case R.id.one_layout_image:
			if (listener != null) {
				Integer position = (Integer) v.getTag();
				listener.onItemClick(position, v);
			}
		}
	}
}
