/*
 * Shows a reward offer popup built from a UIPushMessage and lets the user claim it. Confirming as
 * a guest first opens the login screen with request code 110, and onActivityResult resumes the
 * claim once login returns RESULT_OK; signed-in users claim right away. openReward calls the data
 * service and hands the result to NewUserRewardDialogActivity$1, which reads the package-visible
 * fields below to switch to the result layout. Request subscriptions are collected so onDestroy
 * can cancel any still running.
 */
package com.netease.library.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.library.service.ServiceClient;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import rx.subscriptions.CompositeSubscription;
import rx.Subscription;

public class NewUserRewardDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fields without private access are read and changed by the result subscriber in
     * NewUserRewardDialogActivity$1.
     */
    Context context;

    View mainLayout;
    View resultLayout;
    private TextView contentText;
    TextView resultView;
    private Button confirmButton;
    private Button goStoreButton;
    View closeButton;
    View closeResultButton;

    /**
     * Holds every claim subscription so they can all be cancelled together when the activity is
     * destroyed.
     */
    private CompositeSubscription subscriptions;

    /**
     * Source of the popup text, the confirm label and the pid sent when claiming.
     */
    UIPushMessage message;

    public static void start(Context context, UIPushMessage message) {
        Intent intent = new Intent(context, NewUserRewardDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_message", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        if (savedInstanceState != null) {
            // Saved state wins over the intent so the message survives recreation.
            message = savedInstanceState.getParcelable("extra_message");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                message = intent.getParcelableExtra("extra_message");
            }
        }
        context = this;
        subscriptions = new CompositeSubscription();
        setUseBaseLayout(false);
        setContentView(R.layout.layout_new_user_reward_dialog);
        initViews();
    }

    private void initViews() {
        mainLayout = findViewById(R.id.rl_main);
        resultLayout = findViewById(R.id.rl_result);
        contentText = (TextView) findViewById(R.id.tv_content);
        resultView = (TextView) findViewById(R.id.tv_result);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        goStoreButton = (Button) findViewById(R.id.bt_go_store);
        goStoreButton.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        closeResultButton = findViewById(R.id.iv_close_result);
        closeResultButton.setOnClickListener(this);

        // Without a message the layout's own text stays; an empty confirm label also keeps the
        // layout's default label.
        if (message != null) {
            contentText.setText(message.getPopupSummary());
            if (!TextUtils.isEmpty(message.getPopupConfirmText())) {
                confirmButton.setText(message.getPopupConfirmText());
            }
        }

        View rootView = findViewById(R.id.layout_root);
        // Fades the whole dialog in from fully transparent to opaque over 300 milliseconds.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        rootView.startAnimation(alphaAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                EventTracker.trackPoint("", new String[]{});
                if (ServiceFacade.getInstance().isGuest()) {
                    LoginCollectionActivity.startForResult(this, -1, 110);
                } else {
                    // Disabling the button before the request keeps repeated taps from sending
                    // more than one claim.
                    confirmButton.setEnabled(false);
                    openReward();
                }
                break;
            case R.id.iv_close:
                EventTracker.trackPoint("", new String[]{});
                finish();
                break;
            case R.id.bt_go_store:
                EventTracker.trackPoint("", new String[]{});
                // Tab index 0 of the main screen is opened before this popup closes.
                MainGridActivity.startMainGridWithTab(context, 0);
                finish();
                break;
            case R.id.iv_close_result:
                EventTracker.trackPoint("", new String[]{});
                finish();
                break;
        }
    }

    private void openReward() {
        // Subscribes the result handler to the claim request for the message pid; the subscription
        // is kept so onDestroy can cancel it.
        final Subscription subscribe = ServiceClient.getInstance()
                .getDataService()
                .openHongbao(message.getPid())
                .subscribe(new NewUserRewardDialogActivity$1(this));
        subscriptions.add(subscribe);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra_message", message);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login started with request code 110 triggers the
        // claim; a cancelled login leaves the dialog as it was, with confirm still enabled.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            confirmButton.setEnabled(false);
            openReward();
        }
    }
}
