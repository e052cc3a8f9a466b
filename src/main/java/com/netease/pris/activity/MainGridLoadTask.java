/*
 * Runs the main screen's start-up work on a background thread, then installs message center state
 * on the UI thread. Inside one try block, loadMainData requests config, refreshes data, queues the
 * picture-mode prompt, updates plugins, adjusts stored book layout ratios, retries failed books on
 * Wi-Fi and sends requests that only signed-in users make. A final group of requests runs whatever
 * happened in that block. The built MessageCenterData then goes to showMessages, which stores it
 * on the activity and notifies listeners.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.font.FontLoader;
import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.storage.plugin.PluginLoader;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.Log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class MainGridLoadTask extends AsyncTask<Context, Integer, MessageCenterData> {

    final MainGridActivity activity;

    MainGridLoadTask(MainGridActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected MessageCenterData doInBackground(Context... params) {
        return loadMainData(params);
    }

    @Override
    protected void onPostExecute(MessageCenterData state) {
        showMessages(state);
    }

    protected MessageCenterData loadMainData(Context... params) {

        try {
            PrisTaskManager.getInstance().requestConfig();

            SocialTaskManager.getSwitchCategoryRequest();
            activity.dispatchAction(700, null, null, null);
            activity.refreshData();
            activity.checkEasyEye();
            // The non-short-circuit | evaluates both settings; the flag is true when text mode is
            // on or the new picture download mode is off.
            activity.picDownloadDisabled = PRISActivitySetting.isTextMode(activity.activityContext)
                    | !PRISActivitySetting.isPicDownloadModeNew(activity.activityContext);
            if (!activity.picDownloadDisabled) {
                // Message 1001 is posted to the UI handler with a one-second delay only when
                // pictures are allowed, the text-mode dialog pref is set and the network type is 1
                // or 3.
                if (AppPrefs.isTextmodeDlgShown()
                        && (PrisApp.getInstance().getNetworkType() == 1 || PrisApp
                                .getInstance().getNetworkType() == 3)) {
                    Message msg = activity.uiHandler
                            .obtainMessage(1001);
                    activity.uiHandler.sendMessageDelayed(msg, 1000);
                }
            }
            activity.dispatchAction(1619, null, null, null);
            ServiceFacade.getInstance().sendAppDataRequest();
            ServiceFacade.getInstance().sendDefaultCategoryUpdate();
            
            PluginLoader loader = PluginLoader.getInstance(activity.activityContext);
            loader.ensurePluginUpdated();
            PluginManager.getInstance().refresh(activity.activityContext);

            Map<String, BookLayout> bookLayouts = BookDao.getBookMap(activity.activityContext,
                    ServiceFacade.getInstance().getUserName());

            // a positive ratio below 100 is stored negated
            if (bookLayouts != null) {
                // Changes the layout objects held in the returned map. For example, a ratio of 42
                // becomes -42, while 0, 100 and negative values stay as they are.
                for (BookLayout layout : bookLayouts.values()) {
                    if (layout != null && layout.ratio > 0.0f && layout.ratio < 100.0f) {
                        layout.ratio *= -1.0f;
                    }
                }
            }

            // Failed books are dispatched again only while Wi-Fi is active.
            if (DeviceUtils.isActiveWifi(activity.activityContext)) {
                String userID = ServiceFacade.getInstance().getUserName();
                ArrayList<String> failedBookIds = BookDao.getFailedBookIds(activity.activityContext, userID);
                if ((failedBookIds != null) && (failedBookIds.size() > 0)) {
                    Collection<Subscribe> failedBooks = SubscribeDbManager.findSubscribesByUids(
                            activity.activityContext, userID, failedBookIds, true);
                    if (failedBooks != null) {
                        for (Subscribe failedBook : failedBooks) {
                            if (failedBook != null) {
                                BookLayout layout = BookDao.findBookRecord(activity.activityContext,
                                        ServiceFacade.getInstance().getUserName(), failedBook.getId());
                                if (layout != null) {
                                    // A ratio of exactly 0 or 100 is reset to 5, and other values
                                    // are kept. The action below is dispatched even when no layout
                                    // record exists.
                                    if (layout.ratio == 0.0f || layout.ratio == 100.0f) {
                                        layout.ratio = 5.0f;
                                    }
                                }
                                // Action 1615 is the default; BaiduWenku and SinaIAsk sources use
                                // 1616.
                                int msgId = 1615;
                                if (failedBook.getCustomizationType() == BlogSource.BaiduWenku
                                        || failedBook.getCustomizationType() == BlogSource.SinaIAsk) {
                                    msgId = 1616;
                                }
                                activity.dispatchAction(msgId, null, failedBook, null);
                            }
                        }
                    }
                }
            }

            PrisTaskManager.getInstance().syncBookCapability();
            // Guests skip the remark, error code, monthly book and free-read requests.
            if (!ServiceFacade.getInstance().isGuest()) {

                SocialTaskManager.getMyRemarkedRequest(-1L);
                if (DeviceUtils.isConnected(activity.activityContext)) {
                    SocialTaskManager.retryFailedRemarksRequest();
                }
                // Stores today's day of the month, from 1 to 31.
                activity.promptDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                SocialTaskManager.getErrorCode();
                PrisTaskManager.getInstance().requestBaoYueUserBooks();
                PrisTaskManager.getInstance().requestFreeReadStatus();
            }

            FontLoader.ensureHyqh70(activity.activityContext);
            Logger.debug("MainGridActivity",
                    "resolution is: " + ScreenUtils.getScreenResolution(activity.activityContext)
                            + "density: " + ScreenUtils.getScreenDensity(activity.activityContext));
        } catch (Exception e) {
        }
        // Everything from here on runs even if the try block threw, because the catch above ends
        // silently. An exception only skips the remaining steps inside the try.
        PrisTaskManager.getInstance().queueCategoryFlag(true, (DataCategory) null);
        SocialTaskManager.getCapacityRequest();
        PrisTaskManager.getInstance().uploadLocalFavorites();
        SocialTaskManager.getLocationChainsRequest();
        activity.checkBoundApk();
        // Built on the background thread and passed to onPostExecute, which calls showMessages on
        // the UI thread.
        return MsgCenterManager.getInstance().buildState();
    }

    /**
     * The data is stored on the activity before it becomes the manager's listener. All count
     * listeners except activity.messageListener are notified before the badge is refreshed.
     */
    protected void showMessages(MessageCenterData messageCenterData) {
        activity.messageCenterData = messageCenterData;
        MsgCenterManager.getInstance().setListener(activity.messageCenterData);
        MsgCenterManager.getInstance().notifyCountListenersExcept(activity.messageCenterData,
                activity.messageListener);
        activity.updateHomeBadge(false);
    }

}
