/*
 * Lays out two article slots side by side. The left slot is a container holding a title and an
 * optional description, or else an image in the same bounds. The right slot is a title or an
 * image. The constructor reads the size ratio, gap and description flag from styled attributes.
 * onFinishInflate looks up the children and registers this view for clicks. bindData then fills
 * both slots from an adapter, tagging each shown view with its data position, and onClick hands
 * that position to the listener.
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

public class CTwoHorizontalView extends ViewGroup implements View.OnClickListener,
		ArticleBindable {
	/**
	 * Left text slot; it, not the title inside it, receives the tag and the click.
	 */
	private View firstContainer;

	private TextView title;
	private TextView description;
	private TextView title2;

	private UrlImageView adImage1;
	private UrlImageView adImage2;

	/**
	 * Share of (width - itemPadding) given to the left slot.
	 */
	private float firstRatio = 0.5f; 
	/**
	 * 0.6 holds only when attrs is null; when attrs are given, a missing index 0 reads as 0.5.
	 */
	private float heightRatio = 0.6f;

	private ItemClickListener clickListener;
	private int itemPadding = 12;
	/**
	 * When true, the left text slot shows the article's special-topic title under its title.
	 */
	private boolean showDescription = false;
	private Context context;
	private int screenWidth;

	public CTwoHorizontalView(Context context) {
		this(context, null, 0);
	}

	public CTwoHorizontalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CTwoHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					StyleResources.SubscribeStyle, 0, 0);
			heightRatio = array.getFloat(0, 0.5f);
			itemPadding = array.getDimensionPixelSize(1, 12);
			firstRatio = array.getFloat(2, 0.5f);
			showDescription = array.getBoolean(12, false);
			array.recycle();
		}
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// All six ids must be present in the layout, or the listener calls below throw on null.
		firstContainer = findViewById(R.id.two_horizental_view1);
		title = (TextView) findViewById(R.id.two_horizental_view1_title);
		description = (TextView) findViewById(R.id.two_horizental_view1_des);
		title2 = (TextView) findViewById(R.id.two_horizental_view2);
		adImage1 = (UrlImageView) findViewById(R.id.two_horizontal_view_ad_image1);
		adImage2 = (UrlImageView) findViewById(R.id.two_horizontal_view_ad_image2);
		firstContainer.setOnClickListener(this);
		adImage1.setOnClickListener(this);
		title2.setOnClickListener(this);
		adImage2.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: width 720, padding 12, firstRatio 0.5 and heightRatio 0.5 give left1Width 354,
		// left2Width 354 and height 360; heightMeasureSpec is ignored.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int left1Width = (int) ((width - itemPadding) * firstRatio);
		int height = (int) (width * heightRatio);
		int left2Width = width - left1Width - itemPadding;
		firstContainer.measure(
				MeasureSpec.makeMeasureSpec(left1Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		adImage1.measure(
				MeasureSpec.makeMeasureSpec(left1Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		title2.measure(
				MeasureSpec.makeMeasureSpec(left2Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		adImage2.measure(
				MeasureSpec.makeMeasureSpec(left2Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int right = firstContainer.getMeasuredWidth();
		int height = firstContainer.getMeasuredHeight();
		firstContainer.layout(left, 0, right, height);
		adImage1.layout(left, 0, right, height);
		// The right slot is aligned to the right edge, which leaves exactly itemPadding between
		// the slots.
		left = getMeasuredWidth() - title2.getMeasuredWidth();
		right = getMeasuredWidth();
		height = title2.getMeasuredHeight();
		title2.layout(left, 0, right, height);
		adImage2.layout(left, 0, right, height);
	}

	@Override
	public int getDataCapacity() {
		return 2;
	}

	@Override
	public void bindData(int startPos, CollectionCursorAdapter data) {
		final int dataCount = data.getItemCount();
		// A start at or past the end hides the row. Example: with 5 items, startPos 4 binds item 4
		// to the left slot and clears the right one.
		if (startPos >= dataCount) {
			setVisibility(View.GONE);
			return;
		} else {
			setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < getDataCapacity(); i++) {
			int itemDataPos = startPos + i;
			Article article = null;
			// A null item from the adapter also clears its slot.
			if (itemDataPos < dataCount
					&& (article = (Article) data.getItem(itemDataPos)) != null) {
				bindArticle(i, itemDataPos, article);
			} else {
				clearItem(i);
			}
		}
	}

	/**
	 * quadrant 0 is the left slot and 1 the right; other values do nothing. An article with a
	 * non-empty special image shows only the image, and one without shows the text view.
	 */
	public void bindArticle(int quadrant, int articlePosInData,
			Article articleData) {
		switch (quadrant) {
		case 0: // 左侧
			String url = articleData.getSpecialImg();
			if (url != null && !TextUtils.isEmpty(url)) {
				firstContainer.setVisibility(View.GONE);
				adImage1.setVisibility(View.VISIBLE);
				adImage1.setTag(articlePosInData);
				adImage1.setImageNeedBackground(true);
				adImage1.setProperty(2, -1, -1, 2, 0);
				url = ImageUrls.cutText(url, screenWidth, -1);
				adImage1.setIconUrlWithMode(url, false);
			} else {
				adImage1.setVisibility(View.GONE);
				firstContainer.setVisibility(View.VISIBLE);
				firstContainer.setTag(articlePosInData);
				title.setText(articleData.getTitle());
				if (showDescription) {
					description.setVisibility(View.VISIBLE);
					description.setText(articleData.getSpecialTopicArticleTitle());
				} else {
					description.setVisibility(View.GONE);
				}

			}

			break;
		case 1: // 右侧
			String m_url = articleData.getSpecialImg();
			if (m_url != null && !TextUtils.isEmpty((m_url))) {
				title2.setVisibility(View.GONE);
				adImage2.setVisibility(View.VISIBLE);
				adImage2.setTag(articlePosInData);
				adImage2.setImageNeedBackground(true);
				adImage2.setProperty(2, -1, -1, 2, 0);
				m_url = ImageUrls.cutText(m_url, screenWidth, -1);
				adImage2.setIconUrlWithMode(m_url, false);
			} else {
				adImage2.setVisibility(View.GONE);
				title2.setVisibility(View.VISIBLE);
				title2.setTag(articlePosInData);
				title2.setText(articleData.getTitle());
			}

			break;
		}

	}

	/**
	 * Hides both views of the slot; onLayout still gives it its measured width.
	 */
	public void clearItem(int dataPosition) {
		switch (dataPosition) {
		case 0:
			adImage1.setVisibility(View.GONE);
			firstContainer.setVisibility(View.GONE);
			break;
		case 1:
			adImage2.setVisibility(View.GONE);
			title2.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Only the container, title2 and the two images are registered, and each tag is the Integer
	 * data position set in bindArticle.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.two_horizental_view1:
		case R.id.two_horizontal_view_ad_image1:
		case R.id.two_horizental_view2:
		case R.id.two_horizontal_view_ad_image2:
			if (clickListener != null) {
				clickListener.onItemClick((Integer) v.getTag(), v);
			}
			break;
		}
	}

}
