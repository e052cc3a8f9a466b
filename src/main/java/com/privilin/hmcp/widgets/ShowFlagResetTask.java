/*
 * Runnable that sets BottomFloatingLayer.showViewFlag back to true, which lets show display
 * exception prompts again.
 */
package com.privilin.hmcp.widgets;

import com.privilin.hmcp.utils.HmcpLogUtil;

class ShowFlagResetTask implements Runnable {
    /**
     * There is no constructor, so owner must be assigned before run; otherwise run throws a
     * NullPointerException.
     */
    BottomFloatingLayer owner;

    @Override
    public void run() {
        HmcpLogUtil.info(BottomFloatingLayer.TAG, "==TimerTask===run==>>mShowViewFlag = true==");
        owner.showViewFlag = true;
    }
}
