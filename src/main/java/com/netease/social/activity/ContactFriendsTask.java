/*
 * Runs a contacts query off the main thread and turns each phone row into an AppUserFriends entry
 * of the phone source type. Back on the main thread it either hides the invite screen's loading
 * view or queues a friends update request with the server. The activity supplies the query
 * projection and the content resolver, and it receives the request id in its pendingRequests list.
 */
package com.netease.social.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.social.utils.PrivacyTextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (name and number), grouped by the name's initial, and asks the server
 * which of them use the app; the answer reaches the invite screen's onFriendsList.
 */
class ContactFriendsTask extends AsyncTask<Void, Void, List<AppUserFriends>> {

    /** Account type of a phone number. */
    private static final int SOURCE_PHONE = -5;

    private final InviteFriendsActivity activity;
    private final OnRightDirectionListener listener;

    ContactFriendsTask(InviteFriendsActivity activity, OnRightDirectionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected List<AppUserFriends> doInBackground(Void... params) {
        List<AppUserFriends> friends = new ArrayList<AppUserFriends>();
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;
        try {
            // Rows come sorted by display name. The loop reads column 0 as the name and column 1
            // as the number, so the activity's projection must list them in that order.
            cursor = resolver.query(Phone.CONTENT_URI, activity.projection, null, null,
                    Phone.DISPLAY_NAME + " ASC");
            // Checking isCancelled in the loop condition lets a cancelled task stop early and
            // return the entries gathered so far.
            while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Only digits and plus signs are kept, so "(012) 345-67" becomes "01234567". This
                // form is the friend id, and it is also the screen name when the contact has no
                // name.
                number = number.replaceAll("[^0-9+]", "");
                AppUserFriends friend = new AppUserFriends();
                friend.setScreenName(TextUtils.isEmpty(name) ? number : name);
                friend.setFriendId(number);
                friend.setType(SOURCE_PHONE);
                friend.setExtra(PrivacyTextUtils.getMaskedInitial(activity, friend.getScreenName()));
                friends.add(friend);
            }
        } catch (SecurityException e) {
            // no permission to read the contacts
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friends;
    }

    @Override
    protected void onPostExecute(List<AppUserFriends> friends) {
        // The activity may have closed while the query ran, so nothing on it is touched then.
        if (activity.isFinishing()) {
            return;
        }
        // With no usable contacts there is nothing to ask the server, so the loading view is
        // hidden here. Otherwise the returned request id is recorded and the loading view is left
        // as it is.
        if (friends.isEmpty()) {
            activity.hideLoading();
            return;
        }
        activity.pendingRequests.add(SocialTaskManager.updateFriendsRequest(SOURCE_PHONE, friends));
    }
}
