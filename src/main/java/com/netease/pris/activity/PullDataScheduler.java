/*
 * Keeps a single app-wide repeating alarm that broadcasts the "pull_data_intent" action, and holds
 * the latest UserNotificationInfo. start replaces any existing alarm with one that fires now and
 * then every configured number of seconds. stop cancels the alarm and resets the stored data to an
 * empty object.
 */
package com.netease.pris.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.netease.pris.app.PrisApp;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.settings.AppPrefs;

/**
 * 数据拉取定时器
 */
public class PullDataScheduler {

    private static PullDataScheduler instance;

    private Context context;
    private AlarmManager alarmManager;

    /**
     * Never null: the constructor and setSocialData both put a fresh instance in place of null.
     */
    private UserNotificationInfo socialData;

    private PullDataScheduler(Context context) {
        this.context = context;
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        this.socialData = new UserNotificationInfo();
    }

    /**
     * 得到单例
     */
    public static PullDataScheduler getInstance() {
        // Created lazily on first call and bound to the application context.
        if (instance == null) {
            instance = new PullDataScheduler(PrisApp.getInstance());
        }
        return instance;
    }

    private Intent createPullIntent() {
        Intent i = new Intent();
        i.setAction("pull_data_intent");
        return i;
    }

    /**
     * 启动拉取定时器
     */
    public void start() {
        // Cancelling first keeps only one alarm. The PendingIntent built in stop matches this one
        // because the action and request code 0 are the same.
        stop();
        Intent i = this.createPullIntent();
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, i, 0);
        int interval = AppPrefs.getPullUnreadInterval();
        // The preference is in seconds: 300 gives a 300000 ms repeat. An RTC alarm does not wake a
        // sleeping device.
        this.alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval * 1000, sender);
    }

    /**
     * 停止定时器
     */
    public void stop() {
        Intent i = this.createPullIntent();
        PendingIntent sender = PendingIntent.getBroadcast(this.context, 0, i, 0);
        this.alarmManager.cancel(sender);
        // Stopping also discards any collected notification data.
        this.setSocialData(null);
    }

    public void setSocialData(UserNotificationInfo socialData) {
        if (socialData == null) {
            this.socialData = new UserNotificationInfo();
        } else {
            this.socialData = socialData;
        }
    }

    public UserNotificationInfo getSocialData() {
        return this.socialData;
    }

}
