/*
 * Shows up to three articles in one tall slot on the left and two stacked slots on the right. Its
 * height is the width from the parent times a configured ratio, and the left column takes a
 * configured share of the width left after the gap. Each slot shows a banner image when its
 * article has one, text when it does not, and nothing when no article is available. Clicks on any
 * slot are passed to the registered listener with the adapter position that bindArticle stored in
 * the clicked view's tag.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.ImageUrls;

public class COneTwoVerticalLayout extends ViewGroup implements OnClickListener, ArticleBindable {
    private LinearLayout firstLayout;

    /**
     * Gap in pixels between the left and right columns and between the two right slots; replaced
     * from attributes when they are given.
     */
    private int itemPadding = 12;

    /**
     * Display width in pixels, read once in the constructor and used as the target width when
     * cutting every slot's image URL.
     */
    private int screenWidth;

    private UrlImageView adImage1, adImage2, adImage3;
    private TextView title1, description1, title2, title3;

    /**
     * heightRatio scales the full width into the view's height; widthRatio is the left column's
     * share of the width remaining after one gap.
     */
    private float heightRatio = (float) 0.5, widthRatio = (float) 0.5;

    private Context context;

    private ItemClickListener listener;

    public COneTwoVerticalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (attrs != null) {
            // Attributes are read by index within SubscribeStyle: index 0 is the height ratio, 2
            // the width ratio and 1 the gap size.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.SubscribeStyle,
                    0, 0);
            heightRatio = a.getFloat(0, (float) 0.5);
            widthRatio = a.getFloat(2, (float) 0.5);
            itemPadding = a.getDimensionPixelSize(1, 12);
            a.recycle();
        }
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
    }

    public COneTwoVerticalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COneTwoVerticalLayout(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of these ids must exist in the inflated layout, because measuring, binding and
        // clicks all use the fields set here.
        firstLayout = (LinearLayout) findViewById(R.id.first_layout);
        adImage1 = (UrlImageView) findViewById(R.id.one_two_vertical_ad_image_1);
        adImage2 = (UrlImageView) findViewById(R.id.one_two_vertical_ad_image_2);
        adImage3 = (UrlImageView) findViewById(R.id.one_two_vertical_ad_image_3);
        title1 = (TextView) findViewById(R.id.one_two_vertical_title1);
        description1 = (TextView) findViewById(R.id.one_two_vertical_des1);
        title2 = (TextView) findViewById(R.id.one_two_vertical_title2);
        title3 = (TextView) findViewById(R.id.one_two_vertical_title3);
        // title1 and description1 get no listener of their own; a tap on the text slot is taken by
        // firstLayout, whose tag holds the position.
        firstLayout.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);

        adImage1.setOnClickListener(this);
        adImage2.setOnClickListener(this);
        adImage3.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度按配置比例计算，宽度是外部控制的
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only the size of the width spec is used, and the height spec is ignored. Example: width
        // 720, gap 12 and both ratios 0.5 give leftWidth (708 * 0.5) = 354 and itemHeight 360.
        int leftWidth = (int) ((realWidth - itemPadding) * widthRatio);
        int itemHeight = (int) ((realWidth) * heightRatio);
        firstLayout.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        // A slot's image and text views get the same size because they fill the same rectangle and
        // only one is visible at a time.
        adImage1.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

        // Each right slot gets half of the height left after one gap, rounded down; with the
        // example numbers, (360 - 12) / 2 = 174.
        int singleHeight = (itemHeight - itemPadding) / 2;
        // Taking the right width as the remainder keeps left + gap + right exactly equal to the
        // full width despite truncation; in the example this is 720 - 12 - 354 = 354.
        int rightWidth = realWidth - itemPadding - leftWidth;
        adImage2.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(singleHeight, MeasureSpec.EXACTLY));
        title2.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(singleHeight, MeasureSpec.EXACTLY));
        adImage3.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(singleHeight, MeasureSpec.EXACTLY));
        title3.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(singleHeight, MeasureSpec.EXACTLY));
        // The height comes from the ratio, whatever the parent asked for.
        setMeasuredDimension(realWidth, itemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        int realWidth = getMeasuredWidth();
        // The left slot spans the full height, and its width is firstLayout's measured width,
        // which adImage1 shares.
        adImage1.layout(0, 0, 0 + firstLayout.getMeasuredWidth(), height);
        firstLayout.layout(0, 0, 0 + firstLayout.getMeasuredWidth(), height);
        int left = 0 + firstLayout.getMeasuredWidth() + itemPadding;
        title2.layout(left, 0, realWidth, 0 + title2.getMeasuredHeight());
        adImage2.layout(left, 0, realWidth, 0 + title2.getMeasuredHeight());
        // The bottom slot is aligned to the bottom edge, so the gap between the slots is whatever
        // height is left. With the example numbers, the top slot covers 0–174 and the bottom one
        // 186–360. An odd remainder, as with height 361, widens the gap to 13.
        title3.layout(left, height - title3.getMeasuredHeight(), realWidth, height);
        adImage3.layout(left, height - title3.getMeasuredHeight(), realWidth, height);
    }

    @Override
    public int getDataCapacity() {
        // Number of consecutive adapter items this view takes; the parent advances its start index
        // by this amount.
        return 3;
    }

    @Override
    public void bindData(int start, CollectionCursorAdapter dataSource) {
        int totalCount = dataSource.getItemCount();
        // Past the end, the whole view is hidden. Otherwise slot i takes item start + i. For
        // example, start 5 with 6 items binds item 5 to slot 0 and clears slots 1 and 2.
        if (start >= totalCount) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        for (int i = 0; i < getDataCapacity(); i++) {
            Article temp = null;
            int index = start + i;
            // A null item from the adapter is handled like a missing index and clears the slot.
            if (index < totalCount && (temp = (Article) dataSource.getItem(index)) != null) {
                bindArticle(i, index, temp);
            } else {
                clearSlot(i);
            }
        }
    }

    /**
     * The slot shows its image when the special image URL is non-empty and its text otherwise.
     * Only the view being shown gets the position tag that onClick reads. Slot numbers other than
     * 0, 1 and 2 are ignored.
     */
    public void bindArticle(int slot, int position, Article article) {
        switch (slot) {
            case 0:
                String adImgUrl1 = article.getSpecialImg();
                if (!TextUtils.isEmpty(adImgUrl1)) {
                    adImage1.setVisibility(View.VISIBLE);
                    firstLayout.setVisibility(View.GONE);
                    adImage1.setTag(position);
                    adImage1.setImageNeedBackground(true);
                    adImage1.setProperty(2, -1, -1, 2, 0);
                    String imgUrl = ImageUrls.cutText(adImgUrl1, screenWidth, -1);
                    adImage1.setIconUrlWithMode(imgUrl, false);
                } else {
                    adImage1.setVisibility(View.GONE);
                    firstLayout.setVisibility(View.VISIBLE);
                    firstLayout.setTag(position);
                    title1.setText(article.getTitle());
                    description1.setText(article.getSpecialTopicArticleTitle());
                }
                break;
            case 1:
                String adImgUrl2 = article.getSpecialImg();
                if (!TextUtils.isEmpty(adImgUrl2)) {
                    adImage2.setVisibility(VISIBLE);
                    title2.setVisibility(GONE);
                    adImage2.setTag(position);
                    adImage2.setImageNeedBackground(true);
                    adImage2.setProperty(2, -1, -1, 2, 0);
                    String imgUrl = ImageUrls.cutText(adImgUrl2, screenWidth, -1);
                    adImage2.setIconUrlWithMode(imgUrl, false);
                } else {
                    adImage2.setVisibility(GONE);
                    title2.setVisibility(VISIBLE);
                    title2.setTag(position);
                    title2.setText(article.getTitle());
                }
                break;
            case 2:
                String adImgUrl3 = article.getSpecialImg();
                if (!TextUtils.isEmpty(adImgUrl3)) {
                    adImage3.setVisibility(VISIBLE);
                    title3.setVisibility(GONE);
                    adImage3.setTag(position);
                    adImage3.setImageNeedBackground(true);
                    adImage3.setProperty(2, -1, -1, 2, 0);
                    String imgUrl = ImageUrls.cutText(adImgUrl3, screenWidth, -1);
                    adImage3.setIconUrlWithMode(imgUrl, false);
                } else {
                    adImage3.setVisibility(GONE);
                    title3.setVisibility(VISIBLE);
                    title3.setTag(position);
                    title3.setText(article.getTitle());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Hides both views of a slot. The slot's space stays reserved, because measuring and layout do
     * not depend on visibility.
     */
    public void clearSlot(int slot) {
        switch (slot) {
            case 0:
                adImage1.setVisibility(GONE);
                firstLayout.setVisibility(GONE);
                break;
            case 1:
                adImage2.setVisibility(GONE);
                title2.setVisibility(GONE);
                break;
            case 2:
                adImage3.setVisibility(GONE);
                title3.setVisibility(GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag read here is the adapter position that bindArticle set on the view now shown.
        switch (v.getId()) {
            case R.id.first_layout:
            case R.id.one_two_vertical_ad_image_1:
            case R.id.one_two_vertical_title2:
            case R.id.one_two_vertical_ad_image_2:
            case R.id.one_two_vertical_title3:
            case R.id.one_two_vertical_ad_image_3:
                if (listener != null) {
                    listener.onItemClick((Integer) v.getTag(), v);
                }
                break;
            default:
                break;
        }
    }
}
