/*
 * Drives one settings row that toggles an external service and, when that package is missing,
 * downloads and opens its installer. Construction registers a task listener, click handlers and
 * two broadcast receivers, then picks one of three view states: ready, loading or install.
 * Clicking the row or the button either sends a start or stop intent to the service or starts a
 * two-stage download through PrisTaskManager, whose task ids are kept in pendingTasks.
 * stateListener receives the task results. onDestroy must be called to unregister everything;
 * after it the view fields are null, so no state method may run.
 */
package com.netease.pris.activity.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class EasyEyeController
{
    
    /**
     * Last on/off state passed to setChecked; the click handler uses it to decide whether to send
     * a stop intent (update false) or a start intent (update true).
     */
    boolean checked;
    
    /**
     * Selects skinned drawables from SkinManager when true and fixed black drawables when false.
     */
    boolean useThemeIcons;
    
    View rootView;
    
    ImageView iconView;
    
    CheckBox checkBox;
    
    ProgressBar progressBar;
    
    Button actionButton;

    /**
     * Registered for package added and removed broadcasts and constructed with this controller.
     */
    PackageReceiver packageReceiver;

    /**
     * Registered for the start and close actions and constructed with this controller.
     */
    CompletionListener screenReceiver;
    
    /**
     * Set by showShortcutDialog and read later by its dialog listener to choose what the positive
     * button opens, so it reflects the most recently shown dialog.
     */
    boolean needsSettings;

    Context context;

    /**
     * Ids of PrisTaskManager tasks this controller started; each is removed when its result or
     * error arrives, and any still present are cancelled in onDestroy.
     */
    LinkedList<Integer> pendingTasks = new LinkedList<Integer>();
    
    public EasyEyeController(Context context, View root, ImageView icon, CheckBox chkbox, ProgressBar pb, Button btn, boolean themeIcons)
    {
        this.context = context;
        
        rootView = root;
        iconView = icon;
        checkBox = chkbox;
        progressBar = pb;
        actionButton = btn;
        useThemeIcons = themeIcons;
        
        // Runs last, so every view field is already assigned before listeners can fire.
        initialize();
    }
    
    private void initialize()
    {
        
        PrisTaskManager.getInstance().addListener(stateListener);
        
        rootView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        
        screenReceiver = new CompletionListener(this);
        
        IntentFilter filter = new IntentFilter();
        
        // Both actions share one receiver.
        filter.addAction("android.com.netease.protecteyes.action.send.start");
        filter.addAction("android.com.netease.protecteyes.action.send.close");
        
        context.registerReceiver(screenReceiver, filter);

        packageReceiver = new PackageReceiver(this);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(android.content.Intent.ACTION_PACKAGE_REMOVED);
        filter1.addAction(android.content.Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter1.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter1);
        
        // Three cases: not installed gives the install state and unchecked; installed with the
        // service running gives the ready state and a state-query intent to the service; installed
        // without it running gives the ready state and unchecked.
        if(isInstalled())
        {
            showReadyState();
            
            if(isScreenServiceRunning())
            {
                try
                {
                    // In this branch checked is left unchanged; the query intent is sent and
                    // setChecked is not called here.
                    Intent intent = new Intent("android.com.netease.protecteyes.action.getstate");
                    intent.setPackage("com.netease.protecteyes");
                    
                    context.startService(intent);
                }
                catch(Exception e)
                {
                    // A failed startService is only logged, and the row stays in the ready state.
                    e.printStackTrace();
                }
            }
            else
            {
                setChecked(false);
            }
        }
        else
        {
            showInstallState();
            setChecked(false);
        }
    }
    
    public void onDestroy()
    {
        // Removed first so no task callback can reach the view fields nulled below.
        PrisTaskManager.getInstance().removeListener(stateListener);
        
        rootView.setOnClickListener(null);
        actionButton.setOnClickListener(null);

        rootView = null;
        iconView = null;
        checkBox = null;
        progressBar = null;
        actionButton = null;
        
        // Both receivers are unregistered before context is cleared, because that call needs the
        // context.
        context.unregisterReceiver(screenReceiver);
        context.unregisterReceiver(packageReceiver);

        screenReceiver = null;
        context = null;
        
        // Every remaining id is cancelled; the list itself is not cleared.
        int taskIds = pendingTasks.size();
        
        for(int i = 0; i < taskIds; i++)
        {
            PrisTaskManager.getInstance().cancelTask(pendingTasks.get(i));
        }
    }
    
    /**
     * Ready state: icon and checkbox visible, with no spinner or install button, and the row
     * clickable; the icon and checkbox are optional, while the progress bar, button and root must
     * be non-null.
     */
    final void showReadyState()
    {
        if(iconView != null)
        {
            iconView.setVisibility(View.VISIBLE);
        }

        if(checkBox != null)
        {
            checkBox.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);

        rootView.setClickable(true);
    }
    
    /**
     * Loading state shows only the spinner and makes the row unclickable, so a second click cannot
     * start another download while one is running.
     */
    private void showLoadingState()
    {
        if(iconView != null)
        {
            iconView.setVisibility(View.GONE);
        }

        if(checkBox != null)
        {
            checkBox.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);

        rootView.setClickable(false);
    }
    
    /**
     * Install state hides the toggle widgets and shows the action button; it is also where
     * download errors and finished downloads return the view.
     */
    final void showInstallState()
    {
        if(iconView != null)
        {
            iconView.setVisibility(View.GONE);
        }

        if(checkBox != null)
        {
            checkBox.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);

        rootView.setClickable(true);
    }
    
    /**
     * Order of checks: an installer already on disk is opened straight away; otherwise with no
     * connection only a toast is shown; otherwise a download starts and the spinner appears.
     */
    final void onToggleClicked()
    {
        if(isInstallerDownloaded())
        {
            openInstaller();
        }
        else if(!DeviceUtils.isConnected(context))
        {
            ToastUtils.showToast(context, R.string.easyeye_installation_need_net_connect);
        }
        else
        {
            startDownload();
            showLoadingState();
        }
    }
    
    /**
     * Checks the cache file again before requesting, so no update task is queued when the APK is
     * already present.
     */
    private void startDownload()
    {
        String installerPath = CacheManager.getUpdateApkPathByName("easyeye");
        
        File apkFile = new File(installerPath);
        
        if(!apkFile.exists()) 
        {
            // First stage of the download; its result arrives in stateListener.notifyArguments.
            int taskId = PrisTaskManager.getInstance().requestEasyeyeUpdate();
            pendingTasks.add(taskId);
        }
    }
    
    final void openInstaller()
    {
        // Points at the same cache path that isInstallerDownloaded and startDownload check.
        Uri uri = Uri.parse("file://" + CacheManager.getUpdateApkPathByName("easyeye"));
        
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // setDataAndType replaces the data given to the constructor and adds the package-archive
        // MIME type the installer screen matches.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the context
        // returned by ShareTextHelper.getContext rather than from this controller's own context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        
        ShareTextHelper.getContext().startActivity(intent);
    }
    
    final boolean isInstalled()
    {
        return PrisApp.getInstance().isPackageInstalled("com.netease.protecteyes");
    }
    
    private boolean isScreenServiceRunning()
    {
        return isServiceRunning(context, "com.netease.protecteyes.service.ScreenService");
    }
    
    /**
     * Scans the running-service list, which Integer.MAX_VALUE leaves uncapped, for an exact
     * class-name match and returns false on an empty list.
     */
    private boolean isServiceRunning(Context activity, String className)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        
        if(!(serviceList.size()>0)) 
        {
            return false;
        }
        
        for(int i=0; i<serviceList.size(); i++)
        {
            // Compares only the class name, so a service with that class name in another package
            // would also count.
            if(serviceList.get(i).service.getClassName().equals(className) == true)
            {
                isRunning = true;
                break;
            }
        }
        
        return isRunning;
    }
    
    /**
     * Records the state and updates whichever of icon and checkbox exist; the icon takes one of
     * four drawables, chosen by useThemeIcons and by the checked value.
     */
    final void setChecked(boolean checked)
    {
        this.checked = checked;
        
        if(iconView != null)
        {
            if(useThemeIcons)
            {
                if(checked)
                {
                    iconView.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_text_checkbox_select));
                }
                else
                {
                    iconView.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.book_text_checkbox_normal));
                }
            }
            else
            {
                if(checked)
                {
                    iconView.setImageResource(R.drawable.book_text_checkbox_select_black);
                }
                else
                {
                    iconView.setImageResource(R.drawable.book_text_checkbox_normal_black);
                }
            }
        }
        
        // The checkbox is kept in step with the icon, so either widget alone shows the same state.
        if(checkBox != null)
        {
            checkBox.setChecked(checked);
        }
    }
    
    public boolean isChecked()
    {
        return checked;
    }
    
    private boolean isInstallerDownloaded()
    {
        String installerPath = CacheManager.getUpdateApkPathByName("easyeye");
        File apkFile = new File(installerPath);
        
        return apkFile.exists();
    }
    
    /**
     * Chooses between two prompts: the default text with a "look" button, or, on KitKat and later
     * when the property read returns a non-empty value, a settings prompt with a "set" button.
     */
    final void showShortcutDialog()
    {
        int strToShow = R.string.miui_system_use_easyeye_need_set;;
        int btnStrToShow = R.string.look_immediately;
        
        int sdkVersion = Build.VERSION.SDK_INT;
        
        if(sdkVersion >= Build.VERSION_CODES.KITKAT && !TextUtils.isEmpty(DensityUtil.readProperty("")))
        {
            needsSettings = true;
            strToShow = R.string.miui_system_use_easyeye_need_open_suspension_window;
            btnStrToShow = R.string.set_immediately;
        }
        else
        {
            needsSettings = false;
        }
        
        // Only the positive button is handled; cancel and any other result do nothing.
        MessageDialogListener listener = new MessageDialogListener()
        {
            public void onResult(int which, int input, boolean isChecked)
            {
                switch(which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        
                        // needsSettings is read when the button is pressed, not when the dialog is
                        // built.
                        if(needsSettings)
                        {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", "com.netease.protecteyes", null));
                            context.startActivity(intent);
                        }
                        else
                        {
                            String setEasyEyeUrl = "http://books.example/special/easyeye_miui.html";
                            BrowserActivity.startForUrl(context, setEasyEyeUrl, 0, 40);
                        }
                        
                        break;
                }
            }
            
        };
        
        // The -1 argument and the title resource are passed unchanged to MessageDialog.
        MessageDialog.showWithCallback(context, -1, R.string.main_shortcut_title, strToShow, btnStrToShow, R.string.cancel, listener);
    }
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Root clicks depend on install state; clicks on the action button always go to
            // onToggleClicked.
            if(v == rootView)
            {
                if(!isInstalled())
                {
                    onToggleClicked();
                }
                else
                {
                    // On MIUI the prompt appears only once, because the preference flag is cleared
                    // before the dialog opens; that click does not toggle the service.
                    if(isInstalled() && (ScreenUtils.isMiui()) && AppPrefs.isFirstMiuiEasyeyePrompt())
                    {
                        AppPrefs.setFirstMiuiEasyeyePrompt(false);
                        
                        showShortcutDialog();
                    }
                    else
                    {
                        EventTracker.trackPoint("", new String[]{});
                        
                        // When checked, sends the service action with update false; when
                        // unchecked, sends it with update true and external true.
                        if(checked)
                        {
                            try
                            {
                                Intent intent = new Intent();
                                intent.setPackage("com.netease.protecteyes");
                                intent.setAction("android.com.netease.protecteyes.action.service");
                                intent.putExtra("update", false);
                                context.startService(intent);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            try
                            {
                                Intent intent = new Intent();
                                intent.setPackage("com.netease.protecteyes");
                                intent.setAction("android.com.netease.protecteyes.action.service");
                                intent.putExtra("update", true);
                                intent.putExtra("external", true);
                                
                                ComponentName cn = context.startService(intent);
                                // A null ComponentName means no service matched, so the same
                                // intent, with its extras, is retargeted to the package's main
                                // activity and opened there.
                                if(cn == null)
                                {
                                    intent.setComponent(new ComponentName("com.netease.protecteyes", "com.netease.protecteyes.MainActivity"));
                                    context.startActivity(intent);
                                }
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            else if(v == actionButton)
            {
                // The action button is visible only in the install state, so it only starts or
                // opens the installer.
                onToggleClicked();
            }
            
        }
        
    };
    
    /**
     * Handles the two download stages: notifyArguments starts the bundle task that the first stage
     * produced, and notifyBundle opens the installer once the APK exists.
     */
    private ResultHandler stateListener = new ResultHandler()
    {
        @Override
        public void notifyBundle(int taskId, Bundle data)
        {
            // The (Integer) cast makes LinkedList.remove(Object) run; without it remove(int) would
            // treat the id as a list index. It returns true only for tasks this controller
            // started.
            if(pendingTasks.remove((Integer)taskId))
            {
                openInstaller();
            }
            
            // Runs for every bundle result, including ones from other tasks, and puts the view
            // back into the install state.
            showInstallState();
        }

        @Override
        public void notifyArguments(int arg0, Bundle arg1)
        {
            // The first-stage id is removed before the second-stage id is added, so pendingTasks
            // holds only tasks still in flight.
            pendingTasks.remove((Integer)arg0);
            
            // Null data ends the flow without a second task, and the spinner stays visible.
            if(arg1 != null)
            {
                // The second-stage id is tracked so its result is recognised in notifyBundle and
                // so onDestroy can cancel it.
                int taskId = PrisTaskManager.getInstance().queueBundleTask("easyeye", arg1, false);
                pendingTasks.add(taskId);
            }
        }

        @Override
        public void notifyArgumentsError(int taskId, int code, Object object)
        {
            // On either error the id is dropped and the install state brings back the button, so
            // the user can try again.
            pendingTasks.remove((Integer)taskId);
            
            showInstallState();
        }

        @Override
        public void notifyBundleError(int taskId, int code, String extra)
        {
            pendingTasks.remove((Integer)taskId);
            
            showInstallState();
        }
    };

}
