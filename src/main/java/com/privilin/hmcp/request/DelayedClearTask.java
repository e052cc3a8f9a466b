package com.privilin.hmcp.request;

import com.privilin.hmcp.utils.LogUtil2;

class DelayedClearTask implements Runnable {


    @Override
    public void run() {

        try {
            // 一秒钟后清除 volleyManager
            LogUtil2.info("HmcpRequestManager", "one second later clear volleyManager");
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
