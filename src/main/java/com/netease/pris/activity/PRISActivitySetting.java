/*
 * Builds and runs the app's settings screen from the R.xml.setting preference hierarchy, and also
 * offers static getters and setters over the default SharedPreferences that other screens call.
 * onCreate styles the list, then initPreferences looks up each row by key, attaches this activity
 * as its click or change listener, starts a CacheSizeTask and sends an account-count request.
 * Cache-size callbacks and the social observer later rewrite row titles and descriptions. Clicks
 * and value changes are dispatched by key in onPreferenceClick and onPreferenceChange, which open
 * other screens, start clear-cache tasks, switch the skin or store flags. The cache listener, the
 * social observer and the running tasks are attached in onCreate and initPreferences and detached
 * or cancelled in onDestroy, so the two must stay paired.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.cache.CacheSizeInfo;
import com.netease.cache.CacheSizeListener;
import com.netease.cache.DiskCache;
import com.netease.framework.ActivityStack;
import com.netease.framework.BasePreferenceActivity;
import com.netease.framework.InternalResourceProvider;
import com.netease.framework.ResourceProvider;
import com.netease.framework.BookmarkItem;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.NeteaseBottonPreferenece;
import com.netease.pris.activity.view.NeteasePreference;
import com.netease.pris.activity.view.ResetListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.font.FontManager;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.PrivacyAndRemindSetActivity;
import com.netease.social.activity.TalkActivity;
import com.netease.net.cache.CacheManager;
import com.netease.update.CheckVersionService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener: every row wired in initPreferences calls back into
 * onPreferenceClick or onPreferenceChange, which branch on the row's key string, so a new row
 * needs both its listener set there and a matching branch.
 */
public class PRISActivitySetting extends BasePreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Log tag, used by the notification branch of onPreferenceClick.
     */
    private static final String TAG = PRISActivitySetting.class.getSimpleName();

    private Preference updatePref;
    private Preference aboutPref;
    private Preference commentPref;
    /**
     * Kept as a field because onResume rewrites its description each time the screen comes back,
     * for example after FontManagerActivity closes.
     */
    private NeteasePreference fontPref;
    
    /**
     * Its description shows the current picture download mode label and is updated by the picker
     * callback in showPicDownloadModeDialog.
     */
    NeteasePreference            picDownloadModePref;
    /**
     * Its description shows the bound-account count delivered to socialListener, or is blank when
     * that count is zero or less.
     */
    NeteasePreference            accountBindPref;
    /**
     * Removed from the screen for guests in initPreferences; for a guest the field is still
     * assigned but the row is no longer shown.
     */
    private NeteaseBottonPreferenece switchOffAccountPref;
    
 // 清理缓存的提示标题(各类缓存)
    Preference         clearCachePref;
    /**
     * Both clear-cache titles embed a size string; cacheListener picks which one to update by
     * comparing the reporting cache with CacheManager.getOfflineCache().
     */
    Preference         clearOfflineCachePref;
    /**
     * Starts clear task mode 2; unlike the two rows above, its title is not rewritten in this
     * class.
     */
    private Preference  clearInvalidCachePref;

    /** 更换存储路径列表 */
    List<String>                  cachePaths;
    
    /**
     * 1 unless the "mode" extra says otherwise; startSettings passes 1 and createIntent passes 2,
     * and mode 2 turns off the slide-out on finish in onCreate.
     */
    private int launchMode = 1;

    /**
     * Opens the screen in mode 1, the mode that keeps the slide-out on finish as long as
     * MainGridActivity is in the stack.
     */
    public static void startSettings(Activity from) {
        Intent intent = new Intent(from, PRISActivitySetting.class);
        intent.putExtra("mode", 1);
        from.startActivity(intent);
    }

    /**
     * Returns an intent for mode 2 without starting it; FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps
     * the activity it starts out of the recent-tasks list.
     */
    public static Intent createIntent(Context from) {
        Intent intent = new Intent(from, PRISActivitySetting.class);
        intent.putExtra("mode", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    public void finish() {
        // When this screen is the only entry in the navigator's stack, the main screen is started
        // before finishing so that leaving settings still lands on the main screen.
        if (SubscribeNavigator.getActivityStackSize() == 1) {
            SubscribeNavigator.navigateToMain(this, PRISActivitySetting.class);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        // Any exception during window setup or inflation is swallowed, so the code after this
        // block runs even when the layout is incomplete; getListView and its null check act as the
        // fallback.
        try {
            // Window features have to be requested before content is added, hence before
            // super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            // The slide-out on finish is kept only when MainGridActivity is already somewhere in
            // the stack.
            if (!SubscribeNavigator.isActivityInStack(MainGridActivity.class)) {
                setSlideOutOnFinish(false);
            }
            setContentView(R.layout.custom_setting_layout);
            setupTheme(true);
            addPreferencesFromResource(R.xml.setting);
            // Swiping right on the top layout finishes the screen, the same effect as tapping
            // imageView1 wired in initPreferences.
            ResetListener listener = new ResetListener() {

                @Override
                public void onReset() {
                    finish();
                }
            };
            FlingRelativeLayout top = (FlingRelativeLayout) findViewById(R.id.top_layout);
            top.setRightDirectionListener(listener);
        } catch (Exception e) {
        }
        ListView listView = getListView();
        if (listView != null) {
            // Clears the padding of the list's container so rows reach the edges of the screen.
            if (listView.getParent() != null) {
                ((View) listView.getParent()).setPadding(0, 0, 0, 0);
            }
            listView.setSelector(R.color.translucent);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // A cache color hint of 0 (transparent) makes the list draw its real background while
            // scrolling instead of a solid fill.
            listView.setCacheColorHint(0);
            listView.setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.color_ffffff));
        }
        // If any lookup or cast in initPreferences throws, for instance a key absent from the XML,
        // the screen finishes instead of showing a half-wired list.
        try {
            initPreferences();
            // The mode extra is read only after the rows are wired; a missing extra falls back to
            // 1.
            if (getIntent() != null)
                launchMode = getIntent().getIntExtra("mode", 1);
        } catch (Exception e) {
            finish();
        }
        // Mode 2 never slides out, whatever the stack holds.
        if (launchMode == 2) {
            setSlideOutOnFinish(false);
        }
        // The handler must exist before the cache listeners are added below, because cacheListener
        // posts through it; being created in onCreate, it runs those posts on the main thread.
        handler = new Handler();
        // Lets socialListener receive the account-count reply requested from initPreferences.
        registerSocialListener();
        // Either cache may be null and is then simply not watched; onCacheRootChanged later
        // rebinds the listener through CacheManager directly.
        internalCacheMonitor = CacheManager.getCurrentCache();
        if (internalCacheMonitor != null) {
            internalCacheMonitor.addListener(cacheListener);
        }
        externalCacheMonitor = CacheManager.getOfflineCache();
        if (externalCacheMonitor != null) {
            externalCacheMonitor.addListener(cacheListener);
        }
    }

    @Override
    public void onTriggered() {
        setupTheme(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only launchMode is updated here; the slide-out setting chosen in onCreate stays as it
        // was.
        if (intent != null) {
            launchMode = intent.getIntExtra("mode", 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Refreshed on every resume so the description follows a font picked in
        // FontManagerActivity.
        String fontName = FontManager.getInstance().getDisplayName();
        fontPref.setDesc(fontName);

        // accountBindPending is set when the bind row is clicked, so coming back from
        // PRISActivityWBSetting re-requests the bound-account count; clearing the flag right away
        // keeps later resumes from repeating the request.
        if (accountBindPending) {
            getActivityComponent();
            accountBindPending = false;
        }
    }

    /**
     * Created in onCreate and null until then, which is why cacheListener is registered only after
     * it is assigned.
     */
    Handler                            handler                              = null;
    /**
     * 缓存大小变化回调
     */
    CacheSizeListener                  cacheListener                        = new CacheSizeListener() {
                                                                                @Override
                                                                                public void onCacheSizeChanged(
                                                                                        final CacheSizeInfo info) {
                                                                                    // A size of 0 shows as an empty string rather than a
                                                                                    // formatted zero; any other byte count is formatted
                                                                                    // by DirectoryUtils for display.
                                                                                    final String sizeText = (info.size == 0) ? ""
                                                                                            : DirectoryUtils
                                                                                                    .formatFileSize(
                                                                                                            PRISActivitySetting.this,
                                                                                                            info.size);
                                                                                    // The title change is posted to the handler made in
                                                                                    // onCreate, so it runs on the main thread whichever
                                                                                    // thread delivered the size.
                                                                                    handler.post(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            // Identity comparison: only the offline cache
                                                                                            // updates the offline row, and every other cache,
                                                                                            // including the current cache, updates the general
                                                                                            // clear-cache row.
                                                                                            if (info.cache == CacheManager
                                                                                                    .getOfflineCache()) {
                                                                                                clearOfflineCachePref
                                                                                                        .setTitle(getString(
                                                                                                                R.string.pref_clear_offline_download_cache_title,
                                                                                                                sizeText));
                                                                                            }
                                                                                            else {
                                                                                                clearCachePref
                                                                                                        .setTitle(getString(
                                                                                                                R.string.pref_clear_cache_title,
                                                                                                                sizeText));
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                }
                                                                            };
    /**
     * The two caches watched from onCreate; both have cacheListener added when they are not null.
     */
    private DiskCache                  internalCacheMonitor;
    private DiskCache                  externalCacheMonitor;
    /**
     * Request id returned by SocialTaskManager.getOtherAccountCountRequest; replies carrying any
     * other id are ignored.
     */
    int                                bindType;
    /**
     * Set when the bind screen is opened, read and cleared in onResume.
     */
    public boolean                     accountBindPending                   = false;
    private SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onOtherAccountCount(int type, int key) {
            // Only the reply to the latest request counts: type must equal the id stored in
            // bindType.
            if (bindType == type) {
                // A matching reply also cancels any pending re-request from onResume.
                accountBindPending = false;
                // key carries the count: 3 fills the format string with 3, while 0 or a negative
                // value clears the description.
                if (key > 0) {

                    accountBindPref.setDesc(getString(R.string.already_bind_account_count_format_text, key));
                } else {

                    accountBindPref.setDesc("");
                }
            }
        }

    };

    /**
     * Sends the bound-account count request and stores its id in bindType; a newer call replaces
     * the id, so only the reply to the latest request updates the row.
     */
    public void getActivityComponent() {
        bindType = SocialTaskManager.getOtherAccountCountRequest();
    }

    /**
     * Called from onDestroy so the task manager stops delivering replies to this finished
     * activity.
     */
    public void readLogName() {
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        socialListener = null;
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate and initPreferences set up: the clear task, the cache
        // listeners, the social observer and the size task.
        super.onDestroy();

        DensityUtil.cancelTask(clearCacheTask, true);
        CacheManager.getCurrentCache().removeListener(cacheListener);
        CacheManager.getOfflineCache().removeListener(cacheListener);
        readLogName();
        if (cacheSizeTask != null) {
            // cancel(false) asks the size task to stop without interrupting its thread, and the
            // field is cleared.
            cacheSizeTask.cancel(false);
            cacheSizeTask = null;
        }
    }

    /**
     * Logs the account out through AccountLogoutHelper with a false flag and then starts the main
     * screen; the exit dialog calls this after ServiceFacade's own logout.
     */
    public static void resetAndOpenMain(Context context) {
        AccountLogoutHelper.logout(context, false);
        MainGridActivity.startMainGrid(context);
    }
    
    void initPreferences() {
    	// Must run after setContentView, since it looks up views of custom_setting_layout, and
    	// after addPreferencesFromResource, since each findPreference key comes from
    	// R.xml.setting; a missing row throws and onCreate then finishes.
    	TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setText(R.string.setting_activity_title_text);
        
        findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        accountBindPref = (NeteasePreference) findPreference("account_bind");
        accountBindPref.setOnPreferenceClickListener(this);

        switchOffAccountPref = (NeteaseBottonPreferenece) findPreference("setting_switch_off_account");
        // Guests get no switch-off row at all; signed-in users get the click listener instead.
        if (ServiceFacade.getInstance().isGuest()) {
            getPreferenceScreen().removePreference(switchOffAccountPref);
        }
        else {
            switchOffAccountPref.setOnPreferenceClickListener(this);
        }

        Preference offlineDownloadPref = findPreference("system_setting_offline_download");
        offlineDownloadPref.setOnPreferenceClickListener(this);

        clearCachePref = findPreference("system_setting_clear_cache");
        // Until the first size callback arrives, both clear-cache titles show the before-clear tip
        // text in place of a size.
        clearCachePref.setTitle(getString(R.string.pref_clear_cache_title,
                getString(R.string.clear_cache_before_clear_tip_text)));
        clearCachePref.setOnPreferenceClickListener(this);

        clearOfflineCachePref = findPreference("system_setting_clear_offline_download_cache");
        clearOfflineCachePref.setTitle(getString(R.string.pref_clear_offline_download_cache_title,
                getString(R.string.clear_cache_before_clear_tip_text)));
        clearOfflineCachePref.setOnPreferenceClickListener(this);

        clearInvalidCachePref = findPreference("system_setting_clear_invalid_book_cache");
        clearInvalidCachePref.setOnPreferenceClickListener(this);

        updatePref = findPreference("system_setting_update");
        updatePref.setOnPreferenceClickListener(this);
        // The update row's title carries the installed version name.
        updatePref.setTitle(getString(R.string.pref_check_update_title, ScreenUtils.getAppVersionName(this)));
        commentPref = findPreference("system_setting_comment");
        commentPref.setOnPreferenceClickListener(this);
        aboutPref = findPreference("system_setting_about");
        aboutPref.setOnPreferenceClickListener(this);

        // These rows store their own values, and onPreferenceChange can veto a change by returning
        // false.
        findPreference("wifi_auto_download_new_version").setOnPreferenceChangeListener(this);
        findPreference("system_setting_synchronous").setOnPreferenceChangeListener(this);
        findPreference("system_setting_columnkey").setOnPreferenceChangeListener(this);
        findPreference("system_setting_night_mode2").setOnPreferenceChangeListener(this);
        findPreference("key_youdao_note_share").setOnPreferenceChangeListener(this);
        findPreference("system_setting_report").setOnPreferenceClickListener(this);
        findPreference("notification_option").setOnPreferenceClickListener(this);


        fontPref = (NeteasePreference) findPreference("font_setting");
        fontPref.setOnPreferenceClickListener(this);
        findPreference("plugin_manager").setOnPreferenceClickListener(this);
        picDownloadModePref = (NeteasePreference) findPreference("pic_download_mode_new");
        picDownloadModePref.setOnPreferenceClickListener(this);
        picDownloadModePref.setDesc(DialogHelper.getPicDownloadModeLabel(this));
        findPreference("privacy_remind_setting_key").setOnPreferenceClickListener(this);

        // The storage-path row; its description is rewritten by onCacheRootChanged when another
        // root is chosen.
        NeteasePreference target = (NeteasePreference) findPreference("system_cache_root_set");

        target.setOnPreferenceClickListener(this);

        /**
         * 文件統計
         */
        cacheSizeTask = new CacheSizeTask(this);
        // Counts cache sizes in the background; onDestroy cancels the task if it is still
        // referenced.
        cacheSizeTask.execute();

        // Requests the bound-account count so accountBindPref can show it.
        getActivityComponent();
    }
    
    public void registerSocialListener() {
        // Paired with readLogName, which unregisters the same observer in onDestroy.
        SocialTaskManager.getInstance().registerObserver(socialListener);
    }

    private CacheSizeTask              cacheSizeTask;
    private ProgressDialog             progressDialog;
    /**
     * Report screen used for guests; signed-in users get TalkActivity instead.
     */
    private Intent createReportIntent() {
        return new Intent(this, PRISActivityReport.class);
    }

    /**
     * Only the latest clear task is kept; each start method hands the previous one to
     * DensityUtil.cancelTask before replacing it.
     */
    private SettingsClearCacheTask                         clearCacheTask;


    /**
     * 显示清理缓存进度条对话框
     */
    void showClearProgressDialog(int what) {
        // what picks the message: 0 general cache, 1 offline cache, 2 invalid books, the same
        // codes the start methods pass to SettingsClearCacheTask; any other value leaves the
        // dialog without a message.
        progressDialog = new ProgressDialog(this);
        if (what == 0) {
            progressDialog.setMessage(getString(R.string.cache_clearing_text));
        } else if (what == 1) {
            progressDialog.setMessage(getString(R.string.offline_cache_clearing_text));
        } else if (what == 2) {
            progressDialog.setMessage(getString(R.string.invalid_clearing_text));
        }
        progressDialog.setIndeterminate(true);
        // The back key can dismiss the dialog.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 取消进度条对话框
     */
    final void dismissProgressDialog() {
        // The null check and the reset make a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void startClearCacheTask() {
        // The previous task goes to DensityUtil.cancelTask with true before a mode 0 task replaces
        // it.
        DensityUtil.cancelTask(clearCacheTask, true);
        clearCacheTask = new SettingsClearCacheTask(this, 0);
        clearCacheTask.execute();
    }
    
    private void startClearOfflineCacheTask() {
        // Same pattern as startClearCacheTask, with mode 1 for the offline cache.
        DensityUtil.cancelTask(clearCacheTask, true);
        clearCacheTask = new SettingsClearCacheTask(this, 1);
        clearCacheTask.execute();
    }
    
    private void startClearInvalidCacheTask() {
        // Same pattern again, with mode 2 for invalid books.
        DensityUtil.cancelTask(clearCacheTask, true);
        clearCacheTask = new SettingsClearCacheTask(this, 2);
        clearCacheTask.execute();
    }
    
    /**
     * Starts the package's launch intent from IntentUtils when something can handle it; otherwise
     * hands a fixed fallback web address to IntentUtils.openUrl.
     */
    public static void openMarketComment(Context context) {
        Intent intent = IntentUtils.getLaunchIntent(context.getPackageName());
        if (IntentUtils.canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
        else {
            IntentUtils.openUrl(context, "http://reader.example/goto?type=android_market");
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns true when the click is handled, telling the Preference not to run its own
        // default action; branches that set isNeedTrack to false, and unknown keys, return false.
        String key = preference.getKey();
        boolean isNeedTrack = true;
        if (key.equals("system_setting_about")) {

            ActionTracker.logEvent(getLogName(), 665);
            BrowserActivity.startForUrl(this, "http://m.reader.example/help/about.do?internal=true", 0, 40);
            EventTracker.trackPoint("");

        } else if (key.equals("system_setting_update")) {
            ActionTracker.logEvent(getLogName(), 660);
            CheckVersionService.startCheck(this, true);
        } else if (key.equals("system_setting_clear_cache")) {
            ActionTracker.logEvent(getLogName(), 656);
            startClearCacheTask();
            EventTracker.trackPoint("");
        } else if (key.equals("system_setting_comment")) {
            ActionTracker.logEvent(getLogName(), 664);
            openMarketComment(this);
            EventTracker.trackPoint("");
        } else if (key.equals("system_setting_clear_offline_download_cache")) {
            ActionTracker.logEvent(getLogName(), 657);
            startClearOfflineCacheTask();
            EventTracker.trackPoint("");
        } else if (key.equals("system_setting_clear_invalid_book_cache")) {
            // 清理失效书籍
            startClearInvalidCacheTask();
        } else if (key.equals("system_setting_offline_download")) {
            ActionTracker.logEvent(getLogName(), 645);
            startActivity(OfflineDownloadMgrActivity.createIntent(this));
            EventTracker.trackPoint("");
        } else if (key.equals("system_setting_report")) {
            ActionTracker.logEvent(getLogName(), 662);
            // Guests go to the report form; signed-in users go to TalkActivity.
            if (ServiceFacade.getInstance().isGuest()) {
                startActivity(createReportIntent());
            } else {
                TalkActivity.start(this);
            }
            isNeedTrack = false;
        } else if (key.equals("notification_option")) {
            // Reads what is stored under notification_option, copies it into AppPrefs and then
            // calls retryPush on the message center.
            boolean enabled = isNotificationEnabled(this);
            AppPrefs.setNotificationOption(enabled);
            Logger.e(TAG, "Notification option:" + enabled);
            MsgCenterManager.getInstance().retryPush();
        } else if (key.equals("plugin_manager")) {
            PluginManagerActivity.start(this);
            isNeedTrack = false;
        } else if (key.equals("font_setting")) {
            FontManagerActivity.start(this);
            EventTracker.trackPoint("");
            isNeedTrack = false;
        } else if (key.equals("pic_download_mode_new")) {
            showPicDownloadModeDialog();
            EventTracker.trackPoint("");
            isNeedTrack = false;
        } else if (key.equals("privacy_remind_setting_key")) {
            PrivacyAndRemindSetActivity.start(this);
            EventTracker.trackPoint("");
        } else if (key.equals("system_cache_root_set")) {
            // 存储路径设置
            showCacheRootDialog();

        } else if (key.equals("account_bind")) {
            // The flag makes onResume refresh the bound-account count when the user comes back.
            accountBindPending = true;
            PRISActivityWBSetting.start(this);
            EventTracker.trackPoint("");
        } else if (key.equals("setting_switch_off_account")) {
            showExitConfirmDialog();
            EventTracker.trackPoint("");
        } else {
            // Unknown keys are not consumed.
            isNeedTrack = false;
        }
        return isNeedTrack;
    }

    /**
     * 创建selectList
     */
    private ListView createCacheRootList(final Dialog dialog) {
        // Builds one row per entry in cachePaths and marks as selected the entry whose path equals
        // the parent folder of the active cache root; with active root /storage/x/cache, the entry
        // /storage/x is selected.
        ListView list = new ListView(this);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        list.setDivider(getResources().getDrawable(R.drawable.book_payment_line_repeat));
        list.setCacheColorHint(0);
        list.setSelector(R.color.translucent);
        String currentRoot = CacheManager.getActiveRootDir();
        File currentRootFolder = new File(currentRoot);
        File parent = currentRootFolder.getParentFile();
        int size = cachePaths.size();
        List<SdCardInfo> sdCards = new ArrayList<SdCardInfo>();
        getPackageName();
        for (int i = 0; i < size; i++) {
            String path = cachePaths.get(i);
            File folder = new File(path);
            SdCardInfo info = new SdCardInfo();
            info.path = path;
            info.name = getSdcardLabel(folder, true);
            // totalSizeText receives the available byte count, and freeSizeText a "/" followed by
            // the total byte count.
            info.totalSizeText = DensityUtil.formatBytes(DeviceUtils.getAvailableBytes(info.path));
            info.freeSizeText = "/" + DensityUtil.formatBytes(DeviceUtils.getTotalBytes(info.path));
            if (folder.getAbsolutePath().equals(parent.getAbsolutePath())) {
                info.selected = true;
            }
            sdCards.add(info);
        }
        SdCardAdapter adapter = new SdCardAdapter(sdCards);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdCardInfo info = (SdCardInfo) parent.getItemAtPosition(position);
                // Picking the already selected entry changes nothing; any other entry moves the
                // cache root, and the dialog is dismissed either way.
                if (!info.selected) {
                        onCacheRootChanged(info.path);
                        ActionTracker.logEvent(4161);
                }
                dialog.dismiss();
            }
        });
        return list;
    }

    /**
     * Label number 1 goes to a null folder or to a folder whose path is a string prefix of
     * CacheManager.getRootDir(), number 2 to any other folder; with root /mnt/a/cache, folder
     * /mnt/a gives 1 and /mnt/b gives 2. The path suffix is added only when addPath is true and
     * the folder is not null.
     */
    String getSdcardLabel(File folder, boolean addPath) {
        String label = "";
        if (folder == null) {
            label = getString(R.string.setting_extra_sdcard, 1);
        }
        else {
            String currentCacheRoot = CacheManager.getRootDir();
            if (!TextUtils.isEmpty(currentCacheRoot) && currentCacheRoot.startsWith(folder.getPath())) {
                label = getString(R.string.setting_extra_sdcard, 1);
            }
            else {
                label = getString(R.string.setting_extra_sdcard, 2);
            }
            if (addPath) {
                label += getString(R.string.setting_extra_sdcard_path, folder.getPath());
            }
        }
        return label;
    }

    /**
     * Detaches the listener from the old root's caches, shows the new storage label, resets both
     * clear-cache titles to the tip text, switches CacheManager and the stored setting to the new
     * root, then reattaches the listener.
     */
    private void onCacheRootChanged(String newPath) {
        // 移除
        CacheManager.getCurrentCache().removeListener(cacheListener);
        CacheManager.getOfflineCache().removeListener(cacheListener);

        // 更新标题
        File folder = new File(newPath);
        NeteasePreference pref = (NeteasePreference) findPreference("system_cache_root_set");
        String label = getSdcardLabel(folder, false);
        pref.setDesc(label);

        // 更新缓存大小显示
        clearCachePref.setTitle(getString(R.string.pref_clear_cache_title,
                getString(R.string.clear_cache_before_clear_tip_text)));
        clearOfflineCachePref.setTitle(getString(R.string.pref_clear_offline_download_cache_title,
                getString(R.string.clear_cache_before_clear_tip_text)));

        // 重置配置
        CacheManager.setCustomRootDir(newPath);
        // Stores the path under system_cache_root_set, the key getCacheRoot reads, with a
        // synchronous commit.
        setCacheRoot(getApplicationContext(), newPath);

        // Reattached only after the root change, so the listener follows the caches CacheManager
        // returns for the new root.
        CacheManager.getCurrentCache().addListener(cacheListener);
        CacheManager.getOfflineCache().addListener(cacheListener);
    }

    /**
     * Click listener whose handler does nothing, for dialog buttons that need no action.
     */
    DialogInterface.OnClickListener noOpClickListener = new DialogInterface.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which) {

                                                          }
                                                      };
    /**
     * Held so showExitConfirmDialog can avoid opening a second dialog while one is showing.
     */
    MessageDialog confirmDialog;

    private void showExitConfirmDialog() {

        // A new dialog is built only when none exists or the previous one is no longer showing.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = MessageDialog.createWithCheckBox(this, -1, R.string.main_shortcut_title,
                    R.string.setting_page_exit_confirm_content, -1,
                    R.string.setting_page_exit_confirm_btn_exit, R.string.setting_page_exit_confirm_btn_cancel, true,
                    new MessageDialogListener() {

                        @Override
                        public void onResult(int which, int context, boolean checkResult) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Order on confirm: end the service session, log out and open the
                                // main screen, clear all WebView cookies, then finish this screen.
                                ServiceFacade.getInstance().logout();
                                resetAndOpenMain(PRISActivitySetting.this);
                                // CookieSyncManager.createInstance must run before its getInstance
                                // call below can be used.
                                CookieSyncManager.createInstance(getApplicationContext());
                                CookieManager.getInstance().removeAllCookie();
                                CookieSyncManager.getInstance().sync();
                                finish();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                // Dropping the reference lets the next click build a fresh dialog.
                                confirmDialog = null;
                            }
                        }
                    });
            confirmDialog.show();
        }
    }

    public void showCacheRootDialog() {
        // Nothing is shown while cachePaths is null or empty.
        if (cachePaths == null || cachePaths.size() == 0) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the custom_dlg layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.custom_dlg);
        TextView titleText = (TextView) dialog.findViewById(R.id.custom_dlg_title);
        titleText.setText(R.string.pref_cache_root_set);
        ViewGroup container = (ViewGroup) dialog.findViewById(R.id.custom_dlg_content);
        ListView list = createCacheRootList(dialog);
        container.addView(list);
        dialog.show();
    }

    
    /**
     * 显示选择图片模式对话框
     */
    public void showPicDownloadModeDialog() {
        DialogHelper.showPicDownloadModePicker(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the chosen mode; its name becomes the row's description.
                picDownloadModePref.setDesc(DialogHelper.getPicDownloadModeName(getApplication(), which));
            }

        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The return value decides whether the new value is kept: true saves it, false rejects it
        // and the row keeps its old state, which happens for unknown keys and for the note-share
        // switch without a bound account.
        String key = preference.getKey();
        boolean isNeedTrack = true;
        if (key.equals("system_setting_columnkey")) {
            // Only logs the switch direction; returning true lets the row store the value itself.
            boolean isOpen = (Boolean) newValue;
            if (isOpen) {
                ActionTracker.logEvent(getLogName(), 640);
            } else {
                ActionTracker.logEvent(getLogName(), 641);
            }
        } else if (key.equals("system_setting_night_mode2")) {
            boolean isNightMode = (Boolean) newValue;
            // After the skin changes, this window and the list background are repainted at once
            // because this screen is the one on display.
            applyNightMode(this, isNightMode);
            SkinManager.getInstance(this).applyForWindow(getWindow().getDecorView().getWindowToken());
            ListView listView = getListView();
            if (listView != null) {
                listView.setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.support_night_background_default));
            }
            EventTracker.trackPoint("", new String[] {});
        } else if (key.equals("system_setting_synchronous")) {
        } else if (key.equals("key_youdao_note_share")) {
            //绑定判断
            if (WeiboAccountStore.getLoginAnyState(-1) == null) {
                // 未绑定
                isNeedTrack = false;
                // With no bound account the switch is refused and the bind screen opens instead.
                MBlogBindActivity.start(this, -1);
            }
        } else if (key.equals("wifi_auto_download_new_version")) {
            // Both branches pass the same value as isAuto to setWifiAutoDownload.
            boolean isAuto = (Boolean) newValue;
            if (isAuto) {
                setWifiAutoDownload(this, true);
            }
            else {
                setWifiAutoDownload(this, false);
            }
        } 
        else {
            isNeedTrack = false;
        }
        return isNeedTrack;
    }

    /**
     * Night installs the skin item from PrisApp together with an InternalResourceProvider and
     * saves "internal.skin.black"; day clears both and saves the app's own package name. The name
     * is saved through PrisApp, then SkinManager and ActivityStack are each asked to refresh all.
     */
    public static void applyNightMode(Context context, boolean night) {
        String skinPackage;
        if (night) {
            skinPackage = "internal.skin.black";
            SkinManager.getInstance(context).setSkin(PrisApp.getInstance().buildSkinItem());
            ResourceProvider internal = new InternalResourceProvider(context);
            SkinManager.getInstance(context).setSkinProvider(internal);
        }
        else {
            skinPackage = context.getPackageName();
            SkinManager.getInstance(context).setSkin((BookmarkItem) null);
            SkinManager.getInstance(context).setSkinProvider((ResourceProvider) null);
        }
        if (skinPackage != null) {
            PrisApp.getInstance().saveSkin(skinPackage);
        }
        SkinManager.getInstance(context).refreshAll();
        ActivityStack.getInstance().refreshAll();
    }

    /**
     * 设置是否wifi自动下载新版本
     */
    public static void setWifiAutoDownload(Context context, boolean isAuto) {
        // Stored in AppPrefs rather than in the default SharedPreferences that the other helpers
        // here use.
        AppPrefs.setWifiAutoDownloadNewVersion(isAuto);
    }

    /**
     * 栏目区标签图标提示开关开启 获取栏目区
     * 
     * @param context
     */
    public static boolean isColumnKeyEnabled(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key was never written.
        return pres.getBoolean("system_setting_columnkey", true);
    }

    /**
     * 获取选中的文本尺寸
     */
    public static int toTextSizeIndex(final TextSizeLevel level) {
        // The four levels map to 0..3 in order; any other constant keeps the starting value 1.
        int index = 1;
        switch (level) {
        case TEXT_SIZE_LEVEL_2:
            index = 2;
            break;
        case TEXT_SIZE_LEVEL_3:
            index = 3;
            break;
        case TEXT_SIZE_LEVEL_1:
            index = 1;
            break;
        case TEXT_SIZE_LEVEL_0:
            index = 0;
            break;
        default:
            break;
        }
        return index;
    }

    /**
     * Convert from index
     */
    public static TextSizeLevel fromTextSizeIndex(final int idx) {
        // Indices outside 0..3 return LEVEL_2.
        TextSizeLevel level = TextSizeLevel.TEXT_SIZE_LEVEL_2;
        switch (idx) {
        case 0:
            level = TextSizeLevel.TEXT_SIZE_LEVEL_0;
            break;
        case 1:
            level = TextSizeLevel.TEXT_SIZE_LEVEL_1;
            break;
        case 2:
            level = TextSizeLevel.TEXT_SIZE_LEVEL_2;
            break;
        case 3:
            level = TextSizeLevel.TEXT_SIZE_LEVEL_3;
            break;
        default:
            break;
        }
        return level;
    }

    /**
     * 获得文字尺寸级别
     */
    public static TextSizeLevel getTextSizeLevel(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored string is one less than the index: the default "1" gives index 2, so LEVEL_2,
        // and a stored "3" gives 4, which fromTextSizeIndex also maps to LEVEL_2. Integer.parseInt
        // throws NumberFormatException on a non-numeric value.
        int textIdx = Integer.parseInt(pres.getString("system_setting_textsize", "1")) + 1;
        return fromTextSizeIndex(textIdx);
    }

    /**
     * 设置文字尺寸级别
     */
    public static void setTextSizeLevel(Context context, TextSizeLevel level) {
        int idx = toTextSizeIndex(level);
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Inverse of the +1 in getTextSizeLevel: LEVEL_3 gives index 3 and stores "2", which reads
        // back as 2+1 = 3, LEVEL_3; LEVEL_0 stores "-1".
        idx = idx - 1;
        SharedPreferences.Editor editor = pres.edit().putString("system_setting_textsize", Integer.toString(idx));
        PrefsCompat.saveEditor(editor);
    }

    public static boolean isNightMode(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Same key as the night-mode row, so this follows the switch on the settings screen;
        // defaults to false.
        return pres.getBoolean("system_setting_night_mode2", false);
    }

    public static void setNightMode(Context context, boolean night) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pres.edit().putBoolean("system_setting_night_mode2", night);
        // Writes the flag only; applyNightMode is what changes the skin.
        PrefsCompat.saveEditor(editor);
    }

    /**
     * Night mode of the article reader, kept apart from the app's night mode.
     */
    public static void setArticleNightMode(Context context, boolean night) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses its own key, article_night_mode, so system_setting_night_mode2 is left untouched.
        SharedPreferences.Editor editor = pres.edit().putBoolean("article_night_mode", night);
        PrefsCompat.saveEditor(editor);
    }

    /**
     * Text zoom of the article reader in percent for a text size level: level 0 is the largest
     * (130), level 3 the smallest (85).
     */
    public static int getTextScale(TextSizeLevel level) {
        // LEVEL_2 has no case of its own and gets 100 through default.
        switch (level) {
            case TEXT_SIZE_LEVEL_0:
                return 130;
            case TEXT_SIZE_LEVEL_1:
                return 115;
            case TEXT_SIZE_LEVEL_3:
                return 85;
            default:
                return 100;
        }
    }
    
    public static boolean isTextMode(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // True if either the text-mode key or pic_download_mode is set.
        return pres.getBoolean("system_setting_text_mode", false) || pres.getBoolean("pic_download_mode", false);
    }

    public static void setTextMode(Context context, boolean textMode) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pres.edit();
        // Removing pic_download_mode means isTextMode afterwards depends on
        // system_setting_text_mode alone, so passing false really turns text mode off.
        edit.remove("pic_download_mode");
        edit.putBoolean("system_setting_text_mode", textMode);
        PrefsCompat.saveEditor(edit);
    }

    public static boolean isSynchronous(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when unset.
        return pres.getBoolean("system_setting_synchronous", true);
    }

    public static void setPicDownloadModeNew(Context context, boolean picDownloadModeNew) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pres.edit();
        // Same key as the pic_download_mode_new row, separate from pic_download_mode read by
        // isTextMode.
        edit.putBoolean("pic_download_mode_new", picDownloadModeNew);
        PrefsCompat.saveEditor(edit);
    }

    public static boolean isPicDownloadModeNew(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when unset.
        return pres.getBoolean("pic_download_mode_new", true);
    }

    public static boolean isOfflineMode(Context context) {
        // True whenever SkinManager reports a non-default skin, such as the one applyNightMode
        // installs for night.
        return !SkinManager.getInstance(context).isDefaultSkin();
    }

    public static boolean isAdClosed(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when unset.
        return pres.getBoolean("system_setting_ad_close", false);
    }

    public static void setAdCloseTime(Context context, long time) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pres.edit();
        // Writes the close time under its own key; isAdClosed reads a different key and is not
        // changed by this.
        edit.putLong("system_setting_ad_closetime", time);
        PrefsCompat.saveEditor(edit);
    }

    public static boolean setYoudaoNoteShare(Context context, boolean enable) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the same key as the note-share row and returns what PrefsCompat.saveEditor
        // reports.
        SharedPreferences.Editor edit = pres.edit().putBoolean("key_youdao_note_share", enable);
        return PrefsCompat.saveEditor(edit);
    }


    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Same key the notification row stores; defaults to true.
        return pres.getBoolean("notification_option", true);
    }

    public static boolean isLightnessAdjustEnabled(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when unset.
        return pres.getBoolean("book_reading_lightness_key", true);
    }
    
    public static void setLastLocalImportPath(Context context, String path) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pres.edit();
        // The stored path is returned by getLastLocalImportPath.
        edit.putString("last_local_book_import_path", path);
        PrefsCompat.saveEditor(edit);
    }

    public static String getLastLocalImportPath(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no import path was ever stored.
        return pres.getString("last_local_book_import_path", null);
    }
    
    public static void setCacheRoot(Context context, String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit().putString("system_cache_root_set", path);
        // commit() writes synchronously, unlike the PrefsCompat.saveEditor calls above, so the new
        // root is written before the method returns.
        editor.commit();
    }

    public static String getCacheRoot(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null means no custom root was ever chosen.
        return prefs.getString("system_cache_root_set", null);
    }
}
