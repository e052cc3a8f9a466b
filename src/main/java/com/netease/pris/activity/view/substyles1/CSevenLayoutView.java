/*
 * Lays out up to seven articles in a fixed two-column mosaic, with each slot showing either a
 * picture or a title and its proportions taken from styled float attributes. onFinishInflate must
 * run first, because it looks up the fourteen child views and makes this view their click handler.
 * bindData maps a window of adapter rows onto the slots through bindArticle or hideItem, and it
 * tags the visible view with its row index. onClick later passes that index to the registered
 * ItemClickListener. onMeasure derives every slot size from the width alone, and onLayout stacks
 * the measured children column by column.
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
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.ImageUrls;

public class CSevenLayoutView extends ViewGroup implements View.OnClickListener,
        ArticleBindable {
    /**
     * Device width in pixels, read once in the constructor and passed to ImageUrls.cutText for
     * every slot, whatever this view's own measured width is.
     */
    private int screenWidth;

    /**
     * All ratios default to 0.5 and are replaced only when attributes are supplied. heightRatio
     * scales the total height from the width, and the others split columns, rows and the
     * bottom-left pair.
     */
    private float heightRatio = 0.5f;
    private float leftColumnRatio = 0.5f;
    private float topLeftRatio = 0.5f;
    private float topRightRatio = 0.5f;
    private float middleLeftRatio = 0.5f;
    private float bottomRightRatio = 0.5f;
    private float splitRatio = 0.5f;
    /**
     * Gap in pixels between columns and between stacked slots; each column uses it twice
     * vertically and once more between items 5 and 6.
     */
    private int itemSpacing = 12;

    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    private TextView titleView4;
    private TextView titleView5;
    private TextView titleView6;
    private TextView titleView7;

    private UrlImageView imageView1;
    private UrlImageView imageView2;
    private UrlImageView imageView3;
    private UrlImageView imageView4;
    private UrlImageView imageView5;
    private UrlImageView imageView6;
    private UrlImageView imageView7;

    private Context context;
    private ItemClickListener itemClickListener;

    public CSevenLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // The no-attribute constructor skips this block, so every ratio stays 0.5 and the spacing
        // stays 12.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    StyleResources.SubscribeStyle, 0, 0);
            // Positional indices into StyleResources.SubscribeStyle: 0 is height, 1 is spacing, 2
            // is left column, 3 top-left, 5 top-right, 4 middle-left, 6 bottom-right and 7 the
            // item 5/6 split.
            heightRatio = typedArray.getFloat(0, 0.5f);
            itemSpacing = typedArray.getDimensionPixelSize(1, 12);

            leftColumnRatio = typedArray.getFloat(2, 0.5f);
            topLeftRatio = typedArray.getFloat(3, 0.5f);
            topRightRatio = typedArray.getFloat(5, 0.5f);

            middleLeftRatio = typedArray.getFloat(4, 0.5f);
            bottomRightRatio = typedArray.getFloat(6, 0.5f);

            splitRatio = typedArray.getFloat(7, 0.5f);
            // Recycling returns the TypedArray to the framework, so no value may be read from it
            // after this line.
            typedArray.recycle();
        }
    }

    public CSevenLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CSevenLayoutView(Context context) {
        this(context, null, 0);
    }

    /**
     * The inflated layout must contain all fourteen ids below, because each result is used at once
     * without a null check. Every child, title or image, routes its clicks back to this view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView1 = (TextView) findViewById(R.id.seven_layout_title1);
        titleView2 = (TextView) findViewById(R.id.seven_layout_title2);
        titleView3 = (TextView) findViewById(R.id.seven_layout_title3);
        titleView4 = (TextView) findViewById(R.id.seven_layout_title4);
        titleView5 = (TextView) findViewById(R.id.seven_layout_title5);
        titleView6 = (TextView) findViewById(R.id.seven_layout_title6);
        titleView7 = (TextView) findViewById(R.id.seven_layout_title7);

        imageView1 = (UrlImageView) findViewById(R.id.seven_layout_ad_image1);
        imageView2 = (UrlImageView) findViewById(R.id.seven_layout_ad_image2);
        imageView3 = (UrlImageView) findViewById(R.id.seven_layout_ad_image3);
        imageView4 = (UrlImageView) findViewById(R.id.seven_layout_ad_image4);
        imageView5 = (UrlImageView) findViewById(R.id.seven_layout_ad_image5);
        imageView6 = (UrlImageView) findViewById(R.id.seven_layout_ad_image6);
        imageView7 = (UrlImageView) findViewById(R.id.seven_layout_ad_image7);

        titleView1.setOnClickListener(this);
        titleView2.setOnClickListener(this);
        titleView3.setOnClickListener(this);
        titleView4.setOnClickListener(this);
        titleView5.setOnClickListener(this);
        titleView6.setOnClickListener(this);
        titleView7.setOnClickListener(this);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);

    }

    /**
     * Each of the fourteen child ids falls through to one branch that reads the Integer tag
     * bindArticle placed on the view shown for that slot. For example, a picture in slot 2 bound
     * from row 9 reports index 9. Clicks are dropped when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.seven_layout_title1:
        case R.id.seven_layout_ad_image1:
        case R.id.seven_layout_title2:
        case R.id.seven_layout_ad_image2:
        case R.id.seven_layout_title3:
        case R.id.seven_layout_ad_image3:
        case R.id.seven_layout_title4:
        case R.id.seven_layout_ad_image4:
        case R.id.seven_layout_title5:
        case R.id.seven_layout_ad_image5:
        case R.id.seven_layout_title6:
        case R.id.seven_layout_ad_image6:
        case R.id.seven_layout_title7:
        case R.id.seven_layout_ad_image7:
            if (null != itemClickListener) {
                itemClickListener.onItemClick((Integer) v.getTag(), v);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public int getDataCapacity() {
        return 7;
    }

    /**
     * Binds rows startIndex to startIndex+6 onto slots 0 to 6. If startIndex is at or past the row
     * count, the whole view is gone. For example, with startIndex 3 and 6 rows, slots 0 to 2 get
     * rows 3, 4 and 5, and slots 3 to 6 are hidden.
     */
    @Override
    public void bindData(int startIndex, CollectionCursorAdapter data) {
        int count = data.getItemCount();
        if (startIndex >= count) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < getDataCapacity(); ++i) {
            int dataIndex = startIndex + i;
            Article article = null;
            // A slot past the data, or whose item is null, is hidden.
            if (dataIndex < count
                    && (article = (Article) data.getItem(dataIndex)) != null) {
                bindArticle(i, dataIndex, article);
            } else {
                hideItem(i);
            }
        }
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        // Stored only; onClick reads it on each click, so it may be set before or after binding.
        this.itemClickListener = listener;
    }

    // Left column holds items 1, 3 and the 5/6 pair; right column holds items 2, 4 and 7.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any parent height is ignored: setMeasuredDimension below reports a height derived from
        // the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Worked example with width 1000, heightRatio 1.0, spacing 12 and column, row and split
        // ratios of 0.5, 0.6, 0.6, 0.6, 0.6 and 0.5: height is 1000.
        int height = (int) (width * heightRatio);

        // The right column takes what remains after the left column and one gap: 500 and 1000
        // minus 500 minus 12, which is 488. The int casts truncate throughout.
        int sNumWidth = (int) (width * leftColumnRatio);
        int bNumWidth = width - sNumWidth - itemSpacing;

        // Left rows scale with the left column width and right rows with the right width, so rows
        // follow width rather than total height: 300, 300, 292 and 292 in the example.
        int v1Height = (int) (sNumWidth * topLeftRatio);
        int v3Height = (int) (sNumWidth * middleLeftRatio);
        int v2Height = (int) (bNumWidth * topRightRatio);
        int v4Height = (int) (bNumWidth * bottomRightRatio);
        // The bottom-left pair fills the rest of the height after items 1 and 3 and two gaps: 1000
        // minus 600 minus 24 is 376.
        int v5Height = height - v1Height - v3Height - itemSpacing * 2;

        // Items 5 and 6 share the left width minus one gap, and item 6 takes the remainder so
        // truncation loses no pixel: 244 and 244.
        int v5Width = (int) ((sNumWidth - itemSpacing) * splitRatio);
        int v6Width = sNumWidth - itemSpacing - v5Width;

        // Item 7 fills the rest of the right column after items 2 and 4 and two gaps: 1000 minus
        // 584 minus 24 is 392.
        int v7Height = height - (v2Height + v4Height + itemSpacing) - itemSpacing;

        // The title and image of each slot get the same exact size, because both are laid over the
        // same rectangle and bindArticle shows only one of them.
        titleView1.measure(
                MeasureSpec.makeMeasureSpec(sNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v1Height, MeasureSpec.EXACTLY));
        imageView1.measure(
                MeasureSpec.makeMeasureSpec(sNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v1Height, MeasureSpec.EXACTLY));

        titleView3.measure(
                MeasureSpec.makeMeasureSpec(sNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v3Height, MeasureSpec.EXACTLY));
        imageView3.measure(
                MeasureSpec.makeMeasureSpec(sNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v3Height, MeasureSpec.EXACTLY));

        titleView5.measure(
                MeasureSpec.makeMeasureSpec(v5Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v5Height, MeasureSpec.EXACTLY));
        imageView5.measure(
                MeasureSpec.makeMeasureSpec(v5Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v5Height, MeasureSpec.EXACTLY));

        titleView6.measure(
                MeasureSpec.makeMeasureSpec(v6Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v5Height, MeasureSpec.EXACTLY));
        imageView6.measure(
                MeasureSpec.makeMeasureSpec(v6Width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v5Height, MeasureSpec.EXACTLY));

        titleView2.measure(
                MeasureSpec.makeMeasureSpec(bNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v2Height, MeasureSpec.EXACTLY));
        imageView2.measure(
                MeasureSpec.makeMeasureSpec(bNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v2Height, MeasureSpec.EXACTLY));

        titleView4.measure(
                MeasureSpec.makeMeasureSpec(bNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v4Height, MeasureSpec.EXACTLY));
        imageView4.measure(
                MeasureSpec.makeMeasureSpec(bNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v4Height, MeasureSpec.EXACTLY));

        titleView7.measure(
                MeasureSpec.makeMeasureSpec(bNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v7Height, MeasureSpec.EXACTLY));
        imageView7.measure(
                MeasureSpec.makeMeasureSpec(bNumWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(v4Height, MeasureSpec.EXACTLY));

        // The width is the given spec size, and the height is width times heightRatio, whatever
        // the parent allowed.
        setMeasuredDimension(width, height);
    }

    /**
     * Positions come from the title views' measured sizes, applied to both views of each slot, so
     * onMeasure must have run. Coordinates are relative to this view, and the l, t, r and b
     * arguments are unused.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int firstItemWidth = titleView1.getMeasuredWidth();
        int firstItemHeight = titleView1.getMeasuredHeight();
        titleView1.layout(0, 0, firstItemWidth, firstItemHeight);
        imageView1.layout(0, 0, firstItemWidth, firstItemHeight);

        // Item 3 starts one gap below item 1: 312 in the example.
        int secondItemTop = 0 + titleView1.getMeasuredHeight() + itemSpacing;
        int secondItemBottom = secondItemTop + titleView3.getMeasuredHeight();
        int secondItemRight = 0 + titleView3.getMeasuredWidth();

        titleView3.layout(0, secondItemTop, secondItemRight, secondItemBottom);
        imageView3.layout(0, secondItemTop, secondItemRight, secondItemBottom);

        // Items 5 and 6 share a top one gap below item 3 and sit side by side, with item 6
        // starting one gap to the right of item 5.
        int thirdItemTop = secondItemBottom + itemSpacing;
        int thirdItemBottom = thirdItemTop + titleView5.getMeasuredHeight();
        int thirdItemRight = 0 + titleView5.getMeasuredWidth();

        titleView5.layout(0, thirdItemTop, thirdItemRight, thirdItemBottom);
        imageView5.layout(0, thirdItemTop, thirdItemRight, thirdItemBottom);

        int item6Left = thirdItemRight + itemSpacing;
        int item6Right = item6Left + titleView6.getMeasuredWidth();
        int item6Bottom = thirdItemTop + titleView6.getMeasuredHeight();

        titleView6.layout(item6Left, thirdItemTop, item6Right, item6Bottom);
        imageView6.layout(item6Left, thirdItemTop, item6Right, item6Bottom);

        // The right column starts one gap right of item 1's width. Item 2 spans from 0 to its
        // measured height, and item7Bottom includes the following gap, which is why it is
        // subtracted back here.
        int item7Left = firstItemWidth + itemSpacing;
        int item7Right = item7Left + titleView2.getMeasuredWidth();
        int item7Bottom = titleView2.getMeasuredHeight() + 0 + itemSpacing;

        titleView2.layout(item7Left, 0, item7Right, item7Bottom - itemSpacing);
        imageView2.layout(item7Left, 0, item7Right, item7Bottom - itemSpacing);

        // Item 4 starts at item 2's bottom plus one gap, and item 7 one gap below item 4, so each
        // right column edge matches the onMeasure sums: 304 to 596, then 608 onward.
        int item8Top = item7Bottom;
        int item8Bottom = item8Top + titleView4.getMeasuredHeight();
        titleView4
                .layout(item7Left, item8Top, item7Right, item8Bottom);
        imageView4
                .layout(item7Left, item8Top, item7Right, item8Bottom);

        int item9Top = item8Bottom + itemSpacing;
        int item9Bottom = item9Top + titleView7.getMeasuredHeight();
        titleView7
                .layout(item7Left, item9Top, item7Right, item9Bottom);
        imageView7
                .layout(item7Left, item9Top, item7Right, item9Bottom);

    }

    /**
     * Fills slot index (0 to 6) from one article. A non-empty special image shows the picture and
     * hides the title; otherwise only the title text is shown. Whichever view becomes visible
     * receives dataIndex as its tag for onClick. Other indices do nothing.
     */
    public void bindArticle(int index, int dataIndex, Article article) {

        switch (index) {
        case 0:

            final String url1 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url1)) {
                titleView1.setVisibility(View.GONE);
                imageView1.setVisibility(View.VISIBLE);

                // The tag must be set on the view being shown, since the hidden view receives no
                // clicks and may still hold an older tag.
                imageView1.setTag(Integer.valueOf(dataIndex));
                imageView1.setImageNeedBackground(true);
                imageView1.setProperty(2, -1, -1, 2, 0);

                // The image URL is adjusted for the device width before loading; the same call and
                // arguments are repeated for every slot.
                String url11 = ImageUrls.cutText(url1, screenWidth, -1);
                imageView1.setIconUrlWithMode(url11, false);

            } else {
                // Title fallback covers both null and empty image strings, as TextUtils.isEmpty
                // treats both as empty.
                imageView1.setVisibility(View.GONE);
                titleView1.setVisibility(View.VISIBLE);

                titleView1.setTag(Integer.valueOf(dataIndex));
                titleView1.setText(article.getTitle());
            }
            break;
        case 1:

            final String url2 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url2)) {
                titleView2.setVisibility(View.GONE);
                imageView2.setVisibility(View.VISIBLE);

                imageView2.setTag(Integer.valueOf(dataIndex));

                imageView2.setImageNeedBackground(true);
                imageView2.setProperty(2, -1, -1, 2, 0);

                String url22 = ImageUrls.cutText(url2, screenWidth, -1);
                imageView2.setIconUrlWithMode(url22, false);
            } else {
                imageView2.setVisibility(View.GONE);
                titleView2.setVisibility(View.VISIBLE);

                titleView2.setTag(Integer.valueOf(dataIndex));
                titleView2.setText(article.getTitle());
            }
            break;
        case 2:
            String url3 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url3)) {
                titleView3.setVisibility(View.GONE);
                imageView3.setVisibility(View.VISIBLE);

                imageView3.setTag(Integer.valueOf(dataIndex));

                imageView3.setImageNeedBackground(true);
                imageView3.setProperty(2, -1, -1, 2, 0);

                String url31 = ImageUrls.cutText(url3, screenWidth, -1);
                imageView3.setIconUrlWithMode(url31, false);
            } else {
                imageView3.setVisibility(View.GONE);
                titleView3.setVisibility(View.VISIBLE);

                titleView3.setTag(Integer.valueOf(dataIndex));
                titleView3.setText(article.getTitle());
            }
            break;
        case 3:
            String url4 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url4)) {
                titleView4.setVisibility(View.GONE);
                imageView4.setVisibility(View.VISIBLE);

                imageView4.setTag(Integer.valueOf(dataIndex));

                imageView4.setImageNeedBackground(true);
                imageView4.setProperty(2, -1, -1, 2, 0);

                String url41 = ImageUrls.cutText(url4, screenWidth, -1);
                imageView4.setIconUrlWithMode(url41, false);
            } else {
                imageView4.setVisibility(View.GONE);
                titleView4.setVisibility(View.VISIBLE);

                titleView4.setTag(Integer.valueOf(dataIndex));
                titleView4.setText(article.getTitle());
            }

            break;

        case 4:
            String url5 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url5)) {
                titleView5.setVisibility(View.GONE);
                imageView5.setVisibility(View.VISIBLE);

                imageView5.setTag(Integer.valueOf(dataIndex));
                imageView5.setImageNeedBackground(true);
                imageView5.setProperty(2, -1, -1, 2, 0);

                String url51 = ImageUrls.cutText(url5, screenWidth, -1);
                imageView5.setIconUrlWithMode(url51, false);
            } else {
                imageView5.setVisibility(View.GONE);
                titleView5.setVisibility(View.VISIBLE);

                titleView5.setTag(Integer.valueOf(dataIndex));
                titleView5.setText(article.getTitle());
            }

            break;

        case 5:
            String url6 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url6)) {
                titleView6.setVisibility(View.GONE);
                imageView6.setVisibility(View.VISIBLE);

                imageView6.setTag(Integer.valueOf(dataIndex));
                imageView6.setImageNeedBackground(true);
                imageView6.setProperty(2, -1, -1, 2, 0);

                String url61 = ImageUrls.cutText(url6, screenWidth, -1);
                imageView6.setIconUrlWithMode(url61, false);
            } else {
                imageView6.setVisibility(View.GONE);
                titleView6.setVisibility(View.VISIBLE);

                titleView6.setTag(Integer.valueOf(dataIndex));
                titleView6.setText(article.getTitle());
            }

            break;
        case 6:
            String url7 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url7)) {
                titleView7.setVisibility(View.GONE);
                imageView7.setVisibility(View.VISIBLE);

                imageView7.setTag(Integer.valueOf(dataIndex));
                imageView7.setImageNeedBackground(true);
                imageView7.setProperty(2, -1, -1, 2, 0);

                String url71 = ImageUrls.cutText(url7, screenWidth, -1);
                imageView7.setIconUrlWithMode(url71, false);
            } else {
                imageView7.setVisibility(View.GONE);
                titleView7.setVisibility(View.VISIBLE);

                titleView7.setTag(Integer.valueOf(dataIndex));
                titleView7.setText(article.getTitle());
            }

            break;

        default:
            break;
        }
    }

    /**
     * Hides both views of a slot so it takes no space in layout; onLayout still positions by
     * measured sizes. Indices outside 0 to 6 are ignored.
     */
    public void hideItem(int index) {
        switch (index) {
        case 0:
            titleView1.setVisibility(View.GONE);
            imageView1.setVisibility(View.GONE);
            break;
        case 1:
            titleView2.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            break;
        case 2:
            titleView3.setVisibility(View.GONE);
            imageView3.setVisibility(View.GONE);
            break;
        case 3:
            titleView4.setVisibility(View.GONE);
            imageView4.setVisibility(View.GONE);
            break;
        case 4:
            titleView5.setVisibility(View.GONE);
            imageView5.setVisibility(View.GONE);
            break;
        case 5:
            titleView6.setVisibility(View.GONE);
            imageView6.setVisibility(View.GONE);
            break;
        case 6:
            titleView7.setVisibility(View.GONE);
            imageView7.setVisibility(View.GONE);
            break;
        }
    }
}
