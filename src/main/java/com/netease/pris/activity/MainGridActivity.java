/*
 * Hosts the three pager tabs and the drawer with the self page, and routes start intents,
 * background results and dialogs. onCreate builds the pager and action bar tabs, adds the self
 * fragment to the drawer, registers the data receiver, handles the start intent, then starts
 * MainGridLoadTask. Work from other threads reaches the screen through uiHandler messages or
 * runOnUiThread. Static flags such as hasPendingBook and hasPendingBundle let other screens leave
 * state that onResume and updateHomeBadge act on.
 */
package com.netease.pris.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.EasyEyePrompt;
import com.netease.pris.activity.view.PrisDrawerLayout;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.Subscribe;
import com.netease.net.cache.CacheManager;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.fragments.BaseMessageFragment;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.fragments.SelfFragment;
import com.netease.pris.fragments.adapters.MallTabAdapter;
import com.netease.pris.fragments.adapters.TabFragmentPagerAdapter;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.msgcenter.CountListener;
import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.stat.EventTracker;
import com.netease.service.sync.BookTransaction;
import com.netease.service.task.AccountSyncTask;
import com.netease.service.task.ServiceFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a pager of the store, shelf and feed tabs, with the self page as the left menu.
 */
public class MainGridActivity extends BaseFragmentActivity {

    /**
     * Intent extras read by handleIntent; EXTRA_COVER is set by startMainGridWithCover.
     */
    static final String EXTRA_TAB = "extra_tab";
    static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    static final String EXTRA_COVER = "extra_cover";

    /** Set by screens that added a book to the shelf; the shelf reloads when the main grid resumes. */
    public static boolean hasPendingBook = false;

    /** Shown as the red dot on the account button of the store and feed tabs. */
    public static boolean hasNews = false;

    /** An update bundle waiting for the user (self page's version entry). */
    public static boolean hasPendingBundle = false;
    public static Bundle pendingBundle;

    /**
     * Updated by the page listener, handleIntent and trackTabClick.
     */
    public static int lastSelectedTab = 0;

    /** The task id of an apk install download; -1 when none. */
    public static int pendingInstallId = -1;

    Context activityContext;
    ViewPager viewPager;
    TabFragmentPagerAdapter pagerAdapter;
    PrisDrawerLayout drawerLayout;
    SelfFragment selfFragment;
    EasyEyePrompt easyEyePrompt;

    /** Ids of requests sent from here. */
    List<Integer> pendingRequests = new ArrayList<Integer>();

    boolean picDownloadDisabled;
    int promptDay;
    MessageCenterData messageCenterData;
    CountListener messageListener;

    private PullDataReceiver pullDataReceiver;
    private MainGridLoadTask loadTask;

    /**
     * Bound to the main looper, so every case runs on the UI thread whichever thread sent the
     * message.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1001 shows shelf dialog 7.
                case 1001:
                    BookShelfHelper.showShelfDialog(activityContext, 7,
                            new MainGridDialogListener(MainGridActivity.this));
                    break;
                // Message 29 carries the apk path from checkBoundApk into the dialog listener.
                case 29:
                    BookShelfHelper.showShelfDialog(activityContext, 29,
                            new MainGridDialogListener(MainGridActivity.this, (String) msg.obj));
                    break;
                // Message 8 forces the badge to be recomputed and pushed to the tabs even if its
                // value did not change.
                case 8:
                    updateHomeBadge(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * CLEAR_TOP removes the screens above an existing main grid in the task, so each start helper
     * returns to it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainGridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void startMainGrid(Context context) {
        context.startActivity(createIntent(context));
    }

    /** Started from the splash: the main grid fades in over the splash cover. */
    public static void startMainGridWithCover(Activity activity) {
        Intent intent = createIntent(activity);
        intent.putExtra(EXTRA_COVER, true);
        activity.startActivity(intent);
        // Replaces the default transition with a fade, which needs the starting Activity, hence
        // the narrower parameter type.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startMainGridWithTab(Context context, int tab) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    /** Opens the main grid, then the given book (a book shortcut on the home screen). */
    public static void startMainGridWithSubscribe(Context context, Subscribe subscribe) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.main_grid_activity);
        drawerLayout = (PrisDrawerLayout) findViewById(R.id.main_grid_drawer);
        viewPager = (ViewPager) findViewById(R.id.main_grid_pager);
        easyEyePrompt = new EasyEyePrompt(this, uiHandler,
                (ViewStub) findViewById(R.id.viewStub_easyeye_view));

        // The tabs must exist before handleIntent, which checks the requested tab against
        // pagerAdapter.getCount.
        setupTabs();

        // The self page fills the left drawer and, as a drawer listener, hears the drawer open and
        // close.
        selfFragment = new SelfFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_grid_left_menu, selfFragment).commitAllowingStateLoss();
        drawerLayout.addDrawerListener(selfFragment);

        pullDataReceiver = new PullDataReceiver(this);
        // Unregistered in onDestroy.
        registerReceiver(pullDataReceiver, new IntentFilter("pull_data_intent"));

        handleIntent(getIntent());

        // Started last, after the views and adapter it may touch exist; cancelled in onDestroy.
        loadTask = new MainGridLoadTask(this);
        loadTask.execute(this);
    }

    private void setupTabs() {
        pagerAdapter = new MallTabAdapter(getSupportFragmentManager());
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.main_tab_bookstore));
        titles.add(getString(R.string.main_tab_shelf));
        titles.add(getString(R.string.main_tab_subscribe));
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so the pager keeps every tab's page alive rather than
        // destroying off-screen ones.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // Each action bar tab's listener gets the fragment and index of its page.
                actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i))
                        .setTabListener(new MainGridTabListener(this, pagerAdapter.getFragment(i), i)));
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lastSelectedTab = position;
                // The bar is updated only when it differs, so a change that began from the bar is
                // not selected again.
                if (actionBar != null && actionBar.getSelectedNavigationIndex() != position) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the one the screen
        // started with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 means no tab was asked for; an index outside the adapter's range is ignored.
        int tab = intent.getIntExtra(EXTRA_TAB, -1);
        if (tab >= 0 && tab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(tab);
            lastSelectedTab = tab;
        }
        Subscribe subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        if (subscribe != null) {
            // The extra is removed before opening, so handling this intent again does not open the
            // book a second time.
            intent.removeExtra(EXTRA_SUBSCRIBE);
            BookShelfHelper.openBookReader(this, subscribe, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one added book leads to one reload.
        if (hasPendingBook) {
            hasPendingBook = false;
            refreshData();
        }
        // Not forced, so the tabs are only touched when the badge value changed while away.
        updateHomeBadge(false);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // Cancelled so the load task does not go on working for a destroyed screen.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (pullDataReceiver != null) {
            unregisterReceiver(pullDataReceiver);
            pullDataReceiver = null;
        }
        if (easyEyePrompt != null) {
            easyEyePrompt.release();
        }
        // Drops queued messages, so no dialog is shown after the screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before anything else.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // Unfinished work asks before quitting (dialog 25); otherwise the exit confirmation (3).
        int type = BookShelfHelper.hasPendingWork() ? 25 : 3;
        BookShelfHelper.showShelfDialog(this, type, new MainGridDialogListener(this));
    }

    public void openLeftMenu(View v) {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** Refreshes the tab that is shown; safe to call from any thread. */
    void refreshData() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Guards against a call before setupTabs has run.
                if (pagerAdapter == null || viewPager == null) {
                    return;
                }
                // Only the visible tab is refreshed, and only if it implements
                // RefreshableFragment.
                Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment) fragment).onReady();
                }
            }
        });
    }

    /** Schedules the eye-care prompt; safe to call from any thread. */
    void checkEasyEye() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (easyEyePrompt != null) {
                    easyEyePrompt.scheduleCheck();
                }
            }
        });
    }

    /**
     * Sends a request by action id and records its id in pendingRequests. Returns -1 for an
     * unknown action.
     */
    int dispatchAction(int type, Object obj1, Object obj2, String id) {
        // For example, 1615 with obj2 a Subscribe queues an update of that book, while 5 returns
        // -1 and records nothing.
        int requestId;
        switch (type) {
            case 700:
                requestId = ServiceFacade.getInstance().enqueueRequest(AccountSyncTask.createQuery());
                break;
            case 1615:
                requestId = PrisTaskManager.getInstance().queueSubscribeUpdate((Subscribe) obj2);
                break;
            case 1616:
                requestId = PrisTaskManager.getInstance().queueSubscribeRefresh((Subscribe) obj2);
                break;
            case 1619:
                requestId = ServiceFacade.getInstance().enqueueRequest(
                        BookTransaction.createBookInfo(ServiceFacade.getInstance().getUserName(), null));
                break;
            default:
                return -1;
        }
        // Only ids of requests that were actually sent are recorded.
        pendingRequests.add(requestId);
        return requestId;
    }

    /**
     * The message type picks the case in uiHandler; types without a case are ignored there.
     */
    void postServiceEvent(int type, Object data) {
        uiHandler.sendMessage(uiHandler.obtainMessage(type, data));
    }

    /**
     * Records the tab as last selected and reports a tracking point.
     */
    void trackTabClick(int pos) {
        lastSelectedTab = pos;
        EventTracker.trackPoint("", new String[] {});
    }

    /**
     * A downloaded bound apk that is not installed yet is offered for install once (dialog 29);
     * runs on the load task's thread.
     */
    void checkBoundApk() {
        BoundApk apk = PrisApp.getInstance().getBoundApk();
        // Returns without prompting if there is no bound apk, it is already installed, its
        // download has not finished or it was already offered.
        if (apk == null || apk.isInstalled() || !apk.hasDownloadFinished() || apk.hasInstallPrompt()) {
            return;
        }
        String path = CacheManager.getUpdateApkPathByName(apk.getPackageName());
        // No prompt is shown when the cached apk file is gone.
        if (new File(path).exists()) {
            // The flag is set before the message is sent, so a later run does not offer the same
            // apk again.
            apk.setHasInstallPrompt(true);
            uiHandler.sendMessage(uiHandler.obtainMessage(29, path));
        }
    }

    void installApk(String path) {
        if (path == null) {
            return;
        }
        // The apk mime type makes ACTION_VIEW open the system package installer.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK puts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Recomputes the news dot and lets the message tabs redraw it. */
    void updateHomeBadge(boolean force) {
        // The dot is on when an update bundle waits or any inform or comment count is above zero;
        // for example, no bundle, informCount 0 and commentCount 2 give true.
        boolean news = hasPendingBundle || (messageCenterData != null
                && (messageCenterData.informCount > 0 || messageCenterData.commentCount > 0));
        // Unforced calls stop here when the value is unchanged, so the fragments are reset only on
        // a change.
        if (!force && news == hasNews) {
            return;
        }
        hasNews = news;
        // hasNews is already updated at this point, even if there are no tabs to tell yet.
        if (pagerAdapter == null) {
            return;
        }
        // Only message fragments get the new source and a reset; the other tabs are left alone.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment instanceof BaseMessageFragment) {
                ((BaseMessageFragment) fragment).setMessageSource(messageCenterData);
                ((BaseMessageFragment) fragment).reset();
            }
        }
    }
}
