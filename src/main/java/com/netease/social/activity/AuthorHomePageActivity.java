package com.netease.social.activity;

import android.app.Activity;

/**
 * An author's home page: the user home page of the author's account, which shows the author
 * profile with the user's books and actions.
 */
public class AuthorHomePageActivity {

    public static void start(Activity activity, String authorId) {
        UserHomePageActivity.startWithUserId(activity, authorId);
    }
}
