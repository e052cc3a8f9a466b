/*
 * Row of two image slots for a discover module; each slot shows one category cover and reports
 * clicks. onMeasure splits the width left after the gap and padding by leftRatio and gives both
 * slots a height of the width times heightRatio. onLayout places the slots against the left and
 * right padding, so the gap lies between them. bindItem accepts only module type 1 and fills at
 * most getDataCapacity slots through bindCategory, which starts asynchronous cover loads through
 * each slot's own TwoHorizontalImageCallback. It also stores each category as the slot's tag, so
 * onClick can pass it to the item listener.
 */
package com.netease.pris.fragments.widgets.dsubstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.StyleResources;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.mall.view.CenterModuleItemLayout;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;

import java.util.List;

public class TwoHorizontalDiscoverView extends CenterModuleItemLayout implements
		View.OnClickListener {

	private View leftLayout;

	private View rightLayout;

	private UrlImageView leftImage;

	private UrlImageView rightImage;

	private ImageView leftIcon;

	private ImageView rightIcon;

	private float leftRatio = 0.5f;

	/**
	 * The 0.6 default holds only for views built in code; with XML attributes, an unset ratio
	 * falls back to 0.3 in the constructor.
	 */
	private float heightRatio = 0.6f;

	/**
	 * Horizontal space between the two slots, in pixels, read from attribute index 1.
	 */
	private int gap = 12;

	private int[] slotValues = new int[2];

	/**
	 * Screen width divided by ArticleTemplate.getWebScale(); half of this value goes into each
	 * cover's image URL.
	 */
	private int cellWidth;

	private Context context;

	private CenterModule module;

	private SubCenterCategory[] categories = new SubCenterCategory[2];

	TwoHorizontalImageCallback leftLoader;

	TwoHorizontalImageCallback rightLoader;

	public TwoHorizontalDiscoverView(Context context) {
		this(context, null);
	}

	public TwoHorizontalDiscoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoHorizontalDiscoverView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					StyleResources.SubscribeStyle, 0, 0);

			heightRatio = a.getFloat(0, 0.3f);
			gap = a.getDimensionPixelSize(1, 12);

			leftRatio = a.getFloat(2, 0.5f);

			a.recycle();
		}
		cellWidth = (int) (this.context.getResources().getDisplayMetrics().widthPixels / ArticleTemplate
				.getWebScale());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		leftLayout = findViewById(R.id.discover_two_layout1);
		rightLayout = findViewById(R.id.discover_two_layout2);
		leftImage = (UrlImageView) findViewById(R.id.two_horizontal_view_ad_image1);
		rightImage = (UrlImageView) findViewById(R.id.two_horizontal_view_ad_image2);

		leftIcon = (ImageView) findViewById(R.id.spead_icon1);
		rightIcon = (ImageView) findViewById(R.id.spead_icon2);
		
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);

		// Each slot gets its own callback bound to its image, so a finished load touches only the
		// image it was started for; both slot ids must exist in the inflated layout.
		leftLoader = new TwoHorizontalImageCallback(this, this.leftImage);
		rightLoader = new TwoHorizontalImageCallback(this,
				this.rightImage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Example: a width of 720, a gap of 12 and 24 pixels of padding on each side leave 660, so
		// a leftRatio of 0.5 gives each slot 330; with a heightRatio of 0.3 both slots are 216
		// tall.
		int leftWidth = (int) ((width - gap - this.getPaddingRight() - this
				.getPaddingLeft()) * leftRatio);
		int height = (int) (width * heightRatio);
		// The right slot takes the remainder instead of using its own ratio, so the int truncation
		// never loses a pixel between the slots.
		int rightWidth = width - leftWidth - gap - this.getPaddingRight()
				- this.getPaddingLeft();

		int moduleWidthSpec = MeasureSpec.makeMeasureSpec(leftWidth,
				MeasureSpec.EXACTLY);
		int moduleHeightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		leftLayout.measure(moduleWidthSpec, moduleHeightSpec);

		rightLayout.measure(MeasureSpec.makeMeasureSpec(rightWidth,
				MeasureSpec.EXACTLY), moduleHeightSpec);

		// Bottom padding is added to the height but top padding is not, because the children are
		// laid out from y = 0.
		setMeasuredDimension(width, height + this.getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = this.getPaddingLeft();
		leftLayout.layout(left, 0, left + leftLayout.getMeasuredWidth(),
				leftLayout.getMeasuredHeight());

		// Aligns the right slot to the right padding; the space left between the two slots is the
		// gap.
		int right = this.getMeasuredWidth() - rightLayout.getMeasuredWidth()
				- this.getPaddingRight();
		rightLayout.layout(right,
				0,
				this.getMeasuredWidth() - this.getPaddingRight(),
				rightLayout.getMeasuredHeight());
	}

	public int getDataCapacity() {
		return 2;
	}

	@Override
	public void bindItem(CenterModule module, int pos) {
		this.module = module;
		// The module is stored even when it is rejected, and a rejected module leaves the current
		// visibility and slots as they were.
		if (module == null || module.getModule() != 1) {
			return;
		}
		List<SubCenterCategory> items = module.getCategories();
		if (items == null || items.size() <= 0) {
			this.setVisibility(View.GONE);
			return;
		}
		this.setVisibility(View.VISIBLE);

		int dataLen = items.size();
		int capacity = getDataCapacity();
		for (int j = 0; j < dataLen && j < capacity; j++) {
			SubCenterCategory category = items.get(j);
			categories[j] = category;
			bindCategory(j, category);

			// reportClick is called for each category as it is bound, not when it is clicked.
			category.reportClick();
		}
		// With a single category, the right slot (index 1) is hidden and its image is cleared.
		if (dataLen < capacity) {
			for (int i = dataLen; i < capacity; i++) {
				clearCategory(dataLen);
			}
		}
	}

	private void bindCategory(int index, SubCenterCategory category) {
		String url = null;
		switch (index) {
		case 0:
			url = category.getCoverUrl();
			if (!TextUtils.isEmpty(url)) {
				leftLayout.setVisibility(View.VISIBLE);

				// Builds the image URL from the cover URL and half of cellWidth.
				String imageurl = ImageUrls.cutText(url, cellWidth / 2, -1);
				
				// Reloads only when the URL has changed or no drawable is set, so rebinding the
				// same category keeps the shown image instead of flashing the placeholder.
				if (!leftImage.isSameUrl(imageurl)
						|| leftImage.getDrawable() == null) {
					leftImage.setImageDrawable(SkinManager.getInstance(context)
							.getSkinDrawable(R.drawable.loading_banner));
					leftImage.setImageNeedBackground(true);
					leftImage.setProperty(2, -1, -1, 2, 0);
					leftImage.setNeedAlphaAnimation(true);
					leftImage.setIconUrlWithModeAndListener(imageurl, false,
							leftLoader);
				}

			} else {
				// Without a cover URL, the slot stays visible and its image is left as it was.
				leftLayout.setVisibility(View.VISIBLE);
			}
			// onClick forwards this tag, so it is set whether or not a cover URL exists.
			leftLayout.setTag(category);
			break;
		case 1:
			url = category.getCoverUrl();
			if (!TextUtils.isEmpty(url)) {
				rightLayout.setVisibility(View.VISIBLE);

				String imageUrl = ImageUrls.cutText(url, cellWidth / 2, -1);
				if (!rightImage.isSameUrl(imageUrl)
						|| rightImage.getDrawable() == null) {
					rightImage
							.setImageDrawable(SkinManager.getInstance(context)
									.getSkinDrawable(R.drawable.loading_banner));
					rightImage.setImageNeedBackground(true);
					rightImage.setNeedAlphaAnimation(true);
					rightImage.setProperty(2, -1, -1, 2, 0);
					rightImage.setIconUrlWithModeAndListener(imageUrl, false,
							rightLoader);
				}
			} else {
				rightLayout.setVisibility(View.VISIBLE);
			}
			rightLayout.setTag(category);
			break;
		}
	}

	/**
	 * Dropping the drawable makes the next bindCategory reload the cover, since that method
	 * reloads whenever the drawable is null.
	 */
	private void clearCategory(int index) {
		switch (index) {
		case 0:
			leftLayout.setVisibility(View.GONE);
			leftImage.setImageDrawable(null);
			break;
		case 1:
			rightLayout.setVisibility(View.GONE);
			rightImage.setImageDrawable(null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_two_layout1:
		case R.id.discover_two_layout2:
			// itemClickListener comes from CenterModuleItemLayout; a slot that was never bound has
			// a null tag, so the listener can receive null.
			if (itemClickListener != null) {
				itemClickListener.onItemChanged((SubCenterCategory) v.getTag());
			}
			break;
		}
	}

}
