/*
 * Asks the user to pick a gender, stores the choice in AppPrefs and moves on to RecommendActivity.
 * The screen is launched excluded from recents, and it hides the base header. It only proceeds
 * once one of the two gender buttons is checked.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.settings.AppPrefs;

public class GenderSettingActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, GenderSettingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(i);
    }

    private Button nextButton;

    private RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View header = findViewById(R.id.base_header);
        header.setVisibility(View.GONE);
        setContentView(R.layout.gender_setting_layout);
        genderGroup = (RadioGroup)findViewById(R.id.gender_layout);
        nextButton = (Button)findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_button:
                submitGender();
                break;

            default:
                break;
        }
    }

    private void submitGender() {
        int checkId = genderGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, which fails this test too
        // and shows the toast.
        if (checkId != R.id.btn_male && checkId != R.id.btn_female) {
            ToastUtils.showToast(this, R.string.please_pick_gender_toast_first_text);
        } else {
            // Male is stored as 1 and female as 0. Finishing afterwards means back does not return
            // to this screen.
            AppPrefs.setGender(R.id.btn_male == checkId ? 1 : 0);
            RecommendActivity.start(this, false);
            finish();
        }
    }
}
