/*
 * Loads the offline subscription list in the background and shows it on the owner screen. In the
 * background, it resets the stored counts if the offline service is not running, then queries the
 * store; a query exception yields a null cursor. Back on the UI thread, a null cursor shows the
 * empty view. Otherwise it sets the last update time, builds the adapter over the cursor, and
 * restores the saved list position. A cursor with no rows also switches to the empty view.
 */
package com.netease.pris.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.OfflineDownloadAdapter;
import com.netease.pris.app.PrisApp;
import com.netease.pris.cache.OfflineStore;
import com.netease.settings.AppPrefs;

import java.util.Date;

class OfflineDownloadLoadTask extends AsyncTask<Void, Void, Cursor> {
    final OfflineDownloadInfoList owner;

    public OfflineDownloadLoadTask(OfflineDownloadInfoList a) {
        owner = a;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadCursor(params);
    }

    @Override
    protected void onPostExecute(Cursor result) {
        populateList(result);
    }

    protected Cursor loadCursor(Void... params) {
        PrisApp app = PrisApp.getInstance();
        // Counts are reset only while no offline service runs; a running download's counts are
        // left as they are.
        if (!app.isOfflineServiceRunning()) {
            OfflineStore.resetAllCounts();
        }
        Cursor cursor = null;
        try {
            cursor = OfflineStore.queryOfflineSubscribes();
        } catch (Exception e) {

        }
        return cursor;
    }

    protected void populateList(Cursor result) {
        PrisApp app = PrisApp.getInstance();
        if (app.isOfflineServiceRunning()) {
            owner.showDownloadAnimation();
        }
        if (result == null || result.getCount() < 0) {
            owner.emptyView.setVisibility(View.VISIBLE);
            owner.contentView.setVisibility(View.GONE);
            return;
        }
        long lastTime = AppPrefs.getLastOfflineTime();
        // A stored time of zero or less hides the update-time label.
        if (lastTime > 0) {
            owner.updateTimeView.setVisibility(View.VISIBLE);
            Date date = new Date(lastTime);
            owner.updateTimeView.setText(owner.getString(R.string.update_time_format_text,
                    DateTimeUtils.getFriendlyDateText(owner, date)));
        } else {
            owner.updateTimeView.setVisibility(View.GONE);
        }
        owner.adapter = new OfflineDownloadAdapter(owner, result, true);
        // The owner listens to the adapter's cursor and handles item clicks, so it must implement
        // both listener types.
        owner.adapter.setCursorListener(owner);
        owner.listView.setAdapter(owner.adapter);
        // -1 marks that no list position was saved.
        if (owner.currentPos != -1) {
            owner.listView.setSelection(owner.currentPos);
        }
        owner.listView.setOnItemClickListener(owner);

        // With zero rows the adapter is still installed, but the empty view replaces the content.
        if (result.getCount() == 0) {
            owner.emptyView.setVisibility(View.VISIBLE);
            owner.contentView.setVisibility(View.GONE);
        }
    }
}
