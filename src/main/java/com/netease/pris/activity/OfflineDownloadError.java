/*
 * Shows an offline-download error screen whose title, text and image depend on the intent action,
 * ACTION_NO_SPACE or ACTION_OVER_LIMIT. Callers build the intent with the static factory methods.
 * The over-limit variant also carries a size that is formatted into the text. onCreate reads the
 * action and finishes at once when it is missing or empty. The single button starts a
 * ClearCacheTask, and onDestroy cancels that task and closes any progress dialog.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;

/**
 * 离线阅读错误页面
 */
public class OfflineDownloadError extends BaseActivity implements View.OnClickListener {
	
	private static String EXTRA_LEFT_SIZE = "left_size";
	public static String ACTION_NO_SPACE = "download_cache_no_space";
	public static String ACTION_OVER_LIMIT = "cache_over_limit_error_type";
	
	public static int DEFAULT_VALUE = -1;
	
	private ImageView endImage;
	private TextView titleView;
	private TextView contentView;
	private Button clearButton;
	private ProgressDialog progressDialog;
	private ClearCacheTask clearTask;
	private String action = null;
	
	/**
	 * Every intent names this activity explicitly. The action is the only thing onCreate branches
	 * on, so any action other than the two constants shows the layout's own defaults.
	 */
	public static Intent createIntent(Context context, String action) {
		Intent intent = new Intent();
		intent.setClass(context, OfflineDownloadError.class);
		intent.setAction(action);
		return intent;
	}
	
	public static Intent createNoSpaceIntent(Context context) {
		return createIntent(context, ACTION_NO_SPACE);
	}
	
	public static Intent createOverLimitIntent(Context context, int leftSize) {
		Intent intent = createIntent(context, ACTION_OVER_LIMIT);
		intent.putExtra(EXTRA_LEFT_SIZE, leftSize);
		return intent;
	}
	
	
	private void initViews() {
		endImage = (ImageView) findViewById(R.id.offline_end_image);
		titleView = (TextView) findViewById(R.id.offline_end_title);
		contentView = (TextView) findViewById(R.id.offline_end_content);
		clearButton = (Button) findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_offline_download_error);
		setTitle(R.string.offline_activity_title);
		
		initViews();
		
		Intent intent = getIntent();
		if(intent != null) {
			action = intent.getAction();
		}
		
		if(TextUtils.isEmpty(action)) {
			finish();
		} else if(action.equals(ACTION_NO_SPACE)) {
			titleView.setText(R.string.offline_download_reach_file_count_limit_noti_title);
			contentView.setText(R.string.offline_download_reach_file_count_limit_description_content);
			endImage.setImageResource(R.drawable.icon_lixian_fail_big);
		} else if(action.equals(ACTION_OVER_LIMIT)) {
			endImage.setImageResource(R.drawable.icon_lixian_tips_big);
			titleView.setText(R.string.offline_download_content_space_reach_limit_info_title);
			
			// Falls back to 0 when the extra is absent. For example, createIntent(context,
			// ACTION_OVER_LIMIT) without a size puts 0 into the formatted text.
			int left = intent.getIntExtra(EXTRA_LEFT_SIZE, 0);
			contentView.setText(getString(R.string.offline_download_content_space_reach_limit_info_content_format, left));
		}
	}
	
	@Override
	public void onClick(View v) {
		startClearTask();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the clear task and closes the dialog so neither stays tied to an activity that
		// is being destroyed.
		DensityUtil.cancelTask(clearTask, true);
		dismissProgress();
	}
	
	/**
	 * A state of 0 picks the general clearing message and any other value picks the offline one.
	 * Each call creates a new dialog in the field, so it should be paired with dismissProgress.
	 */
	void showClearProgress(int state) {
		progressDialog = new ProgressDialog(this);
		if (state == 0) {
			progressDialog.setMessage(this.getString(R.string.cache_clearing_text));
		} else {
			progressDialog.setMessage(this.getString(R.string.offline_cache_clearing_text));
		}
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	/**
	 * The field is nulled after dismissing, so a second call, such as the one from onDestroy, does
	 * nothing.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void startClearTask() {
		// Any earlier task is cancelled first, so repeated clicks leave at most one clear task
		// held in clearTask.
		DensityUtil.cancelTask(clearTask, true);
		clearTask = new ClearCacheTask(this, 1);
		clearTask.execute();
	}
}
