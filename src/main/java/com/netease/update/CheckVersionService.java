/*
 * Runs an update check off the main thread each time the service is started. startCheck passes the
 * show-result flag as an extra, and each start command hands the intent to startUpdateCheck.
 * startUpdateCheck starts a worker thread with its own message loop that calls
 * UpdateConfig.checkUpdate. The current worker is kept in checkThread, so a newer start or
 * onDestroy can interrupt it.
 */
package com.netease.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class CheckVersionService extends Service {
	private Thread checkThread;

	/**
	 * True makes checkUpdate report its outcome on screen; false sends an available update to a
	 * notification instead.
	 */
	public static void startCheck(Context con, boolean whetherShouldShow) {
		Intent i = new Intent();
		i.setClass(con, CheckVersionService.class);
		i.putExtra("whether_should_show", whetherShouldShow);
		con.startService(i);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A null intent, which a sticky restart can deliver, starts no check; a missing extra reads as
	 * false.
	 */
	private void startUpdateCheck(Intent  intent){
		if(intent==null) {
			return;
		}
		final boolean whetherShouldShow = intent.getBooleanExtra("whether_should_show", false);
		if (checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}
		checkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker needs its own looper because the check may show toasts, which need
				// one on the calling thread.
				Looper.prepare();
				UpdateConfig.checkUpdate(getApplicationContext(),whetherShouldShow);
				// The service stops as soon as the check returns, while this thread's loop keeps
				// running until the delayed quit below.
				stopSelf();
				// The check's toasts show and hide through this looper, so it quits once they are gone.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				}, 5000);
				Looper.loop();
			}
		});
		checkThread.start();
	}

	/**
	 * START_STICKY lets the system recreate the service, possibly with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		startUpdateCheck(intent);
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		startUpdateCheck(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}
	}
}
