/*
 * Top-of-screen toast overlay that shows either a plain message or a countdown message rewritten
 * every second. showToast goes through showView with auto-hide enabled. startCountDown cancels any
 * running timer, fills the text at once and makes the content visible, and the timer then
 * refreshes the text on each tick. When the timer finishes, the view hides and
 * GameOverListener.onGameOver fires. stopCountDown sets countDownStopped, cancels and drops the
 * timer, and hides the view.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.StringUtil;

public class ToastView extends BaseOverlayLayer {

    static final String TAG = ToastView.class.getSimpleName();
    private TextView toastText;
    /**
     * Checked on each tick and reset to false by every startCountDown.
     */
    boolean countDownStopped;
    private CountDownTimer countDownTimer;
    GameOverListener gameOverListener;


    public ToastView(ViewGroup main, Context context) {
        super(main, context);
    }


    @Override
    protected void initData() {

    }

    /**
     * 倒计时提示
     * 不会自动隐藏
     * @param millisInFuture 倒计时时间
     * @param prompt 倒计时提示语
     */
    public void startCountDown(int millisInFuture, final String prompt) {
        HmcpLogUtil.info(TAG, "==startCountDown===" + millisInFuture);
        countDownStopped=false;
        // The previous timer is cancelled so two timers never write the same text or both fire
        // game over.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
         countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                HmcpLogUtil.info(TAG, "==onTick===" + countDownStopped);
                if (!countDownStopped) {
                    setToastContent(millisUntilFinished, prompt);
                }
            }
            @Override
            public void onFinish() {
                HmcpLogUtil.info(TAG, "==onFinish===");
                hideView(true);
                if (gameOverListener != null) {
                    HmcpLogUtil.info(TAG, "==onGameOver===");
                    gameOverListener.onGameOver();
                }
            }
        };
        // Content is shown before the timer starts, so the full remaining time appears at once. If
        // the window manager or content view is missing, nothing is shown, but the timer still
        // runs.
        showNotAutoHide(millisInFuture, prompt);
        countDownTimer.start();
    }

    private void showNotAutoHide(long millisInFuture, String prompt) {
        HmcpLogUtil.info(TAG, "==showNotAutoHide===");
        if (windowManager != null && contentView != null) {
            setToastContent(millisInFuture, prompt);
            // setContentVisible is used instead of showView, so the countdown stays on screen
            // until the timer finishes or stopCountDown runs.
            setContentVisible(true);
        }

    }

    final void setToastContent(long millisUntilFinished, String prompt) {
        if (toastText != null&&context!=null) {
            String formatSeconds = context.getString(R.string.privilin_hmcp_second);
            // Seconds are truncated by integer division. For example, 59800 ms gives 59 followed
            // by the seconds string resource, and that text is substituted into the prompt by
            // StringUtil.fillPlaceholder.
            String content = StringUtil.fillPlaceholder(prompt, millisUntilFinished / 1000 + formatSeconds);
            toastText.setText(content);
            HmcpLogUtil.info(TAG, "==setToastContent===" + content);
        }
    }

    public void setGameOverListener(GameOverListener gameOverListener) {
        this.gameOverListener = gameOverListener;
    }

    public void showToast(String toast) {
        HmcpLogUtil.info(TAG,"==show Toast===");
        if (windowManager != null && contentView != null&&toastText!=null) {
            toastText.setText(toast);
            showView(true,true);
        }
    }

    @Override
    protected void initView() {
        contentView = View.inflate(context, R.layout.privilin_hmcp_layout_toast, null);
        toastText = contentView.findViewById(R.id.tvToast);
    }

    @Override
    protected void initLayoutParams() {
        int width_320 = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_320dp);
        int height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
        int top_margin;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            top_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_25dp);
        } else {
            top_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_18dp);
        }

        layoutParams = new FrameLayout.LayoutParams(width_320, height);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.topMargin = top_margin;
        HmcpLogUtil.info(TAG,"==PromptView===initAddViewLayoutParams");
    }

    public void stopCountDown() {
        HmcpLogUtil.info(TAG,"==stopCountDown===");
        // The flag is set first, so a tick already queued does not rewrite the text. Nulling the
        // timer makes a repeat call skip the cancel.
        countDownStopped=true;
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer=null;
        }
        hideView(true);
    }
}
