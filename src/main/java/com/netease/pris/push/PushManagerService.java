/*
 * Android service that runs the push connection and fans its events out to bound clients. Clients
 * bind, get the PushServiceStub in binder and register PushCallback listeners into callbacks. The
 * protocol client and GcmManager report through transactionListener and gcmListener, which
 * broadcast to every registered listener. Starting happens on a worker thread via startPushThread,
 * and onStartCommand uses PushSettings.isPushEnabled to decide whether to start or stop and
 * whether to set or cancel the watcher alarms. The static instance is set in onCreate and cleared
 * in onDestroy.
 */
package com.netease.pris.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.netease.Log.Logger;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.msgcenter.MsgCenterLaunchWatcher;
import com.netease.pris.push.gcm.GcmCallback;
import com.netease.pris.push.gcm.GcmManager;
import com.netease.pris.push.protocol.PushService;

public class PushManagerService extends Service {
    /**
     * Keeps to one starter thread at a time: startThread stays non-null while a start runs and is
     * cleared at the end of run, also after a caught exception, so a later call can start again.
     */
    void startPushThread() {
        if (startThread == null) {
            startThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (pushClient == null) {
                            // The client is created on first start and reused until stopPush sets
                            // it to null; its type is the imported protocol PushService, not the
                            // binder interface of the same name in this package.
                            pushClient = PushService.getInstance();
                        }
                        pushClient.setCallback(transactionListener);
                        pushClient.start();
                        PushLog.error(TAG, "start");
                        // GCM is started here only when isMiui and isXiaomi both return false
                        // (those phones get Xiaomi push instead).
                        if (!ScreenUtils.isMiui() && !ScreenUtils.isXiaomi()) {
                            GcmManager.getInstance(PushManagerService.this).setCallback(gcmListener);
                            GcmManager.getInstance(PushManagerService.this).startGcm(PushManagerService.this);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startThread = null;
                }
            });
            try {
                startThread.start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Binder returned from onBind; every method except the two callback ones delegates to this
     * service, and startPush returns at once because the work runs on the starter thread.
     */
    private PushServiceStub binder = new PushServiceStub() {

        @Override
        public void startPush() throws RemoteException {
            startPushThread();
        }

        @Override
        public void stopPush() throws RemoteException {
            PushManagerService.this.stopPush();
        }

        @Override
        public void setPushInterval(long interval) throws RemoteException {
            PushManagerService.this.setPushInterval(interval);
        }

        @Override
        public void setFeature(String featureName, String action) throws RemoteException {
            PushManagerService.this.setFeature(featureName, action);
        }

        @Override
        public void resetClientFeature() throws RemoteException {
            PushManagerService.this.resetClientFeature();
        }

        @Override
        public void registerCallback(PushCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(PushCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };
    PushService pushClient;
    Thread startThread;

    /**
     * Stops and drops the protocol client so the next startPushThread builds a new one; GcmManager
     * is stopped on its own thread so the caller does not wait for it.
     */
    void stopPush() {
        PushLog.error(TAG, "stop");
        if (pushClient != null) {
            pushClient.stop();
            pushClient = null;
        }
        new Thread() {
            @Override
            public void run() {
                GcmManager.getInstance(PushManagerService.this).stopGcm(PushManagerService.this);
            }
        }.start();
    }

    /**
     * Interval and feature requests are silently dropped while no client exists, for instance
     * before the first start or after stopPush.
     */
    void setPushInterval(long interval) {
        if (pushClient != null) {
            pushClient.sendPoll(interval);
        }
    }

    void setFeature(String featureName, String action) {
        if (pushClient != null) {
            pushClient.sendClientSetting(featureName, action);
        }
    }

    /**
     * Shared by both listeners; each broadcast holds its monitor because RemoteCallbackList allows
     * only one beginBroadcast/finishBroadcast pass at a time, and those two calls must be paired.
     */
    RemoteCallbackList<PushCallback> callbacks = new RemoteCallbackList<PushCallback>();

    TaskCallback transactionListener = new TaskCallback() {

        @Override
        public void onTaskFailure(int type, int arg1, int arg2, Object obj) {
            PushLog.error(PushManagerService.TAG, "onTransactionError");
            synchronized (callbacks) {
                final int N = callbacks.beginBroadcast();
                for (int i = 0; i < N; ++i) {
                    PushCallback call = callbacks.getBroadcastItem(i);
                    try {
                        // A RemoteException from one listener is swallowed so the rest still get
                        // the event; RemoteCallbackList drops listeners whose process has died.
                        call.onError(type, arg1, arg2, (String) obj);
                    } catch (RemoteException e) {
                    }
                }
                callbacks.finishBroadcast();
            }
        }

        @Override
        public void onTaskSuccess(int type, int arg1, int arg2, Object obj) {
            synchronized (callbacks) {
                final int N = callbacks.beginBroadcast();
                for (int i = 0; i < N; ++i) {
                    PushCallback call = callbacks.getBroadcastItem(i);
                    try {
                        call.onResult(type, arg1, arg2, (String) obj);
                    } catch (RemoteException e) {
                    }
                }
                callbacks.finishBroadcast();
            }
        }

    };
    GcmCallback gcmListener = new GcmCallback() {

        @Override
        public void onError(Context context, String str) {

        }

        @Override
        public void onMessage(Context context, String str) {
            PushLog.error("mGCMResult", "onMessage");
            synchronized (callbacks) {
                final int N = callbacks.beginBroadcast();
                for (int i = 0; i < N; ++i) {
                    PushCallback call = callbacks.getBroadcastItem(i);
                    try {
                        // Messages from GcmManager go out as a result with the fixed values type
                        // 1, arg1 1, arg2 3, and the message text as the string.
                        call.onResult(1, 1, 3, str);
                    } catch (RemoteException e) {

                    }
                }
                callbacks.finishBroadcast();
            }
        }

        @Override
        public void onRegistered(Context context, String str) {

        }

        @Override
        public void onUnregistered(Context context, String str) {

        }

    };
    private static PushManagerService instance;
    private final static String TAG = "PushManagerService";

    /**
     * Returns null, after logging, when the service has not been created yet or has already been
     * destroyed.
     */
    public static synchronized PushManagerService getInstance() {
        if (instance == null) {
            PushLog.error(TAG, TAG + " not run!!!");
        }
        return instance;
    }

    public String getActionName() {
        // For a package named com.example.app this yields com.example.app.ACTION, which
        // onStartCommand compares against the intent action.
        return getPackageName() + ".ACTION";
    }

    private Runnable watchRunnable = new Runnable() {
        public void run() {
            onStart(null, 0);
        }
    };
    private Handler handler;
    private final int sdkLevel = PrisDeviceInfo.getSdkLevel();

    /**
     * Schedules watchRunnable only on SDK levels 9 and 10. The Handler binds to the looper of the
     * thread running onCreate, the main thread, so the runnable runs there after 30 * 1000 = 30000
     * ms unless stopWatch removes it first.
     */
    private void startWatch() {
        PushLog.error(TAG, "startServiceWatch: sdk level = " + sdkLevel);
        if (sdkLevel == 9 || sdkLevel == 10) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(watchRunnable, 30 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    void stopWatch() {
        if (handler != null) {
            handler.removeCallbacks(watchRunnable);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        PushServiceWatcher.setInstantAlarm(this);
        Logger.warn(TAG, "onTaskRemoved is startIntentAlarm");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PushLog.error(TAG, "service onCreate");
        startWatch();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        PushLog.error(TAG, "onBind");
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        PushLog.error(TAG, "onStartCommand");
        // Settings are read and the client is started or stopped off the calling thread; stopWatch
        // first removes the delayed watchRunnable, because a start command has now arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopWatch();
                PushLog.error(PushManagerService.TAG, "onStart");
                if (!PushSettings.isPushEnabled()) {
                    stopPush();
                    PushManagerService.this.stopSelf();
                } else {
                    startPushThread();
                }
            }
        }).start();

        // Alarm handling runs on the calling thread: with push disabled both watcher alarms are
        // cancelled, and otherwise the repeating alarm is set only when the intent carries this
        // service's own action.
        if (!PushSettings.isPushEnabled()) {
            PushServiceWatcher.cancelAlarms(this);
        } else {
            if (intent != null && getActionName().equals(intent.getAction())) {
                PushServiceWatcher.setRepeatingAlarm(this);
            }
        }
        // Asks the system to restart the service after it is killed and to redeliver the last
        // intent, which passes the action check above again.
        return START_REDELIVER_INTENT;
    }

    public void onDestroy() {
        PushLog.error(TAG, "onDestroy");
        super.onDestroy();
        Logger.warn(TAG, "onDestroy onDestroy onDestroy");
        stopPush();
        instance = null;
    }

    void resetClientFeature() {
        PushLog.error(TAG, "--resetClientFeature---");
        // Push is kept active when the feature list is non-empty or push is enabled: a running
        // client gets the list as the "feature" setting and GcmManager is started again, while
        // with no client startPushThread runs. Otherwise the watcher alarms and
        // MsgCenterLaunchWatcher are stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String featureList = PushSettings.getFeatureList();
                if (!DensityUtil.isEmptyString(featureList)
                        || PushSettings.isPushEnabled()) {
                    if (pushClient != null) {
                        pushClient.sendClientSetting("feature", featureList);
                        GcmManager.getInstance(PushManagerService.this).setCallback(gcmListener);
                        GcmManager.getInstance(PushManagerService.this).startGcm(PushManagerService.this);
                    } else {
                        startPushThread();
                    }
                } else {
                    PushServiceWatcher.cancelAlarms(PushManagerService.this);
                    MsgCenterLaunchWatcher.stopWatcher(PushManagerService.this);
                }
            }
        }).start();
    }

    public static class StartHDReceiver extends PushReceiverBase {

    }

    public static class StartMobileReceiver extends PushReceiverBase {

    }
}
