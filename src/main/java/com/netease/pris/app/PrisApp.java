/*
 * Acts as the process-wide Application: onCreate sets up crash reporting, logging, settings and
 * server config in every process, and only in the main process adds a social prompt observer,
 * activity lifecycle tracking and a background initialization task. The instance is published
 * through a static field, so other code reaches shared state via getInstance: lazily built
 * share-API clients, a short-lived memory of the last opened entry, download flags and the skin
 * preference. handleWebCommand maps "web:" pseudo-URLs from WebViews to native actions, often
 * replying by loading a javascript: URL into the same WebView. resetAfterUpdate releases managers
 * on a worker thread and kills the process one second later.
 */
package com.netease.pris.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alipay.share.sdk.openapi.IAPApi;
import com.netease.ad.AdManager;
import com.netease.alarm.AlarmSchedule;
import com.netease.alarm.AlarmScheduler;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BookmarkItem;
import com.netease.framework.EventHub;
import com.netease.framework.http.PrisRequest;
import com.netease.net.cache.CacheManager;
import com.netease.image.ImageCache;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.Log.Logger;
import com.netease.library.service.AppPreferences;
import com.netease.library.ui.home.DailySignDailogActivity;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.pris.Config;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.ContentShareActivity;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.activity.PRISServiceOfflineDownload;
import com.netease.pris.activity.PrisStartActivity;
import com.netease.pris.activity.SettingsValueProvider;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.apshare.AlipayShareHelper;
import com.netease.pris.atom.EntryStatusElement;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Feed;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.image.AppModeDetector;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.image.WirelessType;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.push.XiaomiPush;
import com.netease.pris.qqshare.QQShare;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.request.ProxyConfigManager;
import com.netease.service.request.ResultHolder;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.settings.SettingsProvider;
import com.netease.settings.SharedPrefsStore;
import com.netease.social.activity.SocialEventDispatcher;
import com.netease.social.activity.TalkActivity;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.stat.StatAgent;
import com.netease.update.CheckVersionService;
import com.netease.util.UrlDecoder;
import com.netease.util.UrlEncoder;
import com.netease.wakeup.WakeupHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrisApp extends MultiDexApplication {

    /**
     * Assigned in onCreate right after super.onCreate; until then getInstance throws, so nothing
     * may call it earlier in the process lifetime.
     */
    static PrisApp instance;
    /** Told when a Home press sends the app to the background; null when nobody listens. */
    public static AppInBackgroundListener appInBackgroundListener;
    public interface AppInBackgroundListener { void toAppInBackground(); }
    /**
     * At most one ad cover task is held; it stays referenced after it finishes, so only
     * cancelOfflineTask lets startOfflineTask run a new one.
     */
    private AdCoverLoadTask offlineTask;
    /** Cleared when a featured font is found not yet downloaded. */
    public boolean featuredFontsDownloaded = true;
    /**
     * One slot per kind of subscription: special topics use the next field and everything else
     * uses this one, so recording one kind never overwrites the other.
     */
    private CacheRecord lastSubscribeEntry = null;
    private CacheRecord lastSpecialTopicEntry = null;
    public boolean flagA = false;

    private IAPApi alipayApi;
    private IWXAPI wxApi;
    private Tencent tencentApi;
    private im.yixin.sdk.api.IYXAPI yixinApi;
    /**
     * Static default used until onCreate replaces it with the result of AppModeDetector.detect;
     * secondary processes overwrite it as well, since that call runs before the main-process
     * check.
     */
    private static int appMode = 2;

    public boolean flagB = false;
    public boolean largeScreen = false;
    /**
     * Tri-state cache: null means not yet checked. Once set by isWeixinInstalled it is not
     * refreshed for the rest of the process lifetime.
     */
    public Boolean weixinInstalled = null;

    /**
     * Only one page name is tracked at a time; trackedActive and trackedSource are set and cleared
     * together by setTrackedSource.
     */
    private boolean trackedActive = false;
    private String trackedSource = null;
    private AppActivitiesInfo activitiesInfo = null;
    public boolean showJoinTip = true;
    public boolean updateDownloading = false;
    public boolean plugDownloading = false;
    public boolean plugDownloadStopped = false;
    public boolean flagI = false;
    BoundApk boundApk;

    /**
     * Registered with SocialTaskManager only in the main process; both callbacks ignore errCode
     * and show a toast only when a prompt object is present.
     */
    private SocialResponseHandler socialHandler = new SocialResponseHandler() {

		@Override
		public void onPrompt(int errCode, AppPromptInfo prompt) {
			if (prompt != null) {
				ToastUtils.showPromptToast(PrisApp.this, prompt);
			}
		}

        @Override
        public void onReadingPrompt(int errCode, AppPromptInfo prompt) {
            if (prompt != null) {
                ToastUtils.showPromptToast(PrisApp.this, prompt);
            }
        }
    };

    /**
     * Throws rather than returning null so a call made before onCreate fails at once instead of
     * later on a null reference.
     */
    public static PrisApp getInstance() {
        if (instance == null) {
            throw new NullPointerException("app not create should be terminated!");
        }
        return instance;
    }

    /**
     * Goes to super directly, returning the internal files directory of the platform; unlike
     * getCacheDir below, this class does not redirect it to external storage.
     */
    public File getAppFilesDir()
    {
        return super.getFilesDir();
    }

    /**
     * Null or empty names are ignored. Adding replaces any page tracked before; removing only
     * clears when the name matches the current one, so after add "A", add "B", remove "A", page
     * "B" is still tracked.
     */
    public void setTrackedSource(String pageName, boolean isAdd) {
        if (pageName == null || pageName.length() == 0) {
            return;
        }
        if (isAdd) {
            trackedSource = pageName;
            trackedActive = true;
        } else {
            if (pageName.equals(trackedSource)) {
                trackedActive = false;
                trackedSource = null;
            }
        }
    }

    /**
     * True only for the page most recently added and not yet removed; null or empty names are
     * always false.
     */
    public boolean isTrackedSource(String pageName) {
        return (pageName != null && pageName.length() != 0 && trackedActive && pageName.equals(trackedSource));
    }

    public void setActivitiesInfo(AppActivitiesInfo activitiesInfo) {
        this.activitiesInfo = activitiesInfo;
    }

    public AppActivitiesInfo getActivitiesInfo() {
        return activitiesInfo;
    }

    /**
     * Overrides the platform method for every caller of this context: when external storage
     * reports "mounted" the directory pris/data/<package>/cache on it is returned, otherwise the
     * internal cache directory. The external path is not created here, so callers that write into
     * it must create it first.
     */
    public File getCacheDir()
    {
        File file = getSdCardCacheDir();
        if (file == null) {
            file = super.getCacheDir();
        }
        return file;
    }

    /**
     * Returns null for any storage state other than "mounted", which tells getCacheDir to fall
     * back to internal storage.
     */
    private File getSdCardCacheDir()
    {
        File file = null;
        String str = Environment.getExternalStorageState();
        if ("mounted".equals(str))
            file = new File(Environment.getExternalStorageDirectory(), "pris" + File.separator + "data" + File.separator + getPackageName() + File.separator + "cache");
        return file;
    }

    /**
     * Created on first use and reused afterwards; isAlipaySupported goes through this getter, so
     * checking support also creates the client.
     */
    public IAPApi getAlipayApi()  {
        if (this.alipayApi == null) {
            this.alipayApi = AlipayShareHelper.createApi(this);
        }

        return this.alipayApi;
    }

    public boolean isAlipaySupported() {
        return getAlipayApi().isZFBSupportAPI();
    }

    /**
     * Same lazy pattern as getAlipayApi; onCreate's background task calls it once so the client
     * usually exists before any share screen needs it.
     */
    public IWXAPI getWxApi() {
        if (this.wxApi == null) {
            this.wxApi = WXShareHelper.createApi(this);
        }

        return this.wxApi;
    }

    public Tencent getTencentApi() {
        if (this.tencentApi == null) {
            this.tencentApi = QQShare.createTencent(this);
        }

        return this.tencentApi;
    }

    /** True while the reader's speech engine plugin (vflynote) is being downloaded. */
    private boolean vflyDownloading = false;

    public boolean isVflyDownloading() {
        return vflyDownloading;
    }

    public void setVflyDownloading(boolean downloading) {
        vflyDownloading = downloading;
    }

    /**
     * A NameNotFoundException is the only way a missing package is reported here, so it is mapped
     * to false.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Does nothing when the package has no launchable activity or is not installed, because the
     * launch intent is then null.
     */
    public void launchPackage(String packagename) {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packagename);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Scans the full list of installed applications for the package com.tencent.mm on the first
     * call only; later calls return the cached answer in weixinInstalled.
     */
    public boolean isWeixinInstalled() {
        if (weixinInstalled == null) {
            PackageManager packageManager = PrisApp.this.getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.tencent.mm")) {
                    weixinInstalled = true;
                    return true;
                }
            }
            weixinInstalled = false;
            return false;
        } else {
            return weixinInstalled;
        }
    }

    public boolean isWxSupported() {
        return WXShareHelper.supportsTimeline(getWxApi());
    }

    public im.yixin.sdk.api.IYXAPI getYixinApi() {
        if (this.yixinApi == null) {
            this.yixinApi = YXMessageHelper.createApi(this);
        }

        return this.yixinApi;
    }

    public boolean isYixinSupported() {
        return getYixinApi().isYXAppInstalled();
    }

    /**
     * Precondition: subs is non-null, since its id is read before any check. Offline subscriptions
     * are never recorded, and a negative index clears the slot for that kind instead of storing,
     * so recordEntry(topic, id, -1) empties lastSpecialTopicEntry.
     */
    public void recordEntry(Subscribe subs, String entryId, int index) {
        CacheRecord entry = new CacheRecord();
        entry.tag = subs.getId();
        entry.index = index;
        entry.label = entryId;
        entry.timestamp = System.currentTimeMillis();
        if (!subs.isFromOffline()) {
            if (subs.isSpecialTopic()) {
                if (index < 0) {
                    lastSpecialTopicEntry = null;
                } else {
                    lastSpecialTopicEntry = entry;
                }
            } else {
                if (index < 0) {
                    lastSubscribeEntry = null;
                } else {
                    lastSubscribeEntry = entry;
                }
            }
        }
    }

    /**
     * Returns the stored entry only if it was recorded within the last 10 seconds and for the same
     * subscription id. Example: recorded at t=1000 ms and read at t=12000 ms gives 11000 > 10000,
     * so null. A stale entry is not removed, just not returned.
     */
    public CacheRecord getRecentEntry(Subscribe subs) {
        CacheRecord entry = null;
        if (subs == null || subs.isFromOffline()) {
            return null;
        }

        if (subs.isSpecialTopic()) {
            entry = lastSpecialTopicEntry;
        } else {
            entry = lastSubscribeEntry;
        }
        if (entry != null) {
            if (System.currentTimeMillis() - entry.timestamp > 10 * 1000
                    || !subs.getId().equals(entry.tag)) {
                entry = null;
            }
        }
        return entry;
    }

    /**
     * Needs API 14 for activity lifecycle callbacks; on older platforms no foreground or
     * background events are logged. The set holds activities that are resumed and not yet stopped,
     * so an empty set means no activity of the app is on screen.
     */
    @SuppressLint("NewApi")
    private void registerLifecycleCallbacks() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                private final HashSet<Activity> activities = new HashSet<Activity>();
                private boolean launchLogged = false;

                @Override
                public void onActivityStopped(Activity activity) {
                    // remove returns false for an activity that was never resumed, so only
                    // stopping the last visible activity logs the background event.
                    if (activities.remove(activity) && activities.size() == 0) {
                        ActionTracker.logEvent(4164, "");
                        EventTracker.trackPoint("", new String[]{});
                    }
                }

                @Override
                public void onActivityStarted(Activity arg0) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Logs when the first activity resumes from an empty set; on a cold start this
                    // fires right after the launch event from onActivityCreated, so both are
                    // logged. Adding to a set makes a second resume of the same activity harmless.
                    if (activities.size() == 0) {
                        ActionTracker.logEvent(4164, "");
                        EventTracker.trackPoint("", new String[]{});
                    }
                    activities.add(activity);
                }

                @Override
                public void onActivityPaused(Activity arg0) {
                }

                @Override
                public void onActivityDestroyed(Activity arg0) {
                }

                @Override
                public void onActivityCreated(Activity arg0, Bundle savedInstanceState) {
                    // launchLogged lives in the callback object, so this fires once per process,
                    // on the first activity created.
                    if (!launchLogged) {
                        launchLogged = true;
                        ActionTracker.logEvent(4164, "");
                        EventTracker.trackPoint("", new String[]{});
                    }
                }

            });
        }
    }

    /**
     * MultiDex.install must run after super.attachBaseContext and before onCreate, so that classes
     * from secondary dex files can be loaded by the initialization below.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            // create and destroy one WebView early on old platforms
            WebView view = new WebView(this);
            view.destroy();
        }
        // instance is set immediately after super.onCreate so every following initializer can
        // already use getInstance.
        super.onCreate();
        instance = this;
        // Crash reporting is set up before the other initializers so failures in them are reported
        // too.
        UserStrategy strategy = new UserStrategy(this);
        strategy.setVersionSuffix(Config.protocolVersion);
        CrashHandler.init(this, strategy);
        Logger.init(getPackageName(), "");
        SettingsProvider.setContext(this);
        new SharedPrefsStore(this);
        DeviceUtils.refreshNetworkState(this);
        ServiceFacade.setSettingsStore(new SettingsValueProvider());
        ServerConfig.init();
        WakeupHelper.init(this);
        appMode = AppModeDetector.detect(this);
        // Work past this point runs only in the main process; other processes of the app get only
        // the basic setup above, with no social observer, lifecycle tracking or background init.
        boolean isMainProcess = DensityUtil.isMainProcess(this);
        if (isMainProcess) {
            SocialTaskManager.getInstance().registerObserver(socialHandler);
            AppPrefs.initDefaultPrefs();
            ArticleTemplate.init(getApplicationContext());
            registerLifecycleCallbacks();
            // Runs the slower initialization off the main thread, concurrently with the first
            // activity, so these components may not be ready when an early screen starts.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AdManager.getInstance().init(PrisApp.this,"");
                    String server = UrlConstants.EASYREAD_URL + "";
                    AdManager.getInstance().setAdServer(server);
                    AdManager.getInstance().setAdGetHeader(PrisRequest.defaultHeaders());
                    DataCenter.init(ServiceFacade.getInstance().getUserName());
                    // Queues a service request whose only set field is code 24; PrisTaskManager
                    // decides what it does.
                    ResultHolder holder = new ResultHolder();
                    holder.code = 24;
                    PrisTaskManager.getInstance().queueServiceRequest(holder);
                    FontLoader.init(PrisApp.this.getApplicationContext());
                    ActionTracker.setFlags(AppPrefs.getStatControl());
                    ActionTracker.init(PrisApp.this.getApplicationContext());
                    AlarmScheduler.loadAllSchedules();
                    ServiceFacade.getInstance().sendBoundApkRequest();

                    // Failure to bind the push service is logged and swallowed so the remaining
                    // steps, including image cache cleanup and config request, still run.
                    try {
                        MsgCenterManager.getInstance().bindPushService();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    getWxApi();
                    // On a first login the whole image cache is cleared; otherwise only expired
                    // images are evicted.
                    if (AppPrefs.isFirstLogin()) {
                        ImageCache.clearCache();
                    } else {
                        ImageCache.evictExpired();
                    }
                    PrisTaskManager.getInstance().requestConfig();
                    ServiceFacade.getInstance().sendErrorRequest(null);
                    XiaomiPush.initMiPush();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Idempotent while a task reference exists, whether that task is still running or already
     * finished.
     */
    public void startOfflineTask() {
        if (offlineTask == null) {
            offlineTask = new AdCoverLoadTask(this);
            offlineTask.execute();
        }
    }

    /**
     * Works for both a new and an already running task because startOfflineTask always leaves
     * offlineTask non-null before attachActivity is called.
     */
    public void startOfflineWith(PrisStartActivity startActivity) {
        startOfflineTask();
        offlineTask.attachActivity(startActivity);
    }

    /**
     * cancel(true) may interrupt the worker thread; clearing the field lets the next
     * startOfflineTask create a fresh task.
     */
    public void cancelOfflineTask() {
        if (offlineTask != null) {
            offlineTask.cancel(true);
            offlineTask = null;
        }
    }

    /**
     * Frees the image memory cache and sends pending statistics before calling through to the
     * platform.
     */
    @Override
    public void onLowMemory() {
        ImageLoader.getInstance().clearMemory();
        StatAgent.sendPending();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Reacts to every trim level the same way, clearing the whole image memory cache rather than
     * scaling with level.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ImageLoader.getInstance().clearMemory();
        StatAgent.sendPending();
    }

    /**
     * With external storage mounted the path is the root from CacheManager with "image/" appended
     * directly, created if missing; otherwise it is the cache directory path plus "/". Both
     * results end with a separator, so callers can append a file name.
     */
    public String getImageCacheDir() {
        String path = null;
        if (ScreenUtils.isExternalStorageMounted()) {
            String mWorkDir = CacheManager.getCustomOrSdRootDir();
            path = mWorkDir + "image/";
            File fileDir = new File(path);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        } else {
            path = getCacheDir().getPath() + "/";
        }
        return path;
    }

    public boolean isOnline() {
        return DeviceUtils.isConnected(this);
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling thread.
     * Releases run on a separate thread while the process kill is posted for one second later, so
     * any release still running at that moment is cut off.
     */
    public void resetAfterUpdate() {
        boundApk = null;
        // Sends the cancel intent to the offline download service if it is running, so the
        // download stops before the process is killed.
        if (isOfflineServiceRunning()) {
            ensureOfflineService();
        }
        Intent checkService = new Intent(this, CheckVersionService.class);
        stopService(checkService);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                CacheManager.flushCaches();
                FontManager.getInstance().release();
                ServiceFacade.getInstance().release();
                ImageLoader.getInstance().release();
                SocialEventDispatcher.getInstance().clearListeners();
                ProxyConfigManager.getInstance(instance).release();
                StatAgent.sendPending();
                Logger.flush();
                ActionTracker.flush();
                EventHub.destroy();
                CursorUtils.releaseAll();
                TmpArticleStore.deleteExpiredData(3);
                ArticleTemplate.clearTemplates();
            }
        };
        Thread t = new Thread(r);
        t.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ProcessHelper.killProcess(PrisApp.this, getPackageName());
            }
        }, 1000L);
    }

    /**
     * Maps the wireless type to a code: WAP gives 3, NET gives 1, NULL and Unknow give 2. Any
     * other WirelessType constant leaves the initial 0.
     */
    public int getNetworkType() {
        WirelessType status = DeviceUtils.getWirelessType(this);
        int networkType = 0;
        switch (status)
        {
            case EWirelessWAP:
            {
                networkType = 3;
                break;
            }
            case EWirelessNET:
            {
                networkType = 1;
                break;
            }
            case EWirelessNULL:
            case EWirelessUnknow:
            {
                networkType = 2;
                break;
            }
        }
        return networkType;
    }

    /**
     * These three methods synchronize on the application instance, so a start check and a cancel
     * request cannot interleave with each other.
     */
    public synchronized void startOfflineService() {
        if (!isOfflineServiceRunning()) {
            startService(PRISServiceOfflineDownload.createStartIntent(this));
        }
    }

    /**
     * Sends the cancel intent, and only when the service reports it is running.
     */
    public synchronized void ensureOfflineService() {
        if (PRISServiceOfflineDownload.isServiceRunning()) {
            startService(PRISServiceOfflineDownload.createCancelIntent(this));
        }
    }

    /**
     * Sends the cancel intent whether or not the service is running.
     */
    public synchronized void forceStartOfflineService() {
        startService(PRISServiceOfflineDownload.createCancelIntent(this));
    }

    public boolean isOfflineServiceRunning() {
        return PRISServiceOfflineDownload.isServiceRunning();
    }

    public void setUpdateDownloading(boolean updateDownloading) {
        this.updateDownloading = updateDownloading;
    }

    public boolean isUpdateDownloading() {
        return this.updateDownloading;
    }

    public void setPlugDownloading(boolean plugDownloading) {
        this.plugDownloading = plugDownloading;
    }

    public boolean isFlagI() {
        return flagI;
    }

    public void setFlagI(boolean flagI) {
        this.flagI = flagI;
    }

    public boolean isPlugDownloadStopped() {
        return plugDownloadStopped;
    }

    public void setPlugDownloadStopped(boolean plugDownloadStopped) {
        this.plugDownloadStopped = plugDownloadStopped;
    }

    public boolean isPlugDownloading() {
        return plugDownloading;
    }

    /**
     * Stored under key "skin" in the private "PRISSharePrefs" file, the same file and key getSkin
     * reads; PrefsCompat.saveEditor persists the edit.
     */
    public void saveSkin(String skin) {
        SharedPreferences pr = getSharedPreferences("PRISSharePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pr.edit();
        ed.putString("skin", skin);
        PrefsCompat.saveEditor(ed);
    }

    /**
     * When no skin was ever saved the package name is returned as the default value.
     */
    public String getSkin() {
        SharedPreferences pr = getSharedPreferences("PRISSharePrefs", Context.MODE_PRIVATE);
        return pr.getString("skin", getPackageName());
    }

    /**
     * Reuses BookmarkItem fields for a skin entry: the url holds the night mode label and the
     * author holds the skin id. It is checked only when the saved skin is exactly
     * "internal.skin.black", e.g. after saveSkin("internal.skin.black").
     */
    public BookmarkItem buildSkinItem() {
        BookmarkItem item = new BookmarkItem();
        item.setUrl(getResources().getString(R.string.night_mode_text));
        item.setAuthor("internal.skin.black");
        item.setSelected(true);
        item.setChecked("internal.skin.black".equals(getSkin()));
        item.setCover((Drawable) null);
        return item;
    }

    public int getAppMode() {
        return appMode;
    }

    /**
     * Queries the launcher2 favorites provider for a row whose title equals the trimmed app name.
     * Any exception, such as a launcher without this provider, is swallowed and the answer stays
     * false; the cursor is closed in finally on every path.
     */
    final boolean hasLauncherShortcut() {
        Cursor cursor = null;
        boolean hasShortcut = false;
        Uri contentUri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        try {
            ContentResolver resolver = getContentResolver();
            cursor = resolver.query(contentUri, new String[] {
                    "title", "iconResource"
            }, "title=?", new String[] {
                    getString(R.string.app_name).trim()
            }, null);

            if (cursor != null && cursor.getCount() > 0)
            {
                hasShortcut = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return hasShortcut;
    }

    /**
     * Sends the launcher install-shortcut broadcast with "duplicate" set to false. The launch
     * target is named by a class name string, so renaming that activity needs this string changed
     * too.
     */
    final void createLauncherShortcut() {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("android.intent.extra.shortcut.NAME", this.getString(R.string.app_name));
        shortcut.putExtra("duplicate", false);

        Intent launchIntent = new Intent("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        ComponentName cn = new ComponentName(this.getPackageName(),
                "com.netease.pris.activity.PRISActivityFlasScreen");
        launchIntent.setComponent(cn);
        // setFlags replaces all flags and addFlags then adds NEW_TASK, so both flags end up set;
        // swapping the two calls would drop NEW_TASK.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);

        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                this, R.drawable.ic_launcher_yuedu);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        this.sendBroadcast(shortcut);
    }

    /**
     * Reads the stored reg notify JSON and replaces a missing or empty "reg" or "time" with "0".
     * Example: stored {"reg":"1","time":"72000"} loads javascript:pris.setRegControl("1","72000")
     * into the page; with nothing stored it sends "0","0".
     */
    public static void requestRegControl(Context context, WebView web, String url) {
        JSONObject jobject = AppPrefs.getRegNotifyInfo();
        String reg = null;
        String time = null;
        if (jobject != null) {
            reg = jobject.optString("reg");
            time = jobject.optString("time");
        }
        if (TextUtils.isEmpty(reg)) {
            reg = "0";
        }
        if (TextUtils.isEmpty(time)) {
            time = "0";
        }
        try {
            String urlFmt = "javascript:pris.setRegControl(%s,%s)";
            String u = String.format(urlFmt, toJsString(reg), toJsString(time));
            web.loadUrl(u);
        }
        catch (Exception e) {
            //ignore it
        }
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    /**
     * Stores reg and time from the query as the reg notify JSON; JSONObject.put with a null value
     * stores no key, so a missing value later reads back as "0" in requestRegControl. The reminder
     * schedule with id "0" is active only when reg is exactly "1".
     */
    private static void setRegControl(Context context, WebView web, String url) {
        String param = url.substring("web:setRegControl;".length());
        Map<String,String> values = DensityUtil.parseQuery(param);
        String reg = values.get("reg");
        String time = values.get("time");
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("reg", reg);
            jobject.put("time", time);
        }
        catch (Exception e) {
            //ignore it
        }
        AppPrefs.setRegNotifyInfo(jobject);
        AlarmSchedule schedule = new AlarmSchedule();
        schedule.setId("0");
        schedule.setType(2);
        schedule.setCancelled(!"1".equals(reg));
        if (!schedule.isCancelled()) {
            long currentTime = System.currentTimeMillis();
            // The random default is used only when time fails to parse as an integer; a parsed
            // time replaces it.
            long scheduleTime = 20 * 3600 + new Random().nextInt(3600);// seconds of the day, between 20:00 and 21:00
            try {
                scheduleTime = Integer.parseInt(time);
            }
            catch (Exception e) {
                //ignore it
            }
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.set(Calendar.MILLISECOND, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
            // scheduleTime is a long, so multiplying by 1000 cannot overflow int. Example: time
            // "72000" is 20:00 local; if now is 21:00 that is already past, so 86400000 ms is
            // added and the alarm goes off at 20:00 tomorrow.
            long todaySchedule = scheduleTime * 1000 + currentCalendar.getTimeInMillis();
            if (currentTime < todaySchedule) {
                scheduleTime = todaySchedule;
            }
            else {
                scheduleTime = todaySchedule + 86400000;
            }
            schedule.setTime(scheduleTime);
        }
        // Cancelled schedules are passed too, carrying the cancel flag under the same id.
        AlarmScheduler.addSchedule(schedule);
    }

    /**
     * The "data" query value must be JSON with userId, nickname and tag. Guests are sent to the
     * report screen for that user and signed-in users to the chat screen; any exception, such as
     * malformed data, falls back to an empty report screen.
     */
    private static void openChatOrFeedback(Context context, String url, String prefix) {
        String param = url.substring(prefix.length());
        Map<String,String> values = DensityUtil.parseQuery(param);
        String data = values.get("data");
        JSONObject jobject;
        try {
            jobject = new JSONObject(data);
            AppUserProfileInfo profileInfo = new AppUserProfileInfo(
                    jobject.optString("nickname"),null, 0);
            AppUserInfo userInfo = new AppUserInfo(jobject.optString("userId"),
                    profileInfo);
            if (ServiceFacade.getInstance().isGuest())
            {
                PRISActivityReport.startWithUser(context, userInfo, jobject.optString("tag"));
            }
            else
            {
                TalkActivity.startWithUser(context,userInfo,jobject.optString("tag"),false);
            }
        } catch (Exception e) {
            PRISActivityReport.startWithContent(context, null, null);
        }
    }

    /**
     * Returns true whenever the URL starts with a known prefix, even if handling then failed, so
     * the caller does not load it as a page; false means the URL is not a command and the caller
     * handles it itself.
     */
    public static boolean handleWebCommand(Context context, WebView web, String url) {
        if (url.startsWith("web:getclientinfo")) {
            Logger.log("PrisApp","web:getclientinfo");
            // Built from the application instance and the WebView's measured size; the JSON is
            // URL-encoded before being placed inside the single quotes of the script call.
            String deviceInfo = ArticleTemplate.buildDeviceInfoJson(instance,
                    web.getMeasuredWidth(), web.getMeasuredHeight());
            deviceInfo = UrlEncoder.encode(deviceInfo);
            String urlFmt = "javascript:pris.setclientinfo('" + deviceInfo + "')";
            web.loadUrl(urlFmt);
            return true;
        } else if (url.startsWith("web:requestRegControl;")) {
            requestRegControl(context, web, url);
            return true;
        } else if (url.startsWith("web:setRegControl;")) {
            setRegControl(context, web, url);
            return true;
        } else if (url.startsWith("web:getQuickSignStatus;")) {
            try {
                boolean ret = AppPreferences.isDailySignWapSwitch();
                // The switch state is passed to the page as 1 or 0, not as a boolean.
                String u = "javascript:pris.getQuickSignCallBack(" + (ret ? 1 : 0) + ")";
                web.loadUrl(u);
            } catch (Exception e) {
               // ignore it
            }
            return true;
        } else if (url.startsWith("web:setQuickSignStatus;")) {
            String param = url.substring("web:setQuickSignStatus;".length());
            Map<String, String> values = DensityUtil.parseQuery(param);
            String ret = values.get("data");
            // Any value other than "true" in any letter case, including a missing one, turns the
            // switch off.
            if ("true".equalsIgnoreCase(ret)) {
                AppPreferences.setDailySignWapSwitch(true);
            } else {
                AppPreferences.setDailySignWapSwitch(false);
            }
            return true;
        } else if (url.startsWith("web:setRegResult;")) {
            String param = url.substring("web:setRegResult;".length());
            Map<String, String> values = DensityUtil.parseQuery(param);
            String ret = values.get("res");
            // Only res "1" marks the daily sign as done for the current user name. The dialog text
            // comes from the key "propmt" as spelled, and the dialog opens only when it is
            // non-empty; advertUrl may be null.
            if ("1".equals(ret)) {
                AppPreferences.setDailySignState(
                        ServiceFacade.getInstance().getUserName(), true);
                String prompt = values.get("propmt");
                if (!TextUtils.isEmpty(prompt)) {
                    DailySignDailogActivity.start(context, prompt, values.get("advertUrl"));
                }
            }
            return true;
        } else if(url.startsWith("neteasereaderuri://")){
            ContentShareActivity.handleUri(context, url);
            return true;
        } else if (url.startsWith("web:gethtmlclick;")) {
            // Everything after the prefix is URL-decoded and opened as a URL.
            url = UrlDecoder.decode(url.substring("web:gethtmlclick;".length()));
            IntentUtils.openUrl(context, url);
            return true;
        } else if(url.startsWith("web:getwapaddbookclick;data=")) {
            try {
                JSONObject data = new JSONObject(UrlDecoder.decode(url.substring("web:getwapaddbookclick;data=".length())));
                String id = data.optString("");
                // Nothing is queued when the id is empty; a parse failure also returns true
                // without queuing.
                if (!TextUtils.isEmpty(id)) {
                    Subscribe subscribe = new Subscribe(id);
                    PrisTaskManager.getInstance().queueSubscribeWithFlag(subscribe, 0);
                }
                return true;
            } catch (Exception e) {
                //ignore it
            }
            return true;
        } else if(url.startsWith("web:getbookdetail;")) {
            String param = url.substring("web:getbookdetail;".length());
            Map<String,String> values = DensityUtil.parseQuery(param);
            String entryId = values.get("entryid");
            if(entryId!=null){
                // Prefers the subscription of a book already in DataCenter, so its known state is
                // kept; otherwise a new Subscribe is built from the entry id with the constant 8.
                // No entryid means nothing opens.
                Book book = (Book)DataCenter.getIGroupable(entryId, DataCategory.Book);
                Subscribe subscribe = null;
                if (book != null){
                    subscribe = book.getSubscribe();
                } else {
                    subscribe = new Subscribe(entryId,null,8);
                }
                SubscribeNavigator.openSubsInfo(context, subscribe);
            }
            return true;
        } else if(url.startsWith("web:getsourcepreview;")) {
            String param = url.substring("web:getsourcepreview;".length());
            Map<String,String> values = DensityUtil.parseQuery(param);
            String data = values.get("data");
            if(data != null) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Builds a Subscribe straight from the JSON, converts entry_status to its
                    // first style code and uses url as the alternate link; parse errors are
                    // swallowed and nothing opens.
                    Subscribe subscribe = new Subscribe(obj.optString(""),obj.optString("name"));
                    int entry_status = EntryStatusElement.getFirstStyleCode(obj.optString("entry_status"));
                    subscribe.setEntryState(entry_status);
                    subscribe.setLink_Alernate(obj.optString("url"));
                    SubsSourceActivity.open(context, subscribe);
                } catch (Exception e) {
                    // ignore it;
                }
            }
            return true;
        }  else if(url.startsWith("web:getsourcedetail;")) {
            String param = url.substring("web:getsourcedetail;".length());
            Map<String,String> values = DensityUtil.parseQuery(param);
            String entryId = values.get("entryid");
            if(entryId!=null){
                // Same pattern as getbookdetail but looks up a Feed in the Subscribe category and
                // falls back to a Subscribe with just the entry id.
                Feed feed = (Feed)DataCenter.getIGroupable(entryId, DataCategory.Subscribe);
                Subscribe subscribe = null;
                if (feed != null){
                    subscribe = feed.getSubscribe();
                } else {
                    subscribe = new Subscribe(entryId,null);
                }
                SubscribeNavigator.openSubsInfo(context, subscribe);
            }
            return true;
        } else if(url.startsWith("web:getarticledetail;")) {
            String param = url.substring("web:getarticledetail;".length());
            Map<String,String> values = DensityUtil.parseQuery(param);
            String entryId = values.get("entryid");
            if(null != entryId) {
                Article article = new Article(entryId);
                // The alternate link embeds the URL-encoded entry id; the "url" query value
                // becomes the article template and may be null.
                article.setLink_Alernate("/article/inf.atom?id="+UrlEncoder.encode(entryId));
                article.setTemplate(values.get("url"));
                ArticleContentActivity.start(context, article);
            }
            return true;
        } else if(url.startsWith("web:viewProfile;data=")) {
            try {
                JSONObject data = new JSONObject(UrlDecoder.decode(url.substring("web:viewProfile;data=".length())));
                String id = data.optString("uid");
                if (!TextUtils.isEmpty(id)) {
                    AppUserProfileInfo infoProfile = new AppUserProfileInfo();
                    infoProfile.setNickname(data.optString("nickname"));
                    AppUserInfo userInfo = new AppUserInfo();
                    userInfo.setUserId(id);
                    userInfo.setProfileInfo(infoProfile);
                    UserHomePageActivity.startWithUserInfo(context, userInfo);
                    // The avatar click is tracked only after the profile screen is started, with
                    // isFromMaster 1 reported as true and any other or missing value as false.
                    EventTracker.trackUserAvatarClick(data.optInt("isFromMaster", 0) == 1);
                }
                return true;
            } catch (Exception e) {
                //ignore it
            }
            return true;
        } else if(url.startsWith("web:updateAdcontent;")) {
            // For each item, a "source" id known in the Subscribe category gets status 1, and a
            // "book" id known in the Book category gets status 2 when BookDao reports it
            // incomplete, else 1. Unknown ids and other types are skipped. Any exception, such as
            // an item without "type" or a missing sourceids, drops the whole batch with no
            // callback.
            String param = url.substring("web:updateAdcontent;".length());
            Map<String,String> values = DensityUtil.parseQuery(param);
            String sourceids = values.get("sourceids");
            try{
                String userName = ServiceFacade.getInstance().getUserName();
                JSONArray array = new JSONArray();
                JSONArray sourceJsonArray = new JSONArray(sourceids);
                for (int i = 0; i < sourceJsonArray.length(); i++) {
                    JSONObject jobject = sourceJsonArray.optJSONObject(i);
                    String id = jobject.getString("");
                    String type = jobject.getString("type");
                    JSONObject page = new JSONObject();
                    if(type.equals("source")) {
                        if(DataCenter.isIGroupableIdExist(id, DataCategory.Subscribe)) {
                            page.put("", id);
                            page.put("status", 1);
                            array.put(page);
                        }
                    } else if(type.equals("book")) {
                        if(DataCenter.isIGroupableIdExist(id, DataCategory.Book)) {
                            page.put("", id);
                            boolean incomplated = BookDao.isBookIncomplete(context, userName, id);
                            if(incomplated) {
                                page.put("status", 2);
                            } else {
                                page.put("status", 1);
                            }
                            array.put(page);
                        }
                    }
                }
                // The page is called back only when at least one item matched. Example: one
                // incomplete known book gives pris.updateAdcontent with a single entry of status
                // 2.
                if(array.length() > 0) {
                    String js_url = "javascript:pris.updateAdcontent("+array.toString()+")";
                    web.loadUrl(js_url);
                }
                return true;
            } catch (Exception e) {
                //ignore it
            }
            return true;
        } else if (url.startsWith("web:gotofeedback;")) {
            // Feedback and chat share one handler and differ only in the prefix stripped before
            // parsing.
            openChatOrFeedback(context, url, "web:gotofeedback;");
            return true;
        } else if (url.startsWith("web:getchat;")) {
            openChatOrFeedback(context, url, "web:getchat;");
            return true;
        }
        return false;
    }

    public void setLargeScreen(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }

    /**
     * Set from outside; resetAfterUpdate clears it to null before the process is killed.
     */
    public void setBoundApk(BoundApk boundApk) {
        this.boundApk = boundApk;
    }

    public BoundApk getBoundApk() {
        return this.boundApk;
    }
}
