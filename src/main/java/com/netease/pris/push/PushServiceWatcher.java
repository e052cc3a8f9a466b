/*
 * Receiver and alarm helper that watch over PushManagerService. setRepeatingAlarm and
 * setInstantAlarm schedule broadcasts back to this receiver, and onReceive starts
 * MsgCenterLaunchWatcher when getInstance shows the service is not running. The cancel methods
 * rebuild the same intents so AlarmManager can match and remove the alarms.
 */
package com.netease.pris.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.netease.Log.Logger;
import com.netease.pris.msgcenter.MsgCenterLaunchWatcher;

public class PushServiceWatcher extends BroadcastReceiver {

    private static final String REPEATING_ACTION = "com.netease.pris.ACTION.ALARM.REPEATING";
    private static final String INSTANT_ACTION = "com.netease.pris.ACTION.ALARM.INSTANT";
    private static final String tag = PushServiceWatcher.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // A null or different action is ignored; while the service is alive the broadcast is only
        // logged.
        if (!TextUtils.isEmpty(action)
                && (REPEATING_ACTION.equals(action) || INSTANT_ACTION.equals(action))) {
            PushManagerService service = PushManagerService.getInstance();
            Logger.warn(tag, "onReceive action is: " + action);
            if (service == null) {
                MsgCenterLaunchWatcher.startWatcher(context);
            }
        }
    }

    public static void setRepeatingAlarm(Context context) {
        Context appContext = context.getApplicationContext();
        Intent serviceIntent = new Intent(appContext, PushServiceWatcher.class);
        serviceIntent.setAction(REPEATING_ACTION);
        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per action, so
            // calling this again replaces the existing repeating alarm instead of adding a second
            // one.
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                    serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi != null) {
                // First fires 15 * 60000 = 900000 ms from now, then every 900000 ms on the
                // elapsed-time clock, waking the device if it is asleep.
                mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS * 15, DateUtils.MINUTE_IN_MILLIS * 15, pi);
            }
        }
    }

    public static void cancelRepeatingAlarm(Context context) {
        cancelAlarm(context, REPEATING_ACTION);
    }

    public static void setInstantAlarm(Context context) {
        // Unlike the other helpers, this uses the given context directly rather than its
        // application context.
        Intent serviceIntent = new Intent(context, PushServiceWatcher.class);
        serviceIntent.setAction(INSTANT_ACTION);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pi != null) {
                Logger.warn(tag, "StartInstantAlarm for pushservice");
                // One-shot alarm 15 * 1000 = 15000 ms ahead; ELAPSED_REALTIME does not wake the
                // device, so on a sleeping device it fires at the next wake-up.
                mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                                + DateUtils.SECOND_IN_MILLIS * 15,
                        pi);
            }
        }
    }

    /**
     * 取消即时闹钟
     */
    public static void cancelInstantAlarm(Context context) {
        cancelAlarm(context, INSTANT_ACTION);
    }

    public static void cancelAlarms(Context context) {
        cancelRepeatingAlarm(context);
        cancelInstantAlarm(context);
    }

    /**
     * The intent must match the one used when setting, with the same component and action, or
     * cancel finds no alarm; FLAG_CANCEL_CURRENT drops the old PendingIntent and builds a fresh
     * one for the cancel call.
     */
    private static void cancelAlarm(Context context, String action) {
        Context appContext = context.getApplicationContext();
        Intent serviceIntent = new Intent(appContext, PushServiceWatcher.class);
        serviceIntent.setAction(action);
        AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                    serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (pi != null) {
                mgr.cancel(pi);
            }
        }
    }
}
