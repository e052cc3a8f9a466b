/*
 * Runs a dialog-sized screen that offers an app update and then downloads and installs the
 * package. Update details come either from the launch extras, or in forced mode from a
 * PrisTaskManager reply to queueKeyIndex. On "yes" with auto-upgrade enabled, startDownload checks
 * storage and network, and checkLocalPackage posts an md5 check of the file at packagePath. A
 * match leads through the handler to installPackage; otherwise resumeDownload checks free space
 * and launchPlugin queues a bundle task, registers a static callback and closes the screen. The
 * shared fields updateInfo, packagePath, pkgName and updateStarted must be filled in the order
 * checkUpdateData, then startDownload, then the handler steps.
 */
package com.netease.pris.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.IntentUtils;
import com.netease.settings.AppPrefs;
import com.netease.update.ProgressInfo;
import com.netease.update.UpdateConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the click listener for both confirm buttons; the handler field below turns message codes
 * and string resource ids into screen changes, toasts, alerts and installs.
 */
public class PRISActivityUpdate extends BaseActivity implements
		View.OnClickListener {

    /**
     * Carries the downloaded amount in arg1 and the total in arg2; only the notification path uses
     * arg2.
     */
    static final int PROGRESS_CHANGE = 2;
    /**
     * Download finished, install the package.
     */
    static final int DOWNLOAD_FINISHED = 0;
    /**
     * No valid local package, start the download.
     */
    static final int RESUME_DOWNLOAD = -1;
    /**
     * New package downloading has been stopped manually.
     */
    static final int DOWNLOAD_STOPPED = 4;
    /**
     * Cancels the progress notification when notifyProgress is set, using the id taken from
     * progressInfo's timestamp; otherwise the on-screen bar is left as it is.
     */
    static final int DOWNLOAD_FINISHED_KEEP_PROCESS_BAR = 3;
    /**
     * Replaces progressInfo with a fresh one stamped with the current time, which also gives the
     * next notification a new id.
     */
    static final int RESET_PROCESS = 5;

	
	 /**
	  * Gates every debug Logger.error call in this class; while it is false those calls are
	  * skipped.
	  */
	 static boolean loggable = false ;
	 
	 static String TAG = "UpdateConfirm";
	 /**
	  * PROGRESS_DIALOG and START_UPDATE are both 1 but live in different id spaces: one is a
	  * dialog id for showDialog, the other a handler message code.
	  */
	 private static final int PROGRESS_DIALOG = 1;
     static final int START_UPDATE = 1;
	
	
	 /**
	  * Blocks a second startDownload while a check or download is under way; set in startDownload,
	  * cleared by resetUpdateState, and read by the progress dialog's back-key handling.
	  */
	 boolean updateStarted = false;
	 
	 /**
	  * Task id returned by queueKeyIndex in forced mode; pluginCallback drops replies for any
	  * other task.
	  */
	 int pluginRequestId;
	 /**
	  * Expected keys: location, size, name, md5, version and expv, plus the optional lists
	  * function, bugfix and others.
	  */
	 Bundle updateInfo;
	 /**
	  * Filled by checkUpdateData and read by the md5 check, resumeDownload, deletePackage and
	  * installPackage.
	  */
	 String packagePath;
	 
	 ProgressDialog updateProgressDialog;
	 /**
	     * Name of the current downloading package.
	     */
    String pkgName = null;
    /**
     * For updating notification progress bar.
     */
    ProgressInfo progressInfo = null;
    
    /**
     * Chooses where PROGRESS_CHANGE goes: true updates a status-bar notification, false updates
     * the in-window bar.
     */
    static boolean notifyProgress = false;
    
    private Context context = null;
    NotificationManager notificationManager = null;
    /**
     * Created as the activity is built, so handleMessage runs on that thread; msg.what is either
     * one of the small constants above or a string resource id that is also the text to show.
     */
    Handler handler = new Handler() {
    	// Holds the DOWNLOAD_FINISHED message queued after a toast, so the install runs on a later
    	// pass of the queue.
    	private Message pendingMessage = null;

		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case START_UPDATE:
                showProgressView();
                break;
            case PROGRESS_CHANGE:
                // notifyProgress is static, so one instance's setting decides the route for every
                // instance.
                if(notifyProgress) {
                    if(progressInfo != null) {
                        progressInfo.setProgress(msg.arg1);
                        progressInfo.setTotal(msg.arg2);
                        showDownloadNotification(progressInfo);
                    }
                } else {
                    updateProgress(msg.arg1);
                }
                break;
            case DOWNLOAD_FINISHED:
                installPackage();
                break;
            case RESUME_DOWNLOAD:
                resumeDownload();
                break;
            // The local file already passed the md5 check; the toast is shown first, then install
            // is queued rather than called directly.
            case R.string.package_already_exist_install_directly:
                ToastUtils.showBottomToast(PRISActivityUpdate.this,
                        msg.what, Toast.LENGTH_LONG);
                pendingMessage = obtainMessage(DOWNLOAD_FINISHED);
                sendMessage(pendingMessage);
                break;
            // Each of these failures swaps the whole window to the alert layout.
            case R.string.new_package_download_md5_error:
            case R.string.network_time_out:
            case R.string.download_fail_retry_later:
            case R.string.net_not_available_download_fail:
            case R.string.sd_card_save_failed_as_stream_exceed:
                showAlert(msg.what);
                break;
            case R.string.new_package_downloading:
                setDialogMessage(msg.what);
                break;
            case R.string.sd_card_save_ok_start_install:
                ToastUtils.showBottomToast(PRISActivityUpdate.this,
                        msg.what, Toast.LENGTH_LONG);
                pendingMessage = obtainMessage(DOWNLOAD_FINISHED);
                sendMessage(pendingMessage);
                break;
            // A positive arg1 asks for the partly saved package to be deleted before the alert is
            // shown.
            case R.string.sd_card_save_failed_install_cancel:
                if (msg.arg1 > 0) {
                    deletePackage();
                }
                showAlert(msg.what);
                break;
            case RESET_PROCESS:
                if(progressInfo != null) {
                    progressInfo = null;
                }
                // Notification ids come from this timestamp, so a new ProgressInfo means a new
                // notification entry.
                progressInfo = new ProgressInfo(System.currentTimeMillis(),
                        pkgName, 0, 0);
                break;
            case DOWNLOAD_FINISHED_KEEP_PROCESS_BAR:
                if(notifyProgress) {
                    notificationManager.cancel((int) progressInfo.getTimestamp());
                }
                break;
            // Sent by the back key on the progress dialog; it reopens the guard so the user can
            // start again.
            case DOWNLOAD_STOPPED:
                resetUpdateState();
                break;
            }
        }
    };
	
	 /**
	  * The bundle should carry the keys checked in checkUpdateData; its extras become updateInfo
	  * in onCreate.
	  */
	 public static void start( Context context,  Bundle b)
	    {
	        Intent intent = new Intent(context, PRISActivityUpdate.class);
	        intent.putExtras(b);
	        context.startActivity(intent);
	    }
	 
	 /**
	  * Sends no update details, only the plugin key and version that onCreate passes to
	  * queueKeyIndex; a missing version reads back as 0.
	  */
	 public static void startForcedUpdate(Context context, String key, int ver)
	    {
	        Intent intent = new Intent(context, PRISActivityUpdate.class);
	        intent.putExtra("force_update", true);
	        intent.putExtra("plugin_name", key);
	        intent.putExtra("plugin_ver", ver);
	        context.startActivity(intent);
	    }
	 
	 	/**
	 	 * On newer platforms this stops touches outside the window from closing it; older
	 	 * platforms use onTouchEvent instead.
	 	 */
	 	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	    private void disableFinishOnTouchOutside() {
	        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
	            setFinishOnTouchOutside(false);
	    }
	
	 	private boolean forceUpdate;
	 	private View progressView;
	    private View alertView;
	    private ProgressBar progressBar;
	    private TextView percentText;
	    private TextView alertMessage;
	    private Button yesButton;
	    private Button noButton;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate runs, so the base activity already has it during its own
		// creation.
		setUseBaseLayout(false);
		super.onCreate(savedInstanceState);
		disableFinishOnTouchOutside();
		context = this;
		// Turn off the exit animation.
		this.setAnimateExit(false);
		setContentView(R.layout.update_confirm_dialog);
	    WindowManager.LayoutParams params=getWindow().getAttributes();
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    // The window is 85% of the screen width, e.g. 1080 px gives 918 px.
	    params.width = (int)(dm.widthPixels * 0.85f);
	    getWindow().setAttributes(params);
	    hideHeader();
		// Must follow setContentView, because the yes and no buttons are looked up in the confirm
		// layout.
		bindViews();
		
		notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Any exception here, such as a non-numeric size in showUpdateInfo, is swallowed, leaving
		// the screen in whatever state it reached.
		try {
            android.content.Intent intent = getIntent();
            forceUpdate = intent.getBooleanExtra("force_update", false);
            if(forceUpdate){
            	// The storage and network checks repeat those in startDownload because forced mode
            	// skips the confirm step.
            	if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)))
            	{
            		 showDialog(R.string.no_sd_card_update_failed);
                     finish();
            	}else if(!UpdateConfig.isNetworkAvailable(this)){
            		showDialog(R.string.net_disconnected_retry_later);
                    finish();
            	}else{
                	String key = intent.getStringExtra("plugin_name");
                    int ver = intent.getIntExtra("plugin_ver", 0);
                    // The listener is added before the request is queued, so the reply has
                    // somewhere to arrive.
                    showProgressView();
                    PrisTaskManager.getInstance().addListener(pluginCallback);
                    pluginRequestId = PrisTaskManager.getInstance().queueKeyIndex(
                            key, ver);
                }
            }else{
            	// Normal mode: validate the extras, derive packagePath, then render the details
            	// text.
            	updateInfo = getIntent().getExtras();
    			checkUpdateData();
    			showUpdateInfo();
            }

        } catch (Exception e) {
           
        }
		
	}
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // Runs in both modes, even though only forced mode adds this listener.
	        PrisTaskManager.getInstance().removeListener(
	                pluginCallback);
	    }
	  @Override
	    public void onClick(View view) {

	        switch (view.getId()) {

	            case R.id.update_confirm_yes:
	            	// Without the auto-upgrade preference, "yes" does not download: it opens this
	            	// app's own launch intent, if one resolves, and closes.
	            	if (AppPrefs.isOtherAutoUpgrade())
	            	{
	            		startDownload();
	            	}else{
	            		Intent intent = IntentUtils.getLaunchIntent(context
	                            .getPackageName());
        				if (IntentUtils.isIntentAvailable(context, intent)) {
        	                context.startActivity(intent);
        	            }
	            		
	            		finish();
		            }
	            	break;

	            case R.id.update_confirm_no:
	               this.finish();
	               break;

	            default:
	                break;
	        }

	    }

	    /**
	     * Consumes only ACTION_DOWN events outside the window on older platforms, so such a tap
	     * cannot dismiss the dialog-styled screen.
	     */
	    @Override
	    public boolean onTouchEvent(final MotionEvent event) {
	        if((Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
	        		&&event.getAction()==MotionEvent.ACTION_DOWN
	        		&&isTouchOutside(this,event) )
	            return true;
	        return super.onTouchEvent(event);
	    }

	    /**
	     * Coordinates are relative to the window; a point is outside only when it is past the
	     * decor view by more than the touch slop, e.g. with slop 16 and width 918, x = -20 is
	     * outside and x = 930 is inside.
	     */
	    private boolean isTouchOutside(Activity activity,MotionEvent event)
	    {
	        final int x=(int)event.getX();
	        final int y=(int)event.getY();
	        final int slop= ViewConfiguration.get(activity).getScaledWindowTouchSlop();
	        final View decorView=activity.getWindow().getDecorView();
	        return (x<-slop)||(y<-slop)
	                ||(x>(decorView.getWidth()+slop))
	                ||(y>(decorView.getHeight()+slop));
	    }

	 
	 
	 /**
	  * Answers the forced-mode queueKeyIndex request: a null bundle closes the screen, otherwise
	  * the bundle becomes updateInfo and the download starts only if auto-upgrade is enabled.
	  */
	 ResultHandler pluginCallback = new ResultHandler() {

	        @Override
	        public void notifyExtras(int task, Bundle b) {
	            if (task != pluginRequestId) {
	                return;
	            }
	            if (b == null) {
	                finish();
	                return;
	            }
	            updateInfo = b;
	            checkUpdateData();

	            if (AppPrefs.isOtherAutoUpgrade()){
	            	startDownload();
	            }
	        }

	        @Override
	        public void notifyExtrasError(int task, int result, Object obj) {
	            if (task != pluginRequestId) {
	                return;
	            }
	            // Any error for this task shows the network alert and closes the screen.
	            showDialog(R.string.net_disconnected_retry_later);
	            finish();
	        }

	    };
	    
	    /**
	     * Ids are either PROGRESS_DIALOG or one of the listed string ids, which doubles as the
	     * error message; any other id yields null.
	     */
	    @Override
		public Dialog onCreateDialog(int id)
		{
			Dialog dialog;
			switch (id) {
	        case PROGRESS_DIALOG:
	            // A back key while an update is running sends DOWNLOAD_STOPPED and zeroes the bar
	            // before the default key handling runs.
	            ProgressDialog progressDialog = new ProgressDialog(this) {
	                @Override
	                public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
	                    if (loggable) {
	                        Logger.error(TAG, "onKeyUp called, isStartUpdate == "
	                                + updateStarted + ", keyCode == " + keyCode);
	                    }
	                    if (updateStarted) {
	                        if (KeyEvent.KEYCODE_BACK == keyCode) {
	                            if (loggable) {
	                                Logger.error(TAG, "enter dismiss dialog paragraph");
	                            }
	                            handler.sendEmptyMessage(DOWNLOAD_STOPPED);
	                            setProgress(0);
	                        }
	                    }
	                    return super.onKeyUp(keyCode, event);
	                }
	            };
	            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            progressDialog.setMessage(getText(R.string.start_connect));
	            // The negative button does the same reset as the back key, so a later showDialog
	            // starts from 0.
	            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
	                    getResources().getText(R.string.no_text), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	resetUpdateState();
	                    /**
	                     * Reset dialog progress bar to 0 for future use.
	                     */
	                    updateProgressDialog.setProgress(0);
	                }
	            });
	            // Kept so setDialogMessage and onPrepareDialog can reach the live dialog.
	            dialog = updateProgressDialog = progressDialog;
	            break;

	        case R.string.sd_card_not_enough_space:
	        case R.string.no_sd_card_update_failed:
	        case R.string.new_package_download_md5_error:
	        case R.string.sd_card_save_failed_install_cancel:
	        case R.string.net_disconnected_retry_later:
	        case R.string.network_time_out:
	        case R.string.sd_card_save_failed_as_stream_exceed:
	        case R.string.download_fail_retry_later:
	        case R.string.net_not_available_download_fail:
	            dialog = createErrorDialog(id);
	            break;

	        default:
	            dialog = null;
	            break;
	        }

	        return dialog;
	    }
	    /**
	     * Undoes startDownload's guard: clears the flag and re-enables the "no" button it
	     * disabled.
	     */
	    final void resetUpdateState() {
	        updateStarted = false;
	        noButton.setEnabled(true);
	    }

	    @Override
	    public void onPrepareDialog(int id, Dialog dialog) {
	        switch (id) {
	            case PROGRESS_DIALOG:
	                updateProgressDialog = (ProgressDialog) dialog;
	                updateProgressDialog.setMessage(getText(R.string.start_connect));
	                break;

	            default:
	                super.onPrepareDialog(id, dialog);
	                break;
	        }
	    }
	    /**
	     * Does nothing until the progress dialog has been created.
	     */
	    private void setDialogMessage(int messageId) {
	        if (updateProgressDialog != null) {
	            updateProgressDialog.setMessage(getResources().getText(messageId));
	        }
	    }
	 /**
	  * Sets the generic update alert text and replaces the whole content, so the confirm and
	  * progress views are no longer visible.
	  */
	 private void showAlert(int reason) {
		 alertMessage.setText(R.string.update_alert_text);
         setContentView(alertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT));
	    }
	 
	 /**
	  * progressView was inflated once in bindViews; setting it as content swaps out the confirm
	  * layout.
	  */
	 final void showProgressView() {
	        setContentView(progressView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT));
	    }
	 /**
	  * Only positive percentages are shown, e.g. 42 gives "42%"; 0 or less leaves the text and bar
	  * unchanged.
	  */
	 protected void updateProgress(int result) {
	        if (result > 0) {
	            percentText.setText(result + "%");
	            progressBar.setProgress(result);
	        }
	    }
	 
	
	 
	 /**
	  * The given string id becomes the dialog message; only a BUTTON_NEGATIVE result closes the
	  * screen.
	  */
	 private Dialog createErrorDialog(int type) {
	        return MessageDialog.createWithCallback(this,
	                        -1,
	                        R.string.main_shortcut_title,
	                        type, -1, android.R.string.yes, -1, new MessageDialogListener(){

	                            @Override
	                            public void onResult(int which, int checkbox, boolean checked) {
	                                
	                                if(DialogInterface.BUTTON_NEGATIVE == which)
	                                {
	                                    PRISActivityUpdate.this.finish();

	                                }
	                                
	                                
	                            }});
	    }
	 
	 /**
	  * Needs packagePath from checkUpdateData; a missing path or file gives a toast and closes the
	  * screen instead.
	  */
	 final void installPackage() {

	        if (packagePath == null) {
	            ToastUtils.showBottomToast(this,
                     R.string.no_new_package_in_sd_card_install_cancel,Toast.LENGTH_LONG);
	            finish();
	            return;
	        }
	        File newApk = new File(packagePath);
	        if (!newApk.exists()) {

	        	ToastUtils.showBottomToast(this,
                        R.string.no_new_package_in_sd_card_install_cancel,Toast.LENGTH_LONG);
	            finish();
	            return;
	        }

	        Uri uri = Uri.parse("file://" + packagePath);
	        
	        Intent intent=new Intent(Intent.ACTION_VIEW,uri);

	        // Sets the data and the package-archive MIME type together, so the installer is
	        // matched by both.
	        intent.setDataAndType(uri,
	                    "application/vnd.android.package-archive");
	        
	        // NEW_TASK lets the installer run in its own task; EXCLUDE_FROM_RECENTS keeps that
	        // task out of the recents list.
	        intent.setFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
	                | Intent.FLAG_ACTIVITY_NEW_TASK);

	      PRISActivityUpdate.this.startActivity(intent);
	        finish();

	    }
	 	
	 	/**
	 	 * Fills pkgName and packagePath from updateInfo; a missing required key shows a toast and
	 	 * calls finish.
	 	 */
	 	final void checkUpdateData() {

	        if ((updateInfo == null) || (!updateInfo.containsKey("location"))
	                || (!updateInfo.containsKey("size"))
	                || (!updateInfo.containsKey("name"))
	                || (!updateInfo.containsKey("md5"))
	                || (!updateInfo.containsKey("version"))
	                || (!updateInfo.containsKey("expv"))) {

	            ToastUtils.showBottomToast(this, R.string.unable_to_fetch_new_package,Toast.LENGTH_LONG);
	            finish();
	        }

	        String tempName = updateInfo.getString("name");
	        pkgName = tempName;
	        if (loggable) {
	            Logger.error(TAG, "getData: pkgName == " + pkgName);
	        }
	        File sdcard = new File(UpdateConfig.rootDir);
	     	       
	        if (null == sdcard) {
	            showDialog(R.string.no_sd_card_update_failed);
	        } else {
	            // Keeps only the last path segment of name, so a name of "dl/pris_new" gives the
	            // file "pris_new", and a null name turns into the text "null".
	            String fileName = (pkgName == null) ? null : new File(pkgName).getName();
	            packagePath = sdcard.getPath() + "/download/" + fileName;
	            if (loggable) {
	                Logger.error(TAG, "packagePath==" + packagePath);
		        }
	            // matches tests the whole string, so "pris_new" becomes "pris_new.apk" while
	            // "x.apk" stays as it is.
	            if (!packagePath.matches(".*\\.apk")) {
	                packagePath += ".apk";
	            }

	        }
	    }
	 
	 /**
	  * Builds the details text: a title, a version, a formatted size and any non-empty optional
	  * lists, each block separated by a blank line.
	  */
	 private void showUpdateInfo() {
	        if (null != updateInfo) {
	            StringBuilder sb = new StringBuilder();

	            sb.append(getText(R.string.update_confirm_info_title)).append(
	                    "\n\n");

	            sb.append(getText(R.string.version_number));

	            String version = updateInfo.getString("version");

	            if (version != null) {
	                // Keeps the version up to its first space and appends expv, e.g. "2.0 beta"
	                // with expv 3 shows "2.0.3".
	                int index = version.indexOf(' ');
	                if (index < 0) {
	                    sb.append(version).append('.').append(
	                            updateInfo.getInt("expv"));
	                } else {
	                    sb.append(version.substring(0, index)).append('.').append(
	                            updateInfo.getInt("expv"));
	                }
	            }
	            sb.append("\n\n");

	            // size is stored as a string and parsed with Long.valueOf; a non-numeric value
	            // throws NumberFormatException.
	            sb.append(getText(R.string.size)).append(
	                    DensityUtil.formatSize(Long.valueOf(updateInfo.getString("size"))));

	         
	             // Each optional list adds its heading only when it holds at least one entry, with
	             // one entry per line.
	             if (updateInfo.containsKey("function")) {
	                 ArrayList<String> list = updateInfo.getStringArrayList("function");
	                 if (list != null && list.size() > 0) {
	                     sb.append("\n\n");
	                     sb.append(getText(R.string.function));
	                     for (String item : list) {
	                         sb.append("\n");
	                         sb.append(item);
	                     }
	                 }
	             }

	             if (updateInfo.containsKey("bugfix")) {
	                 ArrayList<String> list = updateInfo.getStringArrayList("bugfix");
	                 if (list != null && list.size() > 0) {
	                     sb.append("\n\n");
	                     sb.append(getText(R.string.bug_fix));
	                     for (String item : list) {
	                         sb.append("\n");
	                         sb.append(item);
	                     }
	                 }
	             }

	             if (updateInfo.containsKey("others")) {
	                 ArrayList<String> list = updateInfo.getStringArrayList("others");
	                 if (list != null && list.size() > 0) {
	                     sb.append("\n\n");
	                     sb.append(getText(R.string.others));
	                     for (String item : list) {
	                         sb.append("\n");
	                         sb.append(item);
	                     }
	                 }
	             }

	            TextView updateConfirmInfo = (TextView) findViewById(R.id.update_confirm_info);
	            updateConfirmInfo.setText(sb.toString());
	        }

	    }
	 /**
	  * The progress and alert layouts are inflated without a parent, so either can later become
	  * the whole content.
	  */
	 private void bindViews() {
	        noButton = (Button) findViewById(R.id.update_confirm_no);
	        noButton.setOnClickListener(this);

	        yesButton = (Button) findViewById(R.id.update_confirm_yes);
	        yesButton.setOnClickListener(this);

	        progressView = LayoutInflater.from(this).inflate(R.layout.ui_update_process, null, false);
	        percentText = (TextView) progressView.findViewById(R.id.update_percent);
	        progressBar = (ProgressBar) progressView.findViewById(R.id.update_processbar);
	        

	        alertView = LayoutInflater.from(this).inflate(R.layout.ui_update_alert, null, false);
	        alertMessage = (TextView) alertView.findViewById(R.id.alert_msg);

	        
	    }
	 
	 /**
	  * Does nothing while updateStarted is set; the storage and network failures show an alert but
	  * leave the flag clear, so "yes" can be tried again.
	  */
	 final void startDownload() {

	        if (!updateStarted) {

	            if (!(Environment.getExternalStorageState()
	                    .equals(Environment.MEDIA_MOUNTED))) {
	                showDialog(R.string.no_sd_card_update_failed);
	            } else if (!UpdateConfig.isNetworkAvailable(this)) {
	                showDialog(R.string.net_disconnected_retry_later);
	            } else {
	                // Disabling "no" keeps the user from closing the screen while the local check
	                // runs.
	                if (noButton != null)
	                    noButton.setEnabled(false);
	                updateStarted = true;
	                checkLocalPackage();
	            }

	        }
	    }
	 
	 /**
	  * Works out how much of the package is already on disk and passes it on to launchPlugin.
	  */
	 final void resumeDownload() {

	        long size = 0;
	        String url = updateInfo.getString("location");
	        String strSize = updateInfo.getString("size");

	        // Throws rather than downloading to an unknown place; checkUpdateData always sets a
	        // non-empty path first.
	        if (TextUtils.isEmpty(packagePath)) {
	            throw new RuntimeException(
	                    "packagePath is null or empty when calling onUpdate()!");
	        }

	        File filePkg = new File(packagePath);
	        // A missing file has length 0, so the download starts from the beginning.
	        long offset = filePkg.length();
	       
	        // The md5 check has already failed by now, so a file at or past the full size is
	        // deleted and the download restarts from 0.
	        if (offset >= Long.valueOf(strSize)) {
	        	
	            filePkg.delete();
	            size = 0;
	        } else {
	            // Checks room only for the remaining bytes, e.g. size "1000" with 400 on disk
	            // needs more than 600 bytes free and resumes at offset 400.
	            if (!hasEnoughSpace((Long.valueOf(strSize) - filePkg.length()))) {
	            	
	                showDialog(R.string.sd_card_not_enough_space);
	                return;
	            }
	            size += offset;
	        }

	        if (loggable) {
	            Logger.error(TAG, "be about to update. Size of package to download is: "
	                    + strSize + ", old packet size is: " + size);
	        }

	        launchPlugin(url, this.packagePath,
	                updateInfo.getString("md5"), size, Long.valueOf(strSize));
	    }
	 
	 /**
	  * The file is deleted only when a path is set; the result of delete is not checked.
	  */
	 final void deletePackage() {
	        if (!TextUtils.isEmpty(packagePath)) {
	            File file = new File(packagePath);
	            file.delete();
	        }
	    }
	 
	 /**
	  * Posting moves the md5 hash to a later pass of the handler's loop; its outcome comes back as
	  * another handler message.
	  */
	 private void checkLocalPackage() {
	        if (loggable) {
	            Logger.error(TAG, "checkExist: packagePath == " + packagePath);
	        }
	        handler.post(new Runnable() {

	            @Override
	            public void run() {
	                String md5 = updateInfo.getString("md5");
	                if (verifyMd5(packagePath, md5)) {
	                    if (loggable) {
	                        Logger.error(TAG, "new package already exists and has correct md5 value, no need to download again.");
	                    }
	                    handler.sendEmptyMessage(R.string.package_already_exist_install_directly);
	                } else {
	                    handler.sendEmptyMessage(RESUME_DOWNLOAD);
	                }
	            }
	            
	        });
	        
	    }
	 
	 
	 /**
	  * Returns false on an empty path, a null md5 or a file that cannot be opened; otherwise
	  * compares the computed string to the expected one with equals, which is case-sensitive.
	  */
	 final boolean verifyMd5(final String path, final String md5) {

	        if(TextUtils.isEmpty(path) || null == md5) {
	            return false;
	        }
		 
	        File newPkg = new File(path);
	        FileInputStream in = null;
	        try {
	            in = new FileInputStream(newPkg);
	        } catch (FileNotFoundException e) {
	            Logger.error(TAG, "file not exist at " + path);
	            return false;
	        }
	        boolean md5IsEqual = false;
	        String computedMd5;
	        computedMd5 = UpdateConfig.computeMd5(in);
	        if (loggable) {
	            Logger.error(TAG, "computed-md5==" + computedMd5);
	        }
	        if(computedMd5.equals(md5)) {
	            md5IsEqual = true;
	        }
	        try {
	            in.close();
	        } catch (IOException e) {
	            Logger.warn(TAG, "failed to close file input stream of file " + path);
	            e.printStackTrace();
	        }
	        return md5IsEqual;
	    }
	 	/**
	 	 * Free space is taken as the available blocks minus 8, times the block size, and must
	 	 * strictly exceed the need, e.g. 1000 blocks of 4096 bytes give 992 × 4096 = 4,063,232
	 	 * bytes.
	 	 */
	 	private boolean hasEnoughSpace(long neededSpace) {
	        File externalStorageDirectory = new File(Environment.getExternalStorageDirectory()
	                .getPath());
	        StatFs stat = new StatFs(externalStorageDirectory.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks()
		                    - 8;
		        return ((availableBlocks * blockSize) > neededSpace);
	    }
	 	
	 	
	 	 /**
	 	  * Sets the app-wide downloading flag, queues updateInfo as a bundle task, registers
	 	  * downloadCallback and closes this screen.
	 	  */
	 	 private void launchPlugin(final String updateUrl,
	                 final String path, final String md5, final long oldSize, final long updateSize) {

	    	 final boolean forUpdate = true;

			 	PrisApp.getInstance().setUpdateDownloading(forUpdate);
		        final int taskId = PrisTaskManager.getInstance().queueBundleTask("PRIS",updateInfo,
		        		forUpdate);
		        // Held here past finish(): the task manager keeps its listeners weakly.
		        downloadCallback = new ResultHandler() {

		            @Override
		            public void notifyBundle(int id, Bundle b) {
		                // Only the task queued here counts; success clears the download state and
		                // then queues DOWNLOAD_FINISHED so the install can start.
		                if (id == taskId) {
		                    downloadEnded();
		                    handler.sendEmptyMessage(DOWNLOAD_FINISHED);
		                }
		            }

		            @Override
		            public void notifyBundleError(int id, int code, String msg) {
		                // On error the download state is cleared but nothing is installed.
		                if (id == taskId) {
		                    downloadEnded();
		                }
		            }
		        };
		        PrisTaskManager.getInstance().addListener(downloadCallback);
		        finish();
		    }

	 	/**
	 	 * The download that "yes" started, heard after the screen has closed: its end installs the
	 	 * package.
	 	 */
	 	static ResultHandler downloadCallback;

	 	/** Clears the download flag and its progress notification. */
	 	final void downloadEnded() {
	 	    // Runs for both success and error, so the app-wide flag never stays set after the task
	 	    // reports back.
	 	    PrisApp.getInstance().setUpdateDownloading(false);
	 	    NotificationHelper.cancelNotification(PrisApp.getInstance(), 273);
	 	    // Clearing the static field drops the last reference to the callback and the activity
	 	    // it captures.
	 	    PrisTaskManager.getInstance().removeListener(downloadCallback);
	 	    downloadCallback = null;
	 	}

	 	/**
	 	 * Builds an ongoing notification showing the download progress; a total of -1 makes the
	 	 * bar indeterminate.
	 	 */
	 	private void showDownloadNotification(ProgressInfo info) {
	        Notification n = new Notification();
	        n.icon = android.R.drawable.stat_sys_download;
	        n.flags |= Notification.FLAG_ONGOING_EVENT;
	        n.tickerText = getString(R.string.update_being_loading_text, context.getText(R.string.app_name));

	        RemoteViews contentView = new RemoteViews(getPackageName(),
	                R.layout.status_bar_ongoing_event_progress_bar);
	        contentView.setTextViewText(R.id.title,
	                context.getText(R.string.app_name));
	        contentView.setProgressBar(R.id.progress_bar, info.getTotal(),
	                info.getProgress(), info.getTotal() == -1);
	        contentView.setTextViewText(R.id.progress_text, info.getPercentText());
	        contentView.setImageViewResource(R.id.appIcon,
	                R.drawable.ic_stat_tishi);
	        n.contentView = contentView;

	        Intent intent = new Intent();
	        intent.setClass(context, PRISActivityUpdate.class);
	        // Uses request code 0 and no flags.
	        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
	                intent, 0);
	        n.contentIntent = contentIntent;

	        // The id is the timestamp cut to an int; DOWNLOAD_FINISHED_KEEP_PROCESS_BAR cancels
	        // with the same cast, so both refer to the same entry.
	        notificationManager.notify((int) info.getTimestamp(), n);
	    }
}
