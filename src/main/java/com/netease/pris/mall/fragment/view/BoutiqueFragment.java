/*
 * Hosts an InfoBoutiqueView inflated from a layout and feeds it the SubCenterCategory given to
 * newInstance, which travels in the argument bundle under "extra_sub". The view gets the category
 * at creation only when isAllowed passes, and again from canResume; markFinished asks it to
 * refresh, and onDestroyView calls its onDestroy before the base teardown.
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
import com.netease.pris.mall.view.InfoBoutiqueView;

public class BoutiqueFragment extends BaseFragment {

    static public BoutiqueFragment newInstance(SubCenterCategory category){
        BoutiqueFragment instance = new BoutiqueFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_sub", category);
        instance.setArguments(args);
        return  instance;
    }

    SubCenterCategory category;
    InfoBoutiqueView boutiqueView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boutiqueView = (InfoBoutiqueView) inflater.inflate(R.layout.info_boutique_layout, container, false);
        Parcelable data = getArguments().getParcelable("extra_sub");
        if (data != null){
            this.category = (SubCenterCategory) data;
            // The field is set even when this check fails, so canResume can still hand the
            // category over later.
            if (isAllowed()) {
                setActive(true);
                boutiqueView.setCategory(category);
            }
        }
        return boutiqueView;
    }


    @Override
    public void onDestroyView() {
        // Needs onCreateView to have run first, since boutiqueView is used here without a null
        // check.
        boutiqueView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean canResume() {
        boutiqueView.setCategory(category);
        return true;
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (boutiqueView != null) {
            boutiqueView.refresh();
        }
    }
}
