/*
 * Binds one package-subscription entry into a card: cover, title, subscriber count, struck-through
 * total value, bold price, optional discount, an expandable description and a grid of up to three
 * books from the package. onFinishInflate wires views and click targets. bindItem takes the
 * module's first category and passes it to setData, which fills the views and reuses one grid
 * adapter across binds. Header, cover and title bar clicks report the category, and grid clicks
 * report one book, each logging a tracking event.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.mall.view.adapter.SubscribeGridAdapter;
import com.netease.pris.stat.ActionTracker;

import java.util.ArrayList;
import java.util.List;

import jp.welvimex.toc.MyGridView;

public class BookBaoYueCell extends CenterModuleItemLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView titleView;

	private TextView orderedCountView;

	private TextView valuesView;

	private TextView priceView;

	private TextView discountView;

	private TextView descInfoView;
	private TextView descExploreView;

	/**
	 * When true, setData measures the description and shows or hides the explore toggle; bindItem
	 * sets it before each setData.
	 */
	private boolean descNeedsMeasure = true;

	private View titleBar;
	private TextView hotBookTitleView;
	private TextView hotBookMoreView;
	private MyGridView gridView;
	private SubscribeGridAdapter adapter;

	private SubCenterCategory category;

	public BookBaoYueCell(Context context) {
		super(context);
	}

	public BookBaoYueCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();
	}

	private UrlImageView coverImage;

	private void initViews() {
		findViewById(R.id.baoyue_header).setOnClickListener(this);
		coverImage = (UrlImageView) findViewById(R.id.baoyue_cover);
		coverImage.setOnClickListener(this);
		// The cover's width and height come from index 0 and 1 of the scaled size array and are
		// set before any image loads.
		ViewGroup.LayoutParams params = coverImage.getLayoutParams();
		int[] coverSize = BookTagHelper.getBookCoverSizeScaled(getContext(),
				0.3f, 1.39f);
		params.width = coverSize[0];
		params.height = coverSize[1];
		coverImage.setLayoutParams(params);

		titleView = (TextView) findViewById(R.id.baoyue_title);
		orderedCountView = (TextView) findViewById(R.id.baoyue_ordered_count);

		valuesView = (TextView) findViewById(R.id.baoyue_values);
		// OR keeps the view's existing paint flags while adding strike-through for the total value
		// and fake bold for the price.
		valuesView.setPaintFlags(valuesView.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		priceView = (TextView) findViewById(R.id.baoyue_price);
		priceView.setPaintFlags(priceView.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);

		descInfoView = (TextView) findViewById(R.id.desc_info);
		descExploreView = (TextView) findViewById(R.id.desc_info_explore);

		discountView = (TextView) findViewById(R.id.baoyue_discount);

		hotBookTitleView = (TextView) findViewById(R.id.hot_book_title);
		hotBookMoreView = (TextView) findViewById(R.id.hot_book_more);

		titleBar = findViewById(R.id.title_bar);
		titleBar.setOnClickListener(this);
		gridView = (MyGridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void bindItem(CenterModule entry, int position) {
		if (entry != null) {
			List<SubCenterCategory> categories = entry.getCategories();
			// A null entry or an empty category list binds nothing, leaving whatever the cell
			// showed before.
			if (categories != null && categories.size() != 0) {
				// The flag is set before each setData so that every bindItem measures the
				// description and updates the explore toggle.
				descNeedsMeasure = true;
				SubCenterCategory category = categories.get(0);
				setData(category);

				// With no more-name, the more label is hidden and the title bar stops responding
				// to clicks.
				if (TextUtils.isEmpty(entry.getMoreName())) {
					hotBookMoreView.setVisibility(GONE);
					titleBar.setOnClickListener(null);
				} else {
					hotBookMoreView.setVisibility(VISIBLE);
					hotBookMoreView.setText(entry.getMoreName());
				}
			}
		}
	}

	public void setData(SubCenterCategory cat) {
		if (cat != null) {
			category = cat;
			coverImage.setProperty(2, -1, -1, 2, 0);
			coverImage.setIconUrlWithMode(category.getCoverUrl(), false);
			titleView.setText(category.getDisplayTitle());
			descInfoView.setText(category.getDesc());

			if (descNeedsMeasure) {
				int[] size = DeviceUtils.getScreenSize(getContext());
				// Lines are counted at the width the text would get: screen width minus 32dp, e.g.
				// a 1080px screen at density 3 gives 1080 - 96 = 984px.
				StaticLayout layout = new StaticLayout(category.getDesc(),
						descInfoView.getPaint(), size[0]
						- DensityUtil.dipToPx(getContext(), 32f),
						Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
				int rows = layout.getLineCount();
				// More than three lines shows the toggle in its collapsed state (tag false);
				// onClick reads that tag to pick the next state.
				if (rows > 3) {
					descExploreView.setVisibility(VISIBLE);
					descExploreView.setTag(false);
					descExploreView.setOnClickListener(this);
				} else {
					descExploreView.setVisibility(GONE);
				}
			}

			orderedCountView.setText(getContext().getResources().getString(
					R.string.baoyue_ordered_count,
					DensityUtil.formatCount(category.getSubscribed())));
			valuesView.setText(getContext().getResources().getString(
					R.string.baoyue_books_values, category.getTotalValue()));
			priceView.setText(String.valueOf(category.getPrice()));

			if (TextUtils.isEmpty(category.getDiscount())) {
				discountView.setVisibility(GONE);
			} else {
				discountView.setVisibility(VISIBLE);
				discountView.setText(category.getDiscount());
			}

			hotBookTitleView.setText(getContext().getResources().getString(
					R.string.baoyue_book_in_package, category.getCount()));

			// Children are converted to subscriptions but the loop stops at three, so a package
			// with five books shows the first three; with null children the grid keeps its
			// previous list.
			if (category.getChildren() != null) {
				List<Subscribe> subs = new ArrayList<Subscribe>();
				for (SubCenterCategory sub : category.getChildren()) {
					subs.add(sub.toSubscribe());
					if (subs.size() == 3) {
						break;
					}
				}

				// The adapter is created once and then handed new lists, so the grid is not
				// re-attached on each bind.
				if (adapter != null) {
					adapter.setSubscribes(subs);
				} else {
					adapter = new SubscribeGridAdapter(getContext(), subs);
					gridView.setAdapter(adapter);
				}
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			Subscribe subscribe = adapter.getSubscribe(position);
			// The listener is told even when the position yields no subscription; the tracking
			// event needs both the book and the bound category.
			if (itemClickListener != null) {
				itemClickListener.onItemChanged(subscribe);
			}

			if (subscribe != null && category != null) {
				ActionTracker.logEvent(4185,
						subscribe.getId(), category.getId(), "BaoyueZhuanqu");
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.desc_info_explore:
			// Tag true means expanded: a click collapses to three lines with the down icon, while
			// false expands to at most 100 lines with the up icon.
			boolean isExplore = (Boolean) v.getTag();
			if (isExplore) {
				v.setTag(false);
				descInfoView.setMaxLines(3);
				((TextView) v).setText(R.string.book_topic_head_explore);
				((TextView) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								SkinManager.getInstance(getContext())
										.getSkinDrawable(
												R.drawable.special_ic_down),
								null);
			} else {
				v.setTag(true);
				descInfoView.setMaxLines(100);
				((TextView) v).setText(R.string.book_topic_head_collect);
				((TextView) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								SkinManager.getInstance(getContext())
										.getSkinDrawable(
												R.drawable.special_ic_up), null);
			}
			break;
		// The header falls through to default, so header, cover and title bar clicks all open the
		// bound category and log the same event; nothing happens until setData has set category.
		case R.id.baoyue_header:

		default:
			if (itemClickListener != null && category != null) {
				itemClickListener.onItemChanged(category);
				ActionTracker.logEvent(4184,
						category.getId(), "BaoyueZhuanqu");
			}
			break;
		}
	}

}
