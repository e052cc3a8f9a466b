/*
 * Holds one int array of attribute resource ids per custom view, to be passed to
 * obtainStyledAttributes so that position i in the returned TypedArray holds the value of the i-th
 * attribute listed. The two-digit number in each attribute name equals its index in its array, so
 * a view reads bookNameAndStateView02TitleSize at index 2. A new attribute goes at the end with
 * the next number, because inserting one in the middle shifts every later index the views read.
 */
package com.netease.pris;

import com.netease.juvpris.R;

/**
 * The attribute sets that the app's custom views read with obtainStyledAttributes, each in the
 * order of the indexes those views read (the attribute names sort in that order, so the ids do).
 */
public final class StyleResources {

    /**
     * Private so the class is never instantiated; it only carries the arrays.
     */
    private StyleResources() {
    }

    /**
     * Seven entries, indexes 0 to 6, from TitleColor at 0 to Subtitle at 6.
     */
    public static final int[] BookNameAndStateView = {
            R.attr.bookNameAndStateView00TitleColor,
            R.attr.bookNameAndStateView01SubtitleColor,
            R.attr.bookNameAndStateView02TitleSize,
            R.attr.bookNameAndStateView03SubtitleSize,
            R.attr.bookNameAndStateView04Spacing,
            R.attr.bookNameAndStateView05Title,
            R.attr.bookNameAndStateView06Subtitle
    };

    /**
     * Four entries, so valid indexes are 0 to 3; MinAlpha is read at 2 and MaxAlpha at 3.
     */
    public static final int[] CommonHeaderProgress = {
            R.attr.commonHeaderProgress00Color,
            R.attr.commonHeaderProgress01StrokeSize,
            R.attr.commonHeaderProgress02MinAlpha,
            R.attr.commonHeaderProgress03MaxAlpha
    };

    /**
     * A single entry, so TextSize is always at index 0.
     */
    public static final int[] CustomPrice = {
            R.attr.customPrice00TextSize
    };

    /**
     * Three entries: LineColor at 0, DashWidth at 1, GapWidth at 2.
     */
    public static final int[] DashLineView = {
            R.attr.dashLineView00LineColor,
            R.attr.dashLineView01DashWidth,
            R.attr.dashLineView02GapWidth
    };

    /**
     * Seven entries; Columns sits at index 3 and Rows at 4.
     */
    public static final int[] DiscoverHeadview = {
            R.attr.discoverHeadview00HorizontalSpace,
            R.attr.discoverHeadview01VerticalSpace,
            R.attr.discoverHeadview02ItemHeight,
            R.attr.discoverHeadview03Columns,
            R.attr.discoverHeadview04Rows,
            R.attr.discoverHeadview05Ratio,
            R.attr.discoverHeadview06Padding
    };

    /**
     * Five entries, with the expand and collapse drawables at 3 and 4.
     */
    public static final int[] ExpandableTextView = {
            R.attr.expandableTextView00MaxCollapsedLines,
            R.attr.expandableTextView01AnimDuration,
            R.attr.expandableTextView02AnimAlphaStart,
            R.attr.expandableTextView03ExpandDrawable,
            R.attr.expandableTextView04CollapseDrawable
    };

    /**
     * Five entries: the foreground drawable at 0, then the insets left, top, right and bottom at 1
     * to 4.
     */
    public static final int[] ForgroundRelativeLayout = {
            R.attr.forgroundRelativeLayout00ForegroundDrawable,
            R.attr.forgroundRelativeLayout01InsetLeft,
            R.attr.forgroundRelativeLayout02InsetTop,
            R.attr.forgroundRelativeLayout03InsetRight,
            R.attr.forgroundRelativeLayout04InsetBottom
    };

    /**
     * Two entries, the begin color at 0 and the end color at 1.
     */
    public static final int[] GradientTextView = {
            R.attr.gradientTextView00BeginColor,
            R.attr.gradientTextView01EndColor
    };

    /**
     * Three entries, with ChildAspectRatio at 0.
     */
    public static final int[] GridItemLinearlayout = {
            R.attr.gridItemLinearlayout00ChildAspectRatio,
            R.attr.gridItemLinearlayout01HorizontalSpace,
            R.attr.gridItemLinearlayout02VerticalSpace
    };

    /**
     * Two entries, horizontal space at 0 and vertical space at 1.
     */
    public static final int[] HomeGroupItem = {
            R.attr.homeGroupItem00HorizontalSpace,
            R.attr.homeGroupItem01VerticalSpace
    };

    /**
     * A single entry, Type at index 0.
     */
    public static final int[] MainFragmentType = {
            R.attr.mainFragmentType00Type
    };

    /**
     * Three entries, with SlidingBlockDrawable at 0.
     */
    public static final int[] PagerSlidingTabStrip = {
            R.attr.pagerSlidingTabStrip00SlidingBlockDrawable,
            R.attr.pagerSlidingTabStrip01AllowWidthFull,
            R.attr.pagerSlidingTabStrip02DisableViewPager
    };

    /**
     * Five entries, from Columns at 0 to VerticalSpace at 4.
     */
    public static final int[] PrisLabelsView = {
            R.attr.prisLabelsView00Columns,
            R.attr.prisLabelsView01FixChars,
            R.attr.prisLabelsView02DrawSplitLine,
            R.attr.prisLabelsView03HorizontalSpace,
            R.attr.prisLabelsView04VerticalSpace
    };

    /**
     * Four entries; vertical space comes before horizontal here, at 0 and 1.
     */
    public static final int[] PrisRecommendPage = {
            R.attr.prisRecommendPage00VerticalSpace,
            R.attr.prisRecommendPage01HorizontalSpace,
            R.attr.prisRecommendPage02LeftRightMargin,
            R.attr.prisRecommendPage03TopBottomMargin
    };

    /**
     * Five entries: BorderColor at 0 through TextColor at 4.
     */
    public static final int[] RecommendItem = {
            R.attr.recommendItem00BorderColor,
            R.attr.recommendItem01BorderWidth,
            R.attr.recommendItem02FillColor,
            R.attr.recommendItem03PressedColor,
            R.attr.recommendItem04TextColor
    };

    /**
     * Two entries, Count at 0 and Selected at 1.
     */
    public static final int[] SlideSelectView = {
            R.attr.slideSelectView00Count,
            R.attr.slideSelectView01Selected
    };

    /**
     * A single entry, ItemSpace at index 0.
     */
    public static final int[] SubsInfoButtonGroup = {
            R.attr.subsInfoButtonGroup00ItemSpace
    };

    /**
     * Thirteen entries, indexes 0 to 12. For n from 2 to 11, index n holds RatioN, so Ratio5 is
     * read at index 5, and ShowTitle comes last at 12.
     */
    public static final int[] SubscribeStyle = {
            R.attr.subscribeStyle00HeightRatio,
            R.attr.subscribeStyle01ItemSpace,
            R.attr.subscribeStyle02Ratio2,
            R.attr.subscribeStyle03Ratio3,
            R.attr.subscribeStyle04Ratio4,
            R.attr.subscribeStyle05Ratio5,
            R.attr.subscribeStyle06Ratio6,
            R.attr.subscribeStyle07Ratio7,
            R.attr.subscribeStyle08Ratio8,
            R.attr.subscribeStyle09Ratio9,
            R.attr.subscribeStyle10Ratio10,
            R.attr.subscribeStyle11Ratio11,
            R.attr.subscribeStyle12ShowTitle
    };

}
