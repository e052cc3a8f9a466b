/*
 * Shows the progress and final result of an offline download job. Status codes come either from
 * the launching intent or from DownloadStateManager listener callbacks. sendStatus wraps them into
 * Messages, and messageHandler dispatches them to showProgress, showSuccess, showFail or
 * showFailStatus. The status field holds the latest code: code 1 shows the progress panel, and
 * each other handled code switches to the end panel. The end button hands the work to the offline
 * service and closes the screen, and onDestroy unregisters the listener before draining pending
 * messages.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.Log.Logger;
import com.netease.common.res.ResourceHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.offline.ProcessNotifier;
import com.netease.pris.offline.ProcessResult;

/**
 * 提示离线下载界面
 *
 */
public class PRISActivityOffline extends BaseActivity implements ProcessListener {
    private static final String TAG = PRISActivityOffline.class.getSimpleName();
    private TextView titleText;
    private TextView downloadingLabel;
    private TextView speedText;
    private TextView speedLabel;
    private TextView flowText;
    private TextView flowLabel;
    private TextView netText;
    private TextView netLabel;
    private TextView percentText;
    private ProgressBar progressBar;
    private TextView contentText;

    private ViewGroup processContainer;
    private ViewGroup endContainer;
    private ImageView endImage;
    private TextView endTitle;
    private TextView endContent;
    private Button endButton;
    private TextView headNumText;
    private DownloadStateManager offlineManager;
    /**
     * Starts at 1 (running). It is then overwritten by the intent extra, sendStatus and
     * updateViewVisibility, and continueInBackgroundAndFinish reads it to decide whether to
     * relaunch through the splash screen (code 7).
     */
    private int status = 1;
    /**
     * Used only for the delayed service start in continueInBackgroundAndFinish.
     * releaseMessageHandler does not clear it, so that runnable still fires after the activity
     * finishes.
     */
    Handler handler = new Handler();
    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity.
     * Every UI update runs there, whichever thread calls onStatusChanged. Codes outside 0..7 are
     * dropped.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showFail(msg);
                    break;
                case 1:
                    showProgress(msg);
                    break;
                case 2:
                // Codes 2 through 6 share one failure screen, and showFailStatus chooses the
                // reason text per code. Codes 2 and 4 keep the network-error reason.
                case 3:
                case 4:
                case 5:
                case 6:
                    showFailStatus(msg.what, msg);
                    break;
                case 7:
                    showSuccess(msg);
                    break;
                default:
                    break;
            }

        }
    };



    @Override
    protected void onCreate(Bundle args) {

        super.onCreate(args);
        // 如果已经在桌面,不执行退出动画
        if(!SubscribeNavigator.isActivityInStack(MainGridActivity.class)) {
            setAnimateExit(false);
        }
        setContentView(R.layout.ui_offline);
        // Any exception while binding views or reading extras closes the screen instead of
        // crashing, for example a layout that lacks one of the looked-up ids.
        try {
            initViews();
            // Starts in the progress layout. The message queued by sendStatus inside initViews is
            // handled after onCreate returns and may switch to the end panel.
            updateViewVisibility(1);
        }
        catch (Exception e) {
            finish();
        }
    }

    private void initViews() {
        setTitle(R.string.offline_activity_title);
        setHeadButtonVisibility(View.GONE);
        headNumText = (TextView)findViewById(R.id.head_text_num);
        headNumText.setVisibility(View.VISIBLE);
        int textSize = getResources().getDimensionPixelSize(R.dimen.head_title_btn_text_size);
        headNumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int padding = getResources().getDimensionPixelSize(R.dimen.offline_title_progress_padding_right);
        headNumText.setPadding(0, 0, padding, 0);
        headNumText.setTextColor(getResources().getColor(R.color.video_item_title_text_color));
        Intent intent = getIntent();
        // May be null. In that case sendStatus posts nothing and the screen stays in the progress
        // layout, filled only with the static labels.
        ProcessResult result = (ProcessResult)intent.getParcelableExtra("extra_result");
        // When the extra is absent, the screen treats the job as finished successfully (7).
        status = intent.getIntExtra("extra_status", 7);
        endButton = (Button)findViewById(R.id.offline_end_button);
        // While the job runs, the button shows the cancel text. Clicking it still goes to
        // continueInBackgroundAndFinish, as it does in every other state.
        if (status == 1) {
            endButton.setText(R.string.offline_download_process_cancle_text);
            status = 1;
        } else {
            endButton.setText(R.string.offline_end_button_text);
        }
        endButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                continueInBackgroundAndFinish();
            }
        });
        processContainer = (ViewGroup)findViewById(R.id.offline_process);
        View title = processContainer.findViewById(R.id.offline_title);
        View speed = processContainer.findViewById(R.id.offline_speed);
        View flow = processContainer.findViewById(R.id.offline_flow);
        View net = processContainer.findViewById(R.id.offline_net);
        downloadingLabel = (TextView)title.findViewById(R.id.item_name);
        downloadingLabel.setText(R.string.be_downloading_text);
        titleText = (TextView)title.findViewById(R.id.item_value);
        speedLabel = (TextView)speed.findViewById(R.id.item_name);
        speedLabel.setText(R.string.current_network_rate);
        speedText = (TextView)speed.findViewById(R.id.item_value);
        // The speed row is always hidden here, although showProgress keeps writing into speedText.
        speedLabel.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);
        flowLabel = (TextView)flow.findViewById(R.id.item_name);
        flowLabel.setText(R.string.current_flow_cost);
        flowText = (TextView)flow.findViewById(R.id.item_value);
        netLabel = (TextView)net.findViewById(R.id.item_name);
        netLabel.setText(R.string.current_network_text);
        netText = (TextView)net.findViewById(R.id.item_value);
        percentText = (TextView)findViewById(R.id.offline_process_percent);
        progressBar = (ProgressBar)findViewById(R.id.offline_processbar);
        contentText = (TextView)findViewById(R.id.offline_content);
        contentText.setText(R.string.offline_content_format_text);
        
        endContainer = (ViewGroup)findViewById(R.id.offline_end);
        endImage = (ImageView)endContainer.findViewById(R.id.offline_end_image);
        endTitle = (TextView)endContainer.findViewById(R.id.offline_end_title);
        endContent = (TextView)endContainer.findViewById(R.id.offline_end_content);
        // The initial status goes through the handler rather than straight to the show methods, so
        // the panels are filled after initViews has bound every view.
        sendStatus(status, result);
        // Only a running job subscribes for live updates. A launch with a finished or failed
        // status shows a fixed result.
        if (status == 1) {
            offlineManager = DownloadStateManager.getInstance();
            offlineManager.addListener(this);
        }
        
    }

    /**
     * Makes sure the offline service exists and shows the progress notification. After a
     * successful run (7) it also relaunches the app through the splash screen. It then finishes,
     * and 500 ms later it forces the service to start.
     */
    protected void continueInBackgroundAndFinish() {
        PrisApp.getInstance().ensureOfflineService();
        ProcessNotifier.getInstance().showNotification();
        if (status == 7) {
            
            Intent intent = new Intent(this, PRISActivityFlasScreen.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // When isClassAllowed reports MainGridActivity, RESET_TASK_IF_NEEDED is added so the
            // launcher-style intent resumes the existing task instead of only opening a new one.
            boolean isMainTabActivity = isClassAllowed(MainGridActivity.class);
            if (isMainTabActivity) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }
        // Posted on handler, not messageHandler, so releaseMessageHandler in onDestroy does not
        // cancel it and it runs after finish().
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                PrisApp.getInstance().forceStartOfflineService();
            }
        }, 500);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The listener must be removed before messageHandler is nulled. Otherwise a late
        // onStatusChanged would reach sendStatus with a null handler.
        if (offlineManager != null) {
            offlineManager.removeListener(this);
            offlineManager = null;
        }
        releaseMessageHandler();
        super.onDestroy();

    }

    private void releaseMessageHandler() {
        if (messageHandler != null) {
            // The null token removes every pending message and callback, so status messages
            // already queued never touch views after destroy.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        
    }

    /**
     * Sends the status and its result to the message handler.
     *
     * @param status
     *            the new status
     * @param object
     *            the result attached to the message
     */
    private void sendStatus(int status, Object object) {
        // A null result is ignored entirely, and then status is not updated either. The field
        // changes before the message is handled, so it reflects the newest code even before the UI
        // catches up.
        if (object != null) {
            Message msg = Message.obtain(messageHandler);
            msg.what = status;
            msg.obj = object;
            this.status = status;
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public int onStatusChanged(int status, Object object) {
        if (object != null) {
            sendStatus(status, object);
        }
        return 0;
    }

    /**
     * status equals msg.what when called from the handler. The reason defaults to the network
     * error, and 3 maps to cache, 5 to auth and 6 to the file-count limit. For example, code 5
     * with 3 successes gives the auth reason, 3 items and the formatted byte size.
     */
    protected void showFailStatus(int status, Message msg) {
        int resId = R.string.offline_download_fail_content_net_error;
        Logger.log("Prisactivityoffline", "status: " + msg.what);
        // The panel switch happens even when obj is null, and then the end panel keeps whatever
        // text it already had.
        updateViewVisibility(msg.what);
        if (msg.obj != null) {
            ProcessResult result = (ProcessResult)msg.obj;
            switch (status) {
                case 3:
                {
                    resId = R.string.offline_download_fail_content_cache_error;
                    break;
                }
                case 5:
                {
                    resId = R.string.offline_download_fail_content_auth_error;
                    break;
                }
                case 6:
                {
                    resId = R.string.offline_download_reach_file_count_limit_description_content;
                    break;
                }
                default: {
                    break;
                }
            }
            endImage.setImageResource(R.drawable.icon_lixian_fail_big);
            endTitle.setText(R.string.offline_download_failture_text);
            endContent.setText(getString(R.string.offline_download_fail_content_format_text, getString(resId),
                    result.getSuccessCount(), DirectoryUtils.formatFileSize(this, result.getBytesProcessed())));
            endButton.setText(R.string.offline_downlaod_fail_end_btn_text);
        }
    }

    /**
     * 指定情况下显示进度条
     *
     * @param msg
     */
    protected void showProgress(Message msg) {
        ProcessResult result = (ProcessResult)msg.obj;
        if (result != null) {
            if (!TextUtils.isEmpty(result.getTitle())) {
                titleText.setText(result.getTitle());
            }
            // The bar's maximum is the total count and its position is the processed count, so
            // total 20 with 5 processed fills a quarter. The percent label comes from
            // getProgressText and is not computed here.
            progressBar.setMax(result.getTotalCount());
            progressBar.setProgress(result.getProcessedCount());
            flowText.setText(DirectoryUtils.formatFileSize(this, result.getBytesProcessed()));
            // The result's status value is passed to ResourceHelper.getNetworkName to label the
            // network row.
            netText.setText(ResourceHelper.getNetworkName(result.getStatus()));
            percentText.setText(result.getProgressText());
            // Integer division truncates, so a value of 3000 is shown as 2.
            speedText.setText(getString(R.string.offline_download_process_speed_format_text, result.getDefaultCode()/1024));
            // The header shows completed over total subscriptions, for example 4 of 10 gives
            // "4/10".
            headNumText.setText(result.getCompletedCount() + "/" + result.getSubscriptionCount());
            endButton.setText(R.string.offline_download_process_cancle_text);
        }
    }

    /**
     * 显示离线下载成功
     *
     * @param msg
     */
    protected void showSuccess(Message msg) {
        updateViewVisibility(msg.what);
        if (msg.obj != null) {
            ProcessResult result = (ProcessResult)msg.obj;
            endImage.setImageResource(R.drawable.icon_lixian_success_big);
            endTitle.setText(R.string.offline_download_success_text);
            // The success text shows the success count and the formatted bytes processed. Unlike
            // the failure screens, it also refreshes the header counter.
            endContent.setText(getString(R.string.offline_download_success_content_format_text, result.getSuccessCount(),
                    DirectoryUtils.formatFileSize(this, result.getBytesProcessed())));
            endButton.setText(R.string.offline_end_button_text);
            headNumText.setText(result.getCompletedCount() + "/" + result.getSubscriptionCount());
        }
    }

    /**
     * 显示离线下载失败
     *
     * @param msg
     */
    protected void showFail(Message msg) {
        // Code 0 always uses the network-error reason. The specific reasons are chosen only in
        // showFailStatus.
        updateViewVisibility(msg.what);
        if (msg.obj != null) {
            ProcessResult result = (ProcessResult)msg.obj;
            endImage.setImageResource(R.drawable.icon_lixian_fail_big);
            endTitle.setText(R.string.offline_download_failture_text);
            endContent.setText(getString(R.string.offline_download_fail_content_format_text,
                    getString(R.string.offline_download_fail_content_net_error), result.getSuccessCount(),
                    DirectoryUtils.formatFileSize(this, result.getBytesProcessed())));
            endButton.setText(R.string.offline_downlaod_fail_end_btn_text);
        }
    }

    /**
     * 更新视图显示状态
     */
    private void updateViewVisibility(int status) {
        // The code is recorded even when it is unknown. Codes 0 and 2 to 7 show the end panel, and
        // 1 shows the progress panel. The null checks cover a call made before initViews bound the
        // containers.
        this.status = status;
        switch (status) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (processContainer != null) {
                    processContainer.setVisibility(View.GONE);
                }
                if (endContainer != null) {
                    endContainer.setVisibility(View.VISIBLE);
                }
                break;
                
            case 1:
                if (processContainer != null) {
                    processContainer.setVisibility(View.VISIBLE);
                }
                if (endContainer != null) {
                    endContainer.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
