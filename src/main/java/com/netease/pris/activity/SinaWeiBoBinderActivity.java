/*
 * Binds a Sina Weibo account, or logs in with it, through the Weibo SDK's SSO flow, or else shows
 * a stored account's profile. onCreate reads the login and profile flags. It then either shows the
 * profile from WeiboAccountStore or starts SsoHandler authorization, whose result comes back
 * through onActivityResult. bindListener drives the later steps by task id: a login result (4099)
 * hands off to WeiboLoginFinalStep or starts a bind, and a bind result (4100) closes the screen.
 * The follow result (4101) from the profile's done button either closes the screen or shows the
 * profile again.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.netease.social.activity.SocialEventDispatcher;
import com.netease.social.activity.WeiboLoginFinalStep;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class SinaWeiBoBinderActivity extends BaseActivity {

    /**
     * Both flags are read from the intent in onCreate, or from the saved bundle when there is no
     * intent, and written back in onSaveInstanceState.
     */
    private boolean showProfile; 
    boolean isLoginMode;
    private SsoHandler ssoHandler;

    private static final String LOGIN = "login";
    private static final String SHOW_PROFILE = "show_profile";

    /** 用于获取微博用户的信息 */
    LoginResult loginResult;

    /**
     * Profile mode shows the stored account without authorizing again.
     */
    public static void startProfile(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SinaWeiBoBinderActivity.class);
        intent.putExtra(LOGIN, false);
        intent.putExtra(SHOW_PROFILE, true);
        context.startActivity(intent);
    }

    public static void startBinding(Context context) {
        startWithLogin(context, false);
    }

    /**
     * Authorizes through SSO. When login is true, a successful login ends in WeiboLoginFinalStep
     * instead of binding the account.
     */
    public static void startWithLogin(Context context, boolean login) {
        Intent intent = new Intent();
        intent.setClass(context, SinaWeiBoBinderActivity.class);
        intent.putExtra(LOGIN, login);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.bound_account_format_text,
                getString(R.string.weibo_type_sina_name_text));

        setTitle(title);
        setContentView(R.layout.mblog_bind_sina);

        Intent intent = getIntent();
        if (intent != null) {
            isLoginMode = intent.getBooleanExtra(LOGIN, false);
            showProfile = intent.getBooleanExtra(SHOW_PROFILE, false);
        } else {
            isLoginMode = savedInstanceState.getBoolean(LOGIN);
            showProfile = savedInstanceState.getBoolean(SHOW_PROFILE);
        }

        if (showProfile) {
            // If the stored result is null, showAccountProfile returns at once and the waiting
            // layout stays visible.
            loginResult = WeiboAccountStore.getLoginAnyState(3);
            showAccountProfile();
        } else {
            AuthInfo mWeiboAuth = new AuthInfo(this, MBlogAccountManager.APP_KEY, "http://weibotool.reader.example/callback",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // The handler is kept in a field because the activity result for this authorization
            // must be passed back to this same handler in onActivityResult.
            ssoHandler = new SsoHandler(this, mWeiboAuth);
            ssoHandler.authorize(new WeiboBinderAuthListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LOGIN, isLoginMode);
        outState.putBoolean(SHOW_PROFILE, showProfile);
    }

    final void showAccountProfile() {
        if (loginResult == null) {
            return;
        }
        // Swaps the waiting layout for the profile layout and fills in the name and avatar from
        // loginResult.
        findViewById(R.id.lay_wait).setVisibility(View.GONE);
        findViewById(R.id.lay_profile).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.profile_screen_name)).setText(loginResult.getScreenName());
        UrlImageView userIconView = (UrlImageView) findViewById(R.id.profile_image);
        userIconView.setProperty(1, -1, -1, 2, 0);
        userIconView.setIconUrl(loginResult.getProfileImageUrl());

        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_attention_yuedu);
        Button doneButton = (Button) findViewById(R.id.button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box ticked, closing waits for the follow reply, which arrives through
                // bindListener. Unticked, it takes the same toast, event and finish path as a
                // completed bind.
                if (checkBox.isChecked()) {
                    MBlogAccountManager.getInstance().followOfficialAccount("", bindListener);
                } else {
                    ToastUtils.showToast(SinaWeiBoBinderActivity.this, R.string.user_setting_weibo_successfully_text);
                    SocialEventDispatcher.getInstance().notifyEvent(3);
                    finish();
                }
            }
        });

    }

    LoginCallback bindListener = new LoginCallback() {

        @Override
        public void onError(int requestId, int code, WeiboError ex) {
            // Codes 4099, 4100 and 4101 each end the screen with the failure text followed by the
            // error's message. Any other code is ignored and the screen stays open.
            switch (code) {
                case 4099:
                case 4100:
                case 4101:
                    String msg = SinaWeiBoBinderActivity.this.getResources().getString(R.string.user_setting_weibo_failture_text);
                    msg = msg + ": " + ex.message;
                    ToastUtils.showToast(SinaWeiBoBinderActivity.this, msg);
                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(int requestId, int taskId, Object data) {
            switch (taskId) {
                case 4099:
                    if (data instanceof LoginResult) {
                        LoginResult results = (LoginResult) data;
                        // Only a result in login state 5 goes on. Any other state or data type
                        // leaves the screen waiting.
                        if (results.getLoginState() == 5) {
                            ActionTracker.logSourceEvent(getLogName(), 610, 3);
                            onTaskSuccess(-1, 4096, -1, data);
                            // Stored so that a later showAccountProfile has the account data, for
                            // example after a follow reply that is not true.
                            loginResult = results;
                            if (isLoginMode) {
                                WeiboLoginFinalStep.start(SinaWeiBoBinderActivity.this, 3, results);
                                // 登录模式下直接结束
                                finish();
                                return;
                            } else {
                                // Binds with the same callback, so the bind reply also arrives in
                                // this listener.
                                MBlogAccountManager.getInstance().bindAccount(results.getAccountId(), "", bindListener);
                            }
                        }
                    }
                    break;
                case 4100:
                    ToastUtils.showToast(SinaWeiBoBinderActivity.this, R.string.user_setting_weibo_successfully_text);
                    SocialEventDispatcher.getInstance().notifyEvent(3);
                    finish();
                    break;
                case 4101:
                    // A true Boolean notifies listeners and closes the screen. Anything else shows
                    // the profile again, where the user can retry the follow or finish without it.
                    if (data instanceof Boolean && ((Boolean) data).booleanValue()) {
                        SocialEventDispatcher.getInstance().notifyEvent(3);
                        finish();
                    } else {
                        showAccountProfile();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // The SSO handler needs this result to complete the authorization started in onCreate.
            // In profile mode the handler is null and nothing is forwarded.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
