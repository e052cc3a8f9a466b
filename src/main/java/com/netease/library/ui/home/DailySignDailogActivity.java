/*
 * Shows a full-screen popup with a prompt text and an optional image loaded from a URL, then
 * closes itself after five seconds or when the close button is tapped. start packs the prompt and
 * icon URL into the intent, onCreate reads them back from saved state or the intent, and initViews
 * binds them to the views and schedules the automatic close. Opening and closing both suppress
 * window animations, so the popup appears and disappears without a transition.
 */
package com.netease.library.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;

public class DailySignDailogActivity extends BaseActivity implements View.OnClickListener {
    
    private Context context;

    private String prompt;
    private String iconUrl;

    private ImageView bgImage;
    private TextView promptView;
    private Button closeButton;

    public static void start(Context context, String prompt, String iconUrl) {
        Intent intent = new Intent(context, DailySignDailogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_prompt", prompt);
        intent.putExtra("extra_icon_url", iconUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme call is made only on phones held in portrait; tablets and landscape screens
        // skip it.
        if (!PrisDeviceInfo.isTablet() && !ScreenUtils.isLandscape()) {
            applyTheme(true);
        }
        // A saved bundle takes priority over the intent so the values survive recreation;
        // onSaveInstanceState writes the same two keys.
        if (savedInstanceState != null) {
            prompt = savedInstanceState.getString("extra_prompt");
            iconUrl = savedInstanceState.getString("extra_icon_url");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                prompt = intent.getStringExtra("extra_prompt");
                iconUrl = intent.getStringExtra("extra_icon_url");
            }
        }
        context = this;
        setUseBaseLayout(false);
        setContentView(R.layout.activity_layout_daily_sign_result);
        initViews();
    }

    private void initViews() {
        bgImage = (ImageView) findViewById(R.id.iv_bg_image);

        if (!TextUtils.isEmpty(iconUrl)) {
            // The placeholder drawable shows until the download finishes; with a null or empty URL
            // no load starts and the layout's own image stays.
            Glide.with(context).load(iconUrl).placeholder(R.drawable.bg_pop_up_box_star).into(bgImage);
        }

        promptView = (TextView) findViewById(R.id.tv_prompt);
        closeButton = (Button) findViewById(R.id.bt_close);
        closeButton.setOnClickListener(this);

        promptView.setText(prompt);

        // Five thousand milliseconds after the views are set up, the posted runnable finishes the
        // activity.
        bgImage.postDelayed(new DailySignDailogActivity$1(this), 5000);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                EventTracker.trackPoint("", new String[]{});
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_prompt", prompt);
        outState.putString("extra_icon_url", iconUrl);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations removes the exit transition, matching the no-animation
        // flag used when starting.
        overridePendingTransition(0, 0);
    }

}
