/*
 * Singleton that records when the start screen was last shown and relaunches it from the
 * background once six hours have passed.
 */
package com.netease.pris.app;

import android.content.Context;

import com.netease.pris.activity.PrisStartActivity;

/**
 * 冷启闪屏限制类，当app切到后台一段时间后回来，需要显示冷启动闪屏，需要该类进行控制。
 */
public class ColdStartGate {
    private static ColdStartGate instance;
    private long lastShownTime = -1;

    private ColdStartGate() {

    }

    public static ColdStartGate getInstance() {
        if (instance == null) {
            instance = new ColdStartGate();
        }
        return instance;
    }

    /**
     * 记录显示时间
     */
    public void markShown() {
        lastShownTime = System.currentTimeMillis();
    }

    /**
     * 如果超过设置时间，显示冷启闪屏
     *
     * @param context context
     */
    public void showStartIfExpired(Context context) {
        // 6 * 60 * 60 * 1000 is 21,600,000 ms. Before any markShown, lastShownTime is -1, so the
        // first check launches.
        if (System.currentTimeMillis() - lastShownTime >= 6 * 60 * 60 * 1000) {
            PrisStartActivity.launchFromBackground(context);
        }
    }
}
