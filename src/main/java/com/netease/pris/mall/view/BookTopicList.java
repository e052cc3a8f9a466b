/*
 * A sub-center list used as a page pushed onto a container's view stack. createAdapter fixes the
 * adapter's display type at 6. onTitleChanged inflates a title bar with a back button, shows it
 * through the container and pushes it onto the stack. The back button goes to handleBack, which
 * pops the stack, shows the new top view and removes this list from its parent.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;

public class BookTopicList extends SubCenterListView{

    public BookTopicList(Context context) {
        super(context);
    }

    public BookTopicList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BookstoreListAdapter createAdapter(int type, Cursor cursor, String title) {
        // The adapter's boolean flag is true only when a non-empty title is supplied.
        BookstoreListAdapter adapter = new BookstoreListAdapter(getContext(), type, cursor, !TextUtils.isEmpty(title));
        adapter.setDisplayType(6);
        return adapter;
    }

    @Override
    protected boolean handleBack() {
        // Returns true only when this view was actually removed from a ViewGroup parent. The stack
        // is popped either way.
        boolean succ = false;
        if (container != null) {
            container.popView();
            if (container.getContainer() != null) {
                // After the pop, the view now on top of the stack is shown again through the
                // container.
                container.getContainer().onViewChanged(container.peekView());
            }
        }
        ViewParent p = getParent();
        // instanceof is false for null, so the null test adds nothing beyond the type check.
        if (p != null && p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(this);
            succ = true;
        }
        return succ;
    }

    @Override
    protected void onTitleChanged(String title) {
        if (context != null && container != null) {
            // An empty title falls back to the category's display title, when a category is set.
            if (DensityUtil.isEmpty(title) && category != null) {
                title = category.getDisplayTitle();
            }
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View titleView = inflate.inflate(ResourceUtils.getLayoutId(context, "bookstore_title"), null);
            ResourceUtils.findViewByName(context, "imageView1", titleView).setVisibility(View.VISIBLE);
            // imageView1 acts as the back button, and its taps are handled in onClick below.
            ResourceUtils.findViewByName(context, "imageView1", titleView).setOnClickListener(this);
            TextView titleTV = (TextView) ResourceUtils.findViewByName(context, "desc", titleView);
            titleTV.setText(title);
            ResourceUtils.findViewByName(context, "desc", titleView).setVisibility(View.VISIBLE);
            // The shared bookstore_title layout also has a switch container and a search view,
            // which this page hides.
            ResourceUtils.findViewByName(context, "switch_container", titleView).setVisibility(View.GONE);
            ResourceUtils.findViewByName(context, "search", titleView).setVisibility(View.GONE);

            // The title view is shown before it is pushed, so the container displays it at once.
            container.getContainer().onViewChanged(titleView);
            // The page stores this view on its stack as its current title view.
            container.pushView(titleView);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button's id is resolved by name at runtime. Every other tap goes to the
        // superclass handler.
        if (v.getId() == ResourceUtils.getViewId(context, "imageView1")) {
            handleBack();
        } else {
            super.onClick(v);
        }
    }

}
