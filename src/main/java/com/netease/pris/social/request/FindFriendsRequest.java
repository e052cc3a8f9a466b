/*
 * Looks up friends on the social service: checking a caller's third-party friend list, searching
 * by nickname, paging the follow and friend lists, and fetching suggested friends. Each factory
 * fixes a task id and fills just the fields that task reads. execute builds the request; when none
 * can be built it notifies failure and calls finish without sending. onBackgroundMessage parses
 * the reply per task. The friend check changes the caller's own list in place by merging server
 * data, adding a follow label and sorting, and then returns that same list. Any unusable or
 * unparseable reply ends in notifyFailure(0, null).
 */
package com.netease.pris.social.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.FriendFollowSection;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsRequest extends SocialRequest {

	/**
	 * Stamped on every friend object in the check list and sent as accountType in the body.
	 */
	private int accountType;
	private String nickname;
	private String url;
	/**
	 * The caller's list, modified in place by the check: type set, server fields merged, label
	 * added and order changed.
	 */
	private List<AppUserFriends> friends;
	/**
	 * Only 1 or 2 are sent as the type parameter for task 35; any other value leaves it out.
	 */
	private int relationType;

	protected FindFriendsRequest(int taskId) {
		super(taskId);
	}

	public static FindFriendsRequest createFriendCheck(int source,
			List<AppUserFriends> friendUserlist) {
		FindFriendsRequest request = new FindFriendsRequest(
				32);
		request.accountType = source;
		request.friends = friendUserlist;

		return request;
	}

	public static FindFriendsRequest createSearch(String nickname) {
		FindFriendsRequest request = new FindFriendsRequest(
				33);
		request.nickname = nickname;
		return request;
	}

	/**
	 * next is a paging URL that task 34 requests as given; createFriendList does the same for task
	 * 36.
	 */
	public static FindFriendsRequest createFollowList(String next) {
		FindFriendsRequest request = new FindFriendsRequest(
				34);
		request.url = next;
		return request;
	}

	public static FindFriendsRequest createFindFriends() {
		FindFriendsRequest request = new FindFriendsRequest(
				35);
		return request;
	}

	public static FindFriendsRequest createFriendList(String next) {
		FindFriendsRequest request = new FindFriendsRequest(
				36);
		request.url = next;
		return request;
	}

	@Override
    public void execute() {
		PrisRequest req = null;
		switch (getTaskId()) {
		case 32: {
			// A null or empty list leaves req null, so execute reports failure instead of sending.
			if (null != friends && friends.size() > 0) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("accountType", accountType);
					JSONArray jsonArray = new JSONArray();
					for (int i = 0, n = friends.size(); i < n; ++i) {
						AppUserFriends f = friends.get(i);
						f.setType(accountType);
						// Friends without an id get the account type but stay out of the body.
						if (null != f.getFriendId() &&
						        f.getFriendId().length() > 0) {
    						JSONObject o = new JSONObject();
    						o.put("id", f.getFriendId());
    						o.put("name", f.getScreenName());
    						jsonArray.put(o);
						}
					}
					// When no friend had an id, no request is built and the null check below ends
					// the task.
					if (jsonArray.length() > 0) {
						obj.put("list", jsonArray);
						req = new PrisRequest("/sns/user/check.atom", HttpMethod.POST);
						String body = obj.toString();
						req.setEntity(new ByteArrayEntity(body.getBytes()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 34: {
			req = new PrisRequest(url);
			break;
		}
		case 36: {
			req = new PrisRequest(url);
			break;
		}
		case 35: {
			req = new PrisRequest("/sns/friendship/findFriends.atom");
			if (relationType == 1 || relationType == 2) {
				req.addQueryParam("type", String.valueOf(relationType));
			}
			break;
		}
		case 33: {
			req = new PrisRequest("/sns/user/search.atom");
			req.addQueryParam("nickname", nickname);
			req.addQueryParam("socpe", String.valueOf(1));
			break;
		}
		default:
			break;
		}
		// finish is called only on this path, where nothing was sent.
		if (null == req) {
			notifyFailure(0, null);
			finish();
		} else {
			sendRequest(req);
		}
	}

	@Override
	protected void onBackgroundMessage(int successCode, Object message) {
        boolean next = true;
        if (message == null || !(message instanceof JSONObject)) {
            next = false;
        }
        if (next) {
		    JSONObject msgObject = (JSONObject)message;

		    switch (getTaskId()) {
		    case 32: {
                try {
                    JSONArray friendsArray = msgObject.optJSONArray("list");
                    // Each returned friend is matched by id against the caller's list; the first
                    // match absorbs its fields and the inner loop stops. Returned entries that
                    // match nobody are discarded.
                    if (null != friends && null != friendsArray && friendsArray.length() > 0) {
                        for (int i = 0; i < friendsArray.length(); ++i) {
                            AppUserFriends f = new AppUserFriends(friendsArray
                                    .getJSONObject(i));
                            for (int j = 0; j < friends.size(); j++) {
                                AppUserFriends friendFromFeeds = friends.get(j);
                                if (null != friendFromFeeds.getFriendId() &&
                                        friendFromFeeds.getFriendId().equals(
                                        f.getFriendId())) {
                                    friendFromFeeds.updateFrom(f);
                                    // One of two fixed labels is chosen by the merged follow
                                    // state.
                                    if (friendFromFeeds.isFollowed()) {
                                        friendFromFeeds
                                                .setExtra("\u5df2\u5173\u6ce8\u7684\u597d\u53cb");
                                    } else {
                                        friendFromFeeds
                                                .setExtra("\u672a\u5173\u6ce8\u7684\u597d\u53cb");
                                    }
                                    break;
                                }
                            }
                        }
                        // Sorting happens only when the reply had entries; otherwise the list
                        // keeps its original order.
                        sortFriends(friends);
                    }
                    // Succeeds with the caller's list even when the reply list is empty or
                    // missing, and with null when no list was given.
                    notifySuccess(0, friends);
                } catch (JSONException e) {
                    e.printStackTrace();
                    next = false;
                }
		        break;
		    }
		    case 34:
		    case 33: {
                try {
                    JSONArray friendsArray = msgObject.optJSONArray("list");
                    List<AppUserFriendFollowInfo> friends = new ArrayList<AppUserFriendFollowInfo>();
                    // An entry whose user id equals the current display name is left out, so the
                    // searcher does not see themselves.
                    String selname = ServiceFacade.getInstance()
                            .getDisplayName();
                    if (null != friendsArray && friendsArray.length() > 0) {
                        for (int i = 0; i < friendsArray.length(); ++i) {
                            AppUserFriendFollowInfo f = new AppUserFriendFollowInfo(
                                    friendsArray.getJSONObject(i), 1);
                            if (!selname.equals(f.getUserId())) {
                                friends.add(f);
                            }
                        }
                    }
                    SocialPayload payload = new SocialPayload(friends,
                            msgObject.optString("next"));
                    notifySuccess(0, payload);
                } catch (JSONException e) {
                    e.printStackTrace();
                    next = false;
                }
		        break;
		    }
		    case 36:
		    case 35: {
                try {
                    // Tasks 35 and 36 return sections, one FriendFollowSection per element of
                    // "list"; a missing list gives an empty result.
                    List<FriendFollowSection> result = new ArrayList<FriendFollowSection>();
                    JSONArray mayFriendsArray = msgObject.optJSONArray("list");
                    if (null != mayFriendsArray && mayFriendsArray.length() > 0) {
                        for (int i = 0; i < mayFriendsArray.length(); ++i) {
                            JSONObject mayFriendsSection = mayFriendsArray
                                    .getJSONObject(i);
                            FriendFollowSection section = new FriendFollowSection(
                                    mayFriendsSection);
                            result.add(section);
                        }
                    }
                    notifySuccess(0, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    next = false;
                }
		        break;
		    }
		    default:
		        next = false;
		        break;
		    }
		}
		if (!next) {
			notifyFailure(0, null);
		}
	}

	// order: active and not followed, then inactive, then active and followed
	private void sortFriends(List<AppUserFriends> friends) {
		// Active and followed friends sort last, and among the rest active ones come before
		// inactive ones. For example, A (active, not followed), B (inactive) and C (active,
		// followed) sort as A, B, C. Pairs in the same group compare as 0, and Collections.sort is
		// stable, so they keep the merged order.
		Collections.sort(friends, new Comparator<AppUserFriends>() {
			@Override
			public int compare(AppUserFriends lhs, AppUserFriends rhs) {
				int result = 0;
				if (lhs.isActive() && lhs.isFollowed()) {
					if (!rhs.isActive() || !rhs.isFollowed()) {
						result = 1;
					}
				} else if (rhs.isActive() && rhs.isFollowed()) {
					if (!lhs.isActive() || !lhs.isFollowed()) {
						result = -1;
					}
				} else if (lhs.isActive() && !rhs.isActive()) {
					result = -1;
				} else if (!lhs.isActive() && rhs.isActive()) {
					result = 1;
				}
				return result;
			}
		});
	}
}
