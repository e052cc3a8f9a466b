/*
 * Base activity that, when the base layout is on, wraps each subclass's layout in a shared frame
 * with a header, installs a skin-aware inflater factory, and ties lifecycle callbacks to
 * ActivityStack reporting, statistics and page tracking. onCreate builds the frame and caches the
 * header views, and setContentView then places subclass content into the frame's content area
 * instead of replacing the window. Skin and font changes arrive through onTriggered and
 * onFontChanged while the activity may be hidden, so those callbacks only set flags and onResume
 * applies them. A home key receiver is registered in onResume (unless the network flow tip
 * preference is on) and unregistered in onPause, and views, dialogs and the skin factory are
 * dropped in onDestroy.
 */
package com.netease.pris.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ActivityStack;
import com.netease.framework.HomeKeyListener;
import com.netease.framework.HomeKeyReceiver;
import com.netease.framework.SkinManager;
import com.netease.framework.TriggerListener;
import com.netease.juvpris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.view.theme.ThemeHelper;
import com.netease.pris.app.ColdStartGate;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.NetworkUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.font.FontChangeListener;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

/**
 * 基础Activity类
 */
public class BaseFragmentActivity extends FragmentActivity implements TriggerListener,FontChangeListener {

    /** 布局中无包名的控件依次尝试的包前缀 */
    static final String[] VIEW_PACKAGE_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    /**
     * Set by onTriggered when the skin changes; onResume reapplies the skin to this window and
     * clears it, except in MainGridActivity.
     */
    private boolean needsRefresh;
    /**
     * The subclass view currently inside the base content area; setContentView(View) removes it
     * before adding a replacement, so only one content view is present at a time.
     */
    private View contentView = null;
    private ViewGroup baseFrameLayout = null;

    private View headerView = null;
    private ImageView headImage = null;
    private TextView headTitle = null;
    private ImageView headButton = null;
    private View headNumView = null;
    private ImageView headIcon;

    /**
     * Read in onCreate and in setContentView(int); call setUseBaseLayout before super.onCreate,
     * since the frame is built there.
     */
    private boolean useBaseLayout = true;
    /**
     * Chooses which of the two header ViewStubs createBaseLayout inflates.
     */
    private boolean subsourceHeader = false;
    /**
     * Set by onFontChanged; onResume applies the current typeface to the whole decor view and
     * clears it, so a change made while hidden shows on return.
     */
    private boolean fontDirty = false;

    protected void setAnimateExit(boolean animateExit) {
        this.animateExit = animateExit;
    }

    private boolean animateExit = true;

    protected void setUseBaseLayout(boolean useBaseLayout) {
        this.useBaseLayout = useBaseLayout;
    }


    /**
     * Passed to SkinFactory as its enable flag: returning false stops views from being registered
     * for skinning, while typefaces are still applied.
     */
    protected boolean isBaseEnabled() {
        return true;
    }

    /**
     * Inflates the shared frame without a parent, then inflates exactly one header stub in it, so
     * the header ids looked up in onCreate come from whichever stub was chosen.
     */
    private View createBaseLayout() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_base, null);
        if (subsourceHeader) {
            ViewStub stub = (ViewStub) layout.findViewById(R.id.subsource_header_vh);
            stub.inflate();
        } else {
            ViewStub stub = (ViewStub) layout.findViewById(R.id.activity_base_vh);
            stub.inflate();
        }
        return layout;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void enableSplitActionBar() {
        getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
    }


    public View getBaseFrameLayout() {
        return this.baseFrameLayout;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On any focus loss ColdStartGate is marked as shown; if the screen is also locked,
        // pendingColdStart makes the next onResume call showStartIfExpired.
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (ScreenUtils.isScreenLocked(this)) {
                pendingColdStart = true;
            }
            ColdStartGate.getInstance().markShown();

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The factory goes on the inflater before super.onCreate and before any layout is
        // inflated, so every view built through this activity's inflater passes through
        // SkinFactory.
        createSkinFactory(isBaseEnabled());
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy; its callback only sets fontDirty.
        FontManager.getInstance().addListener(this);
        EventTracker.initStatis(this);
        // Pushes this activity onto ActivityStack; reportDestroy pops it.
        reportCreate(this);

        if (useBaseLayout) {
            if (!NetworkUtils.isSupported()) {
                // Window features must be requested before any content is set, so this comes
                // before super.setContentView.
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
            // Installs the frame as the window content; subclass layouts later go inside it
            // through the overridden setContentView.
            super.setContentView(createBaseLayout());
            baseFrameLayout = (ViewGroup)findViewById(R.id.activity_base_framelayout);
            headerView = findViewById(R.id.base_header);
            headImage = (ImageView)findViewById(R.id.head_image);
            headTitle = (TextView) findViewById(R.id.head_title);
            headButton = (ImageView)findViewById(R.id.head_button);
            // The back image calls closeActivity, which subclasses can override; the subsource
            // title image below calls finish directly.
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
            TextView headNum =  (TextView) findViewById(R.id.head_text_num);
            SkinManager im = SkinManager.getInstance(this);
            headNum.setTextColor(im.getSkinColorStateList(R.color.head_text_colorlist_bg));

            ImageView subsourceTitle = (ImageView) findViewById(R.id.imageView1);
            if (subsourceTitle != null) {
                subsourceTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        // Cached for showSoftInput and hideSoftInput, which do nothing while it is null.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        ServiceFacade.getInstance().sendCancelStatus(true, false);
    }

    protected void applyTheme(boolean landscape) {
        ThemeHelper.applyTheme(this,landscape);
    }

    @Override
    public void finish()
    {
        super.finish();
        if (animateExit) {
            // Called right after finish so this exit uses the slide-out animation instead of the
            // default transition.
            overridePendingTransition(-1, R.anim.base_slide_right_out);
        }
    }
    /**
     * Hook run by the header back image; by default it only finishes.
     */
    protected void closeActivity()
    {
        finish();
    }

    private SkinFactory skinFactory;

    /**
     * LayoutInflater accepts setFactory only once per inflater, so this runs once from onCreate;
     * releaseViews releases the factory.
     */
    private void createSkinFactory(boolean enable) {
        skinFactory = new SkinFactory(getApplicationContext(), enable);
        this.getLayoutInflater().setFactory(skinFactory);
    }

    protected void onStart() {
        super.onStart();
        reportStart(this);

    }

    /**
     * Hook called from onResume after a pending skin change has been applied to this window.
     */
    protected void onRefreshed() {
    }

    /**
     * MainGridActivity checks the gate on every resume while this stays set; other activities
     * clear it after one check.
     */
    protected boolean pendingColdStart = false;

    protected void onResume() {
        super.onResume();
        EventTracker.resumeStatis();
        //（网络连接特殊提醒场景下不加纳home键监听）
        if(!AppPrefs.isNetworkFlowTip()){
            // The receiver object is reused; onPause unregisters it and nulls the field, so it is
            // created again here next time.
            if(homeKeyReceiver == null){
                homeKeyReceiver = new HomeKeyReceiver(homeKeyListener);
            }
            // Listens for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts; HomeKeyReceiver forwards them to
            // homeKeyListener.
            this.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        reportResume(this);

        if (fontDirty) {
            fontDirty = false;
            FontLoader.applyTypeface(getWindow().getDecorView(),FontManager.getInstance().getTypeface());
        }
        // MainGridActivity skips the skin refresh here and keeps pendingColdStart set after the
        // gate check.
        if (getClass() != MainGridActivity.class) {
            //先检查刷新标志
            if (needsRefresh) {
                SkinManager im = SkinManager.getInstance(this);
                im.applyForWindow(getWindow().getDecorView().getWindowToken());
                onRefreshed();
                needsRefresh = false;
            }

            if (pendingColdStart) {
                ColdStartGate.getInstance().showStartIfExpired(this);
                pendingColdStart = false;
            }
        } else {
            if (pendingColdStart) {
                ColdStartGate.getInstance().showStartIfExpired(this);
            }
        }


        // The session is cleared under the manifest log name, which is null when the activity
        // declares none.
        ActionTracker.clearSession(getLogName());
        onPageStart();
    }

    protected void onPause() {
        // Runs its own work before super.onPause; the receiver is unregistered only if onResume
        // registered it, since the field is null otherwise.
        EventTracker.uploadAndClose();
        if (homeKeyReceiver != null){
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        reportPause(this);
        onPageEnd();
        super.onPause();

    }

    protected void onStop() {
        reportStop(this);
        super.onStop();
    }

    protected Dialog loadingDialog;

    /**
     * Any dialog already showing is dismissed first, so at most one loadingDialog is tracked; the
     * new one is a transparent, undimmed, centered wrap-content panel the user can cancel.
     */
    protected void showLoadingDialog() {
        hideLoadingDialog();
        loadingDialog = new Dialog(this,android.R.style.Theme_Panel);
        // requestWindowFeature must precede setContentView on the dialog.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity =  Gravity.CENTER;
        lp.dimAmount = 0f;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.setContentView(R.layout.base_activity_progressbar);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs after super.onDestroy: drops view references, dismisses the progress dialog and
     * releases the skin factory.
     */
    private void releaseViews() {
        contentView = null;
        baseFrameLayout = null;
        headerView = null;
        headImage = null;
        headTitle = null;
        headButton = null;
        headIcon = null;
        inputMethodManagerAlt = null;

        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        if (skinFactory != null)
            skinFactory.release();
        skinFactory = null;
    }

    protected void onDestroy() {

        // The loading dialog is dismissed while the activity is still alive; the progress dialog
        // is dismissed later in releaseViews.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        FontManager.getInstance().removeListener(this);
        reportDestroy(this);
        super.onDestroy();
        releaseViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onTriggered() {
        //当皮肤切换时，先不直接切，而是设下标志，在resume时再刷新
        needsRefresh = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // With the base layout, the resource is inflated without a parent and sent to
        // setContentView(View) so it lands in the frame's content area.
        if (useBaseLayout) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutResID, null, false);
            setContentView(view);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        // Checks the frame, not useBaseLayout: before onCreate builds the frame, or after
        // releaseViews, the view becomes the whole window content.
        if (baseFrameLayout != null) {
            LinearLayout contentView = (LinearLayout) baseFrameLayout.findViewById(R.id.linearLayout_base_content);
            if (this.contentView != null) {
                contentView.removeView(this.contentView);
            }
            // Content fills the content LinearLayout in both directions.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            contentView.addView(view);
            this.contentView = view;
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false turns off the search UI for every subclass unless overridden.
        return false;
    }


    /*==============================LOADING================================================**/
    private ProgressDialog progressDialog;
    public void showLoading(String message) {
        showLoading(null, message);
    }
    /**
     * Any earlier progress dialog is dismissed first; the new one is indeterminate and cancelable,
     * and title may be null.
     */
    public void showLoading(String title, String message) {
        if (progressDialog != null)
            dismissLoading();
        progressDialog = ProgressDialog.show(this, title, message, true, true);
    }
    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // ---------------------------------------------

    public void reportCreate(Activity a) {
        ActivityStack.pushActivity(a);
    }
    public void reportDestroy(Activity a) {
        ActivityStack.popActivity(a);
    }
    public void reportPause(Activity a) {
        ActivityStack.onActivityPaused(a);
    }
    public void reportResume(Activity a) {
        ActivityStack.onActivityResumed(a);
    }
    public void reportStart(Activity a) {
        ActivityStack.onActivityStarted(a);
    }
    public void reportStop(Activity a) {
        ActivityStack.onActivityStopped(a);
    }

    public void hideHeader() {
        // This and the other header helpers do nothing when the base layout was not built.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    /** Shows or hides the base header that stands in for the action bar. */
    public void setActionBarEnabled(boolean enabled) {
        if (headerView != null) {
            headerView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the header's home image. */
    public void setHomeEnabled(boolean enabled) {
        if (headImage != null) {
            headImage.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // headTitle is assigned only in onCreate when the base layout is used; without that
        // layout the platform title is set instead.
        if (headTitle == null) {
            super.setTitle(title);
            return;
        }
        headTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        // Same fallback to the platform title as setTitle(CharSequence).
        if (headTitle == null) {
            super.setTitle(titleId);
            return;
        }
        headTitle.setText(titleId);
    }

    private HomeKeyReceiver homeKeyReceiver;

    private static String logNameCache = null;
    private static String pageNameCache = null;

    private InputMethodManager inputMethodManager;
    private InputMethodManager inputMethodManagerAlt;

    // ------------- 埋点记录页面访问开始，结束相关功能 --------------------------
    private final String logNameKey = "logname";
    private String cachedLogName = null;
    /**
     * Reads this activity's manifest meta-data entry "logname" as a string resource id and returns
     * its text; returns null when the activity info is not found, there is no meta-data, the id is
     * absent (getInt gives 0) or not positive, or the resource is missing.
     */
    private String loadLogName() {
        ActivityInfo ai = null;
        try {
            ai = getPackageManager().getActivityInfo(resolveComponentName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int res = 0;
        String result = null;
        if (ai != null && ai.metaData != null) {
            res = ai.metaData.getInt(logNameKey);
            if (res > 0) {
                try {
                    result = getResources().getString(res);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    private ComponentName resolveComponentName() {
        final ComponentName cn = getComponentName();
        // getComponentName can be null, so a ComponentName is built from this activity's class
        // instead.
        if (cn == null) {
            return new ComponentName(this, getClass());
        }
        return cn;
    }

    public String getLogName() {
        // Only non-null results are cached; an activity without a log name queries the package
        // manager on every call.
        if (cachedLogName == null) {
            cachedLogName = loadLogName();
        }
        return cachedLogName;
    }

    /**
     * 返回页面名称
     */
    public String getPageName() {
        // Default null; override to name the page passed to ActionTracker by onPageStart and
        // onPageEnd.
        return null;
    }

    /**
     * 页面啟動
     */
    public void onPageStart() {
        // Called from onResume.
        ActionTracker.logCustomAction(getPageName());
    }

    /**
     * 页面结束
     */
    public void onPageEnd() {
        // Called from onPause.
        ActionTracker.logPageDuration(getPageName());
    }

    /**
     * ------------- 记录页面访问开始，结束相关功能 end --------------------------
     */

    @Override
    public void onFontChanged(boolean mustUpdate) {
        // Only flags the change; onResume applies it.
        fontDirty = true;
    }

    /**
     * On a home press, tells PrisApp.appInBackgroundListener, when set, that the app went to the
     * background; recent-app presses are ignored.
     */
    private HomeKeyListener homeKeyListener = new HomeKeyListener(){
        @Override
        public void onHomePressed() {
            if(PrisApp.appInBackgroundListener!=null) {
                PrisApp.appInBackgroundListener.toAppInBackground();
            }
        }

        @Override
        public void onRecentAppsPressed() {
        }
    };
    public void showSoftInput(View view) {
        // An implicit show request; nothing happens when the manager or view is null.
        if (inputMethodManager != null && view != null)
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    public void hideSoftInput(View view) {
        // Hides the keyboard for the window the view is attached to.
        if (inputMethodManager != null && view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
