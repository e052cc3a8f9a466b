/*
 * Lists offline subscriptions and lets the user start an offline download, open download settings
 * or clear the offline cache. onCreate wires the buttons and registers with DownloadStateManager.
 * It also starts an OfflineDownloadLoadTask with this activity, and onCursorChanged switches
 * between the empty view and the list. In action-bar mode the bottom bar gives way to an options
 * menu. Download status arrives through onStatusChanged and is posted to a Handler. The handler
 * shows or hides a frame animation, which disables or re-enables the trash controls. Counting
 * subscriptions before a download, clearing the cache and resetting counts each run in an
 * AsyncTask.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.activity.adapter.CursorListener;
import com.netease.pris.activity.adapter.OfflineDownloadAdapter;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.OfflineStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.NetworkUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.Date;

@TargetApi(11)
public class OfflineDownloadInfoList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CursorListener,
		ProcessListener {

	ListView listView;
	TextView updateTimeView;
	OfflineDownloadAdapter adapter;
	View contentView;
	View emptyView;
	private ImageView guideView;
	private ImageView progressButton;
	private ImageView settingButton;
	private ImageView trashButton;
	private View animationView;
	private ImageView animImage;
	private View downloadLayout;

	/**
	 * The shared download-state source. This activity registers itself in onCreate and removes
	 * itself in onDestroy, and status callbacks reach onStatusChanged.
	 */
	private DownloadStateManager stateManager;
	private OfflineDownloadLoadTask loadTask;
	/**
	 * Runs OfflineStore.resetAllCounts after a reset status. Any earlier instance is cancelled
	 * before a new one is made.
	 */
	private AsyncTask<Void, Void, Void> resetTask;
	private AsyncTask<Void, Void, Void> clearCacheTask;
	
	private Menu menu = null;
	private View bottomContainer = null;

	public static void start(Context context) {
		Intent starter = new Intent();
		starter.setClass(context, OfflineDownloadInfoList.class);
		context.startActivity(starter);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and action-bar choices are made before super.onCreate and setContentView, so
		// they apply to the window that is built.
		if (NetworkUtils.isActionBarMode()) {
			setTheme(android.R.style.Theme_DeviceDefault_Light);
			setUseBaseLayout(false); // the base layout's no-title window would leave no action bar
			if (PrisDeviceInfo.getSdkVersion() >= 14) {
				this.enableSplitActionBar();
			}
		}
		super.onCreate(savedInstanceState);
		applyTheme(true);
		setContentView(R.layout.offline_download_contentview);

		// Restores the list position written in onSaveInstanceState. Without saved state,
		// currentPos keeps -1.
		if (savedInstanceState != null) {
			currentPos = savedInstanceState.getInt("current_pos");
		}

		setTitle(R.string.offline_download_activity_title);

		bottomContainer = findViewById(R.id.offline_download_bottom_container);
		
		updateTimeView = (TextView) findViewById(R.id.update_time);
		listView = (ListView) findViewById(R.id.offline_list);
		
		progressButton = (ImageView) findViewById(R.id.download_progress);
		settingButton = (ImageView) findViewById(R.id.setting);
		trashButton = (ImageView) findViewById(R.id.trash);
		progressButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		trashButton.setOnClickListener(this);
		
		guideView = (ImageView) findViewById(R.id.offline_guide);
		emptyView = findViewById(R.id.empty_view);
		contentView = findViewById(R.id.contentview);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		// Shifts the guide image right by a sixth of the screen width on top of its layout margin.
		// For example, a 720 px wide screen adds 120 px, and action-bar mode adds 12 more.
		int leftMargin = 1 * width / 6;

		RelativeLayout.LayoutParams guideParams = (RelativeLayout.LayoutParams) guideView.getLayoutParams();
		guideParams.leftMargin = leftMargin + guideParams.leftMargin;
		if (NetworkUtils.isActionBarMode()) {
			guideParams.leftMargin = guideParams.leftMargin + 12;
		}
		guideView.setLayoutParams(guideParams);

		animationView = findViewById(R.id.download_animation);
		animImage = (ImageView) findViewById(R.id.anim_image);
		downloadLayout = findViewById(R.id.download_layout);
		
		FlingLinearLayout topLayout = (FlingLinearLayout) findViewById(R.id.top_layout);
		// A rightward fling on the top area closes this screen.
		topLayout.setRightDirectionListener(new OnRightDirectionListener() {
            @Override
            public void onRightDirection() {
            	OfflineDownloadInfoList.this.finish();
            }
        });
		
		stateManager = DownloadStateManager.getInstance();
		stateManager.addListenerQuietly(this);
        
        loadTask = new OfflineDownloadLoadTask(this);
		loadTask.execute();
		
		// In action-bar mode the bottom button bar is hidden, and the menu built in
		// onCreateOptionsMenu offers download, settings and trash instead.
		if (NetworkUtils.isActionBarMode()) {
			bottomContainer.setVisibility(View.GONE);
			NetworkUtils.setupActionBar(getActionBar(), true);
			getActionBar().setDisplayOptions(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (NetworkUtils.isActionBarMode()) {
    	        MenuInflater inflater = getMenuInflater();
    	        inflater.inflate(R.menu.offline_download_infolist_menu, menu);
    	        this.menu = menu;
    	        // Index 0 gets the downloading icon and index 2 is disabled, the same indexes that
    	        // showDownloadAnimation and hideDownloadAnimation change. A service that is
    	        // already running opens the menu in that state.
    	        if (PrisApp.getInstance().isOfflineServiceRunning()) {
	        		this.menu.getItem(0).setIcon(R.drawable.mx_offline_icon_download_press);
				this.menu.getItem(2).setEnabled(false);
    	        }
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_download:
			requestDownload();
			break;
		case R.id.menu_settings:
			openSettings();
			break;
		case R.id.menu_trash:
			// Trash is ignored while the download animation is visible. An empty list only shows a
			// toast. Otherwise a confirm dialog clears the cache, but only on action -1.
			if (adapter != null && animationView.getVisibility() != View.VISIBLE) {
				if (adapter.isEmpty()) {
					ToastUtils.showToast(this, R.string.offline_download_content_list_is_null);
				} else {
					MessageDialog.showWithCallback(this, -1, R.string.main_shortcut_title, R.string.comfirm_delete_offline_cache_text,
						R.string.main_bt_ok, R.string.main_bt_cancel, new MessageDialogListener() {
							@Override
							public void onResult(int action, int dialogType, boolean checked) {
								if (action == -1) {
									clearCache();
								}
							}
						});
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * menu stays null until onCreateOptionsMenu has run, so before that only the trash button is
	 * disabled.
	 */
	final void showDownloadAnimation() {
		downloadLayout.setVisibility(View.GONE);
		animationView.setVisibility(View.VISIBLE);
		AnimationDrawable ad = (AnimationDrawable) (animImage.getDrawable());
		ad.start();
		trashButton.setEnabled(false);
		if (NetworkUtils.isActionBarMode() && (menu != null)) {
			menu.getItem(2).setEnabled(false);
			menu.getItem(0).setIcon(R.drawable.mx_offline_icon_download_press);
		}
	}

	/**
	 * Undoes showDownloadAnimation: the controls come back, the frames stop, and trash is enabled
	 * on both the button and menu item 2.
	 */
	private void hideDownloadAnimation() {
		downloadLayout.setVisibility(View.VISIBLE);
		animationView.setVisibility(View.GONE);
		AnimationDrawable ad = (AnimationDrawable) (animImage.getDrawable());
		ad.stop();
		trashButton.setEnabled(true);
		if (NetworkUtils.isActionBarMode() && (menu != null)) {
			menu.getItem(2).setEnabled(true);
			menu.getItem(0).setIcon(R.drawable.mx_download_btn_bg);
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_pos", currentPos);
    }
	
	private void cancelTasks() {
		DensityUtil.cancelTask(loadTask);
		DensityUtil.cancelTask(offlineTask);
		DensityUtil.cancelTask(clearCacheTask);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (adapter != null) {
			adapter.changeCursor(null);
			adapter.release();
			adapter = null;
		}
		
		if (stateManager != null) {
			stateManager.removeListener(this);
			stateManager = null;
		}
		
		// Stops the frame animation if it was still playing when the screen closed.
		if (animationView.getVisibility() == View.VISIBLE) {
			AnimationDrawable ad = (AnimationDrawable) (animImage.getDrawable());
			ad.stop();
		}
		cancelTasks();
		hideLoadingDialog();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subscribe subscribe = (Subscribe) adapter.getItem(position);
		// Only entries with offline state 16 open. currentPos records the first visible row so
		// that onSaveInstanceState can keep it.
		if (subscribe != null && subscribe.getOfflineState() == 16) {
			currentPos = listView.getFirstVisiblePosition();
			BookShelfHelper.openSubscribe(this, subscribe);
			EventTracker.trackOffSourceEnter();
		}
	}

	private void openSettings() {
		OfflineDownloadMgrActivity.start(this);
	}

	/**
	 * Handles the shelf dialogs by type. Types 5, 6 and 8 come from startDownload, and type 4 has
	 * no case, so that dialog does nothing here. Type 6 acts on action -2, while the others act on
	 * -1. Type 7 clears the text-mode dialog preference whichever button was pressed.
	 */
	private MessageDialogListener dialogListener = new MessageDialogListener() {

		@Override
		public void onResult(int action, int type, boolean checked) {
			switch (type) {
			case 5:
				if (action == -1) {
					Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
					OfflineDownloadInfoList.this.startActivity(intent);
				}
				break;
			case 6:
				if (action == -2) {
					OfflineDownloadMgrActivity.start(OfflineDownloadInfoList.this);
				}
				break;
			case 7:
				if (action == -1) {
					PRISActivitySetting.startSettings(OfflineDownloadInfoList.this);
				}
				AppPrefs.setTextmodeDlg(false);
				break;
			case 8:
				if (action == -1) {
					OfflineDownloadMgrActivity.start(OfflineDownloadInfoList.this);
				}
				break;
			} // switch end
		}
	};

	final void clearCache() {
		showLoadingDialog();
		clearCacheTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Exceptions from clearing are swallowed, so the loading dialog is still hidden
				// and the cleared toast still shows.
				try {
					CacheManager.clearOfflineCache();
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onClearFinished(result);
			}
			
			protected void onClearFinished(Void result) {
				hideLoadingDialog();
				ToastUtils.showToast(OfflineDownloadInfoList.this, R.string.cache_already_cleared_toast_text);
			}
		};
		clearCacheTask.execute();
	}

	/**
	 * Non-null only while the count task is pending. startDownload refuses a second start while it
	 * is set, and onCountLoaded sets it back to null.
	 */
	AsyncTask<Void, Void, Integer> offlineTask;

	private void requestDownload() {
		startDownload(this, dialogListener);
		EventTracker.trackOffDownload();
	}

	private void startDownload(final Context context, final MessageDialogListener dialogListener) {
		boolean shouldstart = true;

		/* 没有外部存储 */
		if (!ScreenUtils.isExternalStorageMounted()) {
			shouldstart = false;
			BookShelfHelper.showShelfDialog(context, 4, dialogListener);
		} else if (!(PrisApp.getInstance().isOnline())) { /* 没有网络 */
			shouldstart = false;
			BookShelfHelper.showShelfDialog(context, 5, dialogListener);
		} else {
			/* 按网络类型检查下载设置 */
			switch (PrisApp.getInstance().getNetworkType()) {
			// Only network types 1 and 3 check the download preference, which must be EAny. Any
			// other type skips the check.
			case 1:
			case 3:
				if (OfflineDownloadMgrActivity.getNetworkType(context) != GalleryActionCallback.EAny) {
					shouldstart = false;
					BookShelfHelper.showShelfDialog(context, 6, dialogListener);
				}
				break;
			}
		}

		if (shouldstart) {
			// Even when every check passes, a running service or a pending count task gives a
			// toast instead of a new task.
			if (PrisApp.getInstance().isOfflineServiceRunning()) {
				ToastUtils.showToast(context, R.string.offline_download_already_being_text);
			} else if (offlineTask != null) {
				ToastUtils.showToast(context, R.string.offline_download_already_be_starting_text);
			} else {
				offlineTask = new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						// Counts offline subscriptions for the current user name on a background
						// thread.
						return SubscribeDbManager.countOfflineSubscribes(context, ServiceFacade.getInstance().getUserName());
					}

					@Override
					protected void onPostExecute(Integer result) {
						onCountLoaded(result);
					}
					
					protected void onCountLoaded(Integer result) {
						// A positive count starts the animation and the offline service. A count
						// of 0 shows dialog type 8 instead.
						if (result.intValue() > 0) {
							ToastUtils.showToast(context, R.string.main_offlinedownload_toast);
							showDownloadAnimation();
							PrisApp.getInstance().startOfflineService();
						} else {
							BookShelfHelper.showShelfDialog(context, 8, dialogListener);
						}
						
						// Clearing the field lets a later request start a new count.
						// doInBackground has already returned here, so cancel does not affect this
						// result.
						if (offlineTask != null) {
							offlineTask.cancel(true);
							offlineTask = null;
						}
					}
				};
				offlineTask.execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The bottom buttons repeat the menu actions, and each also logs a tracking event where
		// one applies.
		switch (v.getId()) {
		case R.id.download_progress:
			requestDownload();
			break;
		case R.id.setting:
			EventTracker.trackOffSetting();
			openSettings();
			break;
		case R.id.trash:
			if (adapter != null && animationView.getVisibility() != View.VISIBLE) {
				EventTracker.trackOffDelete();
				if (adapter.isEmpty()) {
					ToastUtils.showToast(this, R.string.offline_download_content_list_is_null);
				} else {
					MessageDialog.showWithCallback(this, -1, R.string.main_shortcut_title, R.string.comfirm_delete_offline_cache_text,
							R.string.main_bt_ok, R.string.main_bt_cancel, new MessageDialogListener() {
								@Override
								public void onResult(int action, int dialogType, boolean checked) {
									if (action == -1) {
										clearCache();
									}
								}
							});
				}
			}
			break;
		}
	}
	
	// Status codes as passed to onStatusChanged
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread, so these methods can
			// touch views. Code 2 and codes 3 to 6 share onFailureMessage, and any other code is
			// ignored.
			switch (msg.what) {
			case 0:
				onErrorMessage(msg);
				break;
			case 1:
				onStartMessage(msg);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				onFailureMessage(msg.what, msg);
				break;
			case 7:
				onCompleteMessage(msg);
				break;
			case 8:
				onResetMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Message.obtain(handler) sets the handler as the target, and null payloads are dropped, so
	 * handler methods always see a non-null obj.
	 */
	private void postStatus(int what, Object obj) {
		if (obj != null) {
			Message msg = Message.obtain(handler);
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);
		}			
	}

	/**
	 * Always returns 0. It can be called off the main thread, which is why the work goes through
	 * postStatus rather than touching views.
	 */
	@Override
	public int onStatusChanged(int what, Object data) {
		if (data != null) {
			postStatus(what, data);
		}
		return 0;
	}
	
	/**
	 * Maps each failure code to a reason text: 3 cache, 4 network, 5 auth, and 6 file-count limit.
	 * Code 2 and any other code fall back to the network text, and the reason is wrapped in the
	 * fail format.
	 */
	protected void onFailureMessage(int what, Message msg) {
		if (msg.obj != null) {
			ProcessResult result = (ProcessResult) msg.obj;
			int msgId = 0;
			switch (what) {
			case 3:
				msgId = R.string.offline_download_fail_content_cache_error;
				break;
			case 4:
				msgId = R.string.offline_download_fail_content_net_error;
				break;
			case 5:
				msgId = R.string.offline_download_fail_content_auth_error;
				break;
			case 6:
				msgId = R.string.offline_download_reach_file_count_limit_description_content;
				break;
			default:
				msgId = R.string.offline_download_fail_content_net_error;
				break;
			}
			if (animationView.getVisibility() == View.VISIBLE) {
				hideDownloadAnimation();
			}
			ToastUtils.showToast(this, getString(R.string.offline_download_fail_text, getString(msgId)));
		}
	}
	
	/**
	 * Shows the animation only if it is not already visible, so a start status during a
	 * user-started run does not restart it.
	 */
	protected void onStartMessage(Message msg) {
		ProcessResult result = (ProcessResult) msg.obj;
		if (result != null && animationView.getVisibility() != View.VISIBLE) {
			showDownloadAnimation();
		}
	}
	
	@Override
	protected void onRefreshed() {
		super.onRefreshed();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onTriggered() {
		super.onTriggered();
	}
	
	/**
	 * Hides the animation whatever obj holds.
	 */
	protected void onCompleteMessage(Message msg) {
		hideDownloadAnimation();
	}
	
	protected void onErrorMessage(Message msg) {
		if (msg.obj != null) {
			ToastUtils.showToast(this, getString(R.string.offline_download_fail_text, getString(R.string.offline_download_failture_text)));
		}		
	}
	
	/**
	 * Hides the animation, cancels any earlier reset task, then resets all counts in the
	 * background.
	 */
	private void onResetMessage(Message msg) {
		if (msg != null) {
			hideDownloadAnimation();
			DensityUtil.cancelTask(resetTask, true);
			resetTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					OfflineStore.resetAllCounts();
					return null;
				}
			};
			resetTask.execute();
		}
	}
	
	/**
	 * -1 means no list position has been recorded yet.
	 */
	int currentPos = -1;

	@Override
	public void onCursorChanged(Cursor cursor) {
		// A null cursor leaves the views as they are. A non-empty cursor shows the update time
		// only when the stored last offline time is positive, so a stored 0 hides it.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				emptyView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				
				if (AppPrefs.getLastOfflineTime() > 0) {
					updateTimeView.setVisibility(View.VISIBLE);
					Date date = new Date(AppPrefs.getLastOfflineTime());
					updateTimeView.setText(getString(R.string.update_time_format_text, DateTimeUtils.getFriendlyDateText(this, date)));
				} else {
					updateTimeView.setVisibility(View.GONE);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
				updateTimeView.setVisibility(View.GONE);
			}
		}
	}
}
