package com.netease.service.mblog.base;

/**
 * The third-party user a post or query was made as: the account type and the user's id there.
 */
public class MblogPostResult {

    private final int type;
    private String userId;

    public MblogPostResult(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
