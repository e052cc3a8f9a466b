/*
 * Shows four consecutive adapter articles in a two-by-two grid separated by a spacing, each cell
 * showing a banner image when its article has a special image and title text otherwise. The
 * constructor reads the ratios and spacing from styled attributes, onFinishInflate makes this view
 * the click handler of all eight candidate children, bindData fills or hides the cells, and
 * onMeasure and onLayout size and place them from the width alone. Each shown child carries its
 * adapter row as its tag, which onClick hands to the listener.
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

public class CFourLayoutView extends ViewGroup implements View.OnClickListener, ArticleBindable {
	private TextView title1Text;
	private TextView title1Desc;
	private TextView title2Text;
	private TextView title3Text;
	private TextView title4Text;
	private View titleBlock;
	private UrlImageView adImage1;
	private UrlImageView adImage2;
	private UrlImageView adImage3;
	private UrlImageView adImage4;
	private ItemClickListener listener;

	/**
	 * Pixels between the columns and between the rows; attribute index 1, default 12.
	 */
	private int spacing = 12;
	/**
	 * Whole view height as a fraction of its width; e.g. 0.5 on 720 px gives 360.
	 */
	private float leftRatio = 0.5f;
	/**
	 * Share of the width minus spacing given to the left column.
	 */
	private float rightRatio = 0.5f;
	/**
	 * Top-left cell height as a fraction of the left column width.
	 */
	private float innerRatio = 0.5f;
	/**
	 * Top-right cell height as a fraction of the right column width.
	 */
	private float lowerRatio = 0.5f;
	/**
	 * Display width in pixels, used as the width when building banner image URLs.
	 */
	private int screenWidth;
	private Context context;
	
	public CFourLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CFourLayoutView(Context context) {
		this(context, null);
	}

	public CFourLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		
		if ( attrs != null ) {
			// SubscribeStyle values are read by position; any attribute not set in XML keeps the
			// default given, and recycle frees the array after reading.
			TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.SubscribeStyle, 0, 0);
			leftRatio = a.getFloat(0, 0.5f);
			rightRatio = a.getFloat(2, 0.5f);
			spacing = a.getDimensionPixelSize(1, 12);
			innerRatio = a.getFloat(10, 0.5f);
			lowerRatio = a.getFloat(11, 0.5f);
			a.recycle();
		}
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		titleBlock = findViewById(R.id.four_layout_title1);
		title1Text = (TextView) findViewById(R.id.four_layout_title1_title);
		title1Desc = (TextView) findViewById(R.id.four_layout_title1_des);
		title2Text = (TextView) findViewById(R.id.four_layout_title2);
		title3Text = (TextView) findViewById(R.id.four_layout_title3);
		title4Text = (TextView) findViewById(R.id.four_layout_title4);

		adImage1 = (UrlImageView) findViewById(R.id.four_layout_ad_image1);
		adImage2 = (UrlImageView) findViewById(R.id.four_layout_ad_image2);
		adImage3 = (UrlImageView) findViewById(R.id.four_layout_ad_image3);
		adImage4 = (UrlImageView) findViewById(R.id.four_layout_ad_image4);

		// Cell 0 takes clicks on the whole title block, the view that bindArticle tags, not on its
		// inner texts.
		titleBlock.setOnClickListener(this);
		title2Text.setOnClickListener(this);
		title3Text.setOnClickListener(this);
		title4Text.setOnClickListener(this);

		
		adImage1.setOnClickListener(this);
		adImage2.setOnClickListener(this);
		adImage3.setOnClickListener(this);
		adImage4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.four_layout_title1:
		case R.id.four_layout_title2:
		case R.id.four_layout_title3:
		case R.id.four_layout_title4:
		case R.id.four_layout_ad_image1:
		case R.id.four_layout_ad_image2:
		case R.id.four_layout_ad_image3:
		case R.id.four_layout_ad_image4:
			if (listener != null) {
				// The tag is the adapter row that bindArticle stored on this child.
				Integer position = (Integer) v.getTag();
				listener.onItemClick(position, v);
			}
			break;
		}
	}

	@Override
	public int getDataCapacity() {
		return 4;
	}

	@Override
	public void bindData(int position, CollectionCursorAdapter adapter) {
		// If the first row is past the end the whole grid is hidden; otherwise cell i shows row
		// position+i, and cells past the end or with a null item are hidden. E.g. 6 items from
		// position 4: cells 0 and 1 show rows 4 and 5, cells 2 and 3 are hidden.
		int itemCount = adapter.getItemCount();
		if (position >= itemCount) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			int capacity = getDataCapacity();
			for (int i = 0; i < capacity; i++) {
				int index = position + i;
				Article article;
				if (index < itemCount && (article = (Article) adapter.getItem(index)) != null) {
					bindArticle(i, index, article);
				} else {
					hideItem(i);
				}
			}
		}
	}


	@Override
	public void setClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * subIndex picks the cell and position is the adapter row saved as the tag for clicks. Each
	 * case sets both the banner's and the text's visibility, so a cell switches cleanly between
	 * the two forms on rebinding.
	 */
	public void bindArticle(int subIndex, int position, Article article) {
		switch (subIndex) {
		case 0:
			String specialImg = article.getSpecialImg();
			if (!TextUtils.isEmpty(specialImg)) {
				titleBlock.setVisibility(View.GONE);
				adImage1.setVisibility(View.VISIBLE);
				adImage1.setTag(position);
				adImage1.setImageNeedBackground(true);
				adImage1.setProperty(2, -1, -1, 2, 0);
				String imageUrl = ImageUrls.cutText(specialImg, screenWidth, -1);
				adImage1.setIconUrlWithMode(imageUrl, false);
				
			} else {
				adImage1.setVisibility(View.GONE);
				titleBlock.setVisibility(View.VISIBLE);
				titleBlock.setTag(position);
				title1Text.setText(article.getTitle());	
				// Only cell 0 has a description line, filled from the special topic article title.
				title1Desc.setText(article.getSpecialTopicArticleTitle());	
			}
			break;
		case 1:
			specialImg = article.getSpecialImg();
			if (!TextUtils.isEmpty(specialImg)) {
				title2Text.setVisibility(View.GONE);
				adImage2.setVisibility(View.VISIBLE);
				adImage2.setTag(position);
				adImage2.setImageNeedBackground(true);
				adImage2.setProperty(2, -1, -1, 2, 0);
				String imageUrl = ImageUrls.cutText(specialImg, screenWidth, -1);
				adImage2.setIconUrlWithMode(imageUrl, false);
			} else {
				adImage2.setVisibility(View.GONE);
				title2Text.setVisibility(View.VISIBLE);
				title2Text.setTag(position);
				title2Text.setText(article.getTitle());	
			}
			break;
		case 2:
			specialImg = article.getSpecialImg();
			if (!TextUtils.isEmpty(specialImg)) {
				title3Text.setVisibility(View.GONE);
				adImage3.setVisibility(View.VISIBLE);
				adImage3.setTag(position);
				adImage3.setImageNeedBackground(true);
				adImage3.setProperty(2, -1, -1, 2, 0);
				String imageUrl = ImageUrls.cutText(specialImg, screenWidth, -1);
				adImage3.setIconUrlWithMode(imageUrl, false);
			} else {
				adImage3.setVisibility(View.GONE);
				title3Text.setVisibility(View.VISIBLE);
				title3Text.setTag(position);
				title3Text.setText(article.getTitle());	
			}
			break;
		case 3:
			specialImg = article.getSpecialImg();
			if (!TextUtils.isEmpty(specialImg)) {
				title4Text.setVisibility(View.GONE);
				adImage4.setVisibility(View.VISIBLE);
				adImage4.setTag(position);
				adImage4.setImageNeedBackground(true);
				adImage4.setProperty(2, -1, -1, 2, 0);
				String imageUrl = ImageUrls.cutText(specialImg, screenWidth, -1);
				adImage4.setIconUrlWithMode(imageUrl, false);
			} else {
				adImage4.setVisibility(View.GONE);
				title4Text.setVisibility(View.VISIBLE);
				title4Text.setTag(position);
				title4Text.setText(article.getTitle());				
			}
			break;
		}
	}

	/**
	 * Hides both candidates of one cell; the grid's geometry stays the same because measure and
	 * layout handle every child whatever its visibility.
	 */
	public void hideItem(int subIndex) {
		switch (subIndex) {
		case 0:
			titleBlock.setVisibility(View.GONE);
			adImage1.setVisibility(View.GONE);
			break;
		case 1:
			title2Text.setVisibility(View.GONE);
			adImage2.setVisibility(View.GONE);
			break;
		case 2:
			title3Text.setVisibility(View.GONE);
			adImage3.setVisibility(View.GONE);
			break;
		case 3:
			title4Text.setVisibility(View.GONE);
			adImage4.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size super stores is replaced by the setMeasuredDimension call at the end.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		
		int rightTotalWidth = 0;
		int leftTotalWidth = 0;
		
		// The height spec is not read; all heights come from the width and the ratios.
		int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With width 720, spacing 12 and all ratios 0.5: height 360, columns 354 and 354, left
		// cells 177 and 171 high, right cells 177 and 171 high.
		int totalHeight = (int) (totalWidth * leftRatio);
		leftTotalWidth = (int) ((totalWidth - spacing) * rightRatio);
		rightTotalWidth = totalWidth - leftTotalWidth - spacing;
		
		int topHeight = (int)(leftTotalWidth*innerRatio);
		int bottomHeight = totalHeight - spacing - topHeight;
		int topHeightRight = (int)(rightTotalWidth*lowerRatio);
		int bottomHeightRight = totalHeight - spacing - topHeightRight;
		
		// Each cell's text and banner get the same exact size so whichever is visible fills the
		// cell.
		titleBlock.measure(MeasureSpec.makeMeasureSpec(leftTotalWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(topHeight,
						MeasureSpec.EXACTLY));

		adImage1.measure(MeasureSpec.makeMeasureSpec(leftTotalWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(topHeight,
						MeasureSpec.EXACTLY));

		title2Text.measure(
				MeasureSpec.makeMeasureSpec(rightTotalWidth,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(topHeightRight,
						MeasureSpec.EXACTLY));

		adImage2.measure(
				MeasureSpec.makeMeasureSpec(rightTotalWidth,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(topHeightRight,
						MeasureSpec.EXACTLY));
		
		title3Text.measure(MeasureSpec.makeMeasureSpec(leftTotalWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				bottomHeight, MeasureSpec.EXACTLY));

		adImage3.measure(MeasureSpec.makeMeasureSpec(leftTotalWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				bottomHeight, MeasureSpec.EXACTLY));

		title4Text.measure(
				MeasureSpec.makeMeasureSpec(rightTotalWidth,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottomHeightRight,
						MeasureSpec.EXACTLY));


		adImage4.measure(
				MeasureSpec.makeMeasureSpec(rightTotalWidth,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottomHeightRight,
						MeasureSpec.EXACTLY));
		setMeasuredDimension(totalWidth, totalHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int l1 = l, t1 = t;

		int w, h, offset;
		// Children are placed relative to this view, so the incoming bounds are dropped and the
		// origin is 0,0.
		l = t = 0;

		w = titleBlock.getMeasuredWidth();
		l1 = l + w;
		h = titleBlock.getMeasuredHeight();
		t1 = t + h;
		titleBlock.layout(l, t, l1, t1);
		// The banner sits in the same rectangle as the title block; visibility decides which one
		// shows.
		adImage1.layout(l, t, l1, t1);
	
		offset = spacing;

		// The lower-left cell starts one spacing below the upper one; in the 720 px example it
		// spans 189 to 360.
		t = t1 + offset;
		t1 = t + title3Text.getMeasuredHeight();
		title3Text.layout(l, t, l1, t1);		
		adImage3.layout(l, t, l1, t1);
		
		// The right column starts after the left column width plus spacing, 366 to 720 in the
		// example.
		l = titleBlock.getMeasuredWidth() + spacing;
		l1 = l + title2Text.getMeasuredWidth();
		t = 0;
		t1 = title2Text.getMeasuredHeight();
		title2Text.layout(l, t, l1, t1);
		adImage2.layout(l, t, l1, t1);
		
		offset = spacing;
		// The lower-right cell starts one spacing below the upper-right cell, at 189 in the
		// example.
		t = title2Text.getMeasuredHeight() + offset;
		t1 = t + title4Text.getMeasuredHeight();
		title4Text.layout(l, t, l1, t1);	
		adImage4.layout(l, t, l1, t1);
	}
}
