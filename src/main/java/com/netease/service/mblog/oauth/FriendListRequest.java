/*
 * Runs two kinds of open.t.qq.com friend calls as one task, chosen by the request type: 4100 posts
 * a name to the friends/add endpoint, and 4102 pages through the followed-users list. execute
 * builds the HTTP request for the type, or for 4102 may answer from the on-disk cache, and
 * onSuccess and onError route each reply back through notifySuccess or notifyFailure. While
 * paging, the friends field gathers entries across pages, and buildListRequest derives startindex
 * and reqnum from its size and maxCount, so one instance has to carry the whole sequence. A
 * finished list is sorted, written to a per-openid cache file and then reported.
 */
package com.netease.service.mblog.oauth;

import com.netease.Log.Logger;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;
import com.netease.net.cache.CacheManager;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.service.mblog.base.ApiTask;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.social.utils.PrivacyTextUtils;
import com.netease.social.utils.SocialUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListRequest extends ApiTask {

	/**
	 * Gathers parsed entries across pages; its size is the next startindex, and this list is what
	 * gets cached and reported.
	 */
	List<AppUserFriends> friends = new ArrayList<AppUserFriends>();
	/**
	 * Login record for account kind 2, read when the task object is created; its openid names the
	 * cache file.
	 */
	LoginResult loginResult = WeiboAccountStore.getLoginAnyState(2);
	/**
	 * Upper bound on the total number of friends to collect; each page request is also capped at
	 * 200.
	 */
	int maxCount;
	String name;
	boolean useCache;

	public FriendListRequest(int requestType) {
		super(requestType);
	}
	
	/**
	 * Factory for type 4100; only name is set, so maxCount and useCache keep their defaults.
	 */
	public static CallbackTask createNameRequest(String name) {
		FriendListRequest request = new FriendListRequest(4100);
		request.name = name;
		return request;
	}
	
	public static CallbackTask createPageRequest(int maxCount, boolean useCache) {
		FriendListRequest request = new FriendListRequest(4102);
		request.maxCount = maxCount;
		request.useCache = useCache;
		return request;
	}
	
	@Override
	public void onError(int code, String response){
	    // QqService turns the HTTP code and body into a WeiboError, and that error's code becomes
	    // the failure code.
	    WeiboError error = QqService.getInstance().parseResponse(code, response);
	    notifyFailure(error.code, error);
	}
	
    @Override
    public void onSuccess(String response) {
        // For 4100 the body is ignored and success carries no data; for 4102, parseFriends decides
        // between success, failure or fetching another page.
        switch (getType()) {
        case 4100:
            notifySuccess(0, null);
            break;
        case 4102:
            parseFriends(response);
            break;
        }
    }
    
    @Override
    public void execute(){
    	BaseRequest request = null;
    	switch (getType()) {
        case 4100:
            request = buildAddFriendRequest();
            break;
        case 4102:
            // The cache is tried only when useCache is false; a non-null cached list is reported
            // and the task finished without any network call.
            if (!useCache) {
                List<AppUserFriends> cachedFriends = loadCachedFriends();
                if (cachedFriends != null) {
                    notifySuccess(0, cachedFriends);
                    finish();
                    return ;
                }
            }
            request = buildListRequest();
            break;
        }
    	// A cancelled task, or a type that leaves request null, sends nothing.
    	if(!isCancelled() && request != null){
    		sendRequest(request);
    	}
    }

    /**
     * The whole tencent/ directory is deleted first, so only the current openid's file survives;
     * after switching accounts, the earlier account's list is gone.
     */
    private void saveFriends(List<AppUserFriends> friends) {
        String dirpath = CacheManager.getWeiboCacheDir() + "tencent/";
        File dir = new File(dirpath);
        if (dir.exists()) {
            DirectoryUtils.deleteFile(dir);
        }
        dir.mkdirs();
        SocialUtils.saveObjectToFile(friends, dirpath + loginResult.getOpenId());
    }
    
    /**
     * Yields the cached list only if its first entry has a non-empty friend id; an empty list
     * comes back as is, while a missing file, a non-List object or an empty id gives null.
     */
    private List<AppUserFriends> loadCachedFriends() {
        String dirpath = CacheManager.getWeiboCacheDir() + "tencent/";
        dirpath += loginResult.getOpenId();
        File file = new File(dirpath);
        if (file.exists()) {
            Object friendObj = SocialUtils.loadObjectFromFile(dirpath);
            if ((friendObj != null) && (friendObj instanceof List<?>)) {
                List<AppUserFriends> friendsList = (List<AppUserFriends>) friendObj;
                if (friendsList.size() > 0) {
                    AppUserFriends friend = friendsList.get(0);
                    if (friend.getFriendId() != null && friend.getFriendId().length() != 0) {
                        return friendsList;
                    }
                    Logger.warn("Tencent.UserTransaction", "cache user uid is NULL");
                    friendsList = null;
                }
                return friendsList;
            }
        }
        return null;
    }

    private void sortFriends(List<AppUserFriends> friends) {
        // compareNames gets rhs before lhs, so the list ends up in the reverse of that
        // comparator's order by screen name.
        Collections.sort(friends, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFriends((AppUserFriends) lhs, (AppUserFriends) rhs);
            }

            public int compareFriends(AppUserFriends lhs, AppUserFriends rhs) {
                return PrivacyTextUtils.compareNames(ShareTextHelper.getContext(), rhs.getScreenName(), lhs.getScreenName());
            }
        });
    }
    private void parseFriends(String response) {
        WeiboError error;
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A non-zero result goes through QqService.parseResponse; ret 5 with error code 80039
            // is treated as success with whatever entries were gathered so far.
            int ret = jsonObject.getInt("");
            if (ret != 0) {
                error = QqService.getInstance().parseResponse(ret, response);
                if (ret == 5 && "80039".equals(error.errorCode)) {
                    notifySuccess(0, friends);
                    saveFriends(friends);
                } else {
                    notifyFailure(error.code, error);
                }
            } else {
                String data = jsonObject.getString("data");
                JSONObject dataObj = new JSONObject(data);
                // Without an info array, the gathered list is saved and reported without sorting.
                if (dataObj != null && dataObj.optJSONArray("info") != null) {
                    JSONArray varArray = dataObj.optJSONArray("info");
                    int hasnext = dataObj.optInt("hasnext");
                    for (int i = 0; i < varArray.length(); i++) {
                        JSONObject obj = varArray.getJSONObject(i);

                        String nick = obj.optString("nick");
                        AppUserFriends friend = new AppUserFriends();
                        friend.setType(3);
                        friend.setFriendId(obj.optString("openid"));
                        friend.setScreenName(nick);

                        // Extra and note are both derived from the nickname through
                        // PrivacyTextUtils.
                        friend.setExtra(PrivacyTextUtils.getMaskedInitial(ShareTextHelper.getContext(), nick));
                        friend.setNote(PrivacyTextUtils.getDisplayName(ShareTextHelper.getContext(), nick));

                        String img = obj.optString("head");
                        // The head value gets "/50" appended and is stored as the formatted name,
                        // so a head value H becomes H/50.
                        if (img != null) {
                            img += "/50";
                            friend.setFormattedName(img);
                        }

                        // the service's gender values 0 and 2 are swapped for local use
                        int gender = obj.optInt("");
                        if (gender == 2) {
                            gender = 0;
                        } else if (gender == 0) {
                            gender = 2;
                        }
                        friend.setGender(gender);

                        friends.add(friend);
                    }
                    // Paging stops when hasnext is non-zero or maxCount is reached; otherwise
                    // run() is called on this task, and because friends keeps this page, a list
                    // request built next starts at friends.size(). With maxCount 500, pages hold
                    // 200, 200 and then 100.
                    if (hasnext != 0 || friends.size() >= maxCount) {
                        sortFriends(friends);
                        saveFriends(friends);
                        notifySuccess(0, friends);
                    } else {
                        run();
                    }
                } else {
                    saveFriends(friends);
                    notifySuccess(0, friends);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON or parsing exception ends the task with failure code -1.
            error = new WeiboError(3, -1, null, null);
            notifyFailure(-1, error);
        }
    }
    
    /**
     * The credentials come from the QqService session, whereas buildListRequest reads them from
     * the stored login and QqService.tokenKey.
     */
    private BaseRequest buildAddFriendRequest() {
    	String url = QqService.getInstance().buildUrl("/api/friends/add");
    	ArrayList<FormField> form = new ArrayList<FormField>();
    	form.add(new FormField("oauth_consumer_key", QqService.getInstance().getSession().appId));
    	form.add(new FormField("access_token", QqService.getInstance().getSession().accessToken));
    	form.add(new FormField("openid", QqService.getInstance().getSession().openId));
    	form.add(new FormField("oauth_version", ""));
    	form.add(new FormField("scope", "all"));
    	form.add(new FormField("format", "json"));
    	form.add(new FormField("name", name));
    	// The form fields are copied into an array because MultipartEntity takes ContentPart[].
    	ContentPart[] parts = new ContentPart[form.size()];
		form.toArray(parts);
    	MultipartEntity entity = new MultipartEntity(parts);
    	return QqService.getInstance().getSession().createRequest(HttpMethod.POST, url, null, entity);
    }
    private BaseRequest buildListRequest() {
        LoginResult loginResult = WeiboAccountStore.getLoginAnyState(2);

        String url = QqService.getInstance().buildUrl("/api/friends/idollist_s");
        BaseRequest request = new BaseRequest(url);
        request.addQueryParam("oauth_consumer_key", QqService.tokenKey);
        request.addQueryParam("access_token", loginResult.getAccessToken());
        request.addQueryParam("openid", loginResult.getOpenId());
        request.addQueryParam("oauth_version", "");
        request.addQueryParam("scope", "all");
        request.addQueryParam("format", "json");
        int index = friends.size();
        // A page never asks past maxCount; with maxCount 350 and 200 already gathered, reqnum is
        // 150 and startindex is 200.
        int reqnum = Math.min(maxCount - index, 200);
        request.addQueryParam("reqnum", String.valueOf(reqnum));
        request.addQueryParam("startindex", String.valueOf(index));
        return request;
    }

}
