/*
 * Shows the reward panel for one book. When the view is created, it fetches the reward status and
 * switches between loading, content and failure panels. Successful data fills a three-column grid
 * of preset amounts plus a final manual-entry cell. The reward or recharge controls appear
 * depending on whether the selected amount exceeds the balance. Submitting sends the selected
 * amount and finishes the host activity. The recharge button sets a flag so the next onResume
 * reloads the status. All requests are collected into one composite subscription that is released
 * in onDestroy.
 */
package com.netease.library.ui.reward.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.RewardResult;
import com.netease.library.service.model.RewardStatus;
import com.netease.library.service.model.ValueItem;
import com.netease.library.ui.base.adapter.BaseRecyclerAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.ui.reward.RewardFansActivity;
import com.netease.library.ui.reward.RewardResultActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.stat.EventTracker;

import java.util.List;

import rx.Subscription;

public class RewardFragment extends Fragment implements View.OnClickListener {

    private View rootLayout;
    private TextView titleView;
    private RecyclerView moneyList;
    private TextView balanceView;
    private View questionIcon;
    private TextView rankView;
    private TextView notEnoughView;
    /**
     * Disabled while a reward request is in flight and re-enabled if the request fails.
     */
    Button rewardButton;
    private Button rechargeButton;

    private View contentView;
    private View loadingView;
    private View failView;

    /**
     * Value of the chosen preset. It is seeded from the first item on each bind, compared against
     * item values to highlight cells, and sent by submitReward.
     */
    int selectedMoney;
    /**
     * Latest balance from the status. Amounts strictly above it switch the panel to recharge mode.
     */
    int balance;
    String bookId;
    /**
     * Set when the recharge page is opened and consumed in onResume to reload the status.
     */
    private boolean pendingRefresh;//刷新标志
    /**
     * Help page address from the status, opened when the question icon is tapped. It stays null
     * until the first successful load.
     */
    private String questionUrl;

    /**
     * This key is used both for the creation arguments and for the saved instance state, so
     * onCreate can read either bundle the same way.
     */
    private static final String EXTRA_BOOK_ID = "extra_book_id";

    private rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * Puts the book id in the arguments so the fragment can rebuild itself after process or
     * configuration recreation.
     */
    public static RewardFragment newInstance(String bookId) {

        RewardFragment fragment = new RewardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BOOK_ID, bookId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, the saved state written by onSaveInstanceState takes priority.
        // Otherwise the creation arguments are used.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;

        // Created here so it exists before onCreateView calls loadRewardInfo, which adds to it.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        bookId = bundle.getString(EXTRA_BOOK_ID);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_layout_book_reward, container, false);
        // The views must be looked up before showLoading, because it writes to the three panels.
        initViews(view);
        showLoading();
        loadRewardInfo();
        return view;
    }

    @Override
    public void onResume() {
        // The flag is cleared before reloading, so later resumes without a new recharge do not
        // fetch again.
        if (pendingRefresh) {
            pendingRefresh = false;
            showLoading();
            loadRewardInfo();
        }
        super.onResume();
    }

    private void initViews(View view) {
        contentView = view.findViewById(R.id.layout_content);
        loadingView = view.findViewById(R.id.layout_loading);
        failView = view.findViewById(R.id.layout_fail);
        rootLayout = view.findViewById(R.id.layout_root);
        rootLayout.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        rankView = (TextView) view.findViewById(R.id.tv_rank);
        rankView.setOnClickListener(this);

        moneyList = (RecyclerView) view.findViewById(R.id.recycler_view);

        balanceView = (TextView) view.findViewById(R.id.tv_balance);
        notEnoughView = (TextView) view.findViewById(R.id.tv_not_enough);

        questionIcon = view.findViewById(R.id.iv_question);
        questionIcon.setOnClickListener(this);

        rewardButton = (Button) view.findViewById(R.id.bt_reward);
        rewardButton.setOnClickListener(this);

        rechargeButton = (Button) view.findViewById(R.id.bt_recharge);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * Fetches the reward status for bookId. On success it binds the data and shows the content
     * panel, even if the binding returned early on an empty list. On a service error it shows the
     * failure panel, which retries this same call.
     */
    final void loadRewardInfo() {
        Subscription subscription = ServiceClient.getInstance().getDataService().getInfo(bookId)
                .subscribe(new ErrorSubscriber<RewardStatus>() {
                    @Override
                    public void onNext(RewardStatus status) {
                        bindRewardInfo(status);
                        showContent();
                    }

                    @Override
                    public void onServiceError(ServiceException e) {
                        showFailure();
                    }
                });
        subscriptions.add(subscription);
    }

    private void submitReward() {
        // The amount sent is the current selectedMoney.
        Subscription subscription = ServiceClient.getInstance().getDataService().requestReward(bookId, selectedMoney)
                .subscribe(new ErrorSubscriber<RewardResult>() {
                    @Override
                    public void onNext(RewardResult result) {
                        // When isUpgrade is true, the result screen opens, preceded by the 461
                        // toast when that status is present. Otherwise the 461 status gets the
                        // same toast, and any other status gets a bottom toast with the fans score
                        // and ranking for 2400 ms.
                        if (result.isUpgrade()) {
                            if (result.getStatus() == 461) {
                                ToastUtils.showToast(getContext(), R.string.account_password_risk_rewark);
                            }
                            RewardResultActivity.start(getContext(), result);
                        } else {
                            if (result.getStatus() == 461) {
                                ToastUtils.showToast(getContext(), R.string.account_password_risk_rewark);
                            } else {
                                ToastUtils.showBottomTextToast(getContext(), getString(R.string.reward_page_reward_result, String.valueOf(result.getFansScore()), String.valueOf(result.getRanking())), 2400);
                            }
                        }
                        // Both success branches report RESULT_OK to the caller and close the host
                        // activity.
                        getActivity().setResult(Activity.RESULT_OK);

                        getActivity().finish();
                    }

                    @Override
                    public void onServiceError(ServiceException exception) {
                        // Restores the button disabled in onClick. A failure still closes the
                        // activity after the toast.
                        rewardButton.setEnabled(true);
                        // Uses the server message when it is non-empty, otherwise the generic
                        // failure string.
                        ToastUtils.showToast(getContext(), TextUtils.isEmpty(exception.getMessage()) ? getString(R.string.reward_page_reward_fail) : exception.getMessage());
                        getActivity().finish();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * The three panel methods keep exactly one of content, loading and failure visible.
     */
    public void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
    }

    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
    }

    public void showFailure() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        // The listener is attached again on each failure. Tapping retries by returning to loading
        // and calling loadRewardInfo.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadRewardInfo();
            }
        });
    }

    private void bindRewardInfo(RewardStatus status) {
        List<ValueItem> money = status.getItems();
        // A null or empty item list returns before any view is touched, so the title, rank,
        // balance and buttons keep their previous or default state.
        if (money == null || money.size() == 0) {

            return;
        }

        titleView.setText(getString(R.string.reward_page_title, status.getNickName()));
        // A positive ranking shows the numbered rank text. A ranking of zero or less shows the
        // generic rank label.
        if (status.getRanking() > 0) {
            rankView.setText(getString(R.string.reward_page_rank_count, String.valueOf(status.getRanking())));
        } else {
            rankView.setText(getString(R.string.reward_page_rank));
        }
        // The first preset starts selected. For example, items valued 10, 50 and 100 give
        // selectedMoney 10.
        selectedMoney = money.get(0).getValue();
        balance = status.getBalance();
        questionUrl = status.getIntroduceUrl();

        balanceView.setText(getString(R.string.reward_page_balance, String.valueOf(balance)));
        // The not-enough text is filled now even when hidden, because updateButtonState only
        // toggles visibility.
        notEnoughView.setText(getString(R.string.reward_page_not_enough, String.valueOf(balance)));
        bindMoneyList(money);
        updateButtonState(selectedMoney);
    }

    private void bindMoneyList(List<ValueItem> money) {
        // Three columns per row.
        moneyList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        moneyList.setAdapter(new BaseRecyclerAdapter<ValueItem, BaseViewHolder>(R.layout.view_rewark_page_money, money) {
            @Override
            protected void convert(final BaseViewHolder holder, final ValueItem item) {
                // The last item shows the manual-entry label in place of a number, and its unit
                // shows ">" plus its value. That value is the minimum passed to the manual
                // fragment.
                holder.setText(R.id.tv_money, item.isLast() ? getString(R.string.reward_page_reward_manual) : String.valueOf(item.getValue()));
                holder.setText(R.id.tv_unit, item.isLast() ? ">" + item.getValue() : getString(R.string.reward_page_money_unit));

                // A cell is highlighted when its value equals selectedMoney, so presets with equal
                // values highlight together.
                holder.getItemView().setSelected(selectedMoney == item.getValue());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.isLast()) {
                            // The manual cell swaps this fragment out of fragment_container for
                            // manual entry. It passes the cell's value as the minimum along with
                            // the current balance.
                            RewardManualFragment fragment = RewardManualFragment.newInstance(bookId, item.getValue(), balance);
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
                            EventTracker.trackPoint("", new String[]{});
                        } else {
                            selectedMoney = item.getValue();
                            updateButtonState(selectedMoney);
                            // All cells are rebound so the old selection loses its highlight and
                            // the new one gains it.
                            notifyItemRangeChanged(0, getItemCount());
                            // Only adapter positions 0 to 4 record a tracking point. Other
                            // positions change the selection without tracking.
                            switch (holder.getAdapterPosition()) {
                                case 0:
                                    EventTracker.trackPoint("", new String[]{});
                                    break;
                                case 1:
                                    EventTracker.trackPoint("", new String[]{});
                                    break;
                                case 2:
                                    EventTracker.trackPoint("", new String[]{});
                                    break;
                                case 3:
                                    EventTracker.trackPoint("", new String[]{});
                                    break;
                                case 4:
                                    EventTracker.trackPoint("", new String[]{});
                                    break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * An amount strictly above the balance hides the balance text and reward button and shows the
     * not-enough text and recharge button. For example, with a balance of 100, a price of 100
     * keeps reward visible, while 101 shows recharge.
     */
    private void updateButtonState(int price) {

        balanceView.setVisibility(price > balance ? View.GONE : View.VISIBLE);
        notEnoughView.setVisibility(price > balance ? View.VISIBLE : View.GONE);
        rewardButton.setVisibility(price > balance ? View.GONE : View.VISIBLE);
        rechargeButton.setVisibility(price > balance ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the root area outside the content closes the host activity.
            case R.id.layout_root:
                getActivity().finish();
                break;
            case R.id.tv_rank:
                // The fans page is started only if it is not already on top. The host activity
                // closes either way.
                if (!SubscribeNavigator.isTopActivity(RewardFansActivity.class))
                    RewardFansActivity.start(getActivity(), bookId, -1);
                EventTracker.trackPoint("", new String[]{});
                getActivity().finish();
                break;
            case R.id.iv_question:
                BrowserActivity.startForUrl(getContext(), questionUrl, 0, 40);
                EventTracker.trackPoint("", new String[]{});
                break;
            case R.id.bt_reward:
                // Disabled before the request starts so repeated taps cannot send duplicate
                // rewards. The button is re-enabled only in the error callback.
                rewardButton.setEnabled(false);
                submitReward();
                EventTracker.trackPoint("", new String[]{});
                break;
            case R.id.bt_recharge:
                EventTracker.trackPoint("", new String[]{});
                BrowserActivity.startFromBook(getContext(), 1, 8, null, bookId);
                // Marks the status as stale so onResume reloads the balance when the user comes
                // back from recharging.
                pendingRefresh = true;
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops pending callbacks from reaching views and the activity after
        // destruction.
        if (subscriptions != null) subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Written under the same key that onCreate reads back from the saved state.
            outState.putString(EXTRA_BOOK_ID, bookId);
        }
    }
}
