/*
 * Sorts a list of followed users by name on a background thread, then installs it on the pick
 * screen. It stores the list as allFriends, wraps it in a new FriendPickAdapter with the screen's
 * pick type, and hides the waiting view.
 */
package com.netease.social.activity;

import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.social.data.AppUserFriends;
import com.netease.social.activity.action.FriendPickAdapter;
import com.netease.social.utils.PrivacyTextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts the followed users by name off the main thread, then shows them in the pick list.
 */
class FriendsLoadTask extends AsyncTask<ArrayList<AppUserFriends>, Void, ArrayList<AppUserFriends>> {

    private final GuysPickActivity activity;

    FriendsLoadTask(GuysPickActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<AppUserFriends> doInBackground(ArrayList<AppUserFriends>... params) {
        // A missing or null argument yields an empty list, so the pick screen still gets an
        // adapter. Otherwise the caller's own list is sorted in place.
        ArrayList<AppUserFriends> friends = params.length > 0 && params[0] != null ? params[0]
                : new ArrayList<AppUserFriends>();
        Collections.sort(friends, new Comparator<AppUserFriends>() {
            @Override
            public int compare(AppUserFriends a, AppUserFriends b) {
                return PrivacyTextUtils.compareNames(activity, a.getName(), b.getName());
            }
        });
        return friends;
    }

    @Override
    protected void onPostExecute(ArrayList<AppUserFriends> friends) {
        // Skipped when the screen is already closing.
        if (activity.isFinishing()) {
            return;
        }
        activity.allFriends = friends;
        activity.adapter = new FriendPickAdapter(activity, friends, activity.pickType);
        activity.listView.setAdapter(activity.adapter);
        activity.waitingContainer.setVisibility(View.GONE);
    }
}
