/*
 * Shows a module as a title row, a three-column grid of sub-category heads, and an optional
 * "switch" control that asks the host to refresh the module. bindItem stores the module and
 * position for later taps and resets the refresh indicator. When categories exist, it sets up the
 * title, more and switch views and attaches a new CategoryHeadAdapter, whose taps pass through
 * listener to itemClickListener. onClick sends the switch tap as the two-argument
 * onItemChanged(module, position) and shows a spinner. Any other registered view sends the
 * module's sub-category.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.mall.view.adapter.CategoryHeadAdapter;

import java.util.List;

public class BookStoreRoundedUserHeadView extends CenterModuleItemLayout implements View.OnClickListener {

    private RecyclerView categoryList;
    private TextView moduleName;
    private TextView moreContent;
    private View switchLayout;
    private TextView switchButton;
    private ImageView refreshImage;
    private ProgressBar refreshProgress;

    /**
     * Kept from the latest bindItem so onClick can report which module, at which list position,
     * was tapped.
     */
    private CenterModule module;
    private int position;
    /**
     * Saved in the constructor. It is used to build the layout manager and the adapter in
     * bindItem.
     */
    private Context context;

    public BookStoreRoundedUserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookStoreRoundedUserHeadView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        categoryList = (RecyclerView) findViewById(R.id.category_list);
        moduleName = (TextView) findViewById(R.id.module_name);
        moreContent = (TextView) findViewById(R.id.more_content);
        switchLayout = findViewById(R.id.switch_layout);
        switchLayout.setOnClickListener(this);

        switchButton = (TextView) findViewById(R.id.switch_btn);
        refreshImage = (ImageView) findViewById(R.id.refresh_image);
        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
        // The spinner drawable comes from the skin manager, so it follows the active skin.
        refreshProgress.setIndeterminateDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.guess_you_like_loading));
    }

    @Override
    public void bindItem(@NonNull CenterModule centerModule, int position) {
        this.module = centerModule;
        this.position = position;
        // Reset on every binding: the spinner shown by a switch tap stays until the refreshed
        // module is bound again here.
        refreshImage.setVisibility(View.VISIBLE);
        refreshProgress.setVisibility(View.GONE);

        List<SubCenterCategory> subCenterCategories = centerModule.getCategories();
        // With no categories, it returns before setupView. The title and grid keep their earlier
        // contents, although module and position have already been updated.
        if (subCenterCategories == null || subCenterCategories.size() == 0) {
            return;
        }

        setupView(centerModule);

        // Three columns: for example, 7 categories lay out as rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        categoryList.setLayoutManager(layoutManager);
        // Turns off nested scrolling so the grid does not take part in an enclosing scrolling
        // parent's scroll.
        categoryList.setNestedScrollingEnabled(false);
        CategoryHeadAdapter adapter = new CategoryHeadAdapter(context, listener);
        adapter.setCategories(subCenterCategories);
        categoryList.setAdapter(adapter);
    }

    /**
     * Bridges adapter taps to the host. Only the one-argument form is forwarded, carrying whatever
     * object the adapter passes.
     */
    private ItemChangeListener listener = new ItemChangeListener() {
        @Override
        public void onItemChanged(Object obj) {
            if (itemClickListener != null) {
                itemClickListener.onItemChanged(obj);
            }
        }

        @Override
        public void onItemChanged(Object obj, int position) {
            // 什么都不需要做
        }
    };

    private void setupView(CenterModule centerModule) {
        if (!TextUtils.isEmpty(centerModule.getName())) {
            moduleName.setText(centerModule.getName());
        }

        if (!TextUtils.isEmpty(centerModule.getMoreName())) {
            moreContent.setText(centerModule.getMoreName());
            moreContent.setVisibility(VISIBLE);
            // With a more label, the whole item becomes tappable, and its taps reach onClick's
            // default branch.
            this.setOnClickListener(this);
        } else {
            moreContent.setVisibility(GONE);
        }

        // The switch appears only when both a refresh name and a refresh URL are present.
        if (!TextUtils.isEmpty(centerModule.getRefreshName()) && !TextUtils.isEmpty(centerModule.getRefreshUrl())) {
            switchLayout.setVisibility(VISIBLE);
            switchButton.setText(centerModule.getRefreshName());
        } else {
            switchLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, every tap is ignored, including the switch, so no spinner appears.
        if (itemClickListener != null) {
            int vId = v.getId();
            switch (vId) {
                case R.id.switch_layout:
                    // Swaps the refresh icon for the spinner until the next bindItem restores it.
                    refreshImage.setVisibility(View.GONE);
                    refreshProgress.setVisibility(View.VISIBLE);
                    itemClickListener.onItemChanged(module, position);
                    break;
                default:
                    itemClickListener.onItemChanged(module.getSubCenterCategory());
                    break;
            }
        }
    }
}
