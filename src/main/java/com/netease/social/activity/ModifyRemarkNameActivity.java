/*
 * Shows an input prefilled with the desc extra and a button that sends a remark request for the
 * userId extra, then waits for the social task manager's answer. The observer is registered in
 * onCreate and removed in onDestroy. Success returns the remark to the caller as the activity
 * result and closes the screen; failure shows a toast and lets the user try again.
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

/**
 * Sets the remark (the name the current user gives another user), starting from the user's own
 * description.
 */
public class ModifyRemarkNameActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_DESC = "desc";

    private String userId;
    private EditText input;
    /**
     * -1 means idle; any other value is the id of the one remark request in flight.
     */
    private int requestId = -1;

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onRemarkSet(int id, String remark) {
            // Replies are matched by id, so answers to requests made elsewhere are ignored.
            if (id == requestId) {
                requestId = -1;
                setResult(RESULT_OK, new Intent().putExtra("remark", remark));
                finish();
            }
        }

        @Override
        public void onRemarkSetFailed(int id, int code, String info) {
            if (id == requestId) {
                // Resetting requestId re-enables the button. The server's message is shown when
                // present, otherwise a generic failure string.
                requestId = -1;
                ToastUtils.showToast(ModifyRemarkNameActivity.this,
                        TextUtils.isEmpty(info) ? getString(R.string.user_setting_weibo_failture_text) : info);
            }
        }
    };

    public static void start(Context context, String userId, String desc) {
        Intent intent = new Intent(context, ModifyRemarkNameActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_DESC, desc);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        String desc = getIntent().getStringExtra(EXTRA_DESC);
        if (desc != null) {
            input.setText(desc);
        }
        root.addView(input);
        Button ok = new Button(this);
        ok.setText(R.string.send_message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a request is pending does nothing, and a missing userId extra
                // disables sending. The input is trimmed, so an all-space entry sends an empty
                // remark.
                if (requestId == -1 && userId != null) {
                    requestId = SocialTaskManager.remarkRequest(userId, input.getText().toString().trim());
                }
            }
        });
        root.addView(ok);
        setContentView(root);
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    @Override
    protected void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        super.onDestroy();
    }
}
