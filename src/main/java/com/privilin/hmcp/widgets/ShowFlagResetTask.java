package com.privilin.hmcp.widgets;

import com.privilin.hmcp.utils.LogUtil2;

/**
 * Re-allows exception prompts on owner. owner must be set before run().
 */
class ShowFlagResetTask implements Runnable {
    BottomFloatingLayer owner;

    @Override
    public void run() {
        LogUtil2.info(BottomFloatingLayer.TAG, "==TimerTask===run==>>mShowViewFlag = true==");
        owner.showViewFlag = true;
    }
}
