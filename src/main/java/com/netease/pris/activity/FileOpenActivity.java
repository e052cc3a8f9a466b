/*
 * Opens a book file handed over as the Intent's data URI. openFile is posted to run after
 * onCreate. It looks up a local book by the file's hash and opens it, or, if none exists, starts
 * an import and keeps the task id. importListener reacts only to that id: on success it marks the
 * book subscribed and opens it, and on failure it shows a toast and finishes. openSubscribe
 * dispatches the book through PluginManager and always finishes afterwards.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;

public class FileOpenActivity extends BaseActivity {

    String filePath;

    private Integer importTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so both calls come ahead
        // of super.onCreate and setContentView.
        setUseBaseLayout(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.file_open_layout);
        PluginManager.getInstance().refresh(this);
        PrisTaskManager.getInstance().addListener(importListener);
        Handler h = new Handler();
        // openFile is posted to the main thread's queue, so it runs only after onCreate has
        // returned.
        h.post(new Runnable() {

            @Override
            public void run() {
                openFile();
            }
        });
    }

    final void openFile() {
        Intent i = getIntent();
        if (i != null) {
            Uri uri = i.getData();
            if (uri != null) {
                // The path comes from the data URI. Without a URI, filePath stays null and the
                // activity ends with a toast.
                filePath = uri.getPath();
                Logger.log("FileOpenActivity", "uri.toString():" + uri.toString());
            }
        }
        if (filePath != null) {

            // A book already stored under this file's hash opens directly, with no new import.
            Subscribe subscribe = SubscribeDbManager.findLocalBook(TocCache.fileHash(filePath));
            if (subscribe == null) {
                // The task id is kept so that importListener reacts only to callbacks from this
                // task.
                importTaskId = PrisTaskManager.getInstance().importLocalBook(filePath);
            } else {
                openSubscribe(subscribe);
            }
        } else {
            Logger.log("FileOpenActivity", "file path is null");
            ToastUtils.showToast(this, "无法打开该文件");
            finish();
        }
    }

    private void openSubscribe(Subscribe subscribe) {
        MimeType mime = null;
        MimeType subMime = null;
        String source = null;
        // Only local books set the MIME types and source; for any other book all three values stay
        // null when passed to dispatch.
        if (subscribe.isLocalBook()) {
            source = BookSources.SOURCE_LOCAL;
            mime = MimeType.toLocal(subscribe.getBookMime());
            subMime = MimeType.toLocal(subscribe.getBookSubMime());
        }
        Intent intent = new Intent();
        intent.putExtra("extra_subscribe", subscribe);
        try {
            PluginManager.getInstance().dispatch(this, mime, subMime, source, intent);
            DataCenter.addLastSubscribe(subscribe);
        } catch (Exception e) {
            Logger.log("FileOpenActivity", "begin read fail:" + e.toString());
        }
        // finish runs whether dispatch succeeded or threw, so the activity does not stay open
        // after an attempt.
        finish();
    };

    private ResultHandler importListener = new ResultHandler() {

        @Override
        public void notifyFeedDetailError(int taskId, int errorCode, String message) {
            // The null check must come first because comparing with the Integer unboxes it, which
            // would throw on null.
            if (importTaskId == null || taskId != importTaskId) {
                return;
            }
            Logger.log("FileOpenActivity", "add book fail");
            ToastUtils.showToast(FileOpenActivity.this, "无法打开该文件");
            finish();
        }

        @Override
        public void notifyFeedDetail(int taskId, FeedResponse response) {
            if (importTaskId == null || taskId != importTaskId) {
                return;
            }
            Subscribe subscribe = response.entries.getFirst().getSubscribeInfo();
            // The imported book is marked subscribed before it is opened.
            subscribe.setSubscribed(true);
            openSubscribe(subscribe);
        }
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(importListener);
    }

}
