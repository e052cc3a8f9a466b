package com.netease.pris.stat;

/**
 * The reader's buy-page events that EventTracker has no method for; sent like its other
 * "income" events.
 */
public class StatEvents {

    // 付费章节页上的登录按钮
    public static void loginClick() {
        EventTracker.trackEventRaw( "booklogin_click", "income", null );
    }

    // 已登录, 直接购买本章
    public static void buyPending() {
        EventTracker.trackEventRaw( "buydirect_click", "income", null );
    }

    // 未登录时进入购买页
    public static void buyAnonymous() {
        EventTracker.trackEventRaw( "buyguest_click", "income", null );
    }
}
