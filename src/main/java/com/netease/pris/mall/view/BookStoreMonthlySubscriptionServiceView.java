/*
 * Shows a module as a title bar with an optional "more" link, followed by a vertical list of
 * MonthlySubscriptionServiceItem rows, one per SubCenterCategory. bindItem reuses existing rows
 * where it can. Both row clicks and title-bar clicks forward the clicked view's tag to
 * itemClickListener. Unlike the book views, there is no refresh switch, and no module or position
 * is stored.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;

import java.util.List;

public class BookStoreMonthlySubscriptionServiceView extends CenterModuleItemLayout implements
        OnClickListener {
    private TextView moreContent;
    private View titleBar;
    private LayoutInflater inflater;
    private LinearLayout linksLayout;
    private TextView moduleName;

    public BookStoreMonthlySubscriptionServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreMonthlySubscriptionServiceView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linksLayout = (LinearLayout) findViewById(R.id.links_layout);
        moduleName = (TextView) findViewById(R.id.module_name);
        moreContent = (TextView) findViewById(R.id.more_content);
        titleBar = findViewById(R.id.title_bar);
    }

    @Override
    public void bindItem(CenterModule data, int pos) {
        // A null module leaves the view untouched.
        if (data != null) {
            final CenterModule category = data;

            // An empty name keeps the title text from an earlier bind.
            if (!TextUtils.isEmpty(category.getName())) {
                moduleName.setText(category.getName());
            }
            final List<SubCenterCategory> links = category.getCategories();
            // If the category list is null or empty, the more link and the old rows are left as
            // they were.
            if (links != null && links.size() != 0) {
                final int len = category.getCategories().size();

                // The link shows only when both its label and its URL are set. The title bar's tag
                // then holds the module's own sub-category.
                if (!TextUtils.isEmpty(category.getMoreName()) && !TextUtils.isEmpty(category.getUrl())) {
                    moreContent.setVisibility(View.VISIBLE);
                    moreContent.setText(category.getMoreName());
                    titleBar.setTag(category.getSubCenterCategory());
                    titleBar.setOnClickListener(this);
                } else {
                    moreContent.setVisibility(View.GONE);
                    titleBar.setOnClickListener(null);
                }

                if (len == 0) {
                    linksLayout.removeAllViews();
                    return;
                }

                // Rows are reused and the count is adjusted. For example, 2 rows and 4 links add 2
                // rows, and 4 rows and 1 link remove the 3 rows from index 1. All remaining rows
                // are then rebound.
                int count = linksLayout.getChildCount();
                if (count > 0) {
                    if (len > count) {
                        for (int i = count; i < len; i++) {
                            MonthlySubscriptionServiceItem linkItem = (MonthlySubscriptionServiceItem)inflater
                                    .inflate(R.layout.monthly_subcription_service_item,
                                            linksLayout, false);
                            linksLayout.addView(linkItem);
                        }
                    }

                    if (len < count) {
                        linksLayout.removeViews(len, count - len);
                    }

                    // Each of the len rows gets links.get(i) and its tag, and null entries are not
                    // skipped here.
                    for (int i = 0; i < len; i++) {
                        final SubCenterCategory link = links.get(i);
                        final MonthlySubscriptionServiceItem linkItem = (MonthlySubscriptionServiceItem) linksLayout
                                .getChildAt(i);
                        linkItem.setData(link);
                        linkItem.setTag(link);
                        linkItem.setOnClickListener(this);
                    }

                } else {

                    // First fill: a null link gets no row, so there can be fewer rows than links.
                    for (int i = 0; i < len; i++) {
                        final SubCenterCategory link = links.get(i);
                        if (link != null) {
                            MonthlySubscriptionServiceItem linkItem = (MonthlySubscriptionServiceItem) inflater
                                    .inflate(R.layout.monthly_subcription_service_item,
                                            linksLayout, false);
                            linksLayout.addView(linkItem);
                            linkItem.setData(link);
                            linkItem.setTag(link);
                            linkItem.setOnClickListener(this);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The tag is a SubCenterCategory in both cases: the row's own link, or the module's
        // category on the title bar.
        if (itemClickListener != null) {
            itemClickListener.onItemChanged(v.getTag());
        }
    }
}
