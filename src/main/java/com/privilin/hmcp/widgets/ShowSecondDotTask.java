/*
 * Shows the second loading dot, then posts ShowThirdDotTask after 400 ms.
 */
package com.privilin.hmcp.widgets;

import android.view.View;

class ShowSecondDotTask implements Runnable {
    final LoadingView owner;

    ShowSecondDotTask(final LoadingView loadingView) {
        owner = loadingView;
    }

    @Override
    public void run() {
        if (owner.dotSecond != null) {
            owner.dotSecond.setVisibility(View.VISIBLE);
        }
        if (owner.handler != null) {
            // Created once and cached on the owner, so later cycles reuse the same instance.
            if (owner.showThirdDotTask == null) {
                owner.showThirdDotTask = new ShowThirdDotTask(owner);
            }
            owner.handler.postDelayed(owner.showThirdDotTask, 400);
        }
    }
}
