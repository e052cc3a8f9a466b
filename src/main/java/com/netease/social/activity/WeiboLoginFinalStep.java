/*
 * Shows a screen where the user edits a nickname, prefilled from a profile display name or a login
 * result, and submits it through SocialTaskManager. The button click stores the id of the single
 * request it sends. The observer registered in onCreate reacts only to responses carrying that id:
 * it finishes with RESULT_OK on success or shows a toast on failure. onDestroy removes the
 * observer again.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.base.LoginResult;

/**
 * Last step after signing in with a third-party account: the user confirms or changes the
 * nickname the account came with.
 */
public class WeiboLoginFinalStep extends BaseActivity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_NICKNAME = "nickname";

    private EditText nicknameInput;
    /**
     * Id of the nickname update in flight, or -1 when none. Any other value blocks further clicks
     * from sending a second request.
     */
    private int requestId = -1;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onNicknameUpdated(int id, String nickname) {
            if (id == requestId) {
                // Reset before finishing so the id no longer matches any later callback.
                requestId = -1;
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onNicknameUpdateFailed(int id, int code, String info) {
            if (id == requestId) {
                // Clearing the id lets the user press the button again and retry. When the server
                // gives no message, the fixed failure string is shown instead.
                requestId = -1;
                ToastUtils.showToast(WeiboLoginFinalStep.this,
                        TextUtils.isEmpty(info) ? getString(R.string.user_setting_weibo_failture_text) : info);
            }
        }
    };

    public static void start(Context context, int type, AppUserInfo user) {
        // A null user or result yields a null nickname extra, which onCreate treats as no prefill.
        launch(context, type, user == null ? null : user.getDisplayName());
    }

    public static void start(Context context, int type, LoginResult result) {
        launch(context, type, result == null ? null : result.getNickname());
    }

    private static void launch(Context context, int type, String nickname) {
        Intent intent = new Intent(context, WeiboLoginFinalStep.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nicknameInput = new EditText(this);
        String nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
        if (nickname != null) {
            nicknameInput.setText(nickname);
        }
        root.addView(nicknameInput);
        Button ok = new Button(this);
        ok.setText(R.string.send_message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nicknameInput.getText().toString().trim();
                // A name of only spaces trims to empty and is ignored, as is any click while a
                // request is still pending.
                if (name.length() > 0 && requestId == -1) {
                    requestId = SocialTaskManager.updateUserInfoRequest(name, 0);
                }
            }
        });
        root.addView(ok);
        setContentView(root);
        // Paired with the unregister in onDestroy, so the handler stops receiving callbacks once
        // the screen is gone.
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    @Override
    protected void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        super.onDestroy();
    }
}
