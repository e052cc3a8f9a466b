package com.privilin.hmcp.widgets;

import android.view.View;

/**
 * Shows the third loading dot, then posts HideAllDotsTask after 400 ms. With four 400 ms steps,
 * one full cycle takes about 1600 ms.
 */
class ShowThirdDotTask implements Runnable {
    final LoadingView owner;

    ShowThirdDotTask(final LoadingView loadingView) {
        owner = loadingView;
    }

    @Override
    public void run() {
        if (owner.dotThird != null) {
            owner.dotThird.setVisibility(View.VISIBLE);
        }
        if (owner.handler != null) {
            // Created once and cached on the owner, so later cycles reuse the same instance.
            if (owner.hideAllDotsTask == null) {
                owner.hideAllDotsTask = new HideAllDotsTask(owner);
            }
            owner.handler.postDelayed(owner.hideAllDotsTask, 400);
        }
    }
}
