/*
 * Builds request tasks for social, comment, messaging, book and account features and hands each
 * one to the shared service queue. Most public methods call a factory on a request or task class
 * and pass the result to executeRequest, which attaches the singleton's SocialNotifier as the
 * callback, enqueues the task and returns its serial as the request id. Observers register on that
 * notifier; download listeners and the pendingRequestIds list are shared with the book upload
 * tasks so they can be reported on and later cancelled. Guarded methods return -1 and enqueue
 * nothing, and a static key/value map holds extra strings for callers.
 */
package com.netease.pris.social;

import android.graphics.Bitmap;

import com.netease.framework.task.Task;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.social.request.ActionListRequest;
import com.netease.pris.social.request.ActionShareRequest;
import com.netease.pris.social.request.BestCommentRequest;
import com.netease.pris.social.request.BookRequest;
import com.netease.pris.social.request.CommentPraiseRequest;
import com.netease.pris.social.request.CommentRequest;
import com.netease.pris.social.request.FollowRequest;
import com.netease.pris.social.request.FollowerListRequest;
import com.netease.pris.social.request.FriendRequest;
import com.netease.pris.social.request.FindFriendsRequest;
import com.netease.pris.social.request.LocationChainRequest;
import com.netease.pris.social.request.LoginTask;
import com.netease.pris.social.request.MasterActionTask;
import com.netease.pris.social.request.MobileAuthRequest;
import com.netease.pris.social.request.UpdateUserInfoRequest;
import com.netease.pris.social.request.PraiseRequest;
import com.netease.pris.social.request.PrivateMessageTask;
import com.netease.pris.social.request.PromptRequest;
import com.netease.pris.social.request.RemarkRequest;
import com.netease.pris.social.request.SquareRequest;
import com.netease.pris.social.request.TopicRequest;
import com.netease.pris.social.request.UnreadCheckTask;
import com.netease.pris.social.request.UploadAvatarRequest;
import com.netease.pris.social.request.UserProfileRequest;
import com.netease.pris.social.request.UserSettingRequest;
import com.netease.pris.social.request.WeiboQueryRequest;
import com.netease.service.sync.BookCloudSyncTask;
import com.netease.service.sync.BookUploader;
import com.netease.service.sync.BookSyncData;
import com.netease.service.sync.ChapterContentRequest;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.BookShareDetailTransaction;
import com.netease.service.request.BookShareGuessTransaction;
import com.netease.service.request.BookWithHighlightTask;
import com.netease.service.request.CategoryListTask;
import com.netease.service.request.HidePaidBookTask;
import com.netease.service.request.MyAllBooksTask;
import com.netease.service.request.PraisePkTask;
import com.netease.service.request.SwitchCategoryTask;
import com.netease.service.request.TextShareTask;
import com.netease.service.request.TranslateTask;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 社交相关请求的入口，负责创建请求并提交执行
 */
public class SocialTaskManager {

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance never sees a
     * reference to an instance whose fields (config, downloadListeners) are not yet initialised.
     */
    private static volatile SocialTaskManager instance;

    /**
     * Private so the only instance is the one built in getInstance.
     */
    private SocialTaskManager() { }
    
    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test under the class lock stops two threads that both passed the outer test from each
     * creating an instance.
     */
    public static SocialTaskManager getInstance() {
        if (instance == null) {
            synchronized (SocialTaskManager.class) {
                if (instance == null) {
                    instance = new SocialTaskManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * The handler is added to config, the notifier that executeRequest sets as the callback on
     * each task, so it hears from tasks enqueued through this class.
     */
    public void registerObserver(SocialResponseHandler responseHandler) {
        config.addListener(responseHandler);
    }

    /**
     * Detaches a handler from the notifier; tasks already enqueued keep config as their callback.
     */
    public void unregisterObserver(SocialResponseHandler responseHandler) {
        config.removeListener(responseHandler);
    }
    
    /**
     * Listeners go into the singleton's list, which addBooksRequest and addAllBooksRequest hand to
     * BookUploader when they build their tasks.
     */
    public void addDownloadListener(ProcessListener listener) {
        downloadListeners.add(listener);
    }

    /**
     * Removes a listener from the same list passed to BookUploader tasks.
     */
    public void removeDownloadListener(ProcessListener listener) {
        downloadListeners.remove(listener);
    }
    
    /**
     * Shared path for nearly every request method: attach the callback, enqueue, and return the
     * serial that callers use as the request id.
     */
    private static int executeRequest(Task task) 
    {
        // executeRequest is static while config is an instance field, so this call also creates
        // the singleton if no request or observer has done so yet; the callback is set before
        // enqueueing so it is already in place when the queue can run the task.
        task.setCallback(getInstance().config);
        ServiceFacade.getInstance().enqueueRequest(task);
        // This serial is the value pendingRequestIds stores and the value
        // ServiceFacade.removeTaskId later takes.
        return task.getSerial();
    }
    
    public static int loginRequest(LoginResult loginResult) 
    {
        return executeRequest(LoginTask.forLogin(loginResult));        
    }
    
    /**
     * 游客状态下不发请求，返回-1
     */
    public static int checkUnreadRequest()
    {
        // A guest gets -1, the same value getErrorCode returns, and no task is enqueued.
        if(ServiceFacade.getInstance().isGuest())
        {
            return -1;
        }
        else
        {
            return executeRequest(UnreadCheckTask.create());
        }
    }
    
    public static int markNotificationReadRequest(UserNotificationInfo info) 
    {       
        return executeRequest(WeiboQueryRequest.createMarkedReadCopy(info));
    }

    public static int getActionsRequest() 
    {
        return executeRequest(ActionListRequest.createDefault());
    }

    public static int getUserActionsRequest(String uid) {
        return executeRequest(ActionListRequest.forUser(uid));
    }

    public static int getMoreActionsRequest(String url) {
        return executeRequest(ActionListRequest.forUrl(url));
    }

    public static int getActionRequest(String uid, String actionId) {
        return executeRequest(ActionListRequest.forAction(uid, actionId));
    }

    public static int getMoreUserActionsRequest(String uid, String url) {
        return executeRequest(ActionListRequest.forUserWithUrl(uid, url));
    }

    /**
     * The three getSquareRequest overloads choose the factory by argument count: none builds the
     * category list, an id builds hot info, and an id plus extra builds hot info by url.
     */
    public static int getSquareRequest() {
        return executeRequest(SquareRequest.createCategoryList());
    }

    public static int getSquareRequest(String id) {
        return executeRequest(SquareRequest.createHotInfo(id));
    }

    public static int getSquareRequest(String id, String extra) {
        return executeRequest(SquareRequest.createHotInfoByUrl(id, extra));
    }

    /**
     * The facade cache is cleared only for a non-null uid; a null uid skips the clear but still
     * enqueues a user info request.
     */
    public static int getUserProfileRequest(String uid) {
        if (uid != null) {
            ServiceFacade.getInstance().clearCache();
        }
        return executeRequest(UserProfileRequest.userInfo(uid));
    }

    public static int getUserDetailRequest(String uid) {
        return executeRequest(UserProfileRequest.authorInfo(uid));
    }

    public static int getUserSummaryRequest(String uid) {
        return executeRequest(UserProfileRequest.authorSubscribes(uid));
    }

    /**
     * Praise and dispraise take the same id and type and differ only in which PraiseRequest
     * factory builds the task.
     */
    public static int praiseRequest(String id, int type) {
        return executeRequest(PraiseRequest.createPraise(id, type));
    }

    public static int dispraiseRequest(String id, int type) {
        return executeRequest(PraiseRequest.createDispraise(id, type));
    }

    public static int getShareListRequest(String id, int type) {
        return executeRequest(ActionShareRequest.createList(id, type));
    }

	/**
	 * The three posting methods below all reach ActionShareRequest.createShare, choosing the
	 * overload by how many strings they pass.
	 */
	public static int postCommentRequest(String itemId, String content, int bookType) 
	{
		return executeRequest(ActionShareRequest.createShare(itemId, content, bookType));
	}

	public static int postReplyRequest(String uid, String itemId,
			String bookId, String content, int bookType) 
	{
		// Arguments go in a different order from the parameters: uid, content, bookId, itemId,
		// then bookType.
		return executeRequest(ActionShareRequest.createShare(uid, content, bookId, itemId, bookType));
	}

	public static int postCommentWithTargetRequest(String itemId,
			String content, String targetUid) 
	{
		return executeRequest(ActionShareRequest.createShare(itemId, targetUid, content));
	}
    
    public static int getSocialRequest(String uid, String id) {
        return executeRequest(ActionShareRequest.createDetail(uid, id));
    }

    /**
     * Passes a null uid to the same factory the uid overload uses.
     */
    public static int getFollowersRequest() {
        return executeRequest(FollowerListRequest.forUser(null));
    }

    public static int getFollowersRequest(String uid) {
        return executeRequest(FollowerListRequest.forUser(uid));
    }

    /**
     * The second argument is passed in the position forUserWithUrl takes after the uid.
     */
    public static int getFollowersRequest(String uid, String id) {
        return executeRequest(FollowerListRequest.forUserWithUrl(uid, id));
    }

    public static int followRequest(String uid) {
        return executeRequest(FollowRequest.follow(uid));
    }

    public static int followRequest(String uid, String id) {
        return executeRequest(FollowRequest.follow(uid));
    }

    public static int markAllPrivateMessagesReadRequest() {
        return executeRequest(PrivateMessageTask.createMarkAllRead());
    }

    public static int refreshPrivateMessagePeersRequest() {
        // Clears the facade cache before the peer list is fetched; the paged variant below does
        // not clear it.
        ServiceFacade.getInstance().clearCache();
        return executeRequest(PrivateMessageTask.createUserList());
    }
    
    public static int getMorePrivateMessagePeersRequest(String url) 
    {
        return executeRequest(PrivateMessageTask.forUrl(url));      
    }
	
	public static int getFriendsRequest(String uid) {
		return executeRequest(FriendRequest.friendsOf(uid));
	}

    public static int searchUsersRequest(String nickname) {
        return executeRequest(FindFriendsRequest.createSearch(nickname));
    }

    public static int searchMoreUsersRequest(String url) {
        return executeRequest(FindFriendsRequest.createFriendList(url));
    }

    public static int getUserFriendsRequest() {
        return executeRequest(FriendRequest.basicFriends());
    }

    /**
     * Passes a null uid, so only the url selects the friends page.
     */
    public static int getMoreFriendsRequest(String url) {
        return executeRequest(FriendRequest.friendsAtUrl(null, url));
    }

    public static int remarkRequest(String uid, String remark) {
        return executeRequest(RemarkRequest.createUpdateRemark(uid, remark));
    }

    public static int retryFailedRemarksRequest() {
        return executeRequest(RemarkRequest.createFailedRemarkRetry());
    }
    
    public static int sendVerificationCodeRequest(String username, int type) {
        return executeRequest(MobileAuthRequest.createVerificationCode(username, type));          
    }

    public static int updateUserInfoRequest(String nickname, int gender) {
        return executeRequest(UpdateUserInfoRequest.create(nickname, gender));
    }

    public static int verifyCodeRequest(String username, String code, int type) {
        return executeRequest(MobileAuthRequest.createVerifyCode(username, code, type));
    }

    public static int registerMobileRequest(String username, String auth, String nickname, String code, int gender) {
        return executeRequest(MobileAuthRequest.createMobileRegister(username, auth, nickname, code, gender));
    }

    public static int updatePasswordRequest(String username, String newAuth, String code) {
        return executeRequest(MobileAuthRequest.createUpdatePassword(username, newAuth, code));
    }

    public static int bindMobileRequest(String username, String code) {
        return executeRequest(MobileAuthRequest.createBindMobile(username, code));
    }

    public static int verifyMobileRequest(String ids, int type) {
        return executeRequest(MobileAuthRequest.createVerificationCode(ids, type));
    }

    public static int praiseCommentRequest(int type, String targetId, String commentId, String topicId) {
        return executeRequest(CommentPraiseRequest.createPraiseComment(type, targetId, commentId, topicId));       
    }
    
    /**
     * Praises a comment; the type picks what the comment belongs to (0 article, 1 source, 2 book).
     */
    public static int praiseComment(int type, String targetId, String commentId, String topicId) {
        return executeRequest(CommentPraiseRequest.createPraiseComment(type, targetId, commentId, topicId));
    }

    /**
     * Same arguments as praiseCommentRequest but built by the Json factory.
     */
    public static int praiseCommentJsonRequest(int type, String targetId, String commentId, String topicId)
    {
        return executeRequest(CommentPraiseRequest.createPraiseCommentJson(type, targetId, commentId, topicId));        
    }
    
    // 书籍返回2，其余订阅返回1
    private static int getShareType(Subscribe subscribe) {
	    // Only reached after canShareSubscribe has accepted the subscription, so subscribe is
	    // never null here.
	    return subscribe.isBookStatus() ? 2 : 1;
	}
	
    /**
     * Null gives false, any customization type other than Normal gives false, a book gives true
     * only when it is not local, and anything else gives true; for example a Normal, non-local
     * book is shareable while a Normal local book is not.
     */
    public static boolean canShareSubscribe(Subscribe subscribe) {
        if (subscribe == null) {
            return  false;
        }
        if (subscribe.getCustomizationType() != BlogSource.Normal) {
            return false;
        }
        final boolean result;
        if (subscribe.isBookStatus()) {
            result = !subscribe.isLocalBook();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * With no subscription the article alone decides: non-null and not customized gives true. With
     * a subscription the article must be non-null and not customized and the subscription must be
     * Normal, after which the same book/local test as canShareSubscribe applies; for example a
     * null subscription plus a plain article yields true, while a Normal local book plus a plain
     * article yields false.
     */
    public static boolean canShareArticle(Subscribe subscribe, Article article) {
        final boolean result;
        if (subscribe == null) {
            if (article == null) {
                result = false;
            } else {
                result = (!article.isCustomization());
            }
        } else if (article == null) {
            result = false;
        } else if (subscribe.getCustomizationType() != BlogSource.Normal || 
                article.isCustomization()) {
            result = false;
        } else {
            if (subscribe.isBookStatus()) {
                result = (!subscribe.isLocalBook());
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns -1 without enqueueing when canShareSubscribe rejects the subscription; otherwise
     * sends the rating with type 2 for a book or 1 for other subscriptions.
     */
    public static int rateSubscribeRequest(Subscribe subscription,
            String content, float rating) {
        if (canShareSubscribe(subscription)) {
            return postRatingRequest(subscription.getId(), getShareType(subscription), content, rating);
        } else {
            return -1;
        }
    }

    /**
     * Same guard and type choice as rateSubscribeRequest, but posts a comment or reply and
     * forwards replyId and select unchanged.
     */
    public static int commentSubscribeRequest(Subscribe subscription,
            String content, String replyId, String select) {
        if (canShareSubscribe(subscription)) {
            return postCommentOrReplyRequest(subscription.getId(), getShareType(subscription),
                    content, replyId, select);
        } else {
            return -1;
        }
    }

    /**
     * comment, its comment user and its action info must all be non-null, or this throws before
     * anything is enqueued. The commenter's id is passed in the replyId position of
     * postCommentOrReplyRequest, and no thumbnail is sent.
     */
    public static int replyMyCommentRequest(AppMyComment comment, String content) {
        String commentUserId = comment.getCommentInfo().getUserId();
        AppActionInfo action = comment.getActionInfo();
        // Both the type and the target id come from the action info rather than from the comment
        // itself.
        int type = action.getActionInfoType();
        String targetId = action.getId();
        return postCommentOrReplyRequest(targetId, type, content, commentUserId, null);
    }
 
    // 类型固定为2
    public static int postBookTopicCommentRequest(String bookId, String topicId,
            String replyId, String comment) {
        // The type is always 2, regardless of what bookId refers to.
        return executeRequest(CommentRequest.createComment(bookId, 2, replyId, 
                        comment, null, topicId));
    }
    
    /**
     * Guarded by canShareSubscribe like the rating and comment methods, returning -1 when the
     * subscription is rejected.
     */
    public static int postSubscribeCommentRequest(Subscribe subscription,
            String content, int index, String extra) {
        if (canShareSubscribe(subscription)) {
            return postIndexedCommentRequest(subscription.getId(), getShareType(subscription),
                    content, index, extra);
        } else {
            return -1;
        }
    }
    
    /**
     * No shareability check here; baoyue must be non-null because its id is read directly, and the
     * type sent is 5.
     */
    public static int postBaoYueCommentRequest(PRISBaoYue baoyue,
            String content, int index, String extra) {
            return postIndexedCommentRequest(baoyue.getId(), 5,
                    content, index, extra);
    }
    
    /**
     * Uses type 5, the same type postBaoYueCommentRequest sends, with the raw book id.
     */
    public static int postBookCommentRequest(String bookId,
            String content, int index, String extra) {
        return postIndexedCommentRequest(bookId, 5,
                content, index, extra);
    }

    /**
     * Posts against the article's id with type 0 after canShareArticle accepts the pair; a
     * rejected pair returns -1.
     */
    public static int postArticleCommentRequest(Subscribe subscribe, Article article,
            String content, int index, String extra) {
        if (canShareArticle(subscribe, article)) {
            return postIndexedCommentRequest(article.getId(), 0,
                    content, index, extra);
        } else {
            return -1;
        }
    }
    
    /**
     * A null cover entry returns -1; otherwise its id is sent with type 3.
     */
    public static int postCoverCommentRequest(CoverEntry coverEntry,
            String content, int index, String extra) {
        if (coverEntry != null) {
            return postIndexedCommentRequest(coverEntry.getId(), 3,
                    content, index, extra);
        } else {
            return -1;
        }
    }

    /**
     * A null topic returns -1; otherwise its id is sent with type 4.
     */
    public static int postTopicCommentRequest(TopicEntry topic,
            String content, int index, String extra) {
        if (topic != null) {
            return postIndexedCommentRequest(topic.getId(), 4,
                    content, index, extra);
        } else {
            return -1;
        }
    }
    
    /**
     * Sends a null topic id, whereas postBookTopicCommentRequest fills that last slot with its
     * topicId.
     */
    public static int postCommentOrReplyRequest(String targetId, int type,
            String content, String replyId, String select) {
        return executeRequest(CommentRequest.createComment(targetId, type, replyId, content, select, null));
    }
    
    /**
     * The slot after the type is passed as null, the same slot replyMyCommentRequest fills through
     * postCommentOrReplyRequest.
     */
    public static int postRatingRequest(String id, int type, String content, float rating) {        
        return executeRequest(CommentRequest.createGradedComment(id, type, null, content, rating));
    }
    
    /**
     * Types sent by callers in this class: 0 article, 1 non-book subscription, 2 book
     * subscription, 3 cover entry, 4 topic entry and 5 for a bao yue item or bare book id; the
     * fourth argument is always null from here.
     */
    public static int postIndexedCommentRequest(String id, int type, String content, int index, String extra) {
        return executeRequest(CommentRequest.createShare(id, type, content, null, index, extra));
    }
    
    /**
     * Differs from deleteTopicCommentRequest only in passing null for the topic id.
     */
    public static int deleteCommentRequest(String targetId, int type, String commentId) {
	    return executeRequest(CommentRequest.createDelete(targetId, type, commentId, null));
	}
    
    public static int deleteTopicCommentRequest(String targetId, int type, String commentId, String topicId) {
        return executeRequest(CommentRequest.createDelete(targetId, type, commentId, topicId));
    }
    
    /**
     * Four-argument form uses createActionDelete with an action id and action type; the
     * two-argument overload further down uses createDeleteAction.
     */
    public static int deleteActionRequest(String targetId, int type, String actionId, int actionType) {
        return executeRequest(CommentRequest.createActionDelete(targetId, type, actionId, actionType));
    }
	
	public static int getCommentRequest(String itemId, int type) {
	    return executeRequest(CommentRequest.forComments(itemId, type));
	}

    public static int getCommentCountRequest(String itemId, int type) {
        return executeRequest(CommentRequest.forComments(itemId, type));
    }
    
    /**
     * Deletes one of the user's actions.
     */
    public static int deleteActionRequest(String targetId, int type) {
        return executeRequest(CommentRequest.createDeleteAction(targetId, type));
    }

    /**
     * The plain and Json variants both take a paging url and differ only in the factory,
     * createUrlRequest versus createRawUrlRequest.
     */
    public static int getMoreCommentsRequest(String url) {
        return executeRequest(CommentRequest.createUrlRequest(url));
    }
    
    public static int getMoreCommentsJsonRequest(String url) {
        return executeRequest(CommentRequest.createRawUrlRequest(url));
    }
    
    public static int getMyCommentsRequest() {
        return executeRequest(CommentRequest.createMyComments());        
    }
    
    public static int getMoreMyCommentsRequest(String url) {
        return executeRequest(CommentRequest.createMyCommentsUrl(url));        
    }

    /**
     * Best and all comments take the same type, id and page size and differ only in the
     * BestCommentRequest factory; the topic form takes a topic id in place of the page size.
     */
    public static int getBestCommentsRequest(int type, String idValue, int pageSize) {
        return executeRequest(BestCommentRequest.forBest(type, idValue, pageSize));           
    }
    
    public static int getAllCommentsRequest(int type, String idValue, int pageSize) 
    {
        return executeRequest(BestCommentRequest.forAll(type, idValue, pageSize));                
    }

    public static int getBestTopicCommentsRequest(int type, String idValue, String topicId) 
    {
        return executeRequest(BestCommentRequest.forBestTopic(type, idValue, topicId));      
    }
    
    public static int getTopicsRequest(String bookId, String chapterId) {
        return executeRequest(TopicRequest.topicsOf(bookId, chapterId));
    }
    
    public static int newTopicRequest(String bookId, String chapterId, String title, String content) {
        return executeRequest(TopicRequest.newTopic(bookId, chapterId, title, content));          
    }
    
    public static int getMoreTopicsRequest(String url) {
        return executeRequest(TopicRequest.topicsAtUrl(url));
    }

    public static int getPrivateMessagesRequest(String uid) {
        return executeRequest(PrivateMessageTask.forPeerList(uid));
    }
    
    /**
     * The two time-bounded message fetches differ only in factory, one taking a maxTime and the
     * other a sinceTime, both as long values.
     */
    public static int getPrivateMessagesBeforeRequest(String uid, long maxTime) 
    {
        return executeRequest(PrivateMessageTask.forPeerListBefore(uid, maxTime));         
    }

    public static int getPrivateMessagesSinceRequest(String uid, long sinceTime) {
        return executeRequest(PrivateMessageTask.forPeerListSince(uid, sinceTime));
    }

    /**
     * Short form of the five-argument overload below, sending false for the flag and null for the
     * extra.
     */
    public static int sendPrivateMessageRequest(String uid, PrivateMessageInfo info, String content) {
        return executeRequest(PrivateMessageTask.forSend(uid, info, false, content, null));
    }

    public static int sendPrivateMessageRequest(String uid, PrivateMessageInfo info, boolean flag,
            String content, String extra) {
        return executeRequest(PrivateMessageTask.forSend(uid, info, flag, content, extra));
    }

    public static int deletePrivateMessagePeerRequest(String uid) {
        return executeRequest(PrivateMessageTask.forDeleteSession(uid));
    }

    public static int deletePrivateMessageRequest(String uid, PrivateMessageInfo info) {
        return executeRequest(PrivateMessageTask.forDelete(uid, info));
    }

    public static int getUserSettingsRequest() {
        return executeRequest(UserSettingRequest.createGetSetting());
    }

    public static int updateUserSettingsRequest(AppUserSetting setting) {
        return executeRequest(UserSettingRequest.createSetSetting(setting));     
    }

    public static int syncUserSettingsRequest() {
        return executeRequest(UserSettingRequest.createSyncSetting());
    }
    
    public static int getFriendRequestsRequest() {
        return executeRequest(FindFriendsRequest.createFindFriends());
    }
    
    public static int getFriendRequestRequest(String uid) {
        return executeRequest(FindFriendsRequest.createFollowList(uid));
    }
    
    /**
     * The source type and friend list are forwarded as given to the friend check factory.
     */
    public static int updateFriendsRequest(int sourceType, List<AppUserFriends> friendList) 
    {
        return executeRequest(FindFriendsRequest.createFriendCheck(sourceType, friendList)); 
    }

    public static int addFriendFollowRequest(String uid) {
        return executeRequest(FollowRequest.follow(uid));
    }

    /**
     * Cancelling uses FollowRequest.cancelFollow, the counterpart of the follow factory used by
     * addFriendFollowRequest.
     */
    public static int removeFriendFollowRequest(String uid) {
        return executeRequest(FollowRequest.cancelFollow(uid));
    }
    
    /**
     * -1 is the value the guarded methods here return when they enqueue nothing, so callers can
     * compare a returned id against it.
     */
    public static int getErrorCode() {
        return -1;
    }
    
    public static int getLocationChainsRequest() {
        // Four keys each mapped to null; HashMap accepts null values, so only the key set carries
        // information into the request.
        final HashMap<Integer, Integer> locationList = new HashMap<Integer, Integer>();
        locationList.put(31, null);
        locationList.put(33, null);
        locationList.put(37, null);
        locationList.put(32, null);
        return executeRequest(LocationChainRequest.withLocations(locationList));
    }
    
    public static int getOnlinePromptRequest() 
    {
        return executeRequest(PromptRequest.createOnlinePrompt());
    }
	
	public static int getViewArticlePromptRequest(List<String> articleIds) {
		return executeRequest(PromptRequest.createViewArticlePrompt(articleIds));
	}

    public static int getOtherAccountCountRequest() {
        return executeRequest(WeiboQueryRequest.createOtherAccountCount());
    }
    
    public static int queryWeiboLoginRequest(int accountType) 
    {
        return executeRequest(WeiboQueryRequest.createWeiboQuery(accountType) );
    }
    
    public static int getThirdInfoListRequest(int accountType) 
    {
        return executeRequest(WeiboQueryRequest.createThirdInfoList(accountType) );      
    }
    
    public static int getMyBooksByIdsRequest(List<String> bookIds) {
        return executeRequest(BookRequest.myBooksByIds(bookIds));
    }
    
    public static int getUserBooksRequest(String userId) {
        return executeRequest(BookRequest.myBooksOf(userId));
    }
    
    public static int getMoreBooksRequest(String url) {
        return executeRequest(BookRequest.bookFromUrl(url));
    }

    public static int getCapacityRequest() 
    {
        return executeRequest(BookRequest.capacity());
    }
    
    /**
     * Funnels a single id into buyBooksRequest so single and multiple purchases build the same
     * task.
     */
    public static int buyBookRequest(String bookId) {
        // A single book id is wrapped in a one-element list so the list-based request is the only
        // path.
        final List<String> bookIds = new LinkedList<String>();
        bookIds.add(bookId);
        return buyBooksRequest(bookIds);
    }

    public static int buyBooksRequest(List<String> bookIds) 
    {
        return executeRequest(BookRequest.buyBooks(bookIds));
    }

    public static int getActivitiesRequest() 
    {
        return executeRequest(BookRequest.activities());         
    }

    public static int getSectionPriceRequest(String articleid, String price) 
    {
        return executeRequest(BookRequest.sectionPrice(articleid, price));         
    }
    
    /**
     * Wrapping the single info in a list sends it through addBooksRequest, so single-book adds are
     * also recorded in pendingRequestIds.
     */
    public static int addBookRequest(BookDownloadInfo info)
    {
    	List<BookDownloadInfo> infoList = new LinkedList<BookDownloadInfo>();
    	infoList.add(info);
        return addBooksRequest(infoList);
    }
    
    /**
     * The singleton's listener list is handed to the uploader, and the returned id is recorded so
     * syncPendingRequests can later remove the task from the facade.
     */
    public static int addBooksRequest(List<BookDownloadInfo> infos) {
        int id = executeRequest(BookUploader.createForBooks(getInstance().downloadListeners, infos));   
        pendingRequestIds.add(Integer.valueOf(id));
        return id;
    }

    public static int addAllBooksRequest() {
        // The scan upload gets the same listeners and is recorded in pendingRequestIds just like
        // addBooksRequest.
        int id = executeRequest(BookUploader.createScan(getInstance().downloadListeners));        
        pendingRequestIds.add(Integer.valueOf(id));
        return id;
    }

    public static int praisePkRequest(String articleId, String pkId)
    {
        // The only request here built with a constructor instead of a static factory.
        return executeRequest(new PraisePkTask(articleId, pkId));        
    }

    public static boolean isBookUploading() 
    { 
        // Reads state kept by BookUploader itself; this class keeps no upload flag of its own.
        return BookUploader.isUploading(); 
    }

    /**
     * Cancels uploads in BookUploader first, then asks the facade to remove every recorded id; the
     * list itself is left as is, with removePendingRequest the only removal path.
     */
    public static void syncPendingRequests() {
        BookUploader.cancelAll();
        for (Integer rid : pendingRequestIds) { 
            ServiceFacade.getInstance().removeTaskId(rid.intValue());
        }
    }
    
    /**
     * Removes by Integer value rather than by index, since remove(int) on a List would treat the
     * id as a position.
     */
    public static void removePendingRequest(int requestId) {
        if (pendingRequestIds != null) {
            pendingRequestIds.remove(Integer.valueOf(requestId));
        }
    }
    
    public static int getMyRemarkedRequest(long timestamp) 
    {        
        return executeRequest(RemarkRequest.createGetMyRemarked(timestamp));          
    }

    // 按键保存的附加信息，值为空时移除该键
    private static HashMap<String, String> extras = new HashMap<String, String>();
    /**
     * A null or empty key is ignored; a non-empty extra stores or replaces the value, while a null
     * or empty extra removes the key; for example putExtra("a","x") stores x, a later
     * putExtra("a","") removes a, and putExtra("","x") does nothing.
     */
    public static void putExtra(String key, String extra) {
	    if (key != null && key.length() > 0) {
	        if (extra != null && extra.length() > 0) {
	            extras.put(key, extra);
	        } else if (extras.containsKey(key)) {
	            extras.remove(key);
	        }
	    }
	}
	
	/**
	 * Returns null both for a key never stored and for one removed by putExtra.
	 */
	public static String getExtra(String key) {
		return extras.get(key);
	}
	
	public static void clearExtras() {
	    if (extras != null) {
	        extras.clear();
	    }
	}
	
	/**
	 * Returns the map's live entry view, so later putExtra or clearExtras calls show through it,
	 * and removing from the set removes from extras.
	 */
	public static Set<Map.Entry<String, String>> getExtraEntries() {
	    return extras.entrySet();
	}
	
	/**
	 * All arguments pass straight to the download form of BookCloudSyncTask.
	 */
	public static int downloadBookCloudInfoRequest(String bid, String range,
			String sid, String bookPath, boolean bookPerfect,
			MimeType mimeType, MimeType subMimeType, String storageMode) 
	{
		return executeRequest(BookCloudSyncTask.ofDownload(bid, range, 
		            sid, bookPath, bookPerfect, mimeType, subMimeType, storageMode));
	}

    /**
     * Upload counterpart of the download request, carrying the sync data instead of a range and
     * sid.
     */
    public static int uploadBookCloudInfoRequest(String bid, BookSyncData cloudInfo,
        String bookPath, boolean bookPerfect, MimeType mimeType, MimeType subMimeType, String storageMode) 
    {
        return executeRequest(BookCloudSyncTask.ofUpload(bid, cloudInfo, 
                bookPath, bookPerfect, mimeType, subMimeType, storageMode));
    }
    
    public static int getHighlightsRequest(Subscribe subscribe) {
        return executeRequest(BookCloudSyncTask.ofSubscribe(subscribe));
    }
    
    /**
     * Builds a delete task on the same BookCloudSyncTask class that fetches highlights for the
     * subscription.
     */
    public static int deleteHighlightRequest(Subscribe subscribe,
                    Highlight highlight) {
        return executeRequest(BookCloudSyncTask.ofDelete(subscribe, highlight));
    }
    
    public static boolean isBookCloudSyncing() {
        // Like isBookUploading, this reads static state on the task class.
        return BookCloudSyncTask.isSyncing();
    }
    
    public static int getMyAllBooksRequest() {
        return executeRequest(MyAllBooksTask.createAll());
    }

    public static int hidePaidBookRequest(int type, String bookId, int subscribeId) {
        return executeRequest(HidePaidBookTask.create(type, bookId, subscribeId));
    }
    
    /**
     * Paged follow-up to getMyAllBooksRequest, selected by the url.
     */
    public static int getMoreMyAllBooksRequest(String url) {
        return executeRequest(MyAllBooksTask.createWithUrl(url));
    }
    
    public static int getBooksWithHighlightRequest() {
        return executeRequest(BookWithHighlightTask.createAll());
    }

    /**
     * Paged follow-up to getBooksWithHighlightRequest, selected by the url.
     */
    public static int getMoreBooksWithHighlightRequest(String url) {
        return executeRequest(BookWithHighlightTask.createWithUrl(url));
    }
    
    public static int getTranslateRequest(String keyword) {
        return executeRequest(TranslateTask.forQuery(keyword));
    }

    public static int getSwitchCategoryRequest() {
        return executeRequest(SwitchCategoryTask.create());
    }
	
	public static int getChapterContentRequest(String bookId,
			List<String> chapters) {
		return executeRequest(ChapterContentRequest.create(bookId, chapters));
	}
    
    public static int getMasterActionsRequest() {
        return executeRequest(MasterActionTask.create());
    }
    
    public static int uploadImageRequest(Bitmap bitmap) 
    {
        return executeRequest(UploadAvatarRequest.forBitmap(bitmap));
    }

    public static int getBookShareDetailRequest(String id) {
        return executeRequest(BookShareDetailTransaction.create(id));
    }
    
    public static int getBookShareGuessRequest(String url) {
        return executeRequest(BookShareGuessTransaction.create(url));
    }
    
    public static int getCategoryRequest(String url) {
        return executeRequest(CategoryListTask.forCategory(url));
    }

    public static int getCategoryRefreshRequest(String url, boolean clearCache) {
        // The clearCache flag is passed into the task; unlike getUserProfileRequest, nothing is
        // cleared on the facade here.
        return executeRequest(CategoryListTask.forCategoryRefresh(url, clearCache));
    }
    
    public static int getSubCategoryPageRequest(String name, String type) {
        return executeRequest(CategoryListTask.forSubCategoryPage(name, type));
    }

    public static int getSubCategoryRequest(String name, String type) {
        return executeRequest(CategoryListTask.forSubCategory(name, type));
    }
    
    public static int getLastLoginTypeRequest() {
        return executeRequest(LoginTask.forLastLoginType());
    }

    public static int getCaptchaImageRequest(String key, int width, int height) {
        // Width and height are forwarded unchanged with the key to the captcha image factory.
        return executeRequest(LoginTask.forCaptchaImage(key, width, height));
    }
    
    public static int checkCaptchaRequest(String key, String code) {
        return executeRequest(LoginTask.forCaptchaCheck(key,code));
    }
    
    public static int textShareRequest(String sourceUuid, String articleUuid, String shareText) {
        return executeRequest(TextShareTask.create(sourceUuid, articleUuid, shareText));
    }

    /**
     * One notifier for the singleton, set by executeRequest as the callback on every task it
     * enqueues and holding the observers added through registerObserver.
     */
    SocialNotifier config = new SocialNotifier();
    /**
     * Instance field on the singleton, read through getInstance by the static upload methods.
     */
    private List<ProcessListener> downloadListeners = new LinkedList<ProcessListener>();
    /**
     * Static list of upload request ids, added to by addBooksRequest and addAllBooksRequest and
     * read by syncPendingRequests.
     */
    private static List<Integer> pendingRequestIds = new LinkedList<Integer>();
}
