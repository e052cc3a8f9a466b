/*
 * Shows the recommendation screen where the user picks subscription and book categories before
 * going on to the main grid. onCreate builds a ListView whose adapter holds two header rows and
 * two paged gallery rows, shows loading spinners, and asks PrisTaskManager for the categories. The
 * reply comes through dataListener, which is matched by requestId, and showCategories then fills
 * both galleries and their dot indicators. The next button will not go on while the subscription
 * spinner is visible; otherwise it queues the checked ids and opens MainGridActivity. The listener
 * registered in onCreate is removed in onDestroy.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.RecommendPageAdapter;
import com.netease.pris.activity.adapter.SectionedListAdapter;
import com.netease.pris.activity.view.FlingGallery;
import com.netease.pris.activity.view.PageSelectListener;
import com.netease.pris.atom.data.RecomCategory;
import com.netease.pris.image.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    // 订阅列表Adapter
    private RecommendPageAdapter subAdapter;
    // 书籍列表Adapter
    private RecommendPageAdapter bookAdapter;
    // 推荐列表的Adapter
    private SectionedListAdapter listAdapter;

    // 订阅FlingGallery
    private FlingGallery subGallery;

    private ProgressBar subProgressBar;

    private ProgressBar bookProgressBar;

    // 书籍Gallery
    private FlingGallery bookGallery;

    // 推荐列表
    private ListView recommendList;

    // 推荐页面下一步按钮
    private Button nextButton;

    /**
     * Id returned by requestRecomCategories. Callbacks with any other id are ignored, so replies
     * to other requests through the shared task manager never change this screen.
     */
    int requestId;

    AdvDotIndicator subDotIndicator;
    AdvDotIndicator bookDotIndicator;

    public static void start(Context context, boolean fromAccount) {
        Intent intent = new Intent(context, RecommendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before requestRecomCategories is issued below, so no reply can arrive before
        // a listener exists. dataListener is a field initializer, so it is already set when
        // onCreate runs.
        PrisTaskManager.getInstance().addListener(dataListener);
        findViewById(R.id.base_header).setVisibility(View.GONE);
        setContentView(R.layout.recommend_layout_1);
        recommendList = (ListView) findViewById(R.id.recommend_list);
        nextButton = (Button) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        // Inflated with recommendList as the parent but not attached, so the root gets the list's
        // AbsListView.LayoutParams, which the casts further down depend on.
        RelativeLayout subFlingLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.sub_fling_gallery_layout, recommendList,
                        false);
        RelativeLayout bookFlingLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.book_fling_gallery_layout, recommendList,
                        false);
        subGallery = (FlingGallery) subFlingLayout
                .findViewById(R.id.sub_fallery);
        bookGallery = (FlingGallery) bookFlingLayout
                .findViewById(R.id.book_fallery);
        subProgressBar = (ProgressBar) subFlingLayout
                .findViewById(R.id.sub_waiting_progressbar);
        bookProgressBar = (ProgressBar) bookFlingLayout
                .findViewById(R.id.book_waiting_progressbar);
        subDotIndicator = (AdvDotIndicator) subFlingLayout
                .findViewById(R.id.sub_dotIndex);
        bookDotIndicator = (AdvDotIndicator) bookFlingLayout
                .findViewById(R.id.book_dotIndex);
        listAdapter = new SectionedListAdapter();
        View subHeader = getLayoutInflater().inflate(
                R.layout.recommend_sub_header_view, recommendList, false);
        View bookHeader = getLayoutInflater().inflate(
                R.layout.recommend_book_header_view, recommendList, false);
        listAdapter.addView("subs_header", subHeader);
        listAdapter.addView("subs", subFlingLayout);
        listAdapter.addView("books_header", bookHeader);
        listAdapter.addView("books", bookFlingLayout);
        listAdapter.setAdapterActive("subs_header", 0);
        listAdapter.setAdapterActive("subs", 0);
        listAdapter.setAdapterActive("books", 0);
        listAdapter.setAdapterActive("books_header", 0);
        recommendList.setAdapter(listAdapter);
        // The spinners stay visible until showCategories or an error reply hides them. onClick
        // treats a visible subscription spinner as still loading.
        subProgressBar.setVisibility(View.VISIBLE);
        bookProgressBar.setVisibility(View.VISIBLE);
        AbsListView.LayoutParams param1 = (AbsListView.LayoutParams) subFlingLayout.getLayoutParams();
        // Each gallery row is given the height from getGalleryHeight, whatever height the row's
        // layout file sets.
        param1.height = getGalleryHeight();
        subFlingLayout.setLayoutParams(param1);
        AbsListView.LayoutParams param2 = (AbsListView.LayoutParams) bookFlingLayout.getLayoutParams();
        param2.height = getGalleryHeight();
        bookFlingLayout.setLayoutParams(param2);
        requestId = PrisTaskManager.getInstance().requestRecomCategories();
    }

    /*
     * 高度为 ScreenUtils.getScreenWidth - 两边padding * 2 + topBottomMargin * 2 +
     * indicatorHeight;
     */
    private int getGalleryHeight() {
        int paddng = this.getResources().getDimensionPixelSize(
                R.dimen.recommend_pageview_right_left_padding);
        int topBottomMargin = this.getResources().getDimensionPixelSize(
                R.dimen.recommend_pageview_top_bottom_margin);
        // For example, with a screen width of 1080, padding 30, margin 20 and an indicator height
        // of 24 pixels: 1080 - 60 + 40 + 24 = 1084.
        return ScreenUtils.getScreenWidth(this) - 2 * paddng + topBottomMargin * 2
                + getResources().getDimensionPixelSize(
                        R.dimen.recommend_item_indicator_height_size);
    }

    ResultHandler dataListener = new ResultHandler() {

        @Override
        public void notifyRecommend(final int reqId, List<List<RecomCategory>> data,
                boolean cancel) {
            // Replies to any other request are dropped. A null data list is dropped too, which
            // leaves the spinners visible.
            if (requestId != reqId) {
                return;
            }
            if (data == null) {
                return;
            }
            // Index 0 must hold the subscription categories and index 1 the book categories; a
            // list with fewer than two entries throws here.
            List<RecomCategory> subCategories = data.get(0);
            List<RecomCategory> bookCategories = data.get(1);

            // 只要有一个分类需要显示就展示推荐内容
            boolean isSubEmpty = true;
            for (RecomCategory category : subCategories) {
                if (category.isShow()) {
                    isSubEmpty = false;
                    break;
                }
            }
            if (isSubEmpty) {
                for (RecomCategory category : bookCategories) {
                    if (category.isShow()) {
                        isSubEmpty = false;
                        break;
                    }
                }
            }

            // When nothing is shown, showCategories is skipped and the spinners stay visible, so
            // the next button keeps reporting that data is loading.
            if (!isSubEmpty) {
                showCategories(data.get(0), data.get(1));
            }
        }

        @Override
        public void notifyRecommendError(int reqId, int code, String msg, boolean cancel) {
            if (requestId != reqId) {
                return;
            }
            // An error shows a dialog and hides both spinners without creating adapters. A later
            // click on next then finds null adapters, uses empty id lists and asks the user to
            // pick an interest.
            DialogHelper.showErrorWithMessage(RecommendActivity.this, code, msg);
            hideProgressBars();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the list and clears it before dropping the references. The
        // listener is removed from the singleton task manager so it stops receiving replies for
        // this destroyed activity.
        if (recommendList != null) {
            recommendList.setAdapter(null);
        }
        if (listAdapter != null) {
            listAdapter.clear();
            listAdapter = null;
        }
        subAdapter = null;
        bookAdapter = null;
        PrisTaskManager.getInstance().removeListener(dataListener);
        dataListener = null;
    }

    final void hideProgressBars() {
        subProgressBar.setVisibility(View.GONE);
        bookProgressBar.setVisibility(View.GONE);
    }

    private void showCategories(final List<RecomCategory> subCategories,
            final List<RecomCategory> bookCategories) {
        // Both adapters are created even when a list is null; the null checks below only decide
        // whether each dot indicator is set up and shown.
        hideProgressBars();
        subAdapter = new RecommendPageAdapter(this, subCategories, false);
        bookAdapter = new RecommendPageAdapter(this, bookCategories, true);
        subGallery.setAdapter(subAdapter, 0);
        bookGallery.setAdapter(bookAdapter, 0);
        if (subCategories != null) {
            subDotIndicator.setItemResources(R.layout.head_advertisment_item,
                    R.drawable.recommed_advindicator_dots);
            // The indicator gets one dot per adapter page and starts on page 0, matching the
            // starting page given to setAdapter above.
            subDotIndicator.setTotalItems(subAdapter.getCount());
            subDotIndicator.setCurrentItem(0);
            subDotIndicator.setVisibility(View.VISIBLE);
        }

        // Keeps the dot indicator in step with the page the gallery settles on.
        subGallery.setPageEvent(new PageSelectListener() {

            @Override
            public void onPageSelected(int position) {
                if (subDotIndicator != null) {
                    subDotIndicator.setCurrentItem(position);
                }
            }
        });
        if (bookCategories != null) {
            bookDotIndicator.setItemResources(R.layout.head_advertisment_item,
                    R.drawable.recommed_advindicator_dots);
            bookDotIndicator.setTotalItems(bookAdapter.getCount());
            bookDotIndicator.setCurrentItem(0);
            bookDotIndicator.setVisibility(View.VISIBLE);
        }
        bookGallery.setPageEvent(new PageSelectListener() {

            @Override
            public void onPageSelected(int position) {
                if (bookDotIndicator != null) {
                    bookDotIndicator.setCurrentItem(position);
                }
            }
        });

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                // Only the subscription spinner is checked, which works because hideProgressBars
                // always hides both spinners together.
                if (subProgressBar.getVisibility() == View.VISIBLE) {
                    ToastUtils.showToast(RecommendActivity.this,
                            R.string.recommend_data_is_loading_text);
                    break;
                }
                // The adapters stay null until showCategories runs. Until then empty lists are
                // used, so the size checks below fall through to the pick-one toast.
                List<String> subIds = subAdapter != null ? subAdapter
                        .getCheckedIds() : new ArrayList<String>();
                List<String> bookIds = bookAdapter != null ? bookAdapter
                        .getCheckedIds() : new ArrayList<String>();
                // Goes on if at least one subscription id or one book id is checked. Both lists
                // are queued even when one of them is empty.
                if ((subIds != null && subIds.size() != 0) || (bookIds != null && bookIds.size() != 0)) { // null: none checked
                    // the picks go to the server: news interests (329), book interests (330)
                    PrisTaskManager.getInstance().queueNewsSubscription(subIds);
                    PrisTaskManager.getInstance().queueUpdateTask(bookIds);
                    // Finishing after opening the main grid keeps back navigation from returning
                    // to this screen.
                    MainGridActivity.startMainGrid(this);
                    finish();
                } else {
                    ToastUtils.showToast(RecommendActivity.this,
                            R.string.please_pick_one_interest_first_text);
                }
                break;
            default:
                break;
        }
    }

}
