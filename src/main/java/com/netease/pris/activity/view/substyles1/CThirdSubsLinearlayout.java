/*
 * Stacks three article sub-views and gives each one a consecutive window of rows from one shared
 * adapter. bindData only stores the adapter and passes the listener down, so it must run before
 * hideItem, which is where rows are actually bound. Each child receives the running start index,
 * which then moves forward by that child's getDataCapacity.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;

import java.util.ArrayList;

/**
 * Stacks three sub-layouts and feeds them consecutive articles.
 */
public class CThirdSubsLinearlayout extends LinearLayout implements
        GroupPaddingBindable {

    private CTwoHorizontalView twoHorizontalView;
    private COneLayoutView oneLayoutView;
    private CSevenLayoutView sevenLayoutView;

    private CollectionCursorAdapter articleData;
    /**
     * Filled in onFinishInflate in the order two-horizontal, one, seven, and that order fixes
     * which rows each child receives.
     */
    private ArrayList<ArticleBindable> subItems = new ArrayList<ArticleBindable>();

    private ItemClickListener clickListener;

    public CThirdSubsLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CThirdSubsLinearlayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        twoHorizontalView = (CTwoHorizontalView) findViewById(R.id.subitem1);
        oneLayoutView = (COneLayoutView) findViewById(R.id.subitem2);
        sevenLayoutView = (CSevenLayoutView) findViewById(R.id.subitem3);

        subItems.add(twoHorizontalView);
        subItems.add(oneLayoutView);
        subItems.add(sevenLayoutView);

    }

    @Override
    public void bindData(CollectionCursorAdapter adapter, ItemClickListener l) {
        articleData = adapter;
        clickListener = l;
        int size = subItems.size();
        for (int i = 0; i < size; ++i) {
            subItems.get(i).setClickListener(clickListener);
        }
    }

    /**
     * Despite the name, this binds data. With start 0, the first child starts at row 0, the second
     * at the first child's capacity, and the seven-slot view at the sum of both. The seven-slot
     * view hides itself when its start is past the data.
     */
    @Override
    public void hideItem(int start) {
        int size = subItems.size();
        for (int i = 0; i < size; ++i) {
            subItems.get(i).bindData(start, articleData);
            start += subItems.get(i).getDataCapacity();
        }

    }

    /**
     * First and center padding both set only the top and reset the bottom to zero, while bindRange
     * sets both.
     */
    @Override
    public void setFirstItemPadding(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), 0);

    }

    @Override
    public void setCenterItemPadding(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), 0);
    }

	@Override
    public void bindRange(int top, int bottom) {
	    setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

}
