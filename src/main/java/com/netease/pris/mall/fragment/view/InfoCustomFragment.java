/*
 * Wraps an InfoCustomView inflated from a layout and hands it the SubCenterCategory that
 * newInstance puts in the arguments under "extra_sub". The category reaches the view during
 * onCreateView only when isAllowed passes, which also sets the fragment active, and again on every
 * canResume; markFinished refreshes the view and onDestroyView calls its onDestroy first.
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
import com.netease.pris.mall.view.InfoCustomView;

public class InfoCustomFragment extends BaseFragment {
    static public InfoCustomFragment newInstance(SubCenterCategory category){
        InfoCustomFragment instance = new InfoCustomFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_sub", category);
        instance.setArguments(args);
        return  instance;
    }

    SubCenterCategory category;
    InfoCustomView customView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customView = (InfoCustomView) inflater.inflate(R.layout.info_custom, container, false);
        Parcelable data = getArguments().getParcelable("extra_sub");
        if (data != null){
            // Stored regardless of isAllowed, so canResume can apply it once resuming is allowed.
            this.category = (SubCenterCategory) data;
            if (isAllowed()) {
                setActive(true);
                customView.setCategory(category);
            }
        }
        return customView;
    }

    @Override
    public void onDestroyView() {
        // customView is used unchecked here, so onCreateView must have run first.
        customView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean canResume() {
        customView.setCategory(category);
        return true;
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (customView != null) {
            customView.refresh();
        }
    }
}
