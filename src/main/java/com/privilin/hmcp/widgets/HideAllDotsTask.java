/*
 * Last step of LoadingView's dot cycle. It hides all three dots, then posts ShowFirstDotTask 400
 * ms later, so the sequence first, second, third, hidden repeats until the handler's callbacks are
 * cleared.
 */
package com.privilin.hmcp.widgets;

import android.view.View;

class HideAllDotsTask implements Runnable {
    final LoadingView owner;

    HideAllDotsTask(final LoadingView loadingView) {
        owner = loadingView;
    }

    @Override
    public void run() {
        if (owner.dotFirst != null) {
            owner.dotFirst.setVisibility(View.INVISIBLE);
        }
        if (owner.dotSecond != null) {
            owner.dotSecond.setVisibility(View.INVISIBLE);
        }
        if (owner.dotThird != null) {
            owner.dotThird.setVisibility(View.INVISIBLE);
        }
        if (owner.handler != null) {
            // Created once and cached on the owner, so every cycle reuses the same instance.
            if (owner.showFirstDotTask == null) {
                owner.showFirstDotTask = new ShowFirstDotTask(owner);
            }
            owner.handler.postDelayed(owner.showFirstDotTask, 400);
        }
    }
}
