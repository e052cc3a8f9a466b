/*
 * Shows the result of a finished reward: the fan score, plus either progress toward the next level
 * or, at the top level, the user's ranking. The result comes in as a Parcelable extra and is saved
 * again on recreation, and a null result closes the screen at once. A tap anywhere on the root
 * closes it, and it opens and closes without animation.
 */
package com.netease.library.ui.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.library.service.model.RewardLevel;
import com.netease.library.service.model.RewardResult;
import com.netease.pris.image.ClickGuard;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;

/**
 * 打赏成功界面
 */

public class RewardResultActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private RewardResult rewardResult;
    private View levelUpgradeLayout;
    private View levelTopLayout;
    private TextView upgradeText;
    private TextView currentLevelValue;
    private TextView nextLevelValue;
    private TextView currentLevelName;
    private TextView nextLevelName;
    private TextView rankText;
    private TextView fansValueText;
    private SeekBar levelSeekBar;


    /**
     * 启动打赏结果页面
     */
    public static void start(Context context, RewardResult result) {
        Intent intent = new Intent(context, RewardResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // RewardResult travels as a Parcelable, both in the intent and in saved state, under the
        // same key.
        intent.putExtra("extra_reward_result", result);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PrisDeviceInfo.isTablet()
                && !ScreenUtils.isLandscape()) {
            applyTheme(true);
        }
        // Saved state is read before the intent, so recreation reuses the stored result.
        if (savedInstanceState != null) {
            rewardResult = savedInstanceState.getParcelable("extra_reward_result");
        } else {
            rewardResult = getIntent().getParcelableExtra("extra_reward_result");
        }
        context = this;
        setUseBaseLayout(false);
        setContentView(R.layout.activity_layout_reward_result);
        initViews();
        bindResult(rewardResult);
    }


    private void initViews() {
        findViewById(R.id.layout_root).setOnClickListener(this);
        levelUpgradeLayout = findViewById(R.id.layout_level_upgrade);
        levelTopLayout = findViewById(R.id.layout_level_top);
        upgradeText = (TextView) findViewById(R.id.tv_upgrade);
        currentLevelValue = (TextView) findViewById(R.id.tv_level_value_current);
        nextLevelValue = (TextView) findViewById(R.id.tv_level_value_next);
        currentLevelName = (TextView) findViewById(R.id.tv_level_name_current);
        nextLevelName = (TextView) findViewById(R.id.tv_level_name_next);
        rankText = (TextView) findViewById(R.id.tv_rank);
        fansValueText = (TextView) findViewById(R.id.tv_fans_value);
        levelSeekBar = (SeekBar) findViewById(R.id.pb_level);
        //屏蔽拖动操作
        levelSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    private void bindResult(RewardResult result) {
        // With no result there is nothing to show, so the screen closes before any view is bound.
        if (result == null) {
            finish();
        } else {
            //粉丝值
            int fansScore = result.getFansScore();
            // Larger scores get smaller text and more top padding. Above 9,999,999 the text is 18
            // sp with 42 dp of padding, above 99,999 it is 22 sp with 40 dp, and smaller scores
            // keep the layout's size. For example, 123456 takes the 22 sp branch.
            if (fansScore > 9999999) {
                fansValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                int paddingTop = ClickGuard.dpToPx(context, 42.0F);
                fansValueText.setPadding(0, paddingTop, 0, 0);
            } else if (fansScore > 99999) {
                fansValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                int paddingTop = ClickGuard.dpToPx(context, 40.0F);
                fansValueText.setPadding(0, paddingTop, 0, 0);
            }
            fansValueText.setText(String.valueOf(fansScore));

            //等级信息
            RewardLevel nextLevel = result.getNext();
            RewardLevel currentLevel = result.getCurrent();
            if (currentLevel != null) {
                upgradeText.setText(getString(R.string.reward_page_reward_upgrade, currentLevel.getName()));
            }
            // A null next level means the top level, so the top layout with the ranking replaces
            // the upgrade layout.
            levelUpgradeLayout.setVisibility(nextLevel == null ? View.GONE : View.VISIBLE);
            levelTopLayout.setVisibility(nextLevel == null ? View.VISIBLE : View.GONE);
            //最高等级
            if (nextLevel == null) {
                rankText.setText(getString(R.string.reward_page_reward_rank, String.valueOf(result.getRanking())));
            } else {
                // The current level fields are filled only when a current level exists; otherwise
                // the layout's text stays.
                if (currentLevel != null) {
                    currentLevelValue.setText(String.valueOf(currentLevel.getValue()));
                    currentLevelName.setText(currentLevel.getName());
                }
                // The fraction is scaled by 100 and truncated, so 0.456 becomes progress 45.
                levelSeekBar.setProgress((int) (result.getPercent() * 100));
                nextLevelValue.setText(String.valueOf(nextLevel.getValue()));
                nextLevelName.setText(nextLevel.getName());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_root: {
                RewardResultActivity.this.finish();
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra_reward_result", rewardResult);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations match the no-animation launch, so the screen closes instantly.
        overridePendingTransition(0, 0);
    }
}
