package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.framework.BaseActivity;
import com.netease.pris.activity.LoginCollectionActivity;

/**
 * Sign-in with a phone number and password: the login screen takes phone numbers as account
 * names, so this opens it and closes.
 */
public class PhoneLoginActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context) {
        start(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginCollectionActivity.startDefault(this);
        finish();
    }
}
