/*
 * Runs one of four Weibo API calls, chosen by the task type fixed at construction: fetch a user
 * profile (4099), follow a user (4100), check whether one user follows another (4101), or download
 * the logged-in account's friend list (4102). Each static factory sets the fields its type needs.
 * execute builds and sends the matching request, and onSuccess parses the response by the same
 * type before notifying the listener. The friend list is paged: each page is appended to the
 * shared friends list, and execute runs again with the server's next cursor until that cursor
 * reaches zero or totalCount. The list is then sorted, written to a per-account cache file and
 * delivered. Unless forceRefresh is set, an existing cache file is returned without any network
 * call.
 */
package com.netease.service.mblog.sina;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.CallbackTask;
import com.netease.net.cache.CacheManager;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.social.utils.PrivacyTextUtils;
import com.netease.social.utils.SocialUtils;
import com.netease.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsTransaction extends ApiTask {

    /**
     * Holds the uid that is shown for 4099, the uid that is followed for 4100, and the source_id
     * for 4101.
     */
    String userId;

    /**
     * Collects the parsed friends across pages. It is created on the first page and reused by
     * later pages, because the same task instance runs execute again for each page.
     */
    List<AppUserFriends> friends;

    /**
     * Login read at construction. Its cache key names the friend cache file, both when reading and
     * when writing it.
     */
    LoginResult loginResult;

    String targetId; // target of the follow check

    /**
     * totalCount is the caller's cap on how many friends to fetch. cursor is the offset of the
     * next page: it starts at 0 and takes each page's next_cursor.
     */
    int totalCount, cursor;

    /**
     * When true, a profile fetched by 4099 is saved with saveLoginResult; otherwise it is marked
     * type 5 and only returned.
     */
    boolean saveSession;

    /**
     * When true, 4102 skips the cache read and always fetches from the server.
     */
    boolean forceRefresh;

    /**
     * The type picks both the request built in execute and the parsing in onSuccess; types other
     * than 4099 to 4102 do nothing.
     */
    public FriendsTransaction(int type) {
        super(type);
        loginResult = WeiboAccountStore.getLoginAnyState(3);
    }

    public static CallbackTask createUserInfo(String uid, boolean saveSession) {
        FriendsTransaction task = new FriendsTransaction(4099);
        task.userId = uid;
        task.saveSession = saveSession;
        return task;
    }

    /**
     * The target is stored in userId because buildFollowRequest sends userId as the uid form
     * field.
     */
    public static CallbackTask createFollow(String targetId) {
        FriendsTransaction task = new FriendsTransaction(4100);
        task.userId = targetId;
        return task;
    }

    /**
     * Example: with totalCount 450 and server cursors 200, 400 and then 450, the pages request
     * counts of 200, 200 and 50.
     */
    public static CallbackTask createFriendList(int totalCount, boolean forceRefresh) {
        FriendsTransaction task = new FriendsTransaction(4102);
        task.totalCount = totalCount;
        task.forceRefresh = forceRefresh;
        return task;
    }

    public static CallbackTask createFollowCheck(String userId, String targetId) {
        FriendsTransaction task = new FriendsTransaction(4101);
        task.userId = userId;
        task.targetId = targetId;
        return task;
    }

    @Override
    public void onError(int retCode, String message) {
        // The manager turns the raw code and message into a WeiboError, and the error's own code
        // becomes the failure code.
        WeiboError error = MBlogAccountManager.getInstance().createError(retCode, message);
        notifyFailure(error.code, error);
    }

    @Override
    public void onSuccess(String content) {
        switch (getType()) {
            case 4099:
                LoginResult userObj = parseUser(content);
                if (userObj != null) {
                    Logger.e("UserTransaction",
                            "" + userObj.getId() + "|" + userObj.getName() + "|" + userObj.getScreenName());
                    // The profile response has no credentials, so the manager's current token and
                    // secret are copied onto it to make it usable as a login.
                    userObj.setToken(MBlogAccountManager.getInstance().getCredentials().accessToken);
                    userObj.setSecret(MBlogAccountManager.getInstance().getCredentials().accessSecret);
                    if (saveSession) {
                        saveLoginResult(userObj);
                    } else {
                        userObj.setType(5);
                    }
                    notifySuccess(0, userObj);
                } else {
                    // parseUser returns null only when the response is not valid JSON.
                    notifyFailure(-1, new WeiboError(3, -1, null, null));
                }
                break;

            case 4100:
                notifySuccess(0, null);
                break;
            case 4101:
                // Delivers a Boolean; a response that cannot be parsed also gives false.
                notifySuccess(0, Boolean.valueOf(isFollowing(content)));
                break;
            case 4102:
                // parseFriendsPage does its own notifying and may call execute again for the next
                // page.
                parseFriendsPage(content);
                break;

        }

    }

    @Override
    public void execute() {

        BaseRequest request = null;
        switch (getType()) {
            case 4099:
                request = buildUserInfoRequest();
                break;
            case 4100:
                request = buildFollowRequest();
                break;
            case 4101:
                request = buildFollowCheckRequest();
                break;
            case 4102:
                // A cached list, even an empty one, is delivered and the task finishes with no
                // request. A missing or rejected cache falls through to the network fetch.
                if (!forceRefresh) {
                    List<AppUserFriends> friendsList = loadFriendsCache();
                    if (friendsList != null) {
                        notifySuccess(0, friendsList);
                        finish();
                        return;
                    }
                }

                request = buildFriendListRequest();
                break;

        }

        // A null request, from an unknown type or a follow body that could not be encoded, sends
        // nothing.
        if (!isCancelled() && request != null) {
            sendRequest(request);
        }
    }

    /**
     * The existing sina/ cache directory is passed to DirectoryUtils.deleteFile and recreated with
     * mkdirs before the list is serialized under the login's cache key.
     */
    private void saveFriendsCache(List<AppUserFriends> mFriends) {

        String dir = CacheManager.getWeiboCacheDir() + "sina/";

        File outFile = new File(dir);
        if (outFile.exists()) {
            DirectoryUtils.deleteFile(outFile);
        }

        outFile.mkdirs();

        SocialUtils.saveObjectToFile(mFriends, dir + loginResult.getCacheKey());
    }

    /**
     * Returns null when the file is missing, when it does not hold a List, or when the first entry
     * has no friend id. Only the first element is checked, and the cast to AppUserFriends elements
     * is unchecked.
     */
    private List<AppUserFriends> loadFriendsCache() {
        String fileName = CacheManager.getWeiboCacheDir() + "sina/" + loginResult.getCacheKey();
        File inFile = new File(fileName);
        List<AppUserFriends> friendsList = null;

        if (inFile.exists()) {
            Object o = SocialUtils.loadObjectFromFile(fileName);
            if (o != null && o instanceof List<?>) {
                friendsList = (List<AppUserFriends>) o;
                if (friendsList.size() > 0) {
                    AppUserFriends friend = friendsList.get(0);
                    if (friend.getFriendId() == null || friend.getFriendId().length() == 0) {
                        Logger.log("Sina.UserTransaction", "cache user uid is NULL");
                        friendsList = null;
                    }
                }
            }
        }

        return friendsList;
    }

    /**
     * Sorts in place by PrivacyTextUtils.compareNames. The second friend's screen name is passed
     * before the first's, so the order is the reverse of compareNames applied to (first, second).
     */
    private void sortFriends(List<AppUserFriends> mFriends) {

        Collections.sort(mFriends, new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareFriends((AppUserFriends) o1, (AppUserFriends) o2);
            }

            public int compareFriends(AppUserFriends sf1, AppUserFriends sf2) {
                int ret = 0;

                ret = PrivacyTextUtils.compareNames(ShareTextHelper.getContext(), sf2.getScreenName(), sf1.getScreenName());

                return ret;
            }
        });
    }

    /**
     * Missing keys do not fail, because optString supplies a default. Only a JSON syntax error
     * yields null. The profile URL is the weibo.com prefix followed by the domain field.
     */
    private LoginResult parseUser(String li) {

        LoginResult user = new LoginResult(3);

        try {
            JSONObject obj = new JSONObject(li);

            user.setId(StringUtil.normalize(obj.optString("id")));
            user.setName(StringUtil.normalize(obj.optString("name")));
            user.setScreenName(StringUtil.normalize(obj.optString("screen_name")));
            user.setProfileUrl("http://weibo.com/" + StringUtil.normalize(obj.optString("domain")));
            user.setAvatarUrl(StringUtil.normalize(obj.optString("profile_image_url")));

            if (DensityUtil.isEmpty(user.getId())) {
                user.setName(user.getName());
            }
        } catch (JSONException e) {
            user = null;
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Reads source.following. Any exception yields false, including the null dereference when
     * source is absent, since optJSONObject returns null then.
     */
    private boolean isFollowing(String json) {

        boolean follow = false;
        try {
            follow = new JSONObject(json).optJSONObject("source").optBoolean("following");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return follow;
    }

    /**
     * Appends one page of users to friends, then either asks for the next page or finishes by
     * sorting, caching and delivering the whole list.
     */
    private void parseFriendsPage(String json) {

        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.optJSONArray("users");

            if (friends == null) {
                friends = new ArrayList<AppUserFriends>();
            }

            if (arr != null) {
                // next_cursor is read before the loop. optInt gives 0 when it is absent, which
                // ends the paging.
                int nextCursor = root.optInt("next_cursor");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String nick = obj.optString("screen_name");
                    AppUserFriends f = new AppUserFriends();
                    // Every friend gets type 2. Note and extra are derived from the nickname by
                    // PrivacyTextUtils, and the avatar URL is kept in formattedName.
                    f.setType(2);
                    f.setFriendId(obj.optString("id"));
                    f.setScreenName(nick);
                    f.setNote(PrivacyTextUtils.getDisplayName(ShareTextHelper.getContext(), nick));
                    f.setExtra(PrivacyTextUtils.getMaskedInitial(ShareTextHelper.getContext(), nick));
                    f.setFormattedName(obj.optString("profile_image_url"));

                    // Gender maps "m" to 1, "f" to 0 and anything else, including a missing value,
                    // to 2.
                    int gender = 2;
                    String genderStr = obj.optString("gender");
                    if (genderStr != null) {
                        if (genderStr.equals("m")) {
                            gender = 1;
                        } else if (genderStr.equals("f")) {
                            gender = 0;
                        }
                    }
                    f.setGender(gender);
                    friends.add(f);
                }

                // Example: totalCount 450 and next_cursor 200 fetch another page from cursor 200.
                // A next_cursor of 450 or 0 ends the paging.
                if (nextCursor < totalCount && nextCursor > 0) {
                    // fetch the next page
                    this.cursor = nextCursor;
                    // Runs synchronously on this same instance, so the next page's users join the
                    // same friends list.
                    this.execute();
                } else {
                    sortFriends(friends);
                    saveFriendsCache(friends);
                    notifySuccess(0, friends);
                }
            } else {
                // With no users array, whatever has been collected is cached and delivered
                // unsorted. On the first page that is an empty list.
                saveFriendsCache(friends);
                notifySuccess(0, friends);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception here, such as a malformed user entry, reports -1, and the pages
            // collected so far are not delivered.
            notifyFailure(-1, new WeiboError(3, -1,
                    null, null));
        }

    }

    /**
     * GET with the manager's token and userId placed in the query string without URL encoding.
     */
    private BaseRequest buildUserInfoRequest() {

        StringBuffer sb = new StringBuffer(MBlogAccountManager.getInstance().getApiUrl("/2/users/show.json"));

        sb.append("?access_token=")
                .append(MBlogAccountManager.getInstance().getCredentials().accessToken)
                .append("&uid=").append(userId);

        return new BaseRequest(sb.toString(), HttpMethod.GET);
    }

    /**
     * userId is sent as source_id and targetId as target_id, so the answer says whether userId
     * follows targetId.
     */
    private BaseRequest buildFollowCheckRequest() {

        StringBuffer sb = new StringBuffer(MBlogAccountManager.getInstance().getApiUrl("/2/friendships/show.json"));
        sb.append("?access_token=")
                .append(MBlogAccountManager.getInstance().getCredentials().accessToken)
                .append("&source_id=").append(userId)
                .append("&target_id=").append(targetId);

        BaseRequest request = new BaseRequest(sb.toString(), HttpMethod.GET);

        return request;
    }

    /**
     * Token and uid come from the stored login rather than from the manager's credentials. All
     * parameters are URL-encoded as UTF-8.
     */
    private BaseRequest buildFriendListRequest() {

        String url = MBlogAccountManager.getInstance().getApiUrl("/2/friendships/friends.json");

        LoginResult result = WeiboAccountStore.getLoginAnyState(3);

        List<NameValuePair> parameters = new LinkedList<NameValuePair>();

        parameters.add(new BasicNameValuePair("access_token", result.getToken()));
        // The login's id is sent as uid.
        parameters.add(new BasicNameValuePair("uid", result.getId()));
        // The count is the remaining quota capped at 200; for example, totalCount 450 with cursor
        // 400 gives min(50, 200) = 50.
        String countStr = String.valueOf(Math.min(totalCount - cursor, 200));
        parameters.add(new BasicNameValuePair("count", countStr));
        parameters.add(new BasicNameValuePair("cursor", String.valueOf(cursor)));
        url = url + "?" + URLEncodedUtils.format(parameters, "utf-8");

        return new BaseRequest(url, HttpMethod.GET);
    }

    /**
     * POST whose form body carries the manager's access token and the target uid.
     */
    private BaseRequest buildFollowRequest() {

        String url = MBlogAccountManager.getInstance().getApiUrl("/2/friendships/create.json");

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();

        postData.add(new BasicNameValuePair("access_token", MBlogAccountManager
                .getInstance().getCredentials().accessToken));
        postData.add(new BasicNameValuePair("uid", userId));

        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(postData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A null return makes execute send nothing.
            return null;
        }
        BaseRequest request = new BaseRequest(url, HttpMethod.POST);
        request.setEntity(entity);
        return request;
    }

}
