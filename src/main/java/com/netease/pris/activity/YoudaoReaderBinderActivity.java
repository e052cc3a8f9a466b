/*
 * Binds an account by name and password through YoudaoLoginManager. Text watchers and focus
 * listeners on the two fields show each field's clear icon while it has text and hide it when
 * focus leaves. They enable the bind and cancel buttons only while the name passes isNameValid and
 * the password is non-empty. The bind button calls attemptBind, which hands the credentials to the
 * login manager, and loginListener then toasts the outcome and closes the screen.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.youdao.YoudaoLoginManager;

public class YoudaoReaderBinderActivity extends BaseActivity
        implements View.OnClickListener
{
    EditText nameEdit;
    EditText passwordEdit;
    Button bindButton;
    Button cancelButton;

    ImageView nameDeleteButton;
    ImageView passwordDeleteButton;

    /**
     * Receives the outcome of the login started by attemptBind.
     */
    private LoginCallback loginListener = new LoginCallback() {

        @Override
        public void onError(int requestId, int errorCode, WeiboError wbe) {
            // Any error closes the screen after the toast, so retrying means reopening it.
            String resultMsg = getResources().getString(
                    R.string.user_setting_weibo_failture_text) + ": " + wbe.message;
            ToastUtils.showToast(YoudaoReaderBinderActivity.this, resultMsg);
            finish();
        }

        @Override
        public void onSuccess(int requestId, int errorCode, Object data) {
            LoginResult loginResult = (LoginResult) data;
            // Only result code 5 logs the event, toasts and closes the screen; any other code
            // leaves it open with no feedback.
            if (loginResult.getResultCode() == 5) {// 绑定
                ActionTracker.logSourceEvent(getLogName(), 610, -3);//绑定有道
                ToastUtils.showToast(YoudaoReaderBinderActivity.this,
                        R.string.user_setting_weibo_successfully_text);
                finish();
            }
        }

    };

    static public void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, YoudaoReaderBinderActivity.class);
        context.startActivity(intent);
    }

    // ////////////--------------------------行为和UI------------------------//////////////////////////
    @Override
    public void finish() {
        // Focus is cleared and the keyboard is hidden for both fields before closing. These calls
        // dereference the fields, so finish() needs initViews to have run.
        nameEdit.clearFocus();
        passwordEdit.clearFocus();
        
        hideSoftInput(nameEdit);
        hideSoftInput(passwordEdit);
        super.finish();
    }

    private boolean isNameValid(String name) {
        // TextUtils.isEmpty is true for null or empty text, so such names fail before
        // isValidLoginName is called.
        return !TextUtils.isEmpty(name) && ScreenUtils.isValidLoginName(name);
    }

    private boolean isPasswordValid(String password) {
        return !TextUtils.isEmpty(password);
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.ui_login_name);
        passwordEdit = (EditText) findViewById(R.id.ui_login_password);

        bindButton = (Button) findViewById(R.id.bind_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);

        nameDeleteButton = (ImageView) findViewById(R.id.name_button_delete);
        passwordDeleteButton = (ImageView) findViewById(R.id.pw_button_delete);

        nameEdit.addTextChangedListener(nameWatcher);
        nameEdit.setOnFocusChangeListener(nameFocusListener);

        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setOnFocusChangeListener(passwordFocusListener);
        passwordEdit.setTypeface(Typeface.DEFAULT);

        bindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nameDeleteButton.setOnClickListener(this);
        passwordDeleteButton.setOnClickListener(this);

        // Both buttons start disabled and are enabled only by the watchers or the password focus
        // listener once the input is valid, so cancel is unavailable until then as well.
        bindButton.setClickable(false);
        bindButton.setEnabled(false);
        cancelButton.setClickable(false);
        cancelButton.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bind_youdao_reader_title);
        setContentView(R.layout.youdao_reader_binder_layout);
        initViews();
    }

    public void onClickDeleteName(View v) {
        if (nameEdit != null) {
            // Setting empty text fires nameWatcher, which hides the clear icon and disables both
            // buttons.
            nameEdit.setText("");
        }
    }

    public void onClickDeletePassword(View v) {
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }

    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: a valid name with an empty password fails isPasswordValid, so bind and
            // cancel are both disabled. Typing one password character runs the password watcher
            // and enables them.
            if (s.length() > 0) {
                nameDeleteButton.setVisibility(View.VISIBLE);
            } else {
                nameDeleteButton.setVisibility(View.GONE);
            }
            if (isNameValid(nameEdit.getEditableText().toString())
                    && isPasswordValid(passwordEdit.getEditableText()
                            .toString())) {
                bindButton.setClickable(true);
                bindButton.setEnabled(true);

                cancelButton.setClickable(true);
                cancelButton.setEnabled(true);
            } else {
                bindButton.setClickable(false);
                bindButton.setEnabled(false);

                cancelButton.setClickable(false);
                cancelButton.setEnabled(false);
            }
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Applies the same rule as nameWatcher on password edits, so the button state reflects
            // both fields whichever one changes.
            if (s.length() > 0) {
                passwordDeleteButton.setVisibility(View.VISIBLE);
            } else {
                passwordDeleteButton.setVisibility(View.GONE);
            }
            if (isNameValid(nameEdit.getEditableText().toString())
                    && isPasswordValid(passwordEdit.getEditableText()
                            .toString())) {
                bindButton.setClickable(true);
                bindButton.setEnabled(true);

                cancelButton.setClickable(true);
                cancelButton.setEnabled(true);
            } else {
                bindButton.setClickable(false);
                bindButton.setEnabled(false);

                cancelButton.setClickable(false);
                cancelButton.setEnabled(false);
            }
        }

    };

    View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean isFocused) {
            // Leaving the field always hides its icon; on gaining focus, the icon shows only if
            // the field has text.
            if (!isFocused) {
                nameDeleteButton.setVisibility(View.GONE);
            } else {
                if (view instanceof TextView) {
                    final TextView tv = (TextView) view;
                    if (tv.getEditableText().length() > 0) {
                        nameDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        nameDeleteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean isFocused) {
            if (!isFocused) {
                passwordDeleteButton.setVisibility(View.GONE);
            } else {
                if (view instanceof TextView) {
                    final TextView tv = (TextView) view;
                    if (tv.getEditableText().length() > 0) {
                        passwordDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        passwordDeleteButton.setVisibility(View.GONE);
                    }
                    // Unlike the name listener, gaining password focus also recomputes the button
                    // state. It warns with a bottom toast if the name is invalid, so moving from
                    // name to password flags a bad name.
                    if (isNameValid(nameEdit.getEditableText().toString())
                            && isPasswordValid(passwordEdit.getEditableText()
                                    .toString())) {
                        bindButton.setClickable(true);
                        bindButton.setEnabled(true);

                        cancelButton.setClickable(true);
                        cancelButton.setEnabled(true);
                    } else {
                        bindButton.setClickable(false);
                        bindButton.setEnabled(false);

                        cancelButton.setClickable(false);
                        cancelButton.setEnabled(false);
                    }
                    if (!isNameValid(nameEdit.getEditableText().toString())) {
                        ToastUtils.showBottomToast(YoudaoReaderBinderActivity.this,
                                R.string.login_name_invalid, Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    };

    private void attemptBind() {
        // Checks only non-emptiness. When reached through the bind button, both validity checks
        // have already passed, because the button is otherwise disabled.
        if (nameEdit.length() > 0 && passwordEdit.length() > 0) {
            String name = nameEdit.getEditableText().toString();
            String password = passwordEdit.getEditableText().toString();
            // The result arrives at loginListener.
            YoudaoLoginManager.getInstance().login(name, password, loginListener);
        } else {
            ToastUtils.showBottomTextToast(YoudaoReaderBinderActivity.this,"Input Name or Password", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; ids other than these four are ignored.
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.name_button_delete:
                onClickDeleteName(v);
                break;
            case R.id.pw_button_delete:
                onClickDeletePassword(v);
                break;
            case R.id.bind_btn:
                attemptBind();
                break;
        }
    }

}
