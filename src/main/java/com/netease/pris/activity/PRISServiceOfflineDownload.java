/*
 * Runs offline downloading of the user's offline subscriptions as an Android service, driven by
 * intent actions and a daily alarm. Static helpers build or send intents carrying one of four
 * action strings, and onStartCommand routes them to handleCommand. handleCommand starts or stops a
 * download, arms or cancels the alarm, and stops the service. startDownload reads subscriptions
 * and prepares the offline store on a background thread, then submits a
 * SubscribeOfflineTransaction to a lazily built TaskManager backed by a RequestPool. The
 * transaction reports back through onStatusChanged, which forwards to the shared
 * DownloadStateManager; wake and Wi-Fi locks are created in onCreate, taken at each start and
 * released in onDestroy.
 */
package com.netease.pris.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.framework.http.RequestDispatcher;
import com.netease.framework.http.RequestPool;
import com.netease.framework.task.TaskManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.WirelessType;
import com.netease.pris.offline.ProcessNotifier;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.offline.SubscribeOfflineTransaction;
import com.netease.service.task.ServiceFacade;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class PRISServiceOfflineDownload extends Service implements
        com.netease.pris.offline.ProcessListener {
    private static final String TAG = "PRISServiceOfflineDownload";

    /**
     * Built lazily in startDownload as RequestPool(4, 1), and shut down and cleared by
     * stopDownload, so the next download builds a fresh one.
     */
    RequestPool workerPool;

    /**
     * Its RequestDispatcher listener hands work to workerPool, so the two are created together on
     * first use and dropped together in stopDownload.
     */
    TaskManager taskExecutor;

    boolean isActive = true;

    /**
     * Assigned on the background thread in startDownload; isDownloading treats a non-null,
     * unfinished value as an active download.
     */
    SubscribeOfflineTransaction downloadTask = null;

    private OfflineDownloadBinder binder = new OfflineDownloadBinder(this);

    private DownloadStateManager offlineManager = DownloadStateManager
            .getInstance();

    /**
     * Set by the first service created in onCreate and cleared in onDestroy, so static callers can
     * ask isServiceRunning without binding.
     */
    protected static PRISServiceOfflineDownload instance;

    /**
     * A partial wake lock keeps the CPU running while the download proceeds with the screen off.
     */
    private PowerManager.WakeLock wakeLock;

    private WifiManager.WifiLock wifiLock;

    /**
     * schedule_mode true marks this as the first scheduling: handleCommand only arms the alarm and
     * stops the service if nothing is downloading.
     */
    public static void scheduleAutoDownload(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("schedule_auto_offline_download");
        intent.putExtra("schedule_mode", true);
        context.startService(intent);
    }

    /**
     * Returned rather than sent, so the caller chooses how to deliver it; handleCommand ignores it
     * while a download is active.
     */
    public static Intent createStartIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("start_offline_download");
        return intent;
    }

    public static Intent createCancelIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("cancel_offline_download");
        return intent;
    }

    /**
     * The cancel action removes the alarm and stops the service unless a download is still
     * running.
     */
    public static void cancelScheduledDownload(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PRISServiceOfflineDownload.class);
        intent.setAction("cancel_schedule_auto_offline_download");
        context.startService(intent);
    }

    /**
     * Helper methods for wakelock and wifilock
     */
    private void acquireLocks() {

        try {

            // Each lock is taken only when not already held, so repeated starts never stack
            // acquisitions; the Wi-Fi lock is skipped when DeviceUtils.isWifi reports false.
            if (wakeLock != null && !wakeLock.isHeld()) {
                wakeLock.acquire();
            }

            if (DeviceUtils.isWifi() && wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {

            Logger.error(TAG, e.getMessage() + " ");

            // On any failure, whatever was taken is released again, so a half-finished acquire
            // never leaves the device held awake.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }

        }
    }

    private void releaseLocks() {

        try {
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }

            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage() + " ");
        }
    }

    // for offline
    public void startDownload(boolean isFirstSchedule) {

        // An earlier transaction is cancelled and dropped before the new one is prepared.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }

        acquireLocks();
        final boolean schedParam = isFirstSchedule;
        // The user name and session are read on the calling thread and captured as finals for the
        // worker thread below.
        final String userName = ServiceFacade.getInstance().getUserName();
        final String sessionId = ServiceFacade.getInstance().getSessionId();
        // Database and store work runs off the main thread, on which Service callbacks such as
        // onStartCommand run.
        new Thread() {
            @Override
            public void run() {

                LinkedList<Subscribe> sources = SubscribeDbManager
                        .findOfflineSubscribes(getApplicationContext(),
                                userName);
                // With no offline subscriptions, the user gets an error notification and the
                // service stops; the locks taken above are released in onDestroy.
                if (sources == null || sources.size() == 0) {
                    showNoSourcesError();
                    stopSelf();
                    return;
                }

                // Prepares the store in this order before the transaction starts: articles older
                // than a fixed age in milliseconds are removed, counts are reset, then
                // subscriptions are marked offline.
                OfflineStore.deleteArticlesOlderThan(421200000L);

                OfflineStore.resetAllCounts();

                OfflineStore.markSubscribesOffline();

                downloadTask = SubscribeOfflineTransaction.create(sources,
                        schedParam, userName, sessionId);
                // Registering the service as callback routes every state change of the transaction
                // to onStatusChanged.
                downloadTask.setCallback(PRISServiceOfflineDownload.this);

                // Both are null on the first run and after any stopDownload, so each download
                // after a stop gets a new pool and executor.
                if (workerPool == null) {
                    workerPool = new RequestPool(4, 1);
                }

                if (taskExecutor == null) {
                    LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
                    taskExecutor = new TaskManager(1, mQueue, 2, 2);
                    taskExecutor.setListener(new RequestDispatcher(
                            taskExecutor, workerPool));
                }

                taskExecutor.submit(downloadTask);

            }
        }.start();

    }

    public void stopDownload() {
        // The transaction is cancelled but its reference kept, so isDownloading stays true until
        // it reports finished.
        if (downloadTask != null) {
            downloadTask.cancel();
        }

        if (workerPool != null) {
            workerPool.shutdown();
            workerPool = null;
        }

        if (null != taskExecutor) {
            taskExecutor.shutdown();
            taskExecutor = null;
        }
    }

    public boolean isDownloading() {
        return (downloadTask != null && !downloadTask.isFinished());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static boolean isServiceRunning() {
        return (instance != null && instance.isDownloading());
    }

    /**
     * implement functions of super class.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        // The null checks keep a single lock object of each kind per service instance.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "offlineService");
        }
        if (wifiLock == null) {
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "wifi_offline");
        }

        Logger.info(TAG, "onCreate()  instance is create");
        // Only the first instance is recorded; a later onCreate leaves the existing reference in
        // place.
        if (instance == null) {
            instance = this;
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Logger.debug(TAG, "onDestroy  instance is null ondestroy");
        // Downloads are stopped only when instance was set, but the locks are released in every
        // case.
        if (instance != null) {
            instance = null;

            stopDownload();
        }

        releaseLocks();

    }

    /**
     * Returns false only for an unrecognised action; onStart then passes the intent to the
     * superclass.
     */
    private boolean handleCommand(Intent intent) {

        String action = intent.getAction();
        boolean ret = true;

        if (action.equals("start_offline_download")) {

            Logger.info("handleCommand****************", "start offline download");

            if (!isDownloading()) {
                startDownload(false);
            }

        } else if (action
                .equals("schedule_auto_offline_download")) {
            Logger.info("handleCommand****************",
                    "ACTION_SCHEDULE_AUTO_OFFLINEDOWNLOAD");
            // true comes from scheduleAutoDownload; false comes from the alarm's PendingIntent
            // built in createScheduleAlarmIntent.
            boolean isFirst = intent.getBooleanExtra(
                    "schedule_mode", false);
            if (isFirst) {
                Logger.info("handleCommand****************", "isFirstSchedule");
                scheduleAlarm();
                DownloadStateManager.getInstance().notifyStateChanged(true);

                if (!isDownloading()) {
                    // With nothing downloading, the service has no work left once the alarm is
                    // armed, so it shuts down.
                    stopDownload();
                    stopSelf();
                }
            } else {

                Logger.info("handleCommand****************", "Alarm timeout");

                // check network
                if (!DeviceUtils.isConnected(this)) {
                    // With no connection, the alarm is re-armed for the next slot and the user is
                    // told.
                    scheduleAlarm();
                    showNotWifiError();
                } else {
                    WirelessType wirelessType = DeviceUtils.getWirelessType(this);
                    // On a mobile connection the download is not started; the user is warned and
                    // the alarm re-armed for the next slot.
                    if (wirelessType == WirelessType.EWirelessNET
                            || wirelessType == WirelessType.EWirelessWAP
                            || DeviceUtils.isActiveMobile(this)) {
                        // show warning notification and reschedule
                        showNotWifiError();
                        scheduleAlarm();
                    } else if (OfflineDownloadMgrActivity
                            .isAutoDownloadEnabled(this)) {

                        if (!isDownloading()) {
                            // Passes true as isFirstSchedule to the transaction, then re-arms the
                            // alarm so the download repeats at the saved time.
                            startDownload(true);
                        }
                        scheduleAlarm();
                    } else {
                        // Auto download is switched off, so the alarm is removed rather than
                        // re-armed.
                        cancelAlarm();
                        if (!isDownloading()) {
                            stopDownload();
                            stopSelf();
                        }
                    }
                }
            }
        } else if (action.equals("cancel_offline_download")) {

            Logger.info("handleCommand****************", "stopOfflineDownload");
            // report the cancellation state
            onStatusChanged(8, new ProcessResult());
            // The state is reported first, so listeners of DownloadStateManager see it before the
            // pool and executor shut down.
            stopDownload();

            ProcessNotifier.getInstance().showNotification();
            stopSelf();

        } else if (action
                .equals("cancel_schedule_auto_offline_download")) {
            Logger.info("handleCommand****************",
                    "cancel schedule auto offlineDownload");

            cancelAlarm();
            DownloadStateManager.getInstance().notifyStateChanged(true);

            if (!isDownloading()) {
                stopDownload();
                stopSelf();
            }

        } else {
            ret = false;
        }

        return ret;
    }

    private void showNotWifiError() {

        NotificationHelper.showAutoDownloadError(
                DateTimeUtils.formatTimeOfDay(
                        OfflineDownloadMgrActivity.getSavedHour(this),
                        OfflineDownloadMgrActivity.getSavedMinute(this)),
                R.string.auto_offline_download_not_wifi_error_string);
    }

    final void showNoSourcesError() {
        NotificationHelper
                .showAutoDownloadError(
                        DateTimeUtils
                                .formatTimeOfDay(
                                        OfflineDownloadMgrActivity
                                                .getSavedHour(this),
                                        OfflineDownloadMgrActivity
                                                .getSavedMinute(this)),
                        R.string.auto_offline_download_no_sources_selected_error_string);
    }

    private PendingIntent createScheduleAlarmIntent() {

        Intent intent = new Intent();
        intent.setClass(this, PRISServiceOfflineDownload.class);
        intent.setAction("schedule_auto_offline_download");
        intent.putExtra("schedule_mode", false);

        // Same component, action and request code 0 make this match the armed PendingIntent
        // (extras do not count), so cancel calls find it; FLAG_UPDATE_CURRENT refreshes the extra.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Arms one wakeup at the saved hour and minute, today if still ahead, otherwise tomorrow:
     * saved 06:30 at 08:00 gives tomorrow 06:30, while at 05:00 it gives today 06:30.
     */
    private void scheduleAlarm() {

        // Determine wakeup time
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        int h = OfflineDownloadMgrActivity.getSavedHour(this);
        int m = OfflineDownloadMgrActivity.getSavedMinute(this);

        Calendar cal = Calendar.getInstance();
        long current = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        cal.set(Calendar.SECOND, 0);
        long select = cal.getTimeInMillis();
        if (current >= select) {
            // Calendar is lenient by default, so adding one to the last day of a month rolls into
            // the next month.
            cal.set(Calendar.DAY_OF_MONTH,
                    cal.get(Calendar.DAY_OF_MONTH) + 1);
            cal.set(Calendar.MINUTE, m);

            select = cal.getTimeInMillis();
        }

        PendingIntent pending = createScheduleAlarmIntent();
        // Any armed alarm is cancelled first, so only one pending wakeup exists at a time.
        mgr.cancel(pending);

        // RTC_WAKEUP fires at wall-clock time even when the device is asleep.
        mgr.set(AlarmManager.RTC_WAKEUP, select, pending);
    }

    private void cancelAlarm() {

        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pending = createScheduleAlarmIntent();
        mgr.cancel(pending);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (intent != null) {

            Logger.info("PriserviceOfflineDownload", "onStart intent != null");

        }
        // A null intent means the sticky service was restarted by the system without a command, so
        // it stops and lets the notifier show its notification.
        if (intent == null) {

            stopSelf();
            stopDownload();
            ProcessNotifier.getInstance().showNotification();

        } else {
            if (!handleCommand(intent)) {
                super.onStart(intent, startId);
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            Logger.info("PriserviceOfflineDownload", "onStartCommand intent != null");

        }
        if (intent == null) {

            stopSelf();
            stopDownload();

            ProcessNotifier.getInstance().showNotification();

        }

        else {
            handleCommand(intent);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public int onStatusChanged(int stateCode, Object result) {

        // Every state is forwarded to the shared DownloadStateManager before the service decides
        // whether to stop.
        offlineManager.updateState(stateCode, result);
        // any state other than 1 ends the download and the service
        if (stateCode != 1) {
            stopDownload();
            stopSelf();
        }

        return 0;
    }
}
