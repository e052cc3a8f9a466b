/*
 * Loads a list of strings from SubscribeDbManager off the UI thread, then hands it to a newly
 * built FileListAdapter and opens the book folder. A loading dialog covers the query.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.pris.activity.adapter.FileListAdapter;
import com.netease.pris.cache.SubscribeDbManager;

import java.io.File;
import java.util.List;

class LocalBookScanTask extends AsyncTask<Void, Void, List<String>> {

    final LocalBookImportActivity activity;
    private Context context;
    private File bookFolder;

    public LocalBookScanTask(LocalBookImportActivity activity, Context context, File aBookFolder) {
        super();
        this.activity = activity;
        this.context = context;
        this.bookFolder = aBookFolder;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        return scanLocalBooks(params);
    }

    @Override
    protected void onPostExecute(List<String> pathList) {
        showBooks(pathList);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog stays up for the whole query.
        activity.showLoadingDialog();
    }

    protected List<String> scanLocalBooks(Void... params) {
        return SubscribeDbManager.findSubscribeIds();
    }

    /**
     * Runs on the UI thread after the query. The same list becomes both activity.pendingPaths and
     * the adapter's imported paths, while activity.displayNames goes in as the pending paths. The
     * adapter is fully set up before navigateTo opens bookFolder.
     */
    protected void showBooks(List<String> pathList) {
        activity.hideLoadingDialog();
        activity.pendingPaths = pathList;
        activity.fileAdapter = new FileListAdapter(context, false);
        FileListAdapter fileAdapter = activity.fileAdapter;
        fileAdapter.setImportedPaths(activity.pendingPaths);
        fileAdapter.setImportListener(activity);
        fileAdapter.setPendingPaths(activity.displayNames);
        activity.navigateTo(bookFolder, true);
    }
}
