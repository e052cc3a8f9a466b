/*
 * Shows the first loading dot, then posts ShowSecondDotTask after 400 ms.
 */
package com.privilin.hmcp.widgets;

import android.view.View;

import com.privilin.hmcp.utils.HmcpLogUtil;

class ShowFirstDotTask implements Runnable {
    final LoadingView owner;

    ShowFirstDotTask(final LoadingView loadingView) {
        owner = loadingView;
    }

    @Override
    public void run() {
        HmcpLogUtil.info(LoadingView.TAG, "==mShowFirstDotTask==");
        if (owner.dotFirst != null) {
            owner.dotFirst.setVisibility(View.VISIBLE);
        }
        if (owner.handler != null) {
            // Unlike the other tasks, this one does not create the next task. It relies on the
            // instance startDotAnimation created, which exists by the time the chain loops back
            // here.
            if (owner.showSecondDotTask != null) {
                owner.handler.postDelayed(owner.showSecondDotTask, 400);
            }
        }
    }
}
