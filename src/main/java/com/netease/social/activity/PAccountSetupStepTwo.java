/*
 * Takes the verification code for the phone number from step one. Depending on the mode extra, it
 * registers a new phone account, sets a new password, or binds the number. The form matches the
 * mode: the code field is always shown, a password field unless binding, and a nickname field only
 * when registering. submit sends one request and stores its id; every success callback leads to
 * done and every failure to failed, and both act only on the matching id.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

/**
 * Second step of a phone account: the verification code, and for a new account or a new
 * password the password (and nickname). Registering signs the new account in.
 */
public class PAccountSetupStepTwo extends BaseActivity {

    private String phone;
    private int mode;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText nicknameInput;
    /**
     * -1 while idle; otherwise the id of the single request in flight.
     */
    private int requestId = -1;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onMobileRegistered(int id, AppUserInfo user) {
            done(id);
        }

        @Override
        public void onPasswordUpdated(int id, AppUserInfo user) {
            done(id);
        }

        @Override
        public void onMobileBound(int id) {
            done(id);
        }

        @Override
        public void onMobileRegisterFailed(int id, int code, String info) {
            failed(id, info);
        }

        @Override
        public void onPasswordUpdateFailed(int id, int code, String info) {
            failed(id, info);
        }

        @Override
        public void onMobileBindFailed(int id, int code, String info) {
            failed(id, info);
        }
    };

    static void start(Context context, String phone, int mode) {
        Intent intent = new Intent(context, PAccountSetupStepTwo.class);
        intent.putExtra(PAccountSetupStepOne.EXTRA_PHONE, phone);
        intent.putExtra(PAccountSetupStepOne.EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra(PAccountSetupStepOne.EXTRA_PHONE);
        mode = getIntent().getIntExtra(PAccountSetupStepOne.EXTRA_MODE, PAccountSetupStepOne.MODE_REGISTER);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(this);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(codeInput);
        // Binding needs only the code, so passwordInput and nicknameInput stay null in that mode.
        if (mode != PAccountSetupStepOne.MODE_BIND) {
            passwordInput = new EditText(this);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            root.addView(passwordInput);
        }
        if (mode == PAccountSetupStepOne.MODE_REGISTER) {
            nicknameInput = new EditText(this);
            root.addView(nicknameInput);
        }
        Button ok = new Button(this);
        ok.setText(R.string.send_message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(ok);
        setContentView(root);
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    private void submit() {
        String code = codeInput.getText().toString().trim();
        // An empty code or a request still pending ends the tap without sending.
        if (TextUtils.isEmpty(code) || requestId != -1) {
            return;
        }
        // When binding, password stays null and the emptiness check is skipped. In the other modes
        // an empty password blocks sending. The password is not trimmed, unlike the code and the
        // nickname.
        String password = passwordInput == null ? null : passwordInput.getText().toString();
        if (passwordInput != null && TextUtils.isEmpty(password)) {
            return;
        }
        switch (mode) {
            case PAccountSetupStepOne.MODE_REGISTER:
                // nicknameInput exists here because the form adds it in register mode. The trimmed
                // nickname may be empty, and 0 is passed as the last argument.
                requestId = SocialTaskManager.registerMobileRequest(phone, password,
                        nicknameInput.getText().toString().trim(), code, 0);
                break;
            case PAccountSetupStepOne.MODE_RESET_PASSWORD:
                requestId = SocialTaskManager.updatePasswordRequest(phone, password, code);
                break;
            // Any mode other than register or reset password is treated as bind.
            default:
                requestId = SocialTaskManager.bindMobileRequest(phone, code);
                break;
        }
    }

    /**
     * Success sets RESULT_OK with no data and closes, so the caller learns the outcome only from
     * the result code.
     */
    private void done(int id) {
        if (id != requestId) {
            return;
        }
        requestId = -1;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Clearing requestId lets the user correct the code and resubmit. The server's message is
     * shown, or a generic one when it is empty.
     */
    private void failed(int id, String info) {
        if (id != requestId) {
            return;
        }
        requestId = -1;
        ToastUtils.showToast(this, TextUtils.isEmpty(info) ? getString(R.string.user_setting_weibo_failture_text) : info);
    }

    @Override
    protected void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        super.onDestroy();
    }
}
