/*
 * Drives a WeChat sign-in screen. With no auth code, it asks the WeChat SDK to start authorization
 * through WXShareHelper. When relaunched with a successful SendAuth response, it exchanges the
 * code through WeixinApi and sends the resulting LoginResult to SocialTaskManager. Two callback
 * objects chain the steps: weiboListener walks the code exchange and the user-info fetch, and
 * loginListener, registered in onCreate and removed in onDestroy, reacts to the app login and
 * nickname-update tasks. The task ids loginTid and nickTid filter that shared observer, so only
 * replies to this screen's own requests act; flagged users see a nickname form before
 * completeLogin closes the flow.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.framework.BaseActivity;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.mblog.d.WeixinApi;
import com.netease.social.activity.SocialEventDispatcher;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class PrisWXEntryActivity extends BaseActivity {

    /**
     * Set by the 4099 success callback; showNicknameSetting reads its nickname and submitNickname
     * its sex, so both rely on the login step having run first.
     */
    LoginResult loginResult;
    private Button completeButton;

    EditText nicknameEdit;
    /**
     * Stays 999 until an intent's extras overwrite it; Bundle.getInt returns 0 for a missing key,
     * so extras lacking WXRESPCODE read as success.
     */
    private int wxRespCode = 999;
    /**
     * Null means no auth code has arrived yet; getWxTokenOrLogin and onResume branch on it.
     */
    private String wxRespToken = null;
    
    /**
     * Holds -1 until a request is sent, then the id returned by the request so loginListener can
     * ignore replies meant for other callers.
     */
    int loginTid = -1;
    int nickTid = -1;
    
    /**
     * Starts the screen without extras, so onCreate keeps a null token and getWxTokenOrLogin
     * begins a fresh WeChat authorization.
     */
    static public void launch(Context context) {

        Log.d("PrisWXEntryActivity", "launchWeiXinBindActivity");

        Intent startMain = new Intent();
        startMain.setClass(context, PrisWXEntryActivity.class);
        context.startActivity(startMain);

    }

    /**
     * Only errCode 0 relaunches this activity carrying the code under WXRESPCODE and WXRESPTOKEN;
     * any other errCode goes straight to SubscribeNavigator.registerLoginActivities without
     * opening the screen.
     */
    static public void launchWithAuthResp(Context context, SendAuth.Resp resp) {
        Log.d("PrisWXEntryActivity", "launchWeiXinBindActivity resp token present: " + !TextUtils.isEmpty(resp.code));
        Log.d("PrisWXEntryActivity", "launchWeiXinBindActivity resp errCode: " + resp.errCode);      
        if (resp.errCode == 0) {
            Intent startMain = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("WXRESPCODE", resp.errCode);
            bundle.putString("WXRESPTOKEN", resp.code);
            startMain.putExtras(bundle);
            startMain.setClass(context, PrisWXEntryActivity.class);
            context.startActivity(startMain);
        } else {
            SubscribeNavigator.registerLoginActivities();
        }
        
    }

    @Override
    protected void onResume() {
        Log.d("PrisWXEntryActivity", "onResume");
        super.onResume();
        // Each resume before a token is stored calls the navigator again; once onCreate or
        // onNewIntent stores a token this stops.
        if(wxRespToken == null) {
            SubscribeNavigator.registerLoginActivities(); 
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        Log.d("PrisWXEntryActivity", "onCreate");
        super.onCreate(savedInstanceState);
        
        setTitle(getString(R.string.bound_account_format_text,
                getString(R.string.weibo_type_weixin_name_text)));
        
        
        this.setContentView(R.layout.mblog_bind_wechat);
        
        nicknameEdit = (EditText) findViewById(R.id.nickname);

        completeButton = (Button) findViewById(R.id.complete_btn);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickname();
            }
        });

        // The observer is registered before getWxTokenOrLogin starts any request, so it is already
        // in place when login and nickname replies come back.
        nicknameEdit.addTextChangedListener(nickWatcher);
        SocialTaskManager.getInstance().registerObserver(loginListener);        
        // Extras from launchWithAuthResp carry the code; without extras the defaults 999 and null
        // remain and authorization starts over.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            wxRespCode = bundle.getInt("WXRESPCODE");
            wxRespToken = bundle.getString("WXRESPTOKEN");
        }
        getWxTokenOrLogin();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("PrisWXEntryActivity", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch, since a running instance
        // receives the auth response here rather than in onCreate.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            wxRespCode = bundle.getInt("WXRESPCODE");
            wxRespToken = bundle.getString("WXRESPTOKEN");
        }
        getWxTokenOrLogin();
    }
    
    /**
     * Three cases: a null token starts WeChat authorization, a token with code 0 is exchanged
     * through WeixinApi, and a token with any other code hands off to the navigator. Example:
     * after launch() the token is null, so sendLogin runs; after launchWithAuthResp with errCode 0
     * it is set, so loginWithCode runs.
     */
    private void getWxTokenOrLogin() {
         Log.d("PrisWXEntryActivity", "doGetWxTokenOrLogin");
         if(wxRespToken == null) {
             WXShareHelper.sendLogin(PrisApp.getInstance().getWxApi());
         } else {
             if(wxRespCode == 0 && wxRespToken  != null) {
                 WeixinApi.getInstance().loginWithCode(true, wxRespToken, weiboListener);
             } else {
                 SubscribeNavigator.registerLoginActivities(); 
             }
         }
    }
    
    
    /**
     * Receives WeixinApi results; onSuccess dispatches on its second argument, chaining the code
     * exchange into the user-info request and then into the app login.
     */
    LoginCallback weiboListener = new LoginCallback() {

        @Override
        public void onError(int arg0, int arg1, WeiboError arg2) {
            Log.d("PrisWXEntryActivity", "onError: " + arg0 + ", " + arg1 + ", " + arg2.toString());
            // A failure in either WeixinApi step shows the error's message after a localized
            // prefix, then closes the screen.
            String errMsg = getResources().getString(R.string.user_setting_weibo_failture_text) + ": " + arg2.message ;
            ToastUtils.showToast(PrisWXEntryActivity.this, errMsg);
            finish();
        }

        @Override
        public void onSuccess(int arg0, int arg1, Object arg2) {
            Log.d("PrisWXEntryActivity", "onSuccess: " + arg0 + ", " + arg1 + ", " +arg2.toString());
            // Values other than 4096 and 4099 fall through and do nothing.
            switch(arg1) {
                case 4096:
                    // code exchanged, now fetch the login result
                    WeixinApi.getInstance().loginWithUserInfo(true, weiboListener);
                    break;
                case 4099:
                    // login result arrived, log in to the app with it
                    loginResult = (LoginResult)arg2;
                    loginTid = SocialTaskManager.loginRequest(loginResult);
                    break;
            }
        }
        
    };
    
    /**
     * Shared SocialTaskManager observer; each handler first compares the tid with loginTid or
     * nickTid, so replies to other requests are ignored.
     */
    private SocialResponseHandler loginListener = new SocialResponseHandler() {

        @Override
        public void onUserInfo(int tid, AppUserInfo user) {
            Log.d("PrisWXEntryActivity", "onLogin tid: " + tid);
            if (loginTid == tid) {
                // logout runs before the next step is chosen; a flagged user gets the nickname
                // form, while any other result, a null user included, goes straight to
                // completeLogin.
                AccountLogoutHelper.logout(PrisWXEntryActivity.this, true);
                if (user != null && user.isFlagged()) {
                    showNicknameSetting();
                } else {
                    completeLogin();
                }
            }
        }

        @Override
        public void onLogin(int tid, int rspCode, LoginResult result, String msg) {
            Log.d("PrisWXEntryActivity", "onLogin_Error tid: " + tid);
            // For this screen's login task, onLogin is handled as the failure path: it toasts the
            // given message, or a fixed error string when that is empty, then closes.
            if (loginTid == tid) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(PrisWXEntryActivity.this, msg);
                } else {
                    ToastUtils.showToast(PrisWXEntryActivity.this, R.string.register_weibo_account_to_pris_error_text);
                }
                finish();
            }
        }

        @Override
        public void onNicknameUpdated(int tid, String modifiedNick) {
            Log.d("PrisWXEntryActivity", "onModifyNickname");
            if(nickTid == tid) {
                hideLoadingDialog();
                completeLogin();
            }
        }

        @Override
        public void onNicknameUpdateFailed(int tid, int rspCode, String msg) {
            Log.d("PrisWXEntryActivity", "onModifyNickname_Error");
            // A failed nickname update still runs completeLogin after the toast, so the login
            // itself is kept and the form closes.
            if(nickTid == tid) {
                ToastUtils.showToast(PrisWXEntryActivity.this, R.string.modify_nick_name_error_text);
                completeLogin();
            }
        }

        
    };
    
    
    /**
     * Recomputes the button state on every edit from the whole field text, not only the changed
     * range.
     */
    private TextWatcher nickWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }
    
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            String nickname = nicknameEdit.getEditableText().toString();

            if (isValidNickname(nickname)) {
                setCompleteEnabled(true);
            } else {
                setCompleteEnabled(false);
            }
        }
    };

    /**
     * Sets clickable and enabled together, so the button neither reacts nor looks active when the
     * text is invalid.
     */
    private void setCompleteEnabled(boolean success) {
        completeButton.setClickable(success);
        completeButton.setEnabled(success);
    }

    private boolean isValidNickname(String nickname) {
        // Whitespace-only text counts as empty. A single character still enables the button, but
        // submitNickname rejects it.
        boolean isNull = TextUtils.isEmpty(nickname.trim());
        return !isNull;
    }

    /**
     * Swaps the waiting view for the nickname form; setText on the prefilled nickname fires
     * nickWatcher, so the button state follows that text.
     */
    final void showNicknameSetting() {
        Log.d("PrisWXEntryActivity", "showNickSetting");
        findViewById(R.id.login_wechat_wait).setVisibility(View.GONE);
        findViewById(R.id.login_wechat_set_nickname).setVisibility(View.VISIBLE);
       
        if (loginResult != null) {
            nicknameEdit.setText(loginResult.getNickname());
        }
    }

    /**
     * Trims, then requires at least two characters. Example: " a " trims to "a" and only shows the
     * toast, while "ab" sends updateUserInfoRequest with loginResult's sex and keeps the id in
     * nickTid for onNicknameUpdated.
     */
    final void submitNickname() {
        Log.d("PrisWXEntryActivity", "doComplete");
        String newNickName = nicknameEdit.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(newNickName)&&newNickName.length()>=2) {
            showLoadingDialog();
            nickTid = SocialTaskManager.updateUserInfoRequest(newNickName, loginResult.getSex());
        } else {
            ToastUtils.showToast(this, R.string.nick_name_must_large_two_error_text);
        }
    }

    /**
     * Fires event 15 through SocialEventDispatcher and finishes. It then reopens
     * LoginCollectionActivity with clear-top when isClassAllowed permits it, and otherwise falls
     * back to the navigator.
     */
    final void completeLogin() {
        Log.d("PrisWXEntryActivity", "doModifyOrLoginSuccessfully");
       
        SocialEventDispatcher.getInstance().notifyEvent(15);
        finish();
        if (isClassAllowed(LoginCollectionActivity.class)) {
            Log.d("PrisWXEntryActivity", "responseOkForLogin");
            LoginCollectionActivity.startClearTop(this);
        } else {
            Log.d("PrisWXEntryActivity", "doCloseAllLoginActivites");
            SubscribeNavigator.registerLoginActivities();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistering here stops the shared observer from keeping and calling back into this
        // activity after it is destroyed.
        SocialTaskManager.getInstance().unregisterObserver(loginListener);
        super.onDestroy();
    }
}
