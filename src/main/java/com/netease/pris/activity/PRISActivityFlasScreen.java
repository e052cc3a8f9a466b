/*
 * Runs a full-screen welcome screen. It records whether the screen counts as large and starts the
 * offline task. After 800 ms it opens either the start flow or the main grid, based on the
 * AppPrefs first-login flag and stored software version, then finishes itself.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.image.ScreenUtils;
import com.netease.settings.AppPrefs;
import com.ww.oyuHandler;

public class PRISActivityFlasScreen extends Activity {
	private Handler handler = new Handler();
	
	/**
	 * Opens the welcome screen from another activity with no extras.
	 */
	public static void start(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, PRISActivityFlasScreen.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.welcome);
		applyScreenLayout();
		PrisApp.getInstance().startOfflineTask();

		// The Handler is created on the main thread, so this routing runs there after the 800 ms
		// delay.
		handler.postDelayed(new Runnable() {
			public void run() {
				final String softwareVersion = ScreenUtils
						.getAppVersionName(PrisApp.getInstance());
				// An older stored version resets the update feedback state to 0 before routing.
				if (AppPrefs.isSoftwareVersionOlder(softwareVersion)) {
					AppPrefs.setUpdateFeedbackState(0);
				}
				// When at least one account already exists, the first-login flag is cleared and
				// the current version is stored.
				if (AppPrefs.isFirstLogin() && AccountStore.getAccountCount() > 0) {
					AppPrefs.setFirstLogin(false);
					AppPrefs.setSoftwareVersion(softwareVersion);
				}
				// First login, or a stored version older than the running one, requests bound APK
				// info and opens PrisStartActivity. Otherwise the main grid opens.
				if (AppPrefs.isFirstLogin()) {
					PrisTaskManager.getInstance().requestBoundApkInfo();
					PrisStartActivity.launch(PRISActivityFlasScreen.this,
							true, false);
				} else {
					if(AppPrefs.isSoftwareVersionOlder(softwareVersion)){
						PrisTaskManager.getInstance().requestBoundApkInfo();
						PrisStartActivity.launch(PRISActivityFlasScreen.this,
								true, false);
					}else{
						MainGridActivity.startMainGridWithCover(PRISActivityFlasScreen.this);
					}
				
				}

				// Finishes on every path, so the welcome screen is not kept behind the next one.
				PRISActivityFlasScreen.this.finish();
			}
		}, 800);
	}

	/**
	 * Only the small and normal size classes count as not large. Large, xlarge and an undefined
	 * size (0) all set large-screen to true.
	 */
	public void applyScreenLayout() {
		int size = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if (size == Configuration.SCREENLAYOUT_SIZE_SMALL
				|| size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			PrisApp.getInstance().setLargeScreen(false);
		} else {
			PrisApp.getInstance().setLargeScreen(true);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		oyuHandler.attach(newBase);
	}

	@Override
	public void onBackPressed() {
		oyuHandler.handleBackPressed(this,2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

}
