/*
 * Shows a book's fans ranking. onCreate reads the book id, shows the loading view and requests the
 * first page. That page fills a vertical list, the help entry and the user's rank, and before any
 * reward has come back a second request also fills a horizontal strip that scrolls by itself and
 * then hides. Paging follows the next-page URL from each response through the adapter's load-more
 * callback. The reward entries open login for guests or BookRewardActivity for others, and a
 * RESULT_OK from either marks the page rewarded, passes the result back and reloads the list.
 */
package com.netease.library.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.library.service.AppPreferences;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.FansMember;
import com.netease.library.service.model.FansRanking;
import com.netease.library.ui.base.adapter.BaseRecyclerAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.base.adapter.OnLoadMoreListener;
import com.netease.library.ui.reward.adapter.FansRankAdapter;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.List;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

/**
 * 打赏粉丝榜页面
 */

public class RewardFansActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds every request subscription so onDestroy can cancel them all in one call.
     */
    private CompositeSubscription subscriptions;

    private String bookId;
    /**
     * Introduction page URL, taken only from a first-page response; the help button in the title
     * bar opens it.
     */
    private String helpUrl;
    /**
     * 分页加载下一页的URL地址
     */
    private String nextPage;
    Context context;
    /**
     * Set when a reward or login screen returns RESULT_OK. It stops reloads from fetching the
     * horizontal strip and makes onDestroy report RESULT_OK.
     */
    boolean rewarded;
    View tipsView;
    /**
     * 主要内容区域
     */
    private View contentLayout;
    /**
     * 加载动画
     */
    private View loadingLayout;
    /**
     * 加载失败页面
     */
    View failLayout = null;
    /**
     * 粉丝榜列表
     */
    private RecyclerView recyclerView;
    /**
     * Adapter of the vertical list. It is rebuilt on each first-page load and is null until one
     * succeeds, which is why the paging helpers check it.
     */
    private FansRankAdapter fansAdapter;
    private RecyclerView fansRecyclerView;
    View fansScrollLayout;
    /**
     * Kept so the delayed smooth scroll uses the same manager as the horizontal list.
     */
    StaggeredGridLayoutManager fansLayoutManager;
    private View rewardLayout;
    private TextView rankText;

    /**
     * Version for callers that want to hear about a reward made here, since onActivityResult and
     * onDestroy set RESULT_OK.
     */
    public static void start(Activity activity, String bookId, int requestCode) {
        Intent intent = new Intent(activity, RewardFansActivity.class);
        intent.putExtra("extra_book_id", bookId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Version for a plain Context, where no result comes back.
     */
    public static void start(Context context, String bookId) {
        Intent intent = new Intent(context, RewardFansActivity.class);
        intent.putExtra("extra_book_id", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrisDeviceInfo.isTablet()
                && !ScreenUtils.isLandscape()) {
            applyTheme(true);
        }
        // The book id comes from saved state after recreation and from the launch intent
        // otherwise; it stays null if neither has one.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("extra_book_id");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("extra_book_id");
            }
        }
        context = this;
        subscriptions = new CompositeSubscription();
        setTitle(R.string.reward_fans_title);
        setContentView(R.layout.activity_layout_reward_fans);
        // Views must be bound before showLoading and loadFans, because both touch them.
        initViews();
        showLoading();
        loadFans();
    }

    private void initViews() {
        contentLayout = findViewById(R.id.layout_content);
        loadingLayout = findViewById(R.id.layout_loading);
        tipsView = findViewById(R.id.tv_tips);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        fansScrollLayout = findViewById(R.id.layout_fans_scroll);
        fansRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_fans);
        rewardLayout = findViewById(R.id.layout_reward);
        // Tapping the bottom reward bar goes through onClick, the same path as the empty view's
        // reward button.
        rewardLayout.setOnClickListener(this);
        rankText = (TextView) findViewById(R.id.tv_rank);
    }

    /**
     * 加载粉丝列表
     */
    final void loadFans() {
        // Fetches the first page. Success renders it and swaps the loading view for the content,
        // and a service error shows the retry page. The horizontal strip is requested alongside it
        // only while rewarded is false.
        Subscription 分享 = ServiceClient.getInstance().getDataService().getFansRanking(bookId)
                .subscribe(new ErrorSubscriber<FansRanking>() {
                    @Override
                    public void onServiceError(ServiceException error) {
                        showFailure();
                    }

                    @Override
                    public void onNext(FansRanking fansRanking) {
                        if (!rewarded) {
                            loadRank();
                        }
                        showFansData(fansRanking, false);
                        showContent();
                    }
                });
        subscriptions.add(分享);
    }

    /**
     * 批量加载粉丝
     */
    final void loadMoreFans() {
        // With no next-page URL, paging has ended, so a late load-more callback does nothing.
        if (!TextUtils.isEmpty(nextPage)) {
            Subscription 分享 = ServiceClient.getInstance().getDataService().getFansRankingOverview(nextPage)
                    .subscribe(new ErrorSubscriber<FansRanking>() {
                        @Override
                        public void onServiceError(ServiceException error) {
                            // Ends the adapter's load-more state on failure; nextPage is left as
                            // it was, so the same URL is requested next time.
                            stopLoadMore();
                        }

                        @Override
                        public void onNext(FansRanking fansRanking) {
                            showFansData(fansRanking, true);
                        }
                    });
            subscriptions.add(分享);
        }
    }

    /**
     * 加载横向粉丝列表
     */
    final void loadRank() {
        // Errors are ignored here, so a failed request leaves the horizontal strip as it was.
        Subscription 分享 = ServiceClient.getInstance().getDataService().getFansRankingByType(bookId)
                .subscribe(new ErrorSubscriber<FansRanking>() {
                    @Override
                    public void onServiceError(ServiceException error) {
                    }

                    @Override
                    public void onNext(FansRanking fansRanking) {
                        showHorizontalList(fansRanking);
                    }
                });
        subscriptions.add(分享);
    }

    /**
     * In append mode it only adds rows. A first page rebuilds the list, stores the help URL, and
     * then either shows the help entry (and the rank, only when it is above zero) or, for an empty
     * ranking, hides the divider and the bottom reward bar. In both modes nextPage is replaced by
     * the response's next URL.
     */
    private void showFansData(FansRanking fansRanking, boolean append) {
        if (append) {
            appendFans(fansRanking.getFansList());
        } else {
            helpUrl = fansRanking.getIntroduceUrl();
            List<FansMember> fans = fansRanking.getFansList();
            setupFansList(fans);
            if (fans != null && fans.size() > 0) {
                showHelpEntry();
                if (fansRanking.getRanking() > 0) {
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText(getString(R.string.reward_fans_rank, String.valueOf(fansRanking.getRanking())));
                }
            } else {
                findViewById(R.id.v_line).setVisibility(View.GONE);
                rewardLayout.setVisibility(View.GONE);
            }
        }
        nextPage = fansRanking.getNextUrl();
        // An empty next URL turns paging off by removing the load-more listener.
        if (TextUtils.isEmpty(nextPage)) {
            showEmptyState();
        }
    }

    /**
     * Fills a three-row, horizontally scrolling strip with the returned fans and then scrolls it
     * to the last item, or hides the strip when the list is empty.
     */
    private void showHorizontalList(FansRanking fansRanking) {
        List<FansMember> fansList = fansRanking.getFansList();
        if (fansList != null && fansList.size() != 0) {
            fansScrollLayout.setVisibility(View.VISIBLE);
            fansLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL);
            fansRecyclerView.setLayoutManager(fansLayoutManager);
            fansRecyclerView.setAdapter(new BaseRecyclerAdapter<FansMember, BaseViewHolder>(R.layout.view_reward_fans_horizontal_item, fansList) {
                @Override
                protected void convert(BaseViewHolder helper, FansMember item) {
                    ImageView iconView = (ImageView) helper.getView(R.id.iv_avatar);
                    ImageLoader.loadAvatar(context, iconView, item.getImageUrl());
                    // Scores of 10000 and up use the highlight strings, which carry only the
                    // nickname, and show the amount in tv_money. Smaller scores put the formatted
                    // score into the name line and hide tv_money.
                    if (item.getScoreValue() >= 10000) {
                        int messageRes = item.isVip() ? R.string.reward_fans_reward_consumption_score_highlight :
                                R.string.reward_fans_reward_fans_score_highlight;
                        helper.setText(R.id.tv_nick_name, getString(messageRes, item.getNickName()));
                    } else {
                        int messageRes = item.isVip() ? R.string.reward_fans_reward_consumption_score :
                                R.string.reward_fans_reward_fans_score;
                        helper.setText(R.id.tv_nick_name, getString(messageRes, item.getNickName(),
                                DensityUtil.formatNumber(item.getScoreValue())));
                    }
                    helper.setVisible(R.id.tv_money, item.getScoreValue() >= 10000);
                    helper.setText(R.id.tv_money, getString(R.string.reward_fans_reward_money,
                            DensityUtil.formatNumber(item.getScoreValue())));
                    // Staggers the first three items: positions 0, 1 and 2 start 11, 200 and 100
                    // dp in, plus the screen padding, so the three rows begin at different
                    // offsets. The last three items get twice the screen padding on the right;
                    // with 10 items, positions 7, 8 and 9 pass position > 6.
                    int position = helper.getAdapterPosition();
                    int padding = ScreenUtils.getScreenPadding(context);
                    int leftSpan = dp(position == 1 ? 200 : position == 2 ? 100 : 11);
                    leftSpan += position < 3 ? padding : 0;
                    int rightSpan = dp(11);
                    rightSpan += position > getItemCount() - 4 ? padding * 2 : 0;
                    helper.getItemView().setPadding(leftSpan, dp(8), rightSpan, dp(8));
                }
            });
            // Scrolling to the last index runs the strip from its start to its end once.
            scrollToPosition(fansList.size() - 1);
        } else {
            fansScrollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the smooth scroll on the list's queue with a 100 ms delay, after the adapter set just
     * before. When the scroll stops, the whole strip is set to hide 8 seconds later.
     */
    private void scrollToPosition(final int position) {
        if (fansRecyclerView != null && fansLayoutManager != null) {
            fansRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            // The fixed (1, 0) vector means every scroll moves toward higher
                            // positions along the horizontal axis, whatever the target.
                            return new PointF(1, 0);
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // A speed of 1.8 ms per pixel makes a 1000 px scroll last about 1.8
                            // seconds.
                            return 1.8f;
                        }

                        @Override
                        protected void onStop() {
                            super.onStop();
                            if (fansScrollLayout != null) {
                                fansScrollLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (fansScrollLayout != null) {
                                            fansScrollLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }, 8000);
                            }
                        }
                    };
                    smoothScroller.setTargetPosition(position);
                    if (fansLayoutManager != null) {
                        fansLayoutManager.startSmoothScroll(smoothScroller);
                    }
                }
            }, 100);
        }
    }

    private int dp(int value) {
        return DensityUtil.dpToPx(context, value);
    }

    /**
     * 显示加载中状态
     */
    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // failLayout stays null until the first failure inflates its stub, so it is checked before
        // it is hidden.
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 页面加载完成，显示页面主体内容
     */
    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (failLayout != null) {
            failLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 页面加载异常，显示异常状态界面
     */
    public void showFailure() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the first failure inflates it and keeps the
        // view from the listener, and later failures just show the kept view. Tapping it shows the
        // loading view and calls loadFans again.
        if (failLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.layout_fail);
            stub.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub viewStub, View view) {
                    failLayout = view;
                    failLayout.setVisibility(View.VISIBLE);
                    failLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RewardFansActivity.this.showLoading();
                            loadFans();
                        }
                    });
                }
            });
            stub.inflate();
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示打赏帮助入口
     */
    private void showHelpEntry() {
        // The help button appears only when the first page carried an introduction URL.
        if (!TextUtils.isEmpty(helpUrl)) {
            int paddingRL = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
            TextView btn = (TextView) findViewById(R.id.head_text_num);
            btn.setText(R.string.reward_fans_help);
            btn.setPadding(paddingRL, 0, paddingRL, 0);
            btn.setOnClickListener(this);
            btn.setVisibility(View.VISIBLE);
        }
        // The tip shows when the preference reports true and clears that flag at once, so later
        // loads skip it; the tip hides itself after 3 seconds.
        if (AppPreferences.isRewardFansTipsShown()) {
            AppPreferences.setRewardFansTipsShown(false);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.setVisibility(View.GONE);
                }
            }, 3000);
        }
    }

    /**
     * A new LinearLayoutManager and adapter replace any earlier ones, so a reload after a reward
     * starts the list over. An empty ranking gets an empty view whose reward button is handled in
     * onClick.
     */
    private void setupFansList(List<FansMember> fans) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        fansAdapter = new FansRankAdapter(bookId, fans);
        if (fans.size() == 0) {
            View emptyView = View.inflate(context, R.layout.view_reward_fans_empty, null);
            ((Button) emptyView.findViewById(R.id.bt_reward)).setOnClickListener(this);
            fansAdapter.setEmptyView(emptyView);
        }
        // The load-more listener is bound to recyclerView and calls loadMoreFans; showEmptyState
        // clears it later.
        fansAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreFans();
            }
        }, recyclerView);
        recyclerView.setAdapter(fansAdapter);
    }

    private void appendFans(List<FansMember> fans) {
        if (fansAdapter != null) {
            // Appends the rows and refreshes the list; nothing happens if no first page has built
            // the adapter yet.
            fansAdapter.addData(fans);
            fansAdapter.refresh();
        }
    }

    private void showEmptyState() {
        if (fansAdapter != null) {
            // Passing null removes the load-more listener, which is how paging stops once nextPage
            // is empty.
            fansAdapter.setOnLoadMoreListener(null, recyclerView);
        }
    }

    final void stopLoadMore() {
        if (fansAdapter != null) {
            fansAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_text_num: {
                BrowserActivity.startForUrl(context, helpUrl, 0, 40);
                EventTracker.trackPoint("", new String[]{});
                break;
            }
            case R.id.bt_reward:
            case R.id.layout_reward: {
                // Guests are sent to login with request 110, other users to the reward screen with
                // request 100; onActivityResult handles both codes.
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(this, -1, 110);
                } else {
                    BookRewardActivity.start(this, bookId, 100);
                }
                EventTracker.trackPoint("", new String[]{});
                break;
            }
        }
    }

    @Override
    protected void closeActivity() {
        EventTracker.trackPoint("", new String[]{});
        super.closeActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their callbacks no longer reach this activity's views after
        // it is destroyed.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (rewarded) {
            setResult(RESULT_OK);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reward (100) or login (110) marks the page rewarded, passes RESULT_OK back
        // and reloads the ranking. Because rewarded is now true, that reload does not fetch the
        // horizontal strip.
        if (resultCode == RESULT_OK && (requestCode == 100 ||
                requestCode == 110)) {
            rewarded = true;
            setResult(RESULT_OK);
            loadFans();
        }
    }
}
