/*
 * Full-screen loading layer whose three dots are animated by a chain of Runnables posted to one
 * Handler. Each task shows one dot and posts the next 400 ms later, and HideAllDotsTask hides all
 * the dots and restarts the chain. The tasks read the dots and create each other lazily through
 * this class's package-visible fields. hideLoading stops the chain by clearing every callback and
 * message on the handler before hiding the view.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.utils.HmcpLogUtil;

public class LoadingView extends BaseScreenLayer {
    static final String TAG = LoadingView.class.getSimpleName();
    /**
     * Created in initData and used as the only queue for the dot tasks. hideLoading empties it
     * completely.
     */
    Handler handler;
    View dotFirst;
    View dotSecond;
    View dotThird;
    /**
     * Each task field stays null until the chain first reaches the step that creates it.
     * showSecondDotTask is created by startDotAnimation.
     */
    ShowFirstDotTask showFirstDotTask;
    ShowSecondDotTask showSecondDotTask;
    ShowThirdDotTask showThirdDotTask;
    HideAllDotsTask hideAllDotsTask;

    public LoadingView(ViewGroup viewGroup, Context context) {
        super(viewGroup, context);
    }

    @Override
    protected void initData() {
        HmcpLogUtil.info(TAG, "==initData==");
        handler = new Handler();
    }

    @Override
    protected void initView() {
        HmcpLogUtil.info(TAG, "==initView==");
        contentView = View.inflate(context, R.layout.privilin_hmcp_layout_loading, null);
        dotFirst = contentView.findViewById(R.id.dotFirst);
        dotSecond = contentView.findViewById(R.id.dotSecond);
        dotThird = contentView.findViewById(R.id.dotThird);
        tipsView = contentView.findViewById(R.id.tvTips);

    }

    @Override
    protected void initLayoutParams() {
        // The width is then pinned to the screen width.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParams.width = DeviceUtils.getScreenWidth(context);
    }

    public void showLoading() {
        HmcpLogUtil.info(TAG, "==showLoading==");
        startDotAnimation();
        setContentVisible(false);
        showContent();
    }

    public void hideLoading() {
        HmcpLogUtil.info(TAG, "==hideLoading==");
        if (handler != null) {
            // Passing null removes every pending dot task, and anything else posted to this
            // handler, which stops the cycle. The dots keep whatever visibility they had.
            handler.removeCallbacksAndMessages(null);
            HmcpLogUtil.info(TAG, "==removeCallbacks==");
        }
        hideView(false);
        clearPending();
    }

    /**
     * The first dot is shown directly and ShowSecondDotTask is posted, so the first pass skips
     * ShowFirstDotTask. It joins the loop only after HideAllDotsTask runs.
     */
    private void startDotAnimation() {
        HmcpLogUtil.info(TAG, "==doAnimation==");
        if (dotFirst != null) {
            dotFirst.setVisibility(View.VISIBLE);
        }
        if (handler != null) {
            if (showSecondDotTask == null) {
                showSecondDotTask = new ShowSecondDotTask(this);
            }
            handler.postDelayed(showSecondDotTask, 400);
        }
    }


}
