/*
 * Lists a sub-category's children in a ListView through RankListAdapter, then opens the tapped
 * item and reports it under the category's display title.
 */
package com.netease.pris.mall.fragment.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.adapter.RankListAdapter;

public class SubCategoryListFragment extends BaseFragment implements ItemChangeListener {


    private ListView listView;
    private RankListAdapter adapter;

    private SubCenterCategory category;

    public static SubCategoryListFragment newInstance(SubCenterCategory category) {
        SubCategoryListFragment fragment = new SubCategoryListFragment();
        Bundle extra = new Bundle();
        extra.putParcelable("extra_sub", category);
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * Only finds the list here; the adapter is attached in onActivityCreated, after the category
     * argument has been read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookstore_list_layout, container, false);
        listView = (ListView)view.findViewById(R.id.listview);
        return view;
    }

    /**
     * Without the argument, the list gets no adapter and stays empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Parcelable parcelable = getArguments().getParcelable("extra_sub");
        if (parcelable != null) {
            category = (SubCenterCategory)parcelable;
            adapter = new RankListAdapter(getActivity(), category.getChildren(), this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void markFinished() {
        super.markFinished();
    }

    /**
     * category is set only when the argument existed, which is also the only case where an adapter
     * exists to call back here.
     */
    @Override
    public void onItemChanged(Object item) {
        CategoryRouter.openTarget(getActivity(), item);
        CategoryRouter.reportEvent(category.getDisplayTitle(), item);
    }

    @Override
    public void onItemChanged(Object item, int pos) {

    }
}
