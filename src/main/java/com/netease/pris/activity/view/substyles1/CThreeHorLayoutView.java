/*
 * Lays out three article slots in one row, and each slot stacks a title view and an image view in
 * the same bounds, only one of which is shown after binding. The constructor reads ratios and
 * padding from styled attributes. onFinishInflate finds the six children by id and makes this view
 * their click handler. onMeasure and onLayout size and place them. bindData fills the slots from
 * an adapter starting at a given position, and each shown view gets its data position as a tag,
 * which onClick passes to the listener. The children are looked up in onFinishInflate, so
 * inflation must finish before any binding or measuring.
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

public class CThreeHorLayoutView extends ViewGroup implements View.OnClickListener,
		ArticleBindable {

	private Context context;
	private int screenWidth;
	/**
	 * Share of middleItemWidth (the first two slots minus their gap) given to the first slot; the
	 * second slot gets the rest.
	 */
	private float firstRatio = 0.5f; // 第一个区域占前两个区域的比例
	/**
	 * Share of (width - itemPadding) given to the first two slots together, gap included; the
	 * third slot takes what remains.
	 */
	private float secondRatio = 0.5f; // 前两个区域占整体宽度的比例
	/**
	 * Horizontal gap in pixels, used once between each pair of neighbouring slots.
	 */
	private int itemPadding = 12;
	private float heightRatio = 0.5f; // 控件的高度占宽度的比例
	private ItemClickListener clickListener;
	private TextView title1;
	private TextView title2;
	private TextView title3;
	private UrlImageView adImage1;
	private UrlImageView adImage2;
	private UrlImageView adImage3;

	public CThreeHorLayoutView(Context context) {
		this(context, null);
	}

	public CThreeHorLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CThreeHorLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Display width in pixels, passed to ImageUrls.cutText when image URLs are prepared.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// With no attrs, from the one-argument constructor, the field defaults stay; indices 0, 1,
		// 8 and 9 are positions in StyleResources.SubscribeStyle.
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					StyleResources.SubscribeStyle, 0, 0);
			heightRatio = array.getFloat(0, 0.5f);
			itemPadding = array.getDimensionPixelSize(1, 12);
			firstRatio = array.getFloat(8, 0.5f);
			secondRatio = array.getFloat(9, 0.5f);
			array.recycle();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the six slot views forward clicks; the Integer tag is the adapter position that
		// bindArticle set on whichever view of the slot is visible.
		switch (v.getId()) {
		case R.id.three_layout_title1:
		case R.id.three_layout_title2:
		case R.id.three_layout_title3:
		case R.id.three_layout_ad_image1:
		case R.id.three_layout_ad_image2:
		case R.id.three_layout_ad_image3:
			if (clickListener != null) {
				clickListener.onItemClick((Integer) v.getTag(), v);
			}
			break;
		}
	}

	@Override
	public int getDataCapacity() {
		// bindData visits this many consecutive adapter positions, one per slot.
		return 3;
	}

	@Override
	public void bindData(int startPos, CollectionCursorAdapter data) {
		final int dataCount = data.getItemCount();
		// A start at or past the end hides the whole row. Example: with 7 items, startPos 9 hides
		// the row, while startPos 6 binds item 6 to slot 0 and clears slots 1 and 2.
		if (startPos >= dataCount) {
			setVisibility(View.GONE);
			return;
		} else {
			setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < getDataCapacity(); i++) {
			int itemDataPos = startPos + i;
			Article article = null;
			// A slot is also cleared when the adapter returns null for an in-range position.
			if (itemDataPos < dataCount
					&& (article = (Article) data.getItem(itemDataPos)) != null) {
				bindArticle(i, itemDataPos, article);
			} else {
				clearItem(i);
			}
		}
	}

	@Override
	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * quadrant picks the slot (0 left, 1 middle, 2 right), and other values do nothing. A
	 * non-empty special image shows the image and hides the title; otherwise the title text is
	 * shown and the image hidden.
	 */
	public void bindArticle(int quadrant, int articlePosInData,
			Article articleData) {
		switch (quadrant) {
		case 0: // 左侧
			String url = articleData.getSpecialImg();
			if (!TextUtils.isEmpty(url)) {
				title1.setVisibility(View.GONE);
				adImage1.setVisibility(View.VISIBLE);
				adImage1.setTag(articlePosInData);
				adImage1.setImageNeedBackground(true);
				adImage1.setProperty(2, -1, -1, 2, 0);
				// The URL is rewritten for the screen width before it is loaded.
				url = ImageUrls.cutText(url, screenWidth, -1);
				adImage1.setIconUrlWithMode(url, false);
			} else {
				adImage1.setVisibility(View.GONE);
				title1.setVisibility(View.VISIBLE);
				title1.setTag(articlePosInData);
				title1.setText(articleData.getTitle());
			}

			break;
		case 1: // 中间
			String m_url = articleData.getSpecialImg();
			if (!TextUtils.isEmpty(m_url)) {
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
		case 2: // 右侧
			String r_url = articleData.getSpecialImg();
			if (!TextUtils.isEmpty(r_url)) {
				title3.setVisibility(View.GONE);
				adImage3.setVisibility(View.VISIBLE);
				adImage3.setTag(articlePosInData);
				adImage3.setImageNeedBackground(true);
				adImage3.setProperty(2, -1, -1, 2, 0);
				r_url = ImageUrls.cutText(r_url, screenWidth, -1);
				adImage3.setIconUrlWithMode(r_url, false);
			} else {
				adImage3.setVisibility(View.GONE);
				title3.setVisibility(View.VISIBLE);
				title3.setTag(articlePosInData);
				title3.setText(articleData.getTitle());
			}

			break;
		}
	}

	/**
	 * Hides both views of a slot, but onLayout still reserves its width, so the row keeps a blank
	 * gap there.
	 */
	public void clearItem(int dataPosition) {
		switch (dataPosition) {
		case 0:
			title1.setVisibility(View.GONE);
			adImage1.setVisibility(View.GONE);
			break;
		case 1:
			title2.setVisibility(View.GONE);
			adImage2.setVisibility(View.GONE);
			break;
		case 2:
			title3.setVisibility(View.GONE);
			adImage3.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Every one of these six ids must exist in the inflated layout; a missing one leaves a
		// null field and the listener calls below throw.
		title1 = (TextView) findViewById(R.id.three_layout_title1);
		title2 = (TextView) findViewById(R.id.three_layout_title2);
		title3 = (TextView) findViewById(R.id.three_layout_title3);
		adImage1 = (UrlImageView) findViewById(R.id.three_layout_ad_image1);
		adImage2 = (UrlImageView) findViewById(R.id.three_layout_ad_image2);
		adImage3 = (UrlImageView) findViewById(R.id.three_layout_ad_image3);

		title1.setOnClickListener(this);
		title2.setOnClickListener(this);
		title3.setOnClickListener(this);
		adImage1.setOnClickListener(this);
		adImage2.setOnClickListener(this);
		adImage3.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size set here is replaced by setMeasuredDimension at the end.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width only, and heightMeasureSpec is ignored. Example: width 720,
		// itemPadding 12 and both ratios 0.5 give height 360, firstItemWidth 354, thirdItemWidth
		// 354, middleItemWidth 342, and 171 for oneWidth and twoWidth.
		int height = (int) (width * heightRatio);
		// The widths always add back to the full width: oneWidth + twoWidth + thirdItemWidth + 2 *
		// itemPadding = width, for example 171 + 171 + 354 + 24 = 720.
		int firstItemWidth = (int) ((width - itemPadding) * secondRatio);
		int thirdItemWidth = width - firstItemWidth - itemPadding;
		int middleItemWidth = firstItemWidth - itemPadding;

		int oneWidth = (int) (middleItemWidth * firstRatio);
		int twoWidth = middleItemWidth - oneWidth;

		title1.measure(
				MeasureSpec.makeMeasureSpec(oneWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		adImage1.measure(
				MeasureSpec.makeMeasureSpec(oneWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		title2.measure(
				MeasureSpec.makeMeasureSpec(twoWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		adImage2.measure(
				MeasureSpec.makeMeasureSpec(twoWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		title3.measure(
				MeasureSpec.makeMeasureSpec(thirdItemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		adImage3.measure(
				MeasureSpec.makeMeasureSpec(thirdItemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Slots are placed left to right from x = 0 using the titles' measured widths, and each
		// image takes its title's rectangle; the l, t, r and b arguments are not used. With widths
		// 171, 171 and 354 and padding 12, the slots span 0–171, 183–354 and 366–720.
		int left = 0;
		int right = 0;
		int width = title1.getMeasuredWidth();
		right = right + width;
		int height = getMeasuredHeight();
		title1.layout(left, 0, right, height);
		adImage1.layout(left, 0, right, height);
		// 设置第二个位置
		left = right + itemPadding;
		right = right + itemPadding + title2.getMeasuredWidth();
		title2.layout(left, 0, right, height);
		adImage2.layout(left, 0, right, height);
		// 右面
		left = right + itemPadding;
		right = right + itemPadding + title3.getMeasuredWidth();
		title3.layout(left, 0, right, height);
		adImage3.layout(left, 0, right, height);
	}

}
