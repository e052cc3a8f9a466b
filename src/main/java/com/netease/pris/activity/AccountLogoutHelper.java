/*
 * Resets account-bound client state when a user signs out, then queues a logout request as the
 * last step. logout resets the book caches and marks the three home sections for refresh. Unless
 * it is quiet, it also clears the stored account and the reserved and per-kind push counters, and
 * broadcasts a logout action. In both modes it then zeroes the combined push count, cancels
 * notifications, updates widgets, restarts push and issues follow-up requests. The home-refresh
 * flags live in their own preferences file: the setters write it and isHomeInfoRefresh reads it.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.appwidget.AppWidgetReceiver;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.BookDao;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;
import com.netease.settings.AppPrefs;

public class AccountLogoutHelper {

    /**
     * Passing isQuiet true skips the account-store logout, the counter resets and the broadcast;
     * the flag still travels as the data of the request queued at the end.
     */
    public static void logout(Context context, boolean isQuiet) {
        BookDao.resetCaches();
        clearHomeRefreshFlags();
        EventTracker.loginUser(context);
        if (!isQuiet) {
            AccountStore.logout();
            AppPrefs.setReservedCount(0);
            AppPrefs.setMsgNewPushCount(0);
            AppPrefs.setCmtNewPushCount(0);
            AppPrefs.setFlwNewPushCount(0);
            final Intent intent = new Intent();
            intent.setAction("com.netease.pris.action.account.logout");
            context.sendBroadcast(intent);
        }
        int totalCount = 0;
        // The combined push count is zeroed in both modes, even when the per-kind counters above
        // were left alone.
        AppPrefs.setNewPushCount(totalCount);
        NotificationHelper.cancelNotifications(context);
        AppWidgetReceiver.sendUpdateBroadcast(context);
        MsgCenterManager.getInstance().restartPush();
        SocialTaskManager.clearExtras();
        SocialTaskManager.getMyRemarkedRequest(-1L);
        MsgCenterManager.getInstance().scheduleRefresh(-1);
        ServiceFacade.getInstance().sendCancelStatus(true, true);
        // The guest check runs after sendCancelStatus, so it sees the session state left by that
        // call.
        if (ServiceFacade.getInstance().isGuest()) {
            PrisTaskManager.getInstance().copyAnonymousBooks();
        } else {
            SocialTaskManager.getErrorCode();
        }
        PrisTaskManager.getInstance().requestPushMessages(false);
        SocialTaskManager.getCapacityRequest();
        ActionTracker.logCustomEvent(ServiceFacade.getInstance().getUserName());
        
        // This request is queued after every local reset and carries isQuiet as its data.
        ResultHolder request = new ResultHolder();
        request.data = isQuiet;
        request.code = 25;
        PrisTaskManager.getInstance().queueServiceRequest(request);
    }
    
    /**
     * Sets all three home flags to true, so each home section reloads on its next display; logout
     * calls this first.
     */
    public static void clearHomeRefreshFlags() {
        setHomeInfoRefresh(true);
        setHomeBookRefresh(true);
        setHomeMagazineRefresh(true);
    }

    public static void setHomeInfoRefresh(boolean refresh) {
        // commit writes synchronously, so the flag is stored before the method returns.
        final Editor editor = getHomeRefreshPrefs().edit();
        editor.putBoolean("home_info_refresh", refresh);
        editor.commit();
    }
    
    public static boolean isHomeInfoRefresh() {
        // Returns false when the key has never been written.
        return getHomeRefreshPrefs().getBoolean("home_info_refresh", false);
    }

    public static void setHomeBookRefresh(boolean refresh) {
        final Editor editor = getHomeRefreshPrefs().edit();
        editor.putBoolean("home_book_refresh", refresh);
        editor.commit();
    }

    public static void setHomeMagazineRefresh(boolean refresh) {
        final Editor editor = getHomeRefreshPrefs().edit();
        editor.putBoolean("home_magazine_refresh", refresh);
        editor.commit();
    }

    private static SharedPreferences getHomeRefreshPrefs() {
        return ShareTextHelper.getContext().getSharedPreferences("home_refresh_config", getHomeRefreshPrefsMode());
    }

    private static int getHomeRefreshPrefsMode() {
        // On SDK level 8 or lower MODE_PRIVATE is used; from 9 up, MODE_MULTI_PROCESS makes the
        // file be reloaded, so other processes see the flags change.
        if (PrisDeviceInfo.getSdkLevel() <= 8) {
            return Context.MODE_PRIVATE;
        }

        return Context.MODE_MULTI_PROCESS;
    }
}
