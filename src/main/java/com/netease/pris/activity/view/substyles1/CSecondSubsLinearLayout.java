/*
 * A vertical container that holds five article views in a fixed order and feeds them consecutive
 * runs of adapter items. onFinishInflate collects the children, and bindData stores the adapter
 * and passes the listener to each child. hideItem then binds the children in turn, so bindData
 * must run before it. The padding methods change only the top and bottom padding.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.view.ItemClickListener;

import java.util.ArrayList;

public class CSecondSubsLinearLayout extends LinearLayout implements GroupPaddingBindable {

    private COneLayoutView firstItem;
    private COneLayoutView secondItem;
    private COneTwoVerticalLayout twoVerticalItem;
    private CTwoHorizontalView twoHorizontalItem;
    private CThreeHorLayoutView threeHorizontalItem;

    /**
     * The order of this list decides which items each child receives.
     */
    private ArrayList<ArticleBindable> subItems = new ArrayList<ArticleBindable>();

    private CollectionCursorAdapter dataSource;
    private ItemClickListener listener;

    public CSecondSubsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSecondSubsLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstItem = (COneLayoutView) findViewById(R.id.subitem1);
        secondItem = (COneLayoutView) findViewById(R.id.subitem2);
        twoVerticalItem = (COneTwoVerticalLayout) findViewById(R.id.subitem3);
        twoHorizontalItem = (CTwoHorizontalView) findViewById(R.id.subitem4);
        threeHorizontalItem = (CThreeHorLayoutView) findViewById(R.id.subitem5);
        subItems.add(firstItem);
        subItems.add(secondItem);
        subItems.add(twoVerticalItem);
        subItems.add(twoHorizontalItem);
        subItems.add(threeHorizontalItem);
    }


    @Override
    public void bindData(CollectionCursorAdapter dataSource, ItemClickListener listener) {
        this.dataSource = dataSource;
        this.listener = listener;
        int total = subItems.size();
        for (int i = 0; i < total; i++) {
            subItems.get(i).setClickListener(this.listener);
        }
    }

    @Override
    public void hideItem(int start) {
        int total = subItems.size();
        for (int i = 0; i < total; i++) {
            // Each child binds from the running start, which then moves on by that child's
            // capacity; the COneTwoVerticalLayout child, for instance, moves it by 3. Children
            // whose start is past the end hide themselves.
            subItems.get(i).bindData(start, dataSource);
            start = start + subItems.get(i).getDataCapacity();
        }
    }

    @Override
    public void setFirstItemPadding(int padding) {
        // Sets the top padding and clears the bottom padding, keeping the left and right padding.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
    }

    @Override
    public void setCenterItemPadding(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), 0);
    }

    @Override
    public void bindRange(int start, int end) {
        // start and end become the top and bottom padding.
        setPadding(getPaddingLeft(), start, getPaddingRight(), end);
    }
}
