/*
 * Shows the offline-download settings: a mobile-network switch, an auto-download switch with a
 * daily time, and a checkbox for each subscription plus a select-all box. onCreate reads the
 * current user's subscriptions on a background task into two lists, sourceItems (edited) and
 * originalItems (as loaded). readLogName then builds the checkboxes from sourceItems on the main
 * thread. Each checkbox change is written to SubscribeDbManager and mirrored into sourceItems,
 * which is checked before auto-download may be turned on. Turning auto-download on or picking a
 * time saves the time, schedules the download service and enables BootReceiver; turning it off
 * cancels the schedule and disables the receiver.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BasePreferenceActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.NeteasePreference;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.List;

public class OfflineDownloadMgrActivity extends BasePreferenceActivity implements
		TimePickerDialog.OnTimeSetListener, Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Starts the screen directly; createIntent returns the same intent for callers that start it
	 * themselves.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, OfflineDownloadMgrActivity.class);
		context.startActivity(intent);
	}
	public static Intent createIntent(Context context){
		return new Intent(context,OfflineDownloadMgrActivity.class);
	}

	private CheckBoxPreference selectAllPref;
	private PreferenceGroup sourceGroup;
	private CheckBoxPreference allowAutoPref;
	NeteasePreference timesPref;
	private TimePickerDialog timePickerDialog;


	/**
	 * Background loader of subscriptions; it is handed to DensityUtil.cancelTask before being
	 * replaced and again in onDestroy.
	 */
	private AsyncTask<Void, Void, Void> loadTask;
	/**
	 * Working copy of each subscription's offline flag, changed as checkboxes change and keyed by
	 * subscription id in path.
	 */
	private ArrayList<DownloadItemInfo> sourceItems = new ArrayList<DownloadItemInfo>(
			2);
	/**
	 * Separate objects built from the same values as sourceItems, so edits to sourceItems leave
	 * these flags as loaded.
	 */
	private ArrayList<DownloadItemInfo> originalItems = new ArrayList<DownloadItemInfo>(
			2);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature is requested before super.onCreate; any exception here is only
		// logged and creation goes on.
		try {
			// 支持自定义Title view
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.offline_download_mgr_setting);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.activity_base_header);
		} catch (Exception e) {
			e.printStackTrace(); // 不让程序crash，并log下来
		}

		ListView listView = getListView();
		setupTheme(true);
		// Clears the padding of the list's parent so rows reach the edges.
		if (listView.getParent() != null) {
			View p = (View) listView.getParent();
			p.setPadding(0, 0, 0, 0);
		}
		SkinManager manager = SkinManager.getInstance(OfflineDownloadMgrActivity.this);
		listView.setSelector(R.color.translucent);
		listView.setDividerHeight(0);
		listView.setBackgroundColor(manager.getSkinColor(R.color.support_night_background_default));

		initViews();

		// 读取订阅
		DensityUtil.cancelTask(loadTask, true);
		loadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The database read runs off the main thread; onPostExecute then builds the
				// preferences on the main thread.
				loadSubscribes();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				readLogName();
			}

		};
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		// loaded is true when no task was made or it has finished; only then are the lists
		// compared and released, so a running task never sees them nulled.
		boolean loaded = loadTask == null
				|| loadTask.getStatus() == AsyncTask.Status.FINISHED;
		if (loaded) {
			getActivityComponent();
		}
		if (loaded && sourceItems != null) {
			sourceItems.clear();
			sourceItems = null;
		}
		if (loaded && originalItems != null) {
			originalItems.clear();
			originalItems = null;
		}
		if (sourceGroup != null) {
			sourceGroup.removeAll();
			sourceGroup = null;
		}
		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
			timePickerDialog = null;
		}
		DensityUtil.cancelTask(loadTask, true);
		super.onDestroy();
	}

	/**
	 * For each loaded item whose flag differs from the same path in sourceItems, makes a
	 * DownloadTaskInfo with the negated loaded flag; e.g. a path loaded true and now false gives a
	 * task with false.
	 */
	private void getActivityComponent() {
		ArrayList<DownloadTaskInfo> tasks = new ArrayList<DownloadTaskInfo>(2);
		boolean changed = false;
		for (DownloadItemInfo info : originalItems) {
			changed = isChanged(info, sourceItems);

			if (changed) {
				DownloadTaskInfo task = new DownloadTaskInfo(
						OfflineDownloadMgrActivity.this, info.path, !info.flag);
				tasks.add(task);
			}
		}
	}

	/**
	 * Uses the first entry of items with the same path and reports whether its flag differs; null
	 * arguments or no matching path give false. Example: (p1,true) against a list holding
	 * (p1,false) gives true.
	 */
	private boolean isChanged(DownloadItemInfo item,
                              ArrayList<DownloadItemInfo> items) {
		if (item == null || items == null) {
			return false;
		}
		for (DownloadItemInfo info : items) {
			if (item.path.equals(info.path)) {
				if (item.flag == info.flag) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据订阅列表生成源选项
	 */
	final void readLogName() {
		// Rebuilds the group from scratch: select-all goes first, then one non-persistent checkbox
		// per source keyed by its path, so onPreferenceChange can map a click back to its item.
		sourceGroup.removeAll();
		sourceGroup.addPreference(selectAllPref);
		boolean isAllSelected = true;
		for (DownloadItemInfo info : sourceItems) {
			CheckBoxPreference checkBox = new CheckBoxPreference(this);
			checkBox.setLayoutResource(R.layout.setting_preference_item);
			checkBox.setWidgetLayoutResource(R.layout.setting_widget_checkbox);
			checkBox.setTitle(info.name);
			checkBox.setPersistent(false);
			// Stays true only while every flag seen is true; flags true, false, true end as false.
			isAllSelected = isAllSelected && info.flag;
			if (info.flag) {
			}
			checkBox.setKey(info.path);
			checkBox.setOnPreferenceChangeListener(this);
			checkBox.setChecked(info.flag);
			sourceGroup.addPreference(checkBox);
		}

		// 一个没有的时候直接设置false
		if (sourceItems.size() == 0) {
			// With no sources the loop leaves it true, so it is forced false to keep select-all
			// unchecked.
			isAllSelected = false;
		}

		// 选择所有的初始状态
		selectAllPref.setChecked(isAllSelected);
	}

	/**
	 * 读取订阅
	 */
	final void loadSubscribes() {
		sourceItems.clear();
		// Reads the subscriptions of the user name from ServiceFacade; a null result adds nothing
		// to either list.
		List<Subscribe> items = SubscribeDbManager.findSimpleSubscribes(
				OfflineDownloadMgrActivity.this, ServiceFacade.getInstance()
						.getUserName());
		if (items != null) {
			for (Subscribe s : items) {
				String tmpName = s.getTitle();
				String tmpString = s.getId();
				boolean isOffline = s.isOffline();
				sourceItems
						.add(new DownloadItemInfo(
								OfflineDownloadMgrActivity.this, tmpName,
								tmpString, isOffline));
				originalItems.add(new DownloadItemInfo(
						OfflineDownloadMgrActivity.this, tmpName, tmpString,
						isOffline));
			}
		}
	}

	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.head_title);
		tv.setText(R.string.setting_activity_offline_title_text);
		findViewById(R.id.imageView1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// These keys must match the ones declared in the offline_download_mgr_setting XML.
		Preference networkPre = findPreference("system_setting_allow_or_not_mobile_network_offline_download");
		networkPre.setOnPreferenceChangeListener(this);

		// 所有的源
		selectAllPref = (CheckBoxPreference) findPreference("offline_donwload_mgr_setting_select_all_source");
		selectAllPref.setOnPreferenceChangeListener(this);
		sourceGroup = (PreferenceGroup) findPreference("offline_donwload_mgr_setting_source_list");

		// 定时
		timesPref = (NeteasePreference) findPreference("auto_offlinedownload_times_setting");
		timesPref.setOnPreferenceClickListener(this);

		// 自动下载开关
		allowAutoPref = (CheckBoxPreference) findPreference("allow_auto_offlinedownload_key");
		allowAutoPref.setOnPreferenceChangeListener(this);

		// Both values -1 means no time was saved, so 7:30 is kept; a saved 22:15 replaces it.
		int savedHour = getSavedHour(this);
		int savedMinute = getSavedMinute(this);
		if (savedHour == -1 && savedMinute == -1) {// 默认时间
			hour = 7;
			minute = 30;
		} else {
			hour = savedHour;
			minute = savedMinute;
		}
		timesPref.setDesc(DateTimeUtils.formatTimeOfDay(hour, minute));
	}

	private void startDownloadService() {
		// Stays disabled until the one-shot listener registered by the caller sees a
		// DownloadStateManager state change and enables it again.
		timesPref.setEnabled(false); // 防止多次点击，设置一个状态
		// The time is stored before the service is scheduled.
		saveTimeSettings();
		PRISServiceOfflineDownload.scheduleAutoDownload(this);
		initSkinFactory(true);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Three switches are matched by key; any other key belongs to a source checkbox.
		String key = preference.getKey();
		if (key
				.equals("system_setting_allow_or_not_mobile_network_offline_download")) {
			if ((Boolean) newValue) {
				ActionTracker.logEvent(getLogName(), 643);
			} else {
				ActionTracker.logEvent(getLogName(), 644);
			}
			return true;
		} else if (key.equals("allow_auto_offlinedownload_key")) {
			// Refuses to turn auto-download on while no source is checked: shows a toast 164dp
			// from the top and returns false so the switch stays off.
			if ((Boolean) newValue && !hasAnySourceSelected()) {
				final int[] location = new int[2];
				getListView().getLocationInWindow(location);
				int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, getResources().getDisplayMetrics());
				ToastUtils.showTopToast(this, R.string.select_offline_subsources_first_toast, offset);
				return false;
			} else {
				// The listener removes itself on its first call and, only when enabling,
				// re-enables the time row that startDownloadService disabled.
				final boolean booleanValue = (Boolean) newValue;
				DownloadStateManager.getInstance().addStateListener(
						new OnStateChangedListener() {
							@Override
							public void onStateChanged(boolean pauseAllowed) {
								if (booleanValue) {
									timesPref.setEnabled(true);
								}
								DownloadStateManager.getInstance()
										.removeStateListener(this);
							}
						});
				if (booleanValue) {
					startDownloadService();
				} else {
					PRISServiceOfflineDownload
							.cancelScheduledDownload(OfflineDownloadMgrActivity.this);
					initSkinFactory(false);
				}
				return true;
			}
		} else {
			// Shows the progress dialog, then runs the work 300 ms later on the handler, which
			// lets the main thread draw the dialog before looping over every checkbox.
			if (key.equals("offline_donwload_mgr_setting_select_all_source")) {
				showProgress();
				final boolean booleanValue = (Boolean) newValue;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (booleanValue) {
							ActionTracker.logEvent(getLogName(), 649);
						} else {
							ActionTracker.logEvent(getLogName(), 650);
						}
						selectAllSources(booleanValue);
					}
				}, 300);
				return true;
			} else {
				// The checkbox is set by hand and the database updated, then false is returned so
				// the framework does not apply the change again.
				String tmpKey = preference.getKey();
				boolean booleanValue = (Boolean) newValue;
				((CheckBoxPreference) preference).setChecked(booleanValue);
				SubscribeDbManager.updateOffline(this, tmpKey, booleanValue);
				String tmpTitle = ((CheckBoxPreference) preference).getTitle()
						.toString();
				if (booleanValue) {
					ActionTracker.logEvent(getLogName(), 651, tmpTitle);
				} else {
					ActionTracker.logEvent(getLogName(), 652, tmpTitle);
				}

				// Mirrors the flag into sourceItems so hasAnySourceSelected and
				// isAllSourcesSelected see it. Unchecking one source always clears select-all.
				setSourceChecked(tmpKey, booleanValue);
				// 判断是不是所有的源都被选择了
				if (!booleanValue) {
					selectAllPref.setChecked(false);
				} else {
					// Select-all is checked only when every flag is now true; with three sources,
					// checking the last unchecked one sets it.
					boolean hasUnselected = isAllSourcesSelected();
					selectAllPref.setChecked(hasUnselected);
				}
				return false;
			}
		}
	}

	/**
	 * True only when every flag is true; an empty list gives true, a null list false.
	 */
	private boolean isAllSourcesSelected() {
		if (sourceItems != null) {
			for (DownloadItemInfo info : sourceItems) {
				if (!info.flag) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * True as soon as one flag is true; an empty or null list gives false.
	 */
	private boolean hasAnySourceSelected() {
		if (sourceItems != null) {
			for (DownloadItemInfo info : sourceItems) {
				if (info.flag) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Changes only the first item whose path equals key; an unknown key changes nothing.
	 */
	private void setSourceChecked(String key, boolean isSelected) {
		if (sourceItems != null) {
			for (DownloadItemInfo info : sourceItems) {
				if (info.path.equals(key)) {
					info.flag = isSelected;
					break;
				}
			}
		}
	}

	private void setAllSourcesChecked(boolean isSelected) {
		if (sourceItems != null) {
			for (DownloadItemInfo info : sourceItems) {
				info.flag = isSelected;
			}
		}
	}

	/**
	 * 选择或者去除所有的源
	 */
	private void selectAllSources(boolean selected) {
		// Position 0 is the select-all box added first by readLogName and is skipped, so with four
		// sources progress runs 1 to 4 against a maximum of 5.
		int size = sourceGroup.getPreferenceCount();
		CheckBoxPreference checkBox;
		for (int i = 0; i < size; i++) {
			Preference pref = sourceGroup.getPreference(i);
			if (!pref.getKey().equals("offline_donwload_mgr_setting_select_all_source")) {
				checkBox = (CheckBoxPreference) pref;
				checkBox.setChecked(selected);
				progressDialog.setProgress(i);
			}
		}
		// All flags are written in one database call after the UI loop, then mirrored into
		// sourceItems.
		SubscribeDbManager.updateOfflineForAll(OfflineDownloadMgrActivity.this,
				selected);
		setAllSourcesChecked(selected);
		dismissProgress();
	}

	private void showProgress() {
		// Cancelable dialog with a determinate bar whose maximum is the group's preference count,
		// select-all included.
		progressDialog = ProgressDialog.show(
				OfflineDownloadMgrActivity.this, null,
				getText(R.string.processing), true, true);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(sourceGroup.getPreferenceCount());
	}

	/**
	 * The null check lets this run more than once.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Writes hour_key and minute_key, the keys getSavedHour and getSavedMinute read back.
	 */
	private void saveTimeSettings() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("hour_key", hour);
		editor.putInt("minute_key", minute);
		PrefsCompat.saveEditor(editor);
	}

	private ProgressDialog progressDialog = null;
	/**
	 * 7:30 holds until initViews loads a saved time or onTimeSet picks one.
	 */
	private int hour = 7, minute = 30;

	/**
	 * Stores and shows the picked time, registers a one-shot listener that re-enables the row,
	 * then calls startDownloadService, which saves the time and schedules the service.
	 */
	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		timesPref.setDesc(DateTimeUtils.formatTimeOfDay(this.hour, this.minute));
		DownloadStateManager.getInstance().addStateListener(
				new OnStateChangedListener() {
					@Override
					public void onStateChanged(boolean pauseAllowed) {
						timesPref.setEnabled(true);
						DownloadStateManager.getInstance().removeStateListener(
								this);
					}
				});
		startDownloadService();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("auto_offlinedownload_times_setting")) {
			// On SDK 16 and above the dialog is a subclass whose onStop has an empty body, so the
			// base onStop is not run when the dialog stops.
			if (PrisDeviceInfo.getSdkVersion() >= 16) {
				timePickerDialog = new TimePickerDialog(
						OfflineDownloadMgrActivity.this, this, hour, minute, true){
					@Override
					protected void onStop() {
					}
				};
			} else {
				timePickerDialog = new TimePickerDialog(
						OfflineDownloadMgrActivity.this, this, hour, minute, true);
			}
			timePickerDialog.show();
		}
		// Returning false leaves the click to the default handling after the dialog is shown.
		return false;
	}

	/**
	 * Made during activity construction on the main thread, so posted runnables run there and may
	 * touch the preferences.
	 */
	private Handler handler = new Handler() {
	};

	/**
	 * Enables or disables BootReceiver in the package manager; DONT_KILL_APP keeps the running app
	 * alive while the component state changes.
	 */
	private void initSkinFactory(boolean initOrNot) {
		// 启用或禁用BootReceiver
		ComponentName receiver = new ComponentName(this, BootReceiver.class);
		PackageManager pm = getApplicationContext().getPackageManager();
		if (initOrNot) {
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Returns -1 when no time has been saved; initViews treats -1 for both fields as unset.
	 */
	public static int getSavedHour(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt("hour_key", -1);
	}

	public static int getSavedMinute(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt("minute_key", -1);
	}

	/**
	 * Reads the value stored under the same key as the auto-download switch; false when unset.
	 */
	public static boolean isAutoDownloadEnabled(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("allow_auto_offlinedownload_key", false);
	}

	/**
	 * Maps the mobile-network switch to EAny when on and EWIFI when off or never set.
	 */
	public static GalleryActionCallback getNetworkType(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean booleanValue = preferences.getBoolean(
				"system_setting_allow_or_not_mobile_network_offline_download", false);
		GalleryActionCallback networkType;
		if (booleanValue) {
			networkType = GalleryActionCallback.EAny;
		} else {
			networkType = GalleryActionCallback.EWIFI;
		}
		return networkType;
	}
}
