/*
 * Builds, sends and decodes the comment requests of the social layer: reading an item's comments,
 * posting a comment or reply, deleting a comment or an action, sharing an item, and listing the
 * user's own comments. Each static factory picks a task id and fills only the fields that id
 * reads. execute turns idType into the query key for targetId and the task id into an endpoint.
 * Replies reach onBackgroundMessage, which parses the JSON per task id and notifies success. An
 * unusable reply falls through to onMessage(0, null); for tasks 57 and 59 that notifies failure
 * with a payload, and otherwise it defers to SocialRequest and logs task 54 shares.
 */
package com.netease.pris.social.request;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.cache.HeadlineStore;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequest extends SocialRequest {

	/**
	 * Id of the item being read, commented on, deleted or shared; execute sends it under the key
	 * chosen from idType.
	 */
	private String targetId;
	/**
	 * Selects the query key in execute: 0 through 5 map to a name, and any other value leaves the
	 * key null. Payloads for tasks 57 and 59 also carry it as their count.
	 */
	private int idType;
	/**
	 * Full or paging URL, requested as given by tasks 39, 41 and 49.
	 */
	private String url;

	private List<Integer> userIds;
	private String comment;
	private String topicId;
	/**
	 * Turned into the sType parameter through WeiboAccount.getSourceName, and checked against
	 * excludedTypes before a share is logged.
	 */
	private int shareType;
	/**
	 * A non-null value makes the comment factories choose task 53 and post a reply with cid. Task
	 * 42 also uses it as the comment to delete, and task 57 as the actionId.
	 */
	private String replyId;
	private int actionType;
	private String select;
	/**
	 * Serialized only when above 0.1, so the default of 0 left by createComment is never sent.
	 */
	private float grade;
	private String source;

	/**
	 * Set by the first reply handled for task 54. Any later reply to the same instance then skips
	 * the prompt notice and the share logging. execute can send both a comment request and a
	 * forward request for this task.
	 */
	boolean promptShown;

	// share sources that are not reported to the action tracker
	static private final Set<Integer> excludedTypes = new HashSet<Integer>();
	static {
		excludedTypes.add(15);
		excludedTypes.add(16);
		excludedTypes.add(27);
		excludedTypes.add(28);
		excludedTypes.add(29);
		excludedTypes.add(-1);
		excludedTypes.add(14);
		excludedTypes.add(8);
	}

	protected CommentRequest(int taskId) {
		super(taskId);
	}

	/**
	 * Task 40 lists the comments on one item; its reply is parsed into AppUserCommentInfo objects
	 * with a paging cursor.
	 */
	public static SocialRequest forComments(String id, int type) {
		CommentRequest request = new CommentRequest(40);
		request.targetId = id;
		request.idType = type;
		return request;
	}

	/**
	 * Task 41 requests the URL as given, usually a paging link, and its reply is parsed the same
	 * way as task 40.
	 */
	public static SocialRequest createUrlRequest(String url) {
		CommentRequest request = new CommentRequest(
				41);
		request.url = url;
		return request;
	}

	/**
	 * Task 39 also requests the URL as given, but hands back the reply as a raw JSON string plus
	 * its next cursor.
	 */
	public static SocialRequest createRawUrlRequest(String url) {
		CommentRequest request = new CommentRequest(
				39);
		request.url = url;
		return request;
	}

	/**
	 * A null replyId gives task 31 (new comment) and any other value gives task 53 (reply). Both
	 * tasks share every branch in execute and onBackgroundMessage, so the endpoint is finally
	 * chosen by replyId.
	 */
	public static SocialRequest createComment(String targetId, int idType,
			String replyId, String comment, String select, String topicId) {
		CommentRequest request = new CommentRequest(
				null == replyId ? 31
						: 53);
		request.targetId = targetId;
		request.idType = idType;
		request.replyId = replyId;
		request.comment = comment;
		request.select = select;
		request.topicId = topicId;
		return request;
	}

	/**
	 * Same task choice as createComment, but it carries a grade and no select or topicId.
	 */
	public static SocialRequest createGradedComment(String targetId, int idType,
			String replyId, String comment, float grade) {
		CommentRequest request = new CommentRequest(
				null == replyId ? 31
						: 53);
		request.targetId = targetId;
		request.idType = idType;
		request.replyId = replyId;
		request.comment = comment;
		request.grade = grade;
		return request;
	}

	/**
	 * Task 54 forwards the item; the content text is also posted as a comment when it is not
	 * blank.
	 */
	public static SocialRequest createShare(String id, int idType,
			String content, List<Integer> weiboTargets, int weiboSource,
			String source) {
		CommentRequest request = new CommentRequest(54);
		request.targetId = id;
		request.idType = idType;
		request.userIds = weiboTargets;
		request.comment = content;
		request.shareType = weiboSource;
		request.source = source;

		return request;
	}

	/**
	 * Task 57: the reply argument becomes actionType and replyId becomes actionId in the
	 * deleteAction call.
	 */
	public static SocialRequest createActionDelete(String targetId, int idType,
			String replyId, int reply) {
		CommentRequest request = new CommentRequest(
				57);
		request.targetId = targetId;
		request.idType = idType;
		request.replyId = replyId;
		request.actionType = reply;
		return request;
	}

	/**
	 * Task 59 calls the same deleteAction endpoint with only the item id.
	 */
	public static SocialRequest createDeleteAction(String targetId, int idType) {
		CommentRequest request = new CommentRequest(59);
		request.targetId = targetId;
		request.idType = idType;

		return request;
	}

	/**
	 * Task 42 deletes comment replyId. On success it returns that id and decreases the item's
	 * access count.
	 */
	public static SocialRequest createDelete(String targetId, int idType,
			String replyId, String topicId) {
		CommentRequest request = new CommentRequest(42);
		request.targetId = targetId;
		request.idType = idType;
		request.replyId = replyId;
		request.topicId = topicId;
		return request;
	}

	/**
	 * Task 48 needs no parameters. execute marks it background and silent and salts it with the
	 * user name.
	 */
	public static SocialRequest createMyComments() {
		return new CommentRequest(48);
	}

	public static SocialRequest createMyCommentsUrl(String url) {
		CommentRequest request = new CommentRequest(
				49);
		request.url = url;
		return request;
	}

	@Override
    public void execute() {
		// Stays null for any task id not listed below.
		PrisRequest req = null;
		String idKey = null;
		// For example, createComment(id, 2, ...) yields the parameter bookId=id.
		switch (idType) {
        case 0:
            idKey = "articleId";
            break;
        case 1:
            idKey = "sourceId";
            break;
        case 2:
            idKey = "bookId";
            break;
        case 3:
            idKey = "coverId";
            break;
        case 4:
            idKey = "topicId";
            break;
        case 5:
            idKey = "baoyueId";
            break;
        default:
            break;
        }
		switch (getTaskId()) {
		case 39:
		case 41: {
			req = new PrisRequest(url);
			break;
		}
		case 40: {
			req = new PrisRequest("/sns/info/getComments.atom");
			req.addQueryParam(idKey, targetId);
			break;
		}
		case 31:
		case 53: {
			// A reply goes to commentReply with the parent id as cid, and a new comment goes to
			// commentAdd. Both get the item key, r and an optional cTopicId.
			if (null != replyId) {
				req = new PrisRequest("/sns/info/commentReply.atom",
						HttpMethod.POST);
				req.addQueryParam("cid", replyId);
			}
			else {
				req = new PrisRequest("/sns/info/commentAdd.atom",
						HttpMethod.POST);
			}
			req.addQueryParam(idKey, targetId);
			req.addQueryParam("r", String.valueOf("1"));
			if (null != topicId) {
				req.addQueryParam("cTopicId", topicId);
			}
			// The POST body is JSON. For example, grade 4.5 with select "s" gives comment, grade
			// and select keys; grade 0 with an empty select gives only comment.
			JSONObject obj = new JSONObject();
			try {
				obj.put("comment", comment);
				if (grade > 0.1)
					obj.put("grade", grade);
				if (!TextUtils.isEmpty(select)) {
					obj.put("select", select);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			req.setEntity(new ByteArrayEntity(obj.toString()
					.getBytes()));
			break;
		}
		case 42: {
			req = new PrisRequest("/sns/info/commentDelete.atom");
			req.addQueryParam(idKey, targetId);
			req.addQueryParam("cid", replyId);
			if (null != topicId) {
				req.addQueryParam("cTopicId", topicId);
			}
			break;
		}
		case 57: {
			req = new PrisRequest("/sns/info/deleteAction.atom");

			req.addQueryParam(idKey, targetId);
			req.addQueryParam("actionType", String.valueOf(actionType));
			req.addQueryParam("actionId", replyId);
			break;
		}
		case 59: {
			req = new PrisRequest("/sns/info/deleteAction.atom");
			req.addQueryParam(idKey, targetId);
			break;
		}
		case 54: {
			req = new PrisRequest("/sns/info/forward.atom");
			req.addQueryParam(idKey, targetId);
			req.addQueryParam("sType", WeiboAccount.getSourceName(shareType));
			// a non-blank share text is also posted as a comment
			if (!TextUtils.isEmpty(comment) && comment.trim().length() != 0) {
				// Sent at once, ahead of the forward request that goes out at the end of execute.
				// Text made only of spaces fails the trim check, so it is not posted.
				BaseRequest commentRequest = new PrisRequest(
						"/sns/info/commentAdd.atom?isShare=1",
						HttpMethod.POST);
				commentRequest.addQueryParam(idKey, targetId);
				JSONObject obj = new JSONObject();
				try {
					obj.put("comment", comment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				commentRequest.setEntity(new ByteArrayEntity(obj.toString()
						.getBytes()));
				sendRequest(commentRequest);
			}
			break;
		}
		case 48: {
			req = new PrisRequest("/sns/comment/getComments.atom");
			break;
		}
		case 49: {
			req = new PrisRequest(url);
			break;
		}
		default:
			break;
		}
		
		// Only task 48 gets the background and silent flags and a salt from the current user name.
		switch (getTaskId()) {
        case 48: {
			req.setBackground(true);
            req.setSilent(true);
            req.setSalt(ServiceFacade.getInstance().getUserName());
            break;
        }
        default:
            break;
        }

		sendRequest(req);
	}

	@Override
	protected void onMessage(int successCode, Object message) {
		if (getTaskId() == 57) {
			String json = null;
			// The instanceof test alone already rejects null; any non-string message leaves json
			// null.
			if (null != message && message instanceof String) {
				json = (String) message;				
			}
			SocialPayload payload = new SocialPayload(targetId, json);
			// The payload's count, position and title slots carry idType, actionType and replyId,
			// matching case 57 in onBackgroundMessage.
			payload.setCount(idType);
			payload.setPosition(actionType);
			payload.setTitle(replyId);
			notifyFailure(0, payload);
		}
		else if (getTaskId() == 59) {
			String json = null;
			if (null != message && message instanceof String) {
				json = (String) message;				
			}
			SocialPayload payload = new SocialPayload(targetId, json);
			payload.setCount(idType);
			notifyFailure(0, payload);
		}
		else {
			super.onMessage(successCode, message);
			if (getTaskId() == 54) {
				if (!excludedTypes.contains(shareType)) {
					// Maps idType to the fourth logShare argument: 0 gives 2, 1 gives 0, 2 gives
					// 1, or 4 for an id such as "cl_9_4". Other idTypes are not logged.
					switch (idType) {
					case 0:
						ActionTracker.logShare(targetId,
								WeiboAccount.getSourceName(25),
								0,
								2, source);
						break;
					case 1:
						ActionTracker.logShare(targetId,
								WeiboAccount.getSourceName(25),
								0,
								0, source);
						break;
					case 2:
						if (targetId.startsWith("cl_")
								&& targetId.endsWith("_4")) {
							ActionTracker.logShare(targetId,
									WeiboAccount.getSourceName(25),
									0,
									4, source);
						} else {
							ActionTracker.logShare(targetId,
									WeiboAccount.getSourceName(25),
									0,
									1, source);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onBackgroundMessage(int successCode, Object message) {
	    // next turns false for a non-JSONObject reply, a comment reply without "info", or an
	    // unknown task id. The final check then routes the case to onMessage(0, null).
	    boolean next = true;
        if (message == null || !(message instanceof JSONObject)) {
            next = false;
        }
        if (next) {
            JSONObject msgObject = (JSONObject)message;

            switch (getTaskId()) {
            case 53:
            case 31: {
                // Without an "info" object the post counts as failed, and the access count is left
                // unchanged.
                JSONObject obj = msgObject.optJSONObject("info");
                if (null != obj) {
                    AppUserCommentInfo info = new AppUserCommentInfo(obj);
                    // The parsed comment is tagged with the item id and topic id, which the reply
                    // itself may not carry.
                    info.setSourceId(targetId);
                    info.setExtraText(topicId);
                    SocialPayload payload = new SocialPayload(info, null);
                    JSONObject pObj = msgObject.optJSONObject("prompt");
                    if (null != pObj) {
                        AppPromptInfo promptInfo = new AppPromptInfo(pObj);
                        payload.setExtra1(promptInfo);
                    }
                    notifySuccess(0, payload);
                    // A successful post adds 1 to the item's stored access count; task 42
                    // subtracts 1 on delete.
                    HeadlineStore.increaseAccessCount(
                            ShareTextHelper.getContext(), targetId, 1);
                } else {
                    next = false;
                }
                break;
            }
            case 40:
            case 41: {
                // A missing "list" gives an empty list rather than a failure. optString yields ""
                // when "next" is absent.
                List<AppUserCommentInfo> infoList = new LinkedList<AppUserCommentInfo>();
                JSONArray array = msgObject.optJSONArray("list");
                if (null != array) {
                    for (int i = 0, c = array.length(); i < c; ++i) {
                        AppUserCommentInfo info = new AppUserCommentInfo(
                                array.optJSONObject(i));
                        infoList.add(info);
                    }
                }
                SocialPayload socialPayload = new SocialPayload(
                        infoList, msgObject.optString("next"));
                notifySuccess(0, socialPayload);
                break;
            }
            case 39: {
                // The whole reply object goes back as text, leaving parsing to the listener.
                SocialPayload socialPayload = new SocialPayload(
                        msgObject.toString(), msgObject.optString("next"));
                notifySuccess(0, socialPayload);
                break;
            }
            case 48:
            case 49: {
                List<AppMyComment> list = new LinkedList<AppMyComment>();
                JSONArray array = msgObject.optJSONArray("list");
                if (null != array) {
                    for (int i = 0, c = array.length(); i < c; ++i) {
                        AppMyComment data = new AppMyComment(
                                array.optJSONObject(i));
                        // Items that report themselves incomplete are dropped, so the list can be
                        // shorter than the reply's array.
                        if (data.isComplete()) {
                            list.add(data);
                        }
                    }
                }
                SocialPayload socialPayload = new SocialPayload(list,
                        msgObject.optString("next"));
                notifySuccess(0, socialPayload);
                break;
            }
            case 42: {
                // The success payload is just the deleted comment's id.
                String str = replyId;
                notifySuccess(0, str);
                HeadlineStore.increaseAccessCount(
                        ShareTextHelper.getContext(), targetId, -1);
                break;
            }
            case 57: {
                SocialPayload payload = new SocialPayload(targetId, null);
                payload.setCount(idType);
                payload.setPosition(actionType);
                payload.setTitle(replyId);
                notifySuccess(0, payload);
                break;
            }
            case 59: {
                SocialPayload payload = new SocialPayload(targetId, null);
                payload.setCount(idType);
                notifySuccess(0, payload);
                break;
            }
            case 54: {
                // Only the first reply handled here notifies and logs; see promptShown.
                if (!promptShown) {
                    promptShown = true;
                    JSONObject pObj = msgObject.optJSONObject("prompt");
                    if (null != pObj) {
                        AppPromptInfo promptInfo = new AppPromptInfo(pObj);
                        notifySuccess(0, promptInfo);
                    }
                    else {
                        // Without a prompt the listener still gets success, with null data.
                        notifySuccess(0, null);
                    }
                    // Same idType mapping as in onMessage, but with 1 as the third argument to
                    // mark success.
                    if (!excludedTypes.contains(shareType)) {
                        switch (idType) {
                        case 0:
                            ActionTracker.logShare(targetId,
                                    WeiboAccount.getSourceName(25),
                                    1,
                                    2, source);
                            break;
                        case 1:
                            ActionTracker.logShare(targetId,
                                    WeiboAccount.getSourceName(25),
                                    1,
                                    0, source);
                            break;
                        case 2:
                            if (targetId.startsWith("cl_")
                                    && targetId.endsWith("_4")) {
                                ActionTracker.logShare(targetId,
                                        WeiboAccount.getSourceName(25),
                                        1,
                                        4, source);
                            } else {
                                ActionTracker.logShare(targetId,
                                        WeiboAccount.getSourceName(25),
                                        1,
                                        1, source);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
                break;
            }
            default:
                next = false;
                break;
            }
        }

        if (!next) {
			onMessage(0, null);
        }
	}
}
