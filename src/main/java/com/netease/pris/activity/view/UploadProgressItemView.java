/*
 * List row showing one transfer's book name, progress bar and percentage, inflated from
 * R.layout.wifi_transfering_book_item. setUploadFile must come before updateProgress or the
 * getters, since the task starts null. A paused task is shown as complete.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class UploadProgressItemView extends LinearLayout {

    ProgressBar progressBar;
    TextView bookNameView;
    TextView percentView;
    Context context;
    com.netease.server.DownloadTask uploadFile;

    public UploadProgressItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        RelativeLayout layoutView = (RelativeLayout)((LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.wifi_transfering_book_item, null);
        addView(layoutView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = (ProgressBar)layoutView.findViewById(R.id.progressBar_download);
        // The progress bar's drawable comes from the current skin.
        progressBar.setProgressDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.synchronize_book_item_progressbar_color));
        bookNameView = (TextView)layoutView.findViewById(R.id.textView_book_name);
        percentView = (TextView)layoutView.findViewById(R.id.textView_download_percent);
    }

    public void setUploadFile(com.netease.server.DownloadTask file) {
        this.uploadFile = file;
        // A paused task is drawn at 100%, and its real progress is not shown.
        if (uploadFile.getPaused()) {
            showComplete();
        } else {
            updateProgress();
        }
        bookNameView.setText(uploadFile.getName());
    }

    public void updateProgress() {
        // Scales a 0–1 fraction to at most 95: 0.5 gives 47 after truncation and 1.0 gives 95.
        // Only showComplete() shows 100.
        int percent = (int)(uploadFile.getProgress() * 95 / 1.0f);
        progressBar.setProgress(percent);
        percentView.setText(percent + "%");
    }

    public void showComplete() {
        progressBar.setProgress(100);
        percentView.setText("100%");
    }

    public String getUploadFileName() {
        return uploadFile.getName();
    }

    public com.netease.server.DownloadTask getUploadFile() {
        return uploadFile;
    }
}
