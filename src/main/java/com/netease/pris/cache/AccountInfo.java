package com.netease.pris.cache;

import android.text.TextUtils;

import com.netease.pris.social.data.AppUserInfo;
import com.netease.settings.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are package-private and written directly by AccountStore. password holds the
 * decrypted value.
 */
public class AccountInfo {
    String name;
    String password;
    String nickname;
    String thirdInfo;
    int type;
    String info;
    AppUserInfo userInfo;
    
    /**
     * Leaves the object in the same state as a fresh instance, with type 0.
     */
    protected void reset() {
        name = null;
        password = null;
        nickname = null;
        thirdInfo = null;
        type = 0;
        info = null;
        userInfo = null;
    }
    
    /**
     * Return the password of this account.
     * 
     * @return The password
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Returns the type of this account.
     * 
     * @return The type of this account.
     */
    public int getType() {
        return type;
    }
    
    /**
     * Return the displayed name of this account
     * 
     * @return The name string to be displayed
     */
    public String getDisplayName() {
        return AppPrefs.getIconAccount(name);
    }

    public AppUserInfo getUserInfo() {
        // Parses the stored JSON once and caches the result. If parsing fails, the method returns
        // null and tries again on the next call.
        if (null == userInfo && !TextUtils.isEmpty(info)) {
            try {
                userInfo = new AppUserInfo(new JSONObject(info));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThirdInfo() {
        return thirdInfo;
    }
}
