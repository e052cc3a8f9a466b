/*
 * Shows one push message as HTML in a WebView and handles the follow-up actions the message can
 * start: opening subscriptions, downloading books and claiming bonuses. onCreate and onNewIntent
 * call loadMessage, which requests the message from PrisTaskManager and records the request id in
 * pendingRequests. The shared ResultHandler mostly handles a response only if it can remove that
 * response's id from the list. A book download opens a non-cancelable progress dialog that
 * offlineListener keeps updated, and pauseDownload cancels the task and clears subscribe and
 * dialog. Both listeners are registered in onCreate and removed in onDestroy, which also tears
 * down the WebView.
 */
package com.netease.pris.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.ResetListener;
import com.netease.pris.activity.view.WebViews.PrisDownloadListener;
import com.netease.pris.activity.view.WebViews.WebViewAdapter;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.WebViewSettings;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;
import java.util.List;

public class MessageDetails extends BaseActivity {

    Context context = null;

    private FlingRelativeLayout flingLayout = null;

    WebView webView = null;

    View waitingView = null;

    ImageView noNetView = null;

    /**
     * Ids of requests this screen has issued and still waits for; handlers remove their id, and
     * onDestroy nulls the list only after both listeners are unregistered.
     */
    LinkedList<Integer> pendingRequests = new LinkedList<Integer>();

    /**
     * First message of the last loaded notification; its subscribe maps cache subscriptions that
     * later responses return.
     */
    PRISNotification.PrisMessage message = null;

    /**
     * Entry currently being added or downloaded; progress and data callbacks act only when their
     * id equals its id, and pauseDownload clears it.
     */
    Subscribe subscribe = null;

    /**
     * Download progress dialog; dismissed and nulled on success, failure or pauseDownload.
     */
    Dialog dialog = null;

    /**
     * Inflated content of the download dialog holding the progress bar that offlineListener
     * updates.
     */
    View downloadView = null;

    String pushId = null;

    /**
     * True only once message HTML has been handed to the WebView; gates markMessageRead and the
     * no-network fallback.
     */
    boolean loaded = false;

    /**
     * URL that requestBonus parses for a source id; when it is null or empty, requestBonus does
     * nothing.
     */
    String pendingUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_layout);
        setTitle(R.string.message_detail_activity_title);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MessageDetailsWebViewClient(this));
        // JavaScript stays enabled so updateStatusInPage can call pris.updateStatus inside the
        // loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewSettings.removeJsInterfaces(webView);
        WebViewSettings.appendUserAgent(webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setDownloadListener(new PrisDownloadListener());
        WebViewAdapter.setSoftwareLayer(webView);

        waitingView = findViewById(R.id.waiting_view);
        noNetView = (ImageView) findViewById(R.id.noNet);

        this.context = this;

        flingLayout = (FlingRelativeLayout) findViewById(R.id.top_layout);
        // A fling to the right closes the screen.
        flingLayout.setRightDirectionListener(new ResetListener() {

            @Override
            public void onReset() {
                finish();
            }

        });

        // Saved state is read only when there is no intent; a failure while reading extras
        // finishes the activity.
        Intent intent = this.getIntent();
        try {
            if (intent != null) {
                pushId = intent.getStringExtra("push_Id");
                intent.getIntExtra("from", 0);
            } else if (savedInstanceState != null) {
                pushId = savedInstanceState.getString("push_Id");
            }
        } catch (Exception e) {
            finish();
        }

        // Both listeners are in place before loadMessage issues the first request.
        PrisTaskManager.getInstance().addListener(protocolListener);
        PrisTaskManager.getInstance().addOfflineCallback(offlineListener);
        loadMessage(pushId);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            pushId = intent.getStringExtra("push_Id");
            // Dropping old ids makes late responses for the previous message fall through the
            // handlers, and pauseDownload stops any download tied to that message.
            pendingRequests.clear();
            pauseDownload();
            loadMessage(pushId);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a recreated instance without an intent can reload the same message.
        outState.putString("push_Id", pushId);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        pauseDownload();

        dismissLoading();

        // The WebView is hidden and detached from the layout before destroy, and the field is
        // nulled so updateStatusInPage skips it afterwards.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            if (flingLayout != null) {
                flingLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Listeners go before pendingRequests is nulled, because the handlers dereference the
        // list.
        PrisTaskManager.getInstance().removeListener(protocolListener);
        PrisTaskManager.getInstance().removeOfflineCallback(offlineListener);

        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }

    }

    /**
     * Shows the waiting view and resets loaded, which notifyFeedUpdate uses to choose between page
     * content and the no-network image.
     */
    public void loadMessage(String messageId) {

        pushId = messageId;

        webView.setBackgroundColor(SkinManager
                .getInstance(context).getSkinColor(
                        R.color.support_night_background_default));
        webView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loaded = false;

        // The returned id is what notifyFeedUpdate and notifyFeedUpdateError match to accept the
        // answer.
        int requestId = PrisTaskManager.getInstance().requestPushMessage(pushId);
        pendingRequests.add(requestId);

    }

    /**
     * Every branch first checks that the request id was pending, except notifyData and
     * notifyDataError, which remove it unconditionally and match on the object id instead.
     */
    private ResultHandler protocolListener = new ResultHandler() {

        @Override
        public void notifyFeedSync(int requestId, FeedResponse response) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                if (response != null) {
                    // A non-book entry is cached in the message's subscribes and opened as a
                    // subscription; a book entry goes to the source subscribes and is opened as a
                    // book.
                    if (response.entries.size() > 0) {
                        Subscribe s = new Subscribe(response.entries.getFirst());
                        if (!s.isBookStatus()) {
                            if (message != null) {
                                message.getSubscribes().put(s.getId(), s);
                            }
                            handleSubscribe(s);
                        } else {
                            if (message != null) {
                                message.getSourceSubscribes().put(
                                        s.getId(),
                                        s);
                            }
                            openSubscribe(MessageDetails.this, s);
                        }
                    }
                }
                // Runs for every accepted sync response, including a null or empty one.
                dismissLoading();
            }
        }

        @Override
        public void notifyFeedSyncError(int requestId, int errorCode,
                String errorDescription) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                dismissLoading();
                ToastUtils
                        .showToast(PrisApp.getInstance(),
                                R.string.subsc_book_updating_error);
            }

        }

        @Override
        public void notifyFeedDetail(int requestId, FeedResponse response) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                dismissLoading();
                // With entries, a non-book result marks the item added in the page (status 1) and
                // caches it; a book result resets the current progress bar and opens a fresh
                // download dialog.
                if (response.entries.size() > 0) {
                    subscribe = new Subscribe(response.entries.getFirst());
                    if (subscribe != null) {
                        if (!subscribe.isBookStatus()) {
                            ToastUtils.showBottomToast(context,
                                    R.string.source_added, Toast.LENGTH_SHORT);
                            updateStatusInPage(subscribe.getId(), 1);
                            if (message != null) {
                                message.getSubscribes()
                                        .put(subscribe.getId(), subscribe);
                            }
                        } else {
                            ToastUtils.showBottomToast(context,
                                    R.string.book_added, Toast.LENGTH_SHORT);
                            if (downloadView != null) {
                                ProgressBar pb = (ProgressBar) downloadView
                                        .findViewById(R.id.download_process_bar);
                                pb.setProgress(0);
                            }
                            showDownloadDialog(100);
                        }
                    }
                } else if (response.errors.size() > 0) {
                    if (response.errors.getFirst() != null) {
                        ToastUtils.showBottomTextToast(context, response.errors
                                .getFirst().getDesc(), Toast.LENGTH_SHORT);
                    }
                }
            }

            // Runs for every detail response, pending or not: a book entry is queued for download
            // unless isClassAllowed(MainGridActivity.class) is true, a check requestDetail
            // repeats.
            if (response.entries.size() > 0) {
                AtomEntry entry = response.entries.getFirst();
                if (entry != null && entry.isBook()) {
                    if (!isClassAllowed(MainGridActivity.class)) {
                        requestDetail(entry);
                    }
                }
            }

        }

        @Override
        public void notifyFeedUpdate(int requestId, FeedResponse response) {

            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                Logger.e(
                        TAG,
                        "mWebView size:" + webView.getWidth() + "*"
                                + webView.getHeight());
                // The waiting view goes away whatever the response holds.
                waitingView.setVisibility(View.GONE);
                if (response != null && response.feed != null) {
                    PRISNotification notification = response.feed.getNotification();
                    if (notification != null) {
                        List<PRISNotification.PrisMessage> messages = notification
                                .getMessages();
                        if (messages != null && messages.size() > 0) {
                            // Only the first message of the notification is shown.
                            message = messages.get(0);
                            String rereading = message.getXhtml();
                            if (rereading != null) {
                                webView.loadDataWithBaseURL(null, rereading,
                                        "text/html", "UTF-8", null);
                                // Set before markMessageRead, which posts only once loaded is true
                                // and pushId is non-null.
                                loaded = true;
                                markMessageRead();
                            }
                        }
                    }
                }
                // Reached without HTML (null response, feed, notification, messages or XHTML), the
                // page is swapped for the no-network image.
                if (!loaded) {
                    webView.setVisibility(View.GONE);
                    noNetView.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void notifyFeedUpdateError(int requestId, int errorCode,
                String errorDescription) {
            // A failed load always ends on the no-network image.
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                waitingView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                noNetView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void notifyFeedDetailError(int requestId, int errorCode,
                String errorDescription) {
            // DialogHelper maps the error code to the shown message.
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                DialogHelper.showError(context, errorCode);
                dismissLoading();
            }
        }

        @Override
        public void notifyData(int requestId, Object obj) {
            // The id is removed without checking that it was pending; matching is done on the
            // object instead, and a non-String object leaves id empty.
            pendingRequests.remove(Integer.valueOf(requestId));
            String id = "";
            if (obj != null && obj instanceof String) {
                id = (String) obj;
            }
            // The page status and the source cache change only for the entry being downloaded,
            // while any open dialog is dismissed either way.
            if (subscribe != null && id.equals(subscribe.getId())) {
                updateStatusInPage(id, 1);
                if (message != null) {
                    message.getSourceSubscribes().put(id, subscribe);
                }
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        public void notifyDataError(int requestId, int errorCode, Object obj) {
            pendingRequests.remove(Integer.valueOf(requestId));
            String id = "";
            if (obj != null && obj instanceof String) {
                id = (String) obj;
            }
            if (id != null && id.equals(subscribe.getId())) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Code 10005 selects the cancel message; every other code selects the
                // download-failure message.
                if (errorCode == 10005) {
                    ToastUtils.showBottomToast(context,
                            R.string.plug_download_cancle, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showBottomToast(context,
                            R.string.main_book_download_fail,
                            Toast.LENGTH_SHORT);

                }
                dismissLoading();
            }
        }

        @Override
        public void notifyState(int requestId, Object obj) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                dismissLoading();
                ToastUtils.showToast(context,
                        R.string.str_error_have_get_gift);
            }
        }

        @Override
        public void notifyStateError(int requestId, int errorCode, Object obj) {
            if (pendingRequests.remove(Integer.valueOf(requestId))) {
                dismissLoading();
                // Code 688 selects its own tip string; any other code selects the general
                // exception string.
                switch (errorCode) {
                case 688:
                    ToastUtils.showToast(
                            context,
                            R.string.str_error_have_out_of_gift_tip);
                    break;
                default:
                    ToastUtils.showToast(context,
                            R.string.str_error_have_exception);
                    break;
                }
            }
        }

    };

    private ProcessListener offlineListener = new ProcessListener() {

        @Override
        public int onStatusChanged(int status, Object obj) {

            if (obj != null && obj instanceof String) {
                String info = (String) obj;
                // progress info arrives as "id|percent"
                String[] res = info.split("\\|");

                String guid = res[0];
                // For example, "abc|40" gives guid "abc" and progress 40.
                int pro = Integer.parseInt(res[1]);

                if (subscribe != null && guid.equals(subscribe.getId())) {
                    final int progress = pro;
                    // Posted with runOnUiThread so the progress bar is only touched on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadView != null) {
                                ProgressBar pb = (ProgressBar) downloadView
                                        .findViewById(R.id.download_process_bar);
                                // A progress of 0 or less hides the bar but keeps its space, since
                                // INVISIBLE still takes part in layout.
                                if (progress > 0) {
                                    pb.setVisibility(View.VISIBLE);
                                } else {
                                    pb.setVisibility(View.INVISIBLE);
                                }
                                pb.setProgress(progress);
                            }
                        }
                    });
                }
            }
            // The return value is always 0.
            return 0;
        }

    };

    /**
     * Opens the subscription through BookShelfHelper, then closes any open subscription source
     * screen through SubscribeNavigator.
     */
    void handleSubscribe(Subscribe si) {
        BookShelfHelper.openSubscribe(this, si);
        SubscribeNavigator.closeSubsSource();
    }

    public static void openSubscribe(Context context, Subscribe si) {
        BookShelfHelper.openBook(context, si);
    }

    /**
     * Builds a javascript: URL for the page's pris object; for example, id "s1" and status 1 give
     * javascript:pris.updateStatus('s1', 1).
     */
    private void updateStatusInPage(String id, int status) {
        String url = String.format("javascript:pris.updateStatus('%s', %d)",
                id, status);
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Queues the entry for download and keeps the id pending so the data and error callbacks can
     * match it.
     */
    private void requestDetail(AtomEntry entry) {
        if (!isClassAllowed(MainGridActivity.class)) {
            int requestId = PrisTaskManager.getInstance()
                    .queueEntryDownload(entry);
            pendingRequests.add(requestId);
        }
    }

    public final static String WEB_PREFIX = "web:";
    public final static String GET_BONUS = "getbonusclick";
    public final static String SOURCE_ID = "sourceid";

    /**
     * Sends the read receipt only after content is shown and a push id exists.
     */
    final void markMessageRead() {
        if (loaded && pushId != null) {
            ServiceFacade.getInstance().sendMessageReadRequest(pushId);
        }
    }

    /**
     * Returns the text after "sourceid=" if it occurs at or after start, otherwise everything from
     * start; for example, start 18 on "web:getbonusclick?sourceid=42" gives "42", and on
     * "web:getbonusclick/abc" gives "abc".
     */
    final String extractSourceId(String url, int start) {
        int pos = url.indexOf(SOURCE_ID + "=", start);
        if (pos < start) {
            return url.substring(start);
        } else {
            return url.substring(pos + SOURCE_ID.length() + 1);
        }
    }

    /**
     * Cancels the task cached for the current subscribe and clears that field so later progress
     * and data callbacks no longer match, then closes the dialog.
     */
    final void pauseDownload() {
        if (subscribe != null) {
            int taskId = PrisTaskManager.getInstance().getCachedTaskId(
                    subscribe.getId());
            PrisTaskManager.getInstance().cancelTask(taskId);
            subscribe = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The start offset is the length of "web:getbonusclick" (17) plus 1 for the separator, so 18.
     */
    final void requestBonus() {
        if (!TextUtils.isEmpty(pendingUrl)) {
            String sourceId = extractSourceId(pendingUrl,
                    (WEB_PREFIX + GET_BONUS).length() + 1);
            if (sourceId != null) {
                showLoading(getString(R.string.str_get_gifting));
                int requestId = PrisTaskManager.getInstance().requestBookByUrl(
                        sourceId);
                pendingRequests.add(requestId);
            }
        }
    }

    /**
     * With RESULT_OK, request code 105 retries requestBonus; other codes and results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 105:
                requestBonus();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only what = 100 builds a dialog, replacing downloadView with a fresh layout; the dialog is
     * non-cancelable, so its single button, which calls pauseDownload, is the user's only way to
     * close it.
     */
    private void showDownloadDialog(int what) {
        switch (what) {
        case 100:
            downloadView = getLayoutInflater().inflate(
                    R.layout.book_downloading,
                    null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.main_grid_activity_offline_downloading);
            builder.setCancelable(false);
            builder.setView(downloadView);
            builder.setPositiveButton(getString(R.string.common_negative_btn_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pauseDownload();
                }
            });
            this.dialog = builder.create();
            // The title feature is requested after create but before show.
            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialog.show();
            break;
        default:
            break;
        }
    }

    static final String TAG = MessageDetails.class.getSimpleName();

    /**
     * Maps the from codes passed to start to labels: 0 msgList, 1 widget, 2 main, 3 profile, 4
     * notify, 5 prize; any other code gives null.
     */
    public static String sourceName(int from) {
        String name = null;
        switch (from) {
        case 0:
            name = "msgList";
            break;

        case 1:
            name = "widget";
            break;

        case 2:
            name = "main";
            break;

        case 3:
            name = "profile";
            break;

        case 4:
            name = "notify";
            break;

        case 5:
            name = "prize";
            break;

        default:
            break;
        }
        return name;
    }

    /**
     * Launches this screen for a push id, with from telling where the request came from.
     */
    public static void start(Context context, String messsage, int from) {
        Intent intent = new Intent();
        intent.setClass(context, MessageDetails.class);

        intent.putExtra("push_Id", messsage);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

}
