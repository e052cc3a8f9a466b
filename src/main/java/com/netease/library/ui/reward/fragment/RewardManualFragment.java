/*
 * Lets the user type a custom reward amount for a book, with a lower bound and the current balance
 * supplied at creation. A text watcher re-evaluates the input on each change and shows either the
 * reward button or the recharge button and balance note. Submitting checks the minimum, then sends
 * the parsed amount and finishes the host activity. Returning from the recharge page re-fetches
 * the balance. The soft keyboard is requested after a short delay on creation and on every resume,
 * and hidden on destroy.
 */
package com.netease.library.ui.reward.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceClient;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.RewardResult;
import com.netease.library.service.model.RewardStatus;
import com.netease.library.ui.reward.RewardResultActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.stat.EventTracker;

import rx.Subscription;

/**
 * Fragment for input money to reward
 */
public class RewardManualFragment extends Fragment implements View.OnClickListener {

    private String bookId;
    /**
     * Smallest amount accepted on submit. It is set from the manual cell's value in the preset
     * list.
     */
    private int minMoney;
    /**
     * Compared with the typed amount to choose between reward and recharge. refreshBalance updates
     * it, and it is saved with the instance state.
     */
    long balance;
    /**
     * Set when the recharge page opens and consumed in onResume to re-fetch the balance.
     */
    private boolean pendingRefresh;
    private rx.subscriptions.CompositeSubscription subscriptions;

    EditText amountInput;
    TextView rewardButton;
    private TextView rechargeButton;
    private TextView descView;

    private static final String EXTRA_BOOK_ID = "extra_book_id";
    private static final String EXTRA_MIN_MONEY = "extra_min_money";
    private static final String EXTRA_BALANCE = "extra_balance";

    /**
     * Stores the book id, minimum and balance in the arguments, under the same keys that
     * onSaveInstanceState writes.
     */
    public static RewardManualFragment newInstance(String bookId, int minMoney, long balance) {
        RewardManualFragment fragment = new RewardManualFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BOOK_ID, bookId);
        bundle.putInt(EXTRA_MIN_MONEY, minMoney);
        bundle.putLong(EXTRA_BALANCE, balance);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority after recreation, so a refreshed balance is not replaced by
        // the original argument value.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;

        subscriptions = new rx.subscriptions.CompositeSubscription();

        bookId = bundle.getString(EXTRA_BOOK_ID);
        minMoney = bundle.getInt(EXTRA_MIN_MONEY);
        balance = bundle.getLong(EXTRA_BALANCE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_layout_book_reward_manual, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.layout_root).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        rewardButton = (TextView) view.findViewById(R.id.tv_reward);
        rewardButton.setOnClickListener(this);

        rechargeButton = (TextView) view.findViewById(R.id.tv_recharge);
        rechargeButton.setOnClickListener(this);

        amountInput = (EditText) view.findViewById(R.id.et_input);
        // The hint shows the minimum amount.
        amountInput.setHint(getString(R.string.reward_page_reward_manual_tips, String.valueOf(minMoney)));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any text starting with "0" is cleared, which rejects both a lone zero and
                // leading zeros. For example, "05" becomes empty. setText notifies this watcher
                // again with the empty text.
                if (charSequence.toString().startsWith("0")) {
                    amountInput.setText("");
                }
                // Runs on every edit, including the cleared one, so the buttons always reflect the
                // current text.
                updateState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        descView = (TextView) view.findViewById(R.id.tv_desc);
        // INVISIBLE rather than GONE keeps the note's space reserved while it is hidden.
        descView.setVisibility(View.INVISIBLE);
        descView.setText(getString(R.string.reward_page_reward_manual_desc, String.valueOf(balance)));

        // The keyboard request is posted to run 30 ms later on the input's queue instead of being
        // made directly.
        amountInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(amountInput);
            }
        }, 30);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is re-fetched only after a recharge was started. The flag is cleared first
        // so later resumes skip the fetch.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshBalance();
        }
        // amountInput is null if the view was never created.
        if (amountInput != null) {
            amountInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(amountInput);
                }
            }, 30);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root:
                getActivity().finish();
                break;
            case R.id.tv_cancel:
                EventTracker.trackPoint("", new String[]{});
                getActivity().finish();
                break;
            case R.id.tv_reward:
                EventTracker.trackPoint("", new String[]{});
                // The typed amount must be at least minMoney. For example, with a minimum of 100,
                // typing 99 shows the minimum toast and sends nothing.
                if (getInputMoney() >= minMoney) {
                    rewardButton.setEnabled(false);
                    submitReward();
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.reward_page_reward_manual_toast, String.valueOf(minMoney)));
                }

                break;
            case R.id.tv_recharge:
                // The flag is set before leaving so the next onResume refreshes the balance.
                pendingRefresh = true;
                BrowserActivity.startFromBook(getContext(), 1, 8, null, bookId);
                break;
        }

    }

    /**
     * An amount strictly above the balance hides reward and shows recharge plus the note. For
     * example, with a balance of 200, typing 250 shows recharge, and typing 150 shows an enabled
     * reward button. The note text is rebuilt because refreshBalance may have changed the balance.
     */
    final void updateState() {
        long money = getInputMoney();
        rewardButton.setVisibility(money > balance ? View.GONE : View.VISIBLE);
        rechargeButton.setVisibility(money > balance ? View.VISIBLE : View.GONE);
        descView.setVisibility(money > balance ? View.VISIBLE : View.INVISIBLE);
        descView.setText(getString(R.string.reward_page_reward_manual_desc, String.valueOf(balance)));
        // Empty or unparseable input counts as 0, which disables the reward button.
        rewardButton.setEnabled(money > 0);

    }

    /**
     * Parses the input as a long. Empty, non-numeric or out-of-range text is caught and yields 0.
     */
    private long getInputMoney() {
        long money = 0;
        try {
            money = Long.parseLong(amountInput.getText().toString());
        } catch (Exception ignored) {

        }
        return money;
    }

    private void submitReward() {
        // The input is parsed again at send time rather than reusing the value checked in onClick.
        Subscription subscription = ServiceClient.getInstance().getDataService().requestReward(bookId, getInputMoney())
                .subscribe(new ErrorSubscriber<RewardResult>() {
                    @Override
                    public void onNext(RewardResult result) {
                        // Result handling follows the same branches as the preset fragment: the
                        // result screen opens on upgrade, and otherwise either the 461 toast or
                        // the score and ranking toast is shown.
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
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onServiceError(ServiceException exception) {
                        // Re-enables the button disabled in onClick, though the activity is
                        // finished right after the toast.
                        rewardButton.setEnabled(true);

                        ToastUtils.showToast(getContext(), TextUtils.isEmpty(exception.getMessage()) ? getString(R.string.reward_page_reward_fail) : exception.getMessage());
                        getActivity().finish();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Fetches the status only to replace the balance, then re-evaluates the buttons against the
     * current input. Errors are ignored, so the old balance stays.
     */
    private void refreshBalance() {
        Subscription subscription = ServiceClient.getInstance().getDataService().getInfo(bookId)
                .subscribe(new ErrorSubscriber<RewardStatus>() {
                    @Override
                    public void onNext(RewardStatus status) {
                        balance = status.getBalance();
                        updateState();
                    }

                    @Override
                    public void onServiceError(ServiceException exception) {
                    }
                });
        subscriptions.add(subscription);
    }

    public void showKeyboard(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as implicit rather than forced.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        if (subscriptions != null)
            subscriptions.unsubscribe();
        // The keyboard is hidden here so it does not stay open after the fragment is gone. The
        // null check in hideKeyboard covers a view that was never created.
        hideKeyboard(amountInput);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(EXTRA_BOOK_ID, bookId);
            outState.putInt(EXTRA_MIN_MONEY, minMoney);
            // Saving the balance keeps any refreshed value across recreation.
            outState.putLong(EXTRA_BALANCE, balance);
        }
    }
}
