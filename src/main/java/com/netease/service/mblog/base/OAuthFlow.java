package com.netease.service.mblog.base;

/**
 * The authorization step of an OAuth sign-in: the page to open, the address the page returns to,
 * and what to do with the answer. The binding screen opens url, watches for callbackUrl and hands
 * the returned values to submit.
 */
public abstract class OAuthFlow {

    public final String url;
    public final String callbackUrl;
    protected final LoginResult result;

    public OAuthFlow(LoginResult result, String url, String callbackUrl) {
        this.result = result;
        this.url = url;
        this.callbackUrl = callbackUrl;
    }

    /**
     * The page's answer: token (or type), key (verifier or open id) and the raw response.
     */
    public void submit(String token, String key, String response) {
        onAuthorize(token, key, response);
    }

    public abstract void onAuthorize(String token, String key, String response);
}
