/*
 * Wraps an InfoCategoryView inflated from a layout, giving it the SubCenterCategory stored by
 * newInstance under the "extra_sub" argument key. onCreateView passes the category to the view and
 * sets the fragment active only if isAllowed permits; canResume passes it again, markFinished
 * triggers a view refresh, and onDestroyView calls the view's onDestroy before the base class
 * tears down.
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
import com.netease.pris.mall.view.InfoCategoryView;

public class InfoCategoryFragment extends BaseFragment {

    static public InfoCategoryFragment newInstance(SubCenterCategory category){
        InfoCategoryFragment instance = new InfoCategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_sub", category);
        instance.setArguments(args);
        return  instance;
    }

    SubCenterCategory category;
    InfoCategoryView categoryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categoryView = (InfoCategoryView) inflater.inflate(R.layout.info_category, container, false);
        Parcelable data = getArguments().getParcelable("extra_sub");
        // A missing argument leaves category null, and canResume would then pass null to the view.
        if (data != null){
            this.category = (SubCenterCategory) data;
            if (isAllowed()) {
                setActive(true);
                categoryView.setCategory(category);
            }
        }
        return categoryView;
    }


    @Override
    public void onDestroyView() {
        categoryView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean canResume() {
        categoryView.setCategory(category);
        return true;
    }

    @Override
    public void markFinished() {
        super.markFinished();
        // Null until onCreateView runs, so a finish signal before the view exists does nothing.
        if (categoryView != null) {
            categoryView.refresh();
        }
    }
}
