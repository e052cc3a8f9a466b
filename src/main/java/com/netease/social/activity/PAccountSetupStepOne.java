/*
 * Collects a phone number, asks the server to send a verification code to it, and on success opens
 * PAccountSetupStepTwo with the same number and mode before closing. The mode is register, bind or
 * reset password. It comes from the intent and is passed unchanged to both the code request and
 * step two. Only one request is outstanding at a time; it is tracked by requestId and matched
 * against the observer callbacks, which are registered in onCreate and removed in onDestroy.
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
import com.netease.social.utils.SocialUtils;

/**
 * First step of a phone account: the number. The server sends a verification code to it, and
 * step two takes the code. Modes: register a new account, bind the number to the signed-in
 * account (setup), or set a new password (account setup from "forgot password").
 */
public class PAccountSetupStepOne extends BaseActivity {

    static final String EXTRA_MODE = "mode";
    static final String EXTRA_PHONE = "phone";

    /**
     * These mode values travel as an int extra under EXTRA_MODE, and step two reads the same key
     * and constants.
     */
    static final int MODE_REGISTER = 0;
    static final int MODE_BIND = 1;
    static final int MODE_RESET_PASSWORD = 2;

    private int mode;
    private EditText phoneInput;
    /**
     * -1 while idle; otherwise the id of the code request in flight.
     */
    private int requestId = -1;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onVerificationCode(int id, String username, String code, int validity) {
            if (id != requestId) {
                return;
            }
            requestId = -1;
            // The number passed on is read again from the input and trimmed.
            PAccountSetupStepTwo.start(PAccountSetupStepOne.this, phoneInput.getText().toString().trim(), mode);
            finish();
        }

        @Override
        public void onVerificationCodeFailed(int id, int code, String info) {
            if (id != requestId) {
                return;
            }
            // Clearing requestId lets the user tap again after the failure toast.
            requestId = -1;
            ToastUtils.showToast(PAccountSetupStepOne.this,
                    TextUtils.isEmpty(info) ? getString(R.string.user_setting_weibo_failture_text) : info);
        }
    };

    /**
     * start and startRegister both open register mode; startSetup opens bind, and
     * startAccountSetup opens reset password.
     */
    public static void start(Context context) {
        launch(context, MODE_REGISTER);
    }

    public static void startRegister(Context context) {
        launch(context, MODE_REGISTER);
    }

    public static void startSetup(Context context) {
        launch(context, MODE_BIND);
    }

    public static void startAccountSetup(Context context) {
        launch(context, MODE_RESET_PASSWORD);
    }

    private static void launch(Context context, int mode) {
        Intent intent = new Intent(context, PAccountSetupStepOne.class);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a mode extra, the screen falls back to register.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_REGISTER);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        phoneInput = new EditText(this);
        phoneInput.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput);
        Button next = new Button(this);
        next.setText(R.string.send_message);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        root.addView(next);
        setContentView(root);
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    private void requestCode() {
        String phone = phoneInput.getText().toString().trim();
        // An invalid number shows a toast and sends nothing. This check runs before the
        // pending-request guard, so it runs on every tap.
        if (!SocialUtils.isValidPhoneNumber(phone)) {
            ToastUtils.showToast(this, R.string.username_is_empty_text);
            return;
        }
        if (requestId == -1) {
            requestId = SocialTaskManager.sendVerificationCodeRequest(phone, mode);
        }
    }

    @Override
    protected void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        super.onDestroy();
    }
}
