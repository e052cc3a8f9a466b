package com.netease.pris.mall.fragment.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.mall.view.BookSaleView;

public class BookSaleFragment extends BaseFragment {

    BookSaleView saleView;

    SubCenterCategory category;

    String parentId;

    public static BookSaleFragment newInstance(SubCenterCategory sub, String pMagId) {
        BookSaleFragment fragment = new BookSaleFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_sub", sub);
        args.putString("extra_p_id", pMagId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        saleView = (BookSaleView) inflater.inflate(R.layout.bookstore_sale, container, false);
        Parcelable p = getArguments().getParcelable("extra_sub");
        parentId = getArguments().getString("extra_p_id");
        if (p != null) {
            category = (SubCenterCategory) p;
            if (isAllowed()) {
                setActive(true);
                saleView.setCategory(category, parentId);
            }
        }
        return saleView;
    }

    @Override
    public void onDestroyView() {
        saleView.onViewsCleared();
        super.onDestroyView();
    }

    @Override
    public boolean canResume() {
        saleView.setCategory(category, parentId);
        return true;
    }

    @Override
    public void markFinished() {
        super.markFinished();
        if (saleView != null) {
            saleView.refresh();
        }
    }

}
