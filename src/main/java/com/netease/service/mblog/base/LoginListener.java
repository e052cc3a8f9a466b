package com.netease.service.mblog.base;

/**
 * Told of every third-party account result: sign-ins, and posts and queries made with the account.
 */
public interface LoginListener {

    void onLoginResult(int serial, int type, LoginResult result);

    void onLoginError(int serial, int type, WeiboError error);

    void onPostResult(int serial, int type, MblogPostResult result);

    void onPostError(int serial, int type, WeiboError error);

    void onQueryResult(int serial, int type, MblogPostResult result);

    void onQueryError(int serial, int type, WeiboError error);
}
