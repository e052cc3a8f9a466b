/*
 * Keeps the main (currently logged-in) account in two places: rows of the Account content
 * provider, and a static AccountInfo cache filled lazily from the first row with main=1 whose name
 * is not the anonymous user. The get* readers go through the cache, while queryAccountName,
 * queryThirdInfo, getStoredPassword and getAccountType query the provider on every call. saveLogin
 * and saveCredentialsWithRefresh clear the main flag, update the cache, then update or insert the
 * row for the new name with main=1. logout resets the cache and clears the flag, keeping the row.
 * Any writer must change both the cache and the table to keep them in step.
 */
package com.netease.pris.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.provider.Account;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.util.PDEEngine;

import java.util.LinkedList;
import java.util.List;

public class AccountStore {
    /**
     * Readers fetch values by position in this projection: 1 name, 2 password, 7 first_login, 8
     * nickname, 9 a_third_info, 10 a_type, 11 a_info. Reordering or inserting entries silently
     * shifts those reads.
     */
    static String[] columns = new String[] {
            "_id",
            "name",
            "password",
            "last_login",
            "auot_login",
            "main",
            "other",
            "first_login",
            "nickname",
            "a_third_info",
            "a_type",
            "a_info"
    };
    /**
     * Null until the first lazy load. It is then replaced by a new object and not set back to null
     * in this class, so logout clears fields through reset() instead.
     */
    static AccountInfo accountInfo;
    
    /**
     * The cache object is created before the context check, so callers that dereference
     * accountInfo right after this call get an empty AccountInfo instead of null when no context
     * or no matching row exists. Only the first matching row is read, and the stored password
     * passes through PDEEngine.PDecrypt before caching.
     */
    private static synchronized void loadAccountFromDb() {
        accountInfo = new AccountInfo();
        
        Context context = ShareTextHelper.getContext();
        if (null == context) {
            return;
        }
        
        Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI, columns,
                "main=1 AND name <> '"
                        + ProtocolRequestFactory.anonymousUser + "'", null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                accountInfo.name = cursor.getString(1);
                accountInfo.password = PDEEngine.PDecrypt(context, cursor.getString(2));
                accountInfo.nickname = cursor.getString(8);
                accountInfo.thirdInfo = cursor.getString(9);
                accountInfo.type = cursor.getInt(10);
                accountInfo.info = cursor.getString(11);
            }
            
            cursor.close();
        }
    }
    
    /**
     * Runs the same main-account query as loadAccountFromDb but returns one raw column and leaves
     * the cache alone. It returns null when there is no context, no matching row, or the query
     * throws.
     */
    private static String queryColumn(int columnIndex) {
        String queryString = null;
        Context context = ShareTextHelper.getContext();
        if (null == context) {
            return null;
        }
        
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Account.CONTENT_URI, columns,
                    "main=1 AND name <> '"
                            + ProtocolRequestFactory.anonymousUser + "'", null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    queryString = cursor.getString(columnIndex);
                }
                
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return queryString;
    }
    
    /**
     * Query the name of the account that is logged in as main
     * 
     * @return the name of the main account, null if no account has been
     *         saved yet
     */
    public static String queryAccountName() {
        return queryColumn(1);
    }
    
    /**
     * Query the third info of the account that is logged in as main
     * 
     * @return the third info of the main account, null if no account has
     *         been saved yet
     */
    public static String queryThirdInfo() {
        return queryColumn(9);
    }
    
    /**
     * Query the password of the account that is logged in as main
     * 
     * @return the password of the main account, null if no account has
     *         been saved yet
     */
    public static String getStoredPassword() {
        // queryColumn(2) returns the stored, encoded form, so it is decoded here. A null stays
        // null, and if the context is gone by now the result is also null.
        String password = queryColumn(2);
        if (null != password) {
            Context context = ShareTextHelper.getContext();
            password = (null != context) ? PDEEngine.PDecrypt(context, password) : null;
        }
        
        return password;
    }
    
    /**
     * Query the type of the account that is logged in as main
     * 
     * @return the type of the main account, -2 if no account has
     *         been saved yet
     */
    public static int getAccountType() {
        // -2 is the sentinel for no context, no main row or a failed query; it differs from the
        // stored types 0 and 1 that listAllThirdInfo selects.
        int type = -2;
        Context context = ShareTextHelper.getContext();
        if (null == context) {
            return -2;
        }
        
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Account.CONTENT_URI, columns,
                    "main=1 AND name <> '"
                            + ProtocolRequestFactory.anonymousUser + "'", null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    type = cursor.getInt(10);
                }
                
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return type;
    }
    
    public static LoginResult getLoginResult() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        // An empty cached name covers both "no main row was found" and "logout reset the cache",
        // and either way yields null.
        return (TextUtils.isEmpty(accountInfo.name)) ? null : (new LoginResult(accountInfo));
    }
    
    public static String getAccountName() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        return accountInfo.name;
    }
    
    public static String getThirdInfo() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        return accountInfo.thirdInfo;
    }
    
    /**
     * The display value comes from AppPrefs keyed by the cached account name, the same key
     * saveSetting and saveLogin write the avatar under.
     */
    public static String getDecodedName() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        return accountInfo.getDisplayName();
    }
    
    public static String getPassword() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        return accountInfo.password;
    }
    
    public static String getNickname() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }

        return accountInfo.nickname;
    }

    /**
     * Query user info as an AppUserInfo instance
     * @return the user info as an AppUserInfo instance
     *         If account not login, null will be returned
     */
    public static AppUserInfo getUserInfo() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }

        return accountInfo.getUserInfo();
    }
    
    /**
     * Does nothing if the cache was never loaded, and unlike the getters it does not trigger a
     * load. The table row is updated only when a name is cached.
     */
    public static void setNickname(String nickname) {
        if (null == accountInfo) {
            return;
        }
        
        accountInfo.nickname = nickname;
        
        Context context = ShareTextHelper.getContext();
        if (null == context) {
            return;
        }
        
        if (!TextUtils.isEmpty(accountInfo.name)) {
            ContentValues values = new ContentValues();
            values.put("nickname", nickname);
            context.getContentResolver().update(Account.CONTENT_URI, values, "name=?",
                    new String[] {
                        accountInfo.name
                    });
        }
    }
    
    /**
     * Stores the given value in AppPrefs under the current cached name; updateUserInfo passes the
     * profile avatar here.
     */
    public static void saveSetting(String name) {
        if (null != accountInfo) {
            AppPrefs.setIconAccount(accountInfo.name, name);
        }
    }
    
    private static void clearPending() {
    }
    
    /**
     * Loads first so that reset() has an object to act on. The account row itself stays, so
     * hasAccount and the list methods still see it afterwards.
     */
    public static void logout() {
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        accountInfo.reset();
        clearMainFlag();
        clearPending();
    }
    
    private static void clearMainFlag() {
        Context context = ShareTextHelper.getContext();
        if (null == context) {
            return;
        }
        
        ContentValues values = new ContentValues();
        values.put("main", 0);
        // A null selection clears main on every row, not just the current account's.
        context.getContentResolver().update(Account.CONTENT_URI, values, null, null);
    }
    
    /**
     * Counts every row, including the anonymous user; the empty projection is enough because only
     * the row count is used.
     */
    public static int getAccountCount() {
        int count = 0;
        Cursor cursor = ShareTextHelper.getContext().getContentResolver()
                .query(Account.CONTENT_URI, new String[0], null, null, null);
        if (null != cursor) {
            count = cursor.getCount();
            cursor.close();
        }
        
        return count;
    }
    
    /**
     * Type 0 is delegated to listAllThirdInfo, which returns rows of both type 0 and type 1. For
     * any other type it returns the a_third_info of each matching non-anonymous row, so type 2
     * builds the selection a_type=2 AND name <> anonymousUser.
     */
    public static List<String> listThirdInfo(final int type) {
        List<String> accounts = new LinkedList<String>();
        if (0 == type) {
            return listAllThirdInfo();
        }
        
        String[] columns = new String[] {
            "a_third_info"
        };
        String selection = "a_type=" + type + " AND name"
                + " <> '" + ProtocolRequestFactory.anonymousUser + "'";
        Cursor cursor = ShareTextHelper.getContext().getContentResolver()
                .query(Account.CONTENT_URI, columns, selection, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    accounts.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            
            cursor.close();
        }
        
        return accounts;
    }
    
    public static List<String> listAllThirdInfo() {
        List<String> accounts = new LinkedList<String>();
        String[] columns = new String[] {
                "a_type", "name", "a_third_info"
        };
        String selection = "a_type IN (0,1) AND name <> '"
                + ProtocolRequestFactory.anonymousUser + "'";
        Cursor cursor = ShareTextHelper.getContext().getContentResolver()
                .query(Account.CONTENT_URI, columns, selection, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    // Type-0 rows contribute their account name and type-1 rows their third info,
                    // so rows (0, "userA", x) and (1, "userB", "t9") yield ["userA", "t9"].
                    if (cursor.getInt(0) == 0) {
                        accounts.add(cursor.getString(1));
                    } else {
                        accounts.add(cursor.getString(2));
                    }
                } while (cursor.moveToNext());
            }
            
            cursor.close();
        }
        
        return accounts;
    }
    
    /**
     * The name argument selects the row to update, since for non-zero types this method also
     * replaces the name column. The cache is updated even if name is not the cached main account.
     * The nickname changes only when a profile is present, and saveSetting runs before the cached
     * name is replaced, so the avatar is stored under the previous name.
     */
    public static void updateUserInfo(Context context, String name, AppUserInfo info) {
        if (null == context || TextUtils.isEmpty(name) || null == info) {
            return;
        }
        
        if (null == accountInfo) {
            loadAccountFromDb();
        }
        
        accountInfo.userInfo = info;
        
        ContentValues values = new ContentValues();
        if (null != info.getProfileInfo()) {
            accountInfo.nickname = info.getProfileInfo().getNickname();
            saveSetting(info.getProfileInfo().getAvatar());
        }
        
        accountInfo.info = info.toJson().toString();
        values.put("nickname", accountInfo.nickname);
        values.put("a_info", accountInfo.info);
        // For type 0 the user id is kept as third info and the name is unchanged; for other types
        // the user id becomes the account name itself.
        if (0 == accountInfo.type) {
            accountInfo.thirdInfo = info.getUserId();
            values.put("a_third_info", accountInfo.thirdInfo);
        } else {
            accountInfo.name = info.getUserId();
            values.put("name", accountInfo.name);
        }
        
        context.getContentResolver().update(Account.CONTENT_URI, values, "name=?",
                new String[] {
                    name
                });
    }
    
    /**
     * Steps run in order: record third-party logins via WeiboAccountStore, copy local data to
     * userName when userInfo is flagged, refresh push messages and sync, then move the main flag,
     * update the cache and write the row. It returns true only when the update hits a row or the
     * insert returns a non-negative id. It returns false for empty userName or null arguments.
     * userInfo must have a profile unless in guest mode, because it is read without a null check.
     */
    public static boolean saveLogin(Context context, String userName, LoginResult loginRet,
            AppUserInfo userInfo) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(userName) || null == loginRet || null == userInfo) {
                break;
            }

            if (0 != loginRet.getType()) {
                if (1 == loginRet.getType()) {
                    loginRet.setThirdInfo(loginRet.getThirdInfo());
                }
                
                // Login by an third-party account
                WeiboAccountStore.saveLogin(context, userName, loginRet);
            }
            // The flag decides both whether local favorites, accounts and books are copied into
            // userName and what refreshPushMessages receives.
            boolean migrated = userInfo.isFlagged();
            if (migrated) {
                // Need to migrate all items
                FavoriteDao.copyFavorites(context, userName);
                PrisTaskManager.getInstance().uploadLocalFavorites();
                WeiboAccountStore.migrateAccount(context, userName);
                SubscribeDbManager.copyLocalBooksForAccount(userName);
                SubscribeDbManager.copyShelfBooksForAccount(userName);
                BookDao.copyBookRowsToAccount(context, userName);
            }
            
            PrisTaskManager.getInstance().refreshPushMessages(migrated);
            
            BookDao.resetCaches();
            PrisTaskManager.getInstance().queryAccountSync();
            // Update logined account, will clear the old login info
            if (null == accountInfo) {
                loadAccountFromDb();
            }
            // When a name is cached, every row loses main here, so the row written below ends up
            // the only one with main=1. The step is skipped when the cache has no account name.
            if (!TextUtils.isEmpty(accountInfo.name)) {
                clearMainFlag();
            }
            
            // In guest mode the cache is reset, so the row below gets null nickname, third info
            // and a_info and a_type 0, while name and password still come from the arguments.
            if (ServiceFacade.getInstance().isGuest()) {
                accountInfo.reset();
            } else {
                // Set current login
                accountInfo.name = userName;
                accountInfo.password = loginRet.getPassword();
                accountInfo.nickname = userInfo.getProfileInfo().getNickname();
                // Third-party logins keep the third info from the login result; type 0 uses the
                // user id as third info, matching what updateUserInfo writes.
                if (0 != loginRet.getType()) {
                    accountInfo.thirdInfo = loginRet.getThirdInfo();
                } else {
                    accountInfo.thirdInfo = userInfo.getUserId();
                }
                
                accountInfo.type = loginRet.getType();
                accountInfo.userInfo = userInfo;
                accountInfo.info = userInfo.toJson().toString();
                AppPrefs.setIconAccount(accountInfo.name, userInfo.getProfileInfo().getAvatar());
            }
            
            clearPending();
            
            // Save login record into database
            String encryptPassword = PDEEngine.PEncrypt(context, loginRet.getPassword());
            ContentValues values = new ContentValues();
            values.put("name", userName);
            values.put("password", encryptPassword);
            values.put("main", 1);
            values.put("nickname", accountInfo.nickname);
            values.put("a_third_info", accountInfo.thirdInfo);
            values.put("a_type", accountInfo.type);
            values.put("a_info", accountInfo.info);
            
            // Update-or-insert keyed by name, so logging in again as the same user rewrites that
            // row instead of adding another.
            if (hasAccount(context, userName)) {
                int updated = context.getContentResolver().update(Account.CONTENT_URI, values,
                        "name =?", new String[] {
                            userName
                        });
                ret = updated > 0;
            } else {
                Uri ok = context.getContentResolver().insert(Account.CONTENT_URI, values);
                try {
                    // parseId throws if the returned URI does not end in a numeric id, and that
                    // case is reported as false.
                    ret = (null != ok && ContentUris.parseId(ok) >= 0) ? true : false;
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        } while (false);
        
        return ret;
    }
    
    /**
     * A refresh time of 0 means the refresh column is not written at all.
     */
    public static boolean saveCredentials(Context context, String name, String password) {
        return saveCredentialsWithRefresh(context, name, password, 0);
    }

    /**
     * Same flag, cache and upsert sequence as saveLogin, but it writes only name, password, main
     * and optionally refresh. The cached nickname, third info, type and info are left as they
     * were.
     */
    public static boolean saveCredentialsWithRefresh(Context context, String name, String password,
            long refreshTime) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
                break;
            }
            
            if (null == accountInfo) {
                loadAccountFromDb();
            }
            if (!TextUtils.isEmpty(accountInfo.name)) {
                clearMainFlag();
            }
            
            if (ServiceFacade.getInstance().isGuest()) {
                accountInfo.reset();
            } else {
                // Set current login
                accountInfo.name = name;
                accountInfo.password = password;
            }
            
            clearPending();
            
            // Save login record into database
            String encryptPassword = PDEEngine.PEncrypt(context, password);
            if (hasAccount(context, name)) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("password", encryptPassword);
                values.put("main", 1);
                // Only a positive refreshTime is stored; 0 or negative leaves any existing refresh
                // value in the row untouched.
                if (refreshTime > 0) {
                    values.put("refresh", refreshTime);
                }
                int updated = context.getContentResolver().update(Account.CONTENT_URI, values,
                        "name =?", new String[] {
                            name
                        });
                ret = updated > 0;
            } else {
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("password", encryptPassword);
                values.put("main", 1);
                if (refreshTime > 0) {
                    values.put("refresh", refreshTime);
                }
                Uri ok = context.getContentResolver().insert(Account.CONTENT_URI, values);
                try {
                    ret = (null != ok && ContentUris.parseId(ok) >= 0) ? true : false;
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        } while (false);
        
        return ret;
    }
    
    /**
     * @return true if name and password are the same as the
     *         main account's. Guest user always returns true
     */
    public static boolean isCurrentCredential(Context context, String name, String password) {
        // Guest mode returns true without looking at name or password.
        if (ServiceFacade.getInstance().isGuest()) {
            return true;
        }
        
        if (null == accountInfo) {
            loadAccountFromDb();
        }

        // Compares with the cached plain password, not the encoded table value. A null name or
        // password gives false, as does a cache left empty by logout.
        return (null != name && null != password && null != accountInfo && name.equals(accountInfo.name)
                        && password.equals(accountInfo.password));
    }
    
    /**
     * The stored flag is the inverse of alread: true writes 0 and false writes 1. isFirstLogin
     * reports true when the stored value is 0, so setFirstLogin(ctx, u, true) makes
     * isFirstLogin(ctx, u) return true.
     */
    public static void setFirstLogin(Context context, String userName, boolean alread) {
        if (TextUtils.isEmpty(userName) || null == context) {
            return;
        }
        
        String selection = "name = ? ";
        
        ContentValues values = new ContentValues();
        values.put("first_login", alread ? 0 : 1);
        
        context.getContentResolver().update(Account.CONTENT_URI, values, selection, new String[] {
            userName
        });
    }
    
    public static boolean isFirstLogin(Context context, String userName) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(userName) || null == context) {
                break;
            }
            
            String selection = "name = ? ";
            Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI, columns,
                    selection, new String[] {
                        userName
                    }, null);
            if (null != cursor && cursor.moveToFirst()) {
                // Index 7 of columns is first_login.
                int flag = cursor.getInt(7);
                ret = (flag == 0);
                cursor.close();
            } else {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } while (false);
        return ret;
    }
    
    /**
     * Has this user logined before
     */
    public static boolean hasAccount(Context context, String name) {
        boolean has = false;
        if (null == context || TextUtils.isEmpty(name)) {
            return false;
        }
        
        Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI, columns,
                "name =?", new String[] {
                    name
                }, null);
        if (null != cursor) {
            has = cursor.moveToFirst();
            cursor.close();
        }
        
        return has;
    }
}
