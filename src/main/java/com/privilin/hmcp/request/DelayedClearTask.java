/*
 * Runnable that stopCloudService schedules 1000 ms after posting the stop request; it clears the
 * shared Volley manager through ManagerFactory and prints any exception instead of letting it
 * reach the Handler's looper. StopServiceListener removes it through cancelDelayTask when a reply
 * arrives first.
 */
package com.privilin.hmcp.request;

import com.privilin.hmcp.utils.HmcpLogUtil;

class DelayedClearTask implements Runnable {


    @Override
    public void run() {

        try {
            // 一秒钟后清除 volleyManager
            HmcpLogUtil.info("HmcpRequestManager", "one second later clear volleyManager");
            ManagerFactory.clearVolleyManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final HmcpRequestManager manager;
    DelayedClearTask(HmcpRequestManager manager) {
        this.manager = manager;
    }
}
