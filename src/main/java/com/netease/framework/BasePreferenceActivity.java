/*
 * A PreferenceActivity base that registers itself in ActivityStack while it lives. It installs a
 * SkinInflaterFactory before its layout is inflated, so created views receive skinning and the
 * current typeface. Font changes are noted through FontChangeListener and applied at the next
 * resume. While the activity is resumed, and the network flow tip preference is off, a receiver
 * for the close-system-dialogs broadcast routes Home presses to homeKeyListener. Resume and pause
 * also drive EventTracker and ActionTracker, using a log name read from manifest meta-data.
 */
package com.netease.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;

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

public class BasePreferenceActivity extends PreferenceActivity implements TriggerListener, FontChangeListener {
	/**
	 * Filled on demand by getLogName. When no name is found it stays null, so the lookup runs
	 * again on the next call.
	 */
	private String cachedLogName = null;
	private SkinInflaterFactory skinFactory;
	private HomeKeyReceiver homeKeyReceiver;
	/**
	 * Set by onFontChanged and cleared in onResume once the new typeface has been applied.
	 */
	private boolean fontPending = false;
	private boolean slideOutOnFinish = true;

	/**
	 * Set when focus is lost while the app is in the background; the next onResume then asks
	 * ColdStartGate whether to show the start screen.
	 */
	protected boolean needsRefresh = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			if (ScreenUtils.isAppInBackground(this)) {
				needsRefresh = true;
			}
			// Runs on every focus loss, whether or not the app went to the background.
			ColdStartGate.getInstance().markShown();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The factory has to be set before super.onCreate, so that views inflated there also pass
		// through it.
		initSkinFactory(true);
		super.onCreate(savedInstanceState);
		pushActivity(this);
		FontManager.getInstance().addListener(this);
		EventTracker.initStatis(this);
	}

	protected void setupTheme(boolean restore) {
		ThemeHelper.applyTheme(this, restore);
	}

	@Override
	public void finish() {
		super.finish();
		if (slideOutOnFinish) {
			// Called right after super.finish, so the slide-right exit animation applies to this
			// finish.
			overridePendingTransition(-1, R.anim.base_slide_right_out);
		}
	}

	protected void setSlideOutOnFinish(boolean slideOnFinish) {
		this.slideOutOnFinish = slideOnFinish;
	}

	private void initSkinFactory(boolean applyTypeface) {
		this.skinFactory = new SkinInflaterFactory(getApplicationContext(), applyTypeface);
		getLayoutInflater().setFactory(skinFactory);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.onActivityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each registration here is matched by the unregister in onPause, which also clears the
		// field so the next resume creates a new receiver.
		if (!AppPrefs.isNetworkFlowTip()) {
			if (homeKeyReceiver == null)
				homeKeyReceiver = new HomeKeyReceiver(homeKeyListener);
			registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}

		// 捕获Activity:onResume
		this.onActivityResumed(this);

		// Re-fonts the whole decor view once, covering a font change that arrived while the
		// activity was not in the foreground.
		if (fontPending) {
			fontPending = false;
			FontLoader.applyTypeface(this.getWindow().getDecorView(), FontManager.getInstance().getTypeface());
		}

		if (needsRefresh) {
			ColdStartGate.getInstance().showStartIfExpired(this);
			needsRefresh = false;
		}

		// Clears the ActionTracker session for this activity's log name, which may be null when
		// the manifest has none.
		ActionTracker.clearSession(getLogName());
		EventTracker.resumeStatis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventTracker.uploadAndClose();
		if (homeKeyReceiver != null) {
			unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}

		// 捕获Activity:onPause
		this.onActivityPaused(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// 捕获Activity:onStop
		this.onActivityStopped(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 捕获Activity:onDestroy
		this.popActivity(this);
		FontManager.getInstance().removeListener(this);
	};

	/**
	 * 将 Activity 压入堆栈
	 * @param activity
	 */
	public void pushActivity(Activity activity) {
		ActivityStack.pushActivity(activity);
	}

	/**
	 * 将 Activity 从堆栈中移除
	 * @param activity
	 */
	public void popActivity(Activity activity) {
		ActivityStack.popActivity(activity);
	}

	public void onActivityPaused(Activity activity) {
		ActivityStack.onActivityPaused(activity);
	}

	public void onActivityResumed(Activity activity) {
		ActivityStack.onActivityResumed(activity);
	}

	public void onActivityStarted(Activity activity) {
		ActivityStack.onActivityStarted(activity);
	}

	public void onActivityStopped(Activity activity) {
		ActivityStack.onActivityStopped(activity);
	}

	@Override
	public void onTriggered() {
	}

	/**
	 * Recent-apps presses are ignored. A Home press shows the network flow dialog only while
	 * BookShelfHelper reports pending work.
	 */
	private HomeKeyListener homeKeyListener = new HomeKeyListener() {

		@Override
		public void onRecentAppsPressed() {

		}

		@Override
		public void onHomePressed() {
			if (BookShelfHelper.hasPendingWork()) {
				DialogHelper.showNetworkFlowDialog();
			}
		}

	};

	@Override
	public void onFontChanged(boolean changed) {
		fontPending = true;
	}

	/**
	 * Falls back to a component built from this class when getComponentName returns null.
	 */
	private ComponentName getActivityComponent() {
		ComponentName cn = getComponentName();
		if (cn == null)
			cn = new ComponentName(this, getClass());
		return cn;
	}

	/**
	 * The "logname" meta-data holds a string resource id. Bundle.getInt returns 0 when the key is
	 * missing, which the resId > 0 check skips. Any lookup failure is printed, and the method
	 * returns null.
	 */
	private String readLogName() {
		String logName = null;

		ActivityInfo ai = null;
		try {
			ai = getPackageManager().getActivityInfo(getActivityComponent(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (ai != null && ai.metaData != null) {
			int resId = ai.metaData.getInt("logname");
			if (resId > 0) {
				try {
					logName = getResources().getString(resId);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		return logName;
	}

	public String getLogName() {
		if (cachedLogName == null) {
			cachedLogName = readLogName();
		}

		return cachedLogName;
	}

	private final String logName = "logname";

	/**
	 * SkinInflaterFactory tries these prefixes in order for tag names that contain no dot.
	 */
	static final String[] VIEW_PREFIXES = { "android.widget.", "android.view.", "android.webkit.", };
}
