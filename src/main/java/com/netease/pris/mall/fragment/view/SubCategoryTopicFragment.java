/*
 * Shows a sub-category in a BookTopicView, giving it the category from the arguments either right
 * away when isAllowed is true or later in canResume. markFinished asks the view to refresh, and
 * onDestroyView tells the view to destroy itself before the base class cleanup runs.
 */
package com.netease.pris.mall.fragment.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.mall.view.BookTopicView;

public class SubCategoryTopicFragment extends BaseFragment {

    BookTopicView topicView;
    SubCenterCategory category;

    public static SubCategoryTopicFragment newInstance(SubCenterCategory category) {
        SubCategoryTopicFragment fragment = new SubCategoryTopicFragment();
        Bundle extra = new Bundle();
        extra.putParcelable("extra_sub", category);
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * Activates the page and fills the view at once only when isAllowed is true; otherwise the
     * view waits for canResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        topicView = (BookTopicView)inflater.inflate(R.layout.bookstore_topic, container, false);
        Parcelable parcelable = getArguments().getParcelable("extra_sub");
        if (parcelable != null) {
            category = (SubCenterCategory) parcelable;
            if (isAllowed()) {
                setActive(true);
                topicView.setCategory(category);
            }
        }
        return topicView;
    }

    @Override
    public void onDestroyView() {
        topicView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Hands the category to the view again and always reports success.
     */
    @Override
    public boolean canResume() {
        topicView.setCategory(category);
        return true;
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (topicView != null) {
            topicView.refresh();
        }
    }
}
