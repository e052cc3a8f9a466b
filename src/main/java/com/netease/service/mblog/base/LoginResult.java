/*
 * Holds one third-party sign-in result and carries it between screens and storage. It is filled
 * from a stored account row, from the main account's info, or through setters while a sign-in
 * runs, and it is passed between components as a Parcelable. Many getters and setters are aliases
 * over the same few fields. Several getters fall back to a related field when theirs is null, so
 * callers see a name or id from whichever source set one. The parcel form writes every field in a
 * fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.netease.service.mblog.base;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.cache.AccountInfo;
import com.netease.pris.social.data.AppUserInfo;

/**
 * 第三方帐号（微博、有道、微信、QQ、手机号等）的登录结果：帐号类型、用户、令牌与状态。
 * 类型即帐号来源（WeiboAccount 的 type_weibo），状态 5 为仅绑定未保存。
 */
public class LoginResult implements Parcelable {

    private int type;
    private int state;
    private int platformType;
    private int version;
    private int sex;
    private String userId;
    private String openId;
    private String name;
    private String account;
    private String nickname;
    private String password;
    private String token;
    private String secret;
    private String portraitUrl;
    private String mainUrl;
    private String sessionId;
    private String thirdInfo;
    private String boundKey;
    private String unionId;
    private long syncTime;
    private long timestamp;
    /**
     * Starts true, so a result built in code counts as valid until it is told otherwise. A stored
     * row sets this from its own column.
     */
    private boolean valid = true;
    private boolean loggedOut;
    private boolean tokenExpired;
    private AppUserInfo userInfo;
    private OAuthFlow flow;

    public LoginResult(int type) {
        this.type = type;
    }

    /**
     * 由主帐号信息构造
     */
    public LoginResult(AccountInfo info) {
        // Copies only the type, names, password, third-party info and user info. Token, ids and
        // urls stay null, so hasValidToken is false for such a result until a token is set.
        this.type = info.getType();
        this.name = info.getName();
        this.nickname = info.getNickname();
        this.password = info.getPassword();
        this.thirdInfo = info.getThirdInfo();
        this.userInfo = info.getUserInfo();
    }

    /**
     * 由 WeiboAccountStore.COLUMNS 顺序的游标行构造
     */
    public LoginResult(Cursor cursor) {
        // Column 0 is not read, and columns 1 to 13 map one by one in the store's order. A change
        // to that column order must be matched here.
        this.account = cursor.getString(1);
        this.name = cursor.getString(2);
        this.userId = cursor.getString(3);
        this.timestamp = cursor.getLong(4);
        this.type = cursor.getInt(5);
        this.token = cursor.getString(6);
        this.secret = cursor.getString(7);
        this.mainUrl = cursor.getString(8);
        this.portraitUrl = cursor.getString(9);
        this.thirdInfo = cursor.getString(10);
        this.platformType = cursor.getInt(11);
        this.syncTime = cursor.getLong(12);
        // Any non-zero value in column 13 marks the account valid.
        this.valid = cursor.getInt(13) != 0;
    }

    // 帐号类型
    public int getType() { return type; }
    public void setType(int state) { this.state = state; }
    public int getSource() { return type; }
    public int getSnsType() { return type; }
    public int getAccountType() { return type; }
    public int getKind() { return type; }
    public int getSourceType() { return type; }

    // 结果状态
    public void setState(int state) { this.state = state; }
    public int getState() { return state; }
    public int getLoginType() { return state; }
    public int getLoginState() { return state; }
    public int getResultType() { return state; }
    public int getResultCode() { return state; }
    public int getOperation() { return state; }
    public int getStatus() { return state; }

    public int getErrorCode() { return type; }
    /**
     * Success is judged only by whether user info was attached, not by state or token.
     */
    public boolean isSuccess() { return userInfo != null; }

    // 用户
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getId() { return userId; }
    public void setId(String id) { this.userId = id; }
    public void setUid(String uid) { this.userId = uid; }
    public String getAccountId() { return userId; }

    /**
     * Falls back to userId when no open id was set, so a platform that gives a single id serves
     * both.
     */
    public String getOpenId() { return openId != null ? openId : userId; }
    public void setOpenId(String openId) {
        this.openId = openId;
        // Fills userId only while it is still null, so an id set earlier is kept.
        if (userId == null) {
            userId = openId;
        }
    }

    /**
     * Falls back to the nickname, and getNickname falls back to the name. Each therefore returns
     * the other when its own field is null, and null only when both are.
     */
    public String getName() { return name != null ? name : nickname; }
    public void setName(String name) { this.name = name; }
    /**
     * Goes through getAccount, so it yields the account, or the name when no account is set.
     */
    public String getUserName() { return getAccount(); }
    public String getAccountName() { return name; }
    public String getScreenName() { return name; }
    public void setScreenName(String name) { this.name = name; }

    /**
     * Example: with account null and name "reader", this returns "reader".
     */
    public String getAccount() { return account != null ? account : name; }
    public void setAccount(String account) {
        this.account = account;
        // Uses the account as the display name only when no name has been set yet.
        if (name == null) {
            name = account;
        }
    }
    public String getPhoneNumber() { return getAccount(); }

    public String getNickname() { return nickname != null ? nickname : name; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getNickName() { return getNickname(); }
    public void setNickName(String nickname) { this.nickname = nickname; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getAuth() { return password; }
    /**
     * 密码登录的密码（getAuth）；尚无名称的帐号（第三方）同时以它为名称。
     */
    public void setUserName(String userName) {
        this.password = userName;
        if (name == null) {
            name = userName;
        }
    }

    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }

    // 令牌
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getAccessToken() { return token; }
    public void setAccessToken(String token) { this.token = token; }

    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }
    public String getTokenSecret() { return secret; }
    public void setTokenSecret(String secret) { this.secret = secret; }

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    /**
     * Returns the raw account field, without the name fallback that getAccount applies.
     */
    public String getKey() { return account; }
    /**
     * Routes through setAccount, so a key also becomes the name when none is set.
     */
    public void setKey(String key) { setAccount(key); }
    public String getBoundKey() { return boundKey; }
    public String getUnionId() { return unionId; }
    public void setUnionId(String unionId) { this.unionId = unionId; }
    public void setBoundKey(String boundKey) { this.boundKey = boundKey; }

    // 头像与主页
    public String getPortraitUrl() { return portraitUrl; }
    public void setPortraitUrl(String url) { this.portraitUrl = url; }
    public String getAvatarUrl() { return portraitUrl; }
    public void setAvatarUrl(String url) { this.portraitUrl = url; }
    public String getImageUrl() { return portraitUrl; }
    public void setImageUrl(String url) { this.portraitUrl = url; }
    public String getProfileImageUrl() { return portraitUrl; }

    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String url) { this.mainUrl = url; }
    public String getProfileUrl() { return mainUrl; }
    public void setProfileUrl(String url) { this.mainUrl = url; }

    public int getPlatformType() { return platformType; }
    public void setPlatformType(int platformType) { this.platformType = platformType; }

    public long getSyncTime() { return syncTime; }
    public void setSyncTime(long syncTime) { this.syncTime = syncTime; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public String getThirdInfo() { return thirdInfo; }
    public void setThirdInfo(String thirdInfo) { this.thirdInfo = thirdInfo; }

    public AppUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(AppUserInfo userInfo) { this.userInfo = userInfo; }

    public OAuthFlow getFlow() { return flow; }
    public void setFlow(OAuthFlow flow) { this.flow = flow; }

    /**
     * Stores into the same flow field as setFlow.
     */
    public void setAuthorizeCallback(OAuthFlow flow) { this.flow = flow; }

    // 有效性
    public boolean isValid() { return valid; }
    public void setValid(boolean valid) { this.valid = valid; }

    /**
     * 令牌是否可用：有效且有令牌
     */
    public boolean hasValidToken() { return valid && !TextUtils.isEmpty(token); }

    /**
     * Bound means the same as holding a usable token: the valid flag is set and the token is
     * non-empty. An invalid result or a blank token therefore reads as unbound.
     */
    public boolean isBound() { return hasValidToken(); }

    public boolean isTokenExpired() { return tokenExpired; }
    public void setTokenExpired(boolean expired) { this.tokenExpired = expired; }

    public boolean isLoggedOut() { return loggedOut; }
    public void setLoggedOut(boolean loggedOut) { this.loggedOut = loggedOut; }

    /**
     * 好友列表等缓存文件名：类型_用户
     */
    public String getCacheKey() {
        // Without a user id there is no key, so callers get null rather than a name ending in
        // "_null".
        if (userId == null) {
            return null;
        }
        // Example: type 3 and user id "42" give "3_42".
        return type + "_" + userId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added or moved must
     * change both methods together, or every later value is misread.
     */
    protected LoginResult(Parcel in) {
        type = in.readInt();
        state = in.readInt();
        platformType = in.readInt();
        version = in.readInt();
        sex = in.readInt();
        userId = in.readString();
        openId = in.readString();
        name = in.readString();
        account = in.readString();
        nickname = in.readString();
        password = in.readString();
        token = in.readString();
        secret = in.readString();
        portraitUrl = in.readString();
        mainUrl = in.readString();
        sessionId = in.readString();
        thirdInfo = in.readString();
        boundKey = in.readString();
        unionId = in.readString();
        syncTime = in.readLong();
        timestamp = in.readLong();
        // The four flags travel as one boolean array, and its last slot says whether a parcelled
        // user info follows.
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        valid = flags[0];
        loggedOut = flags[1];
        tokenExpired = flags[2];
        // User info is read only when its flag is set, matching the conditional write.
        userInfo = flags[3] ? (AppUserInfo) in.readParcelable(AppUserInfo.class.getClassLoader()) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(platformType);
        dest.writeInt(version);
        dest.writeInt(sex);
        dest.writeString(userId);
        dest.writeString(openId);
        dest.writeString(name);
        dest.writeString(account);
        dest.writeString(nickname);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeString(secret);
        dest.writeString(portraitUrl);
        dest.writeString(mainUrl);
        dest.writeString(sessionId);
        dest.writeString(thirdInfo);
        dest.writeString(boundKey);
        dest.writeString(unionId);
        dest.writeLong(syncTime);
        dest.writeLong(timestamp);
        // The array must stay four long, because readBooleanArray on the reading side expects the
        // same length as the array it fills.
        dest.writeBooleanArray(new boolean[] { valid, loggedOut, tokenExpired, userInfo != null });
        // User info is written only when present, and its flag in the array tells the reader
        // whether to expect it.
        if (userInfo != null) {
            dest.writeParcelable(userInfo, flags);
        }
    }

    /**
     * Lets Android rebuild results from a parcel through the protected Parcel constructor, and
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
