/*
 * Shows a one-time prompt offering to install an eye-care app from an APK already in the cache.
 * scheduleCheck posts checkTask on the handler; the task inflates the ViewStub only when the
 * first-prompt preference is still set, the device is connected, the APK file exists and the
 * package is not installed, and it clears that preference as it shows the prompt. The start button
 * opens the package installer on the cached APK and the close area hides the prompt, with showing,
 * installing and closing each reported through ServiceFacade. release cancels the pending check
 * and drops the listeners and references.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.io.File;

/**
 * 提示安装护眼精灵
 */
public class EasyEyePrompt {
    Context context;
    Handler handler;
    ViewStub promptStub;
    View promptView;
    Button startButton;
    View closeView;

    public EasyEyePrompt (Context context, Handler handler, ViewStub promptStub) {
        this.context = context;
        this.handler = handler;
        this.promptStub = promptStub;
    }

    /**
     * With a null handler nothing is scheduled; otherwise the check runs once, 10 * 60 * 1000 =
     * 600000 ms (ten minutes) after this call.
     */
    public void scheduleCheck() {
        if (null != handler) {
            handler.postDelayed(checkTask, 10 * 60 * 1000);
        }
    }

    public void release() {
        // promptView is assigned only after inflation, and the button and close view are looked up
        // at that moment, so they are non-null exactly when promptView is.
        if (null != promptView) {
            startButton.setOnClickListener(null);
            startButton = null;

            closeView.setOnClickListener(null);
            closeView = null;

            promptView = null;
        }

        if (null != handler) {
            // Removing checkTask keeps a pending check from running later against the context and
            // stub that are nulled below.
            handler.removeCallbacks(checkTask);
        }
        handler = null;
        promptStub = null;
        context = null;
    }

    Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // All four conditions must hold; if any fails, nothing is shown and the first-prompt
            // preference stays set.
            if (AppPrefs.isFirstEasyeyePrompt() && DeviceUtils.isConnected(context) && isApkExisting() && !isProtectEyesInstalled()) {
                ServiceFacade.getInstance().sendEyeadShowRequest(true);

                //只提醒一次,点击关闭按钮也不再提醒
                AppPrefs.setFirstEasyeyePrompt(false);

                // ViewStub replaces itself in its parent on inflate, so promptStub can be inflated
                // only once.
                promptView = promptStub.inflate();
                TextView hintView = (TextView) promptView.findViewById(R.id.textView_prompt);
                hintView.setText(AppPrefs.getEasyEyeHint());

                startButton = (Button) promptView.findViewById(R.id.btn_immediately_start);
                startButton.setOnClickListener(clickListener);

                closeView = promptView.findViewById(R.id.linearLayout_easyeye_close);
                closeView.setOnClickListener(clickListener);
            }
        }
    };

    //立即启动/关闭
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_immediately_start:
                    // The APK is checked again at click time; if it is gone, a toast is shown and
                    // no install is reported.
                    if (isApkExisting()) {
                        ServiceFacade.getInstance().sendEyeadInstallRequest(true);

                        //安装护眼精灵
                        String apkPath = CacheManager.getUpdateApkPathByName("easyeye");
                        Uri uri = Uri.parse("file://" + apkPath);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // A failure to start the installer, such as no activity handling the
                        // intent, is only logged.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.showToast(context, R.string.easyeye_apk_is_not_exist);
                    }
                    break;
                case R.id.linearLayout_easyeye_close:
                    ServiceFacade.getInstance().sendEyeadCloseRequest(true);

                    // The prompt is only hidden; its listeners stay attached until release.
                    promptView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    //护眼精灵安装包已存在
    final boolean isApkExisting() {
        String path = CacheManager.getUpdateApkPathByName("easyeye");
        return new File(path).exists();
    }

    //护眼精灵已安装
    final boolean isProtectEyesInstalled() {
        PrisApp app = PrisApp.getInstance();
        // Asks PrisApp whether the named package is installed on the device.
        return app.isPackageInstalled("com.netease.protecteyes");
    }
}
