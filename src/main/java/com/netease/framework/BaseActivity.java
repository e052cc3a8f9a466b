/*
 * Base activity tied into several app-wide services through its lifecycle. Each lifecycle step
 * reports to ActivityStack: push in onCreate, then started, resumed, paused and stopped, and pop
 * in onDestroy. Statistics follow the same path: initStatis on create, resumeStatis and a page log
 * on resume, and uploadAndClose with page duration on pause. Skin, font and cold-start events
 * arrive through callbacks that only set flags, and onResume applies them. When the base layout is
 * used, both setContentView overloads put the subclass's content under the shared header instead
 * of replacing it.
 */
package com.netease.framework;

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
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.theme.ThemeHelper;
import com.netease.pris.app.ColdStartGate;
import com.netease.pris.font.FontChangeListener;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

/**
 * Base of the app's plain (non-fragment) screens: registers itself in ActivityStack from onCreate
 * to onDestroy, inflates through SkinInflaterFactory, wraps the content in the common header
 * layout (activity_base) unless told not to, applies skin and font changes on resume and offers
 * the loading dialogs and soft-input helpers.
 */
public class BaseActivity extends Activity implements TriggerListener, FontChangeListener {

    /**
     * Created in onCreate before any inflation and dropped in onDestroy.
     */
    private SkinInflaterFactory skinFactory;
    /**
     * Non-null only between registration in onResume and onPause; onPause nulls it, so each resume
     * builds a new receiver.
     */
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Fetched at the end of onCreate; until then the soft-input helpers do nothing.
     */
    private InputMethodManager inputMethodManager;

    /** Set by onTriggered when the skin changes; applied in the next onResume. */
    private boolean needsRefresh;
    /** Set by onFontChanged; the typeface is applied to the window in the next onResume. */
    private boolean fontDirty;
    /** Set when focus is lost while the app goes to the background. */
    protected boolean pendingColdStart;

    /**
     * The subclass view currently shown in the content area; kept so a later setContentView can
     * remove it.
     */
    private View contentView;
    /**
     * Non-null only when the base layout was inflated; both setContentView overloads use it to
     * choose between wrapping and plain content.
     */
    private ViewGroup baseFrameLayout;
    /**
     * These header views are null without the base layout, so every header method checks them
     * before use.
     */
    private View headerView;
    private TextView headTitle;
    private ImageView headButton;
    private ImageView headImage;

    /** Read in onCreate, so subclasses call setUseBaseLayout before super.onCreate. */
    private boolean useBaseLayout = true;
    /**
     * Read by finish; setAnimateExit(false) keeps the default exit transition.
     */
    private boolean animateExit = true;

    /**
     * At most one panel at a time, because showLoadingDialog dismisses the previous one first.
     */
    protected Dialog loadingDialog;
    private ProgressDialog progressDialog;
    private String cachedLogName;

    protected void setUseBaseLayout(boolean useBaseLayout) {
        this.useBaseLayout = useBaseLayout;
    }

    protected void setAnimateExit(boolean animateExit) {
        this.animateExit = animateExit;
    }

    /**
     * Whether the skin factory also applies the app typeface to inflated views.
     */
    protected boolean isBaseEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // LayoutInflater takes a factory only once and before any inflation.
        skinFactory = new SkinInflaterFactory(getApplicationContext(), isBaseEnabled());
        getLayoutInflater().setFactory(skinFactory);
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate and popped in onDestroy, so the activity is listed for its
        // whole life.
        ActivityStack.pushActivity(this);
        FontManager.getInstance().addListener(this);
        EventTracker.initStatis(this);

        if (useBaseLayout) {
            // requestFeature must come before any content is set, which is why it precedes
            // super.setContentView here.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View layout = getLayoutInflater().inflate(R.layout.activity_base, null);
            // The stub is optional; when the layout has it, it is inflated in place before the
            // layout is attached.
            ViewStub stub = (ViewStub) layout.findViewById(R.id.activity_base_vh);
            if (stub != null) {
                stub.inflate();
            }
            // Calls the superclass directly because this class's own override would try to nest
            // the layout inside itself.
            super.setContentView(layout);
            // These lookups work only after the layout is attached, since findViewById searches
            // the window.
            baseFrameLayout = (ViewGroup) findViewById(R.id.activity_base_framelayout);
            headerView = findViewById(R.id.base_header);
            headTitle = (TextView) findViewById(R.id.head_title);
            headButton = (ImageView) findViewById(R.id.head_button);
            headImage = (ImageView) findViewById(R.id.head_image);
            if (headImage != null) {
                // The back image goes through closeActivity, so a subclass can change what "back"
                // does by overriding that one method.
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void applyTheme(boolean landscape) {
        ThemeHelper.applyTheme(this, landscape);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void enableSplitActionBar() {
        getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (baseFrameLayout != null) {
            // Inflating with no root drops the XML root's layout params; setContentView(View) then
            // gives the view MATCH_PARENT in both directions.
            setContentView(getLayoutInflater().inflate(layoutResID, null, false));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        // With the base layout the content goes below the header, replacing earlier content.
        if (baseFrameLayout != null) {
            // Assumes the content container is a LinearLayout; the params set below are
            // LinearLayout params for the same reason.
            LinearLayout content = (LinearLayout) baseFrameLayout.findViewById(R.id.linearLayout_base_content);
            if (contentView != null) {
                // Only the previous subclass view is removed, so calling setContentView twice
                // swaps content rather than stacking it.
                content.removeView(contentView);
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            content.addView(view);
            contentView = view;
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Without a header the title goes to the window as usual.
        if (headTitle != null) {
            headTitle.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (headTitle != null) {
            headTitle.setText(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    public void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows drawable on the header's right button.
     */
    public void setHeadIcon(Drawable drawable) {
        if (headButton != null) {
            headButton.setImageDrawable(drawable);
            headButton.setVisibility(View.VISIBLE);
        }
    }

    public View getHeader() {
        return headerView;
    }

    public TextView getHeadTitle() {
        return headTitle;
    }

    /**
     * The header's back image.
     */
    public ImageView getHeadIcon() {
        return headImage;
    }

    public void setHeadButtonVisibility(int visibility) {
        if (headButton != null) {
            headButton.setVisibility(visibility);
        }
    }

    public void setTitleBarVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    /**
     * Sets the header's title and shows its right text button (R.id.right_btn) with the given
     * text and click listener.
     */
    public void setTitleBar(String title, String rightText, View.OnClickListener listener) {
        setTitle(title);
        // Looked up in the whole window on each call, so a right_btn in the subclass's own layout
        // is also found; without one, only the title is set.
        TextView right = (TextView) findViewById(R.id.right_btn);
        if (right != null) {
            right.setText(rightText);
            right.setOnClickListener(listener);
            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The root of the window's content: the base layout when used, else the view set by
     * setContentView.
     */
    public View getContentRootView() {
        // With the base layout, the first child is the activity_base view, not the subclass's
        // content; with an empty content frame the frame itself is returned.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            return content.getChildAt(0);
        }
        return content;
    }

    /**
     * Whether an activity of the given class is in ActivityStack.
     */
    public boolean isClassAllowed(Class targetClass) {
        // Asks ActivityStack, so it reflects pushes and pops made by every activity that registers
        // there.
        return ActivityStack.getInstance().hasActivity(targetClass);
    }

    @Override
    public void finish() {
        super.finish();
        if (animateExit) {
            // Placed after super.finish so the slide-out replaces this finish's default exit
            // transition.
            overridePendingTransition(-1, R.anim.base_slide_right_out);
        }
    }

    protected void closeActivity() {
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // Any focus loss marks the start gate as shown, but a cold-start check is queued only
            // when the app is actually going to the background.
            if (ScreenUtils.isAppInBackground(this)) {
                pendingColdStart = true;
            }
            ColdStartGate.getInstance().markShown();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStack.onActivityStarted(this);
    }

    /**
     * Called from onResume after a skin change has been applied to this window.
     */
    protected void onRefreshed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.resumeStatis();
        // Home presses are watched only while this activity is in front.
        if (!AppPrefs.isNetworkFlowTip()) {
            if (homeKeyReceiver == null) {
                homeKeyReceiver = new HomeKeyReceiver(homeKeyListener);
            }
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        ActivityStack.onActivityResumed(this);

        // Several font changes while in the background collapse into one pass over the decor view,
        // using the typeface current at resume.
        if (fontDirty) {
            fontDirty = false;
            FontLoader.applyTypeface(getWindow().getDecorView(), FontManager.getInstance().getTypeface());
        }
        if (needsRefresh) {
            // The skin is applied through the window token; onRefreshed runs afterwards so
            // subclasses see the new skin, and the flag is cleared only after both.
            SkinManager.getInstance(this).applyForWindow(getWindow().getDecorView().getWindowToken());
            onRefreshed();
            needsRefresh = false;
        }
        // Cleared after one check, so each return from the background gives at most one
        // start-screen check.
        if (pendingColdStart) {
            ColdStartGate.getInstance().showStartIfExpired(this);
            pendingColdStart = false;
        }
        // getLogName can be null when the manifest entry has no usable "logname".
        ActionTracker.clearSession(getLogName());
        ActionTracker.logCustomAction(getPageName());
    }

    @Override
    protected void onPause() {
        // Pause work runs before super.onPause, the reverse of onCreate and onResume, where the
        // superclass call comes first.
        EventTracker.uploadAndClose();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
        ActivityStack.onActivityPaused(this);
        ActionTracker.logPageDuration(getPageName());
        super.onPause();
    }

    @Override
    protected void onStop() {
        ActivityStack.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both kinds of dialog are dismissed before super.onDestroy so no dialog window outlives
        // the activity.
        hideLoadingDialog();
        dismissLoading();
        FontManager.getInstance().removeListener(this);
        ActivityStack.popActivity(this);
        super.onDestroy();
        // Views are cleared after super.onDestroy; later header calls do nothing because of their
        // null checks.
        contentView = null;
        baseFrameLayout = null;
        headerView = null;
        headTitle = null;
        headButton = null;
        headImage = null;
        skinFactory = null;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false means the search key never opens the search UI here.
        return false;
    }

    @Override
    public void onTriggered() {
        // A skin switch is applied when this activity comes back to the front.
        needsRefresh = true;
    }

    @Override
    public void onFontChanged(boolean mustUpdate) {
        // The argument is ignored; any change marks the font for the next onResume.
        fontDirty = true;
    }

    // ------------------------------------------------------------------ loading

    /**
     * Shows the transparent, cancellable progress panel; at most one at a time.
     */
    public void showLoadingDialog() {
        hideLoadingDialog();
        // Theme_Panel plus the transparent background, WRAP_CONTENT size and zero dim shows only
        // the progress layout, centered, over an undimmed screen.
        loadingDialog = new Dialog(this, android.R.style.Theme_Panel);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0f;
        loadingDialog.getWindow().setAttributes(lp);
        loadingDialog.setContentView(R.layout.base_activity_progressbar);
        // If the user cancels, the field still holds the dialog until hideLoadingDialog or the
        // next show clears it.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoading(String message) {
        showLoading(null, message);
    }

    public void showLoading(String title, String message) {
        dismissLoading();
        // Indeterminate and cancellable; any earlier progress dialog was dismissed first, so only
        // one is open.
        progressDialog = ProgressDialog.show(this, title, message, true, true);
    }

    public void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showSoftInput(View view) {
        if (inputMethodManager != null && view != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it; a null view or missing
            // manager does nothing.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftInput(View view) {
        if (inputMethodManager != null && view != null) {
            // Hides whatever keyboard is attached to the view's window; flags 0 means no extra
            // hide conditions.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ page tracking

    /**
     * The page name logged on resume and pause; null for untracked pages.
     */
    public String getPageName() {
        // Null by default, so ActionTracker gets null unless a subclass names its page.
        return null;
    }

    /**
     * The string named by the activity's "logname" meta-data, or null. Only a found name is
     * cached.
     */
    public String getLogName() {
        if (cachedLogName == null) {
            cachedLogName = readLogName();
        }
        return cachedLogName;
    }

    private String readLogName() {
        ComponentName cn = getComponentName();
        if (cn == null) {
            // Falls back to a component built from the runtime class when the system reports none.
            cn = new ComponentName(this, getClass());
        }
        ActivityInfo ai = null;
        try {
            ai = getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ai != null && ai.metaData != null) {
            // getInt gives 0 for a missing key, and the > 0 check treats that the same as no name.
            int res = ai.metaData.getInt("logname");
            if (res > 0) {
                try {
                    return getResources().getString(res);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private final HomeKeyListener homeKeyListener = new HomeKeyListener() {
        // Active only while the receiver is registered; a Home press with pending bookshelf work
        // opens the network-flow dialog.
        @Override
        public void onHomePressed() {
            if (BookShelfHelper.hasPendingWork()) {
                DialogHelper.showNetworkFlowDialog();
            }
        }

        @Override
        public void onRecentAppsPressed() {
        }
    };
}
