/*
 * Routes the results of network tasks for social, messaging and book features to one hook method
 * per event code. The task layer calls onTaskSuccess or onTaskFailure. These post a NotifyTask,
 * carrying a success flag and the raw arguments, to the Handler given at construction, so results
 * are handed to that handler's thread. dispatchSuccess and dispatchFailure switch on the integer
 * event code. They unpack either the raw data or the slots of a SocialPayload (target, title,
 * count, key, position, extra1 to extra4) into typed arguments and call the matching hook. Every
 * hook is empty except onShared, onPromptFailed, onBookShare and onBookShareFailed, which forward
 * a SocialResponseEvent to handleSocialResponse; subclasses override only the hooks for the events
 * they issue.
 */
package com.netease.pris.social;

import android.os.Handler;

import com.netease.framework.task.TaskCallback;
import com.netease.pris.atom.data.AppSwitchCategory;
import com.netease.pris.atom.data.BookChapterContent;
import com.netease.pris.atom.data.BookShare;
import com.netease.pris.atom.data.BookShareGuess;
import com.netease.pris.atom.data.BookShareReward;
import com.netease.pris.atom.data.CategoryFilter;
import com.netease.pris.atom.data.Direction;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppAuthorInfo;
import com.netease.pris.social.data.AppBookBrief;
import com.netease.pris.social.data.AppBookCatalog;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSetting;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.pris.social.data.BookCapacity;
import com.netease.pris.social.data.BookUploadInfo;
import com.netease.pris.social.data.FriendFollowSection;
import com.netease.pris.social.data.HotInfo;
import com.netease.pris.social.data.MyRemarked;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.pris.social.data.SquareCategory;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.social.data.WeiboQueryResult;
import com.netease.service.mblog.base.LoginResult;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Both dispatchers and both TaskCallback methods are final, so subclasses can change only what a
 * hook does, never which hook an event code reaches or how its arguments are unpacked.
 */
public class SocialResponseHandler implements TaskCallback
{
    
    /**
     * Handler that receives each posted result; it stays null when the no-argument constructor is
     * used.
     */
    private Handler handler;
    
    /**
     * Leaves handler null, so onTaskSuccess and onTaskFailure post nothing and every task result
     * is dropped; dispatchSuccess and dispatchFailure still run if a subclass calls them itself.
     */
    public SocialResponseHandler()
    {
        
    }
    
    /**
     * Results are posted to h, so each NotifyTask is queued on h's Looper thread rather than
     * running on the thread that finished the task.
     */
    public SocialResponseHandler(Handler h)
    {
        this.handler = h;
    }

    /**
     * Returns at once after queuing; the hook work happens later, in the order the handler's queue
     * runs its posts.
     */
    @Override
    public final void onTaskSuccess(int network, int nativeEvent, int id, Object data)
    {
        // Without a handler there is no thread to post to, so the result is silently discarded
        // instead of throwing.
        if (this.handler != null)
        {
            // The true flag marks this NotifyTask as a success; onTaskFailure builds the same task
            // with false and otherwise identical arguments.
            this.handler.post(new NotifyTask(this, true, network, nativeEvent, id, data));
        }
    }

    /**
     * Failures use the same event codes as successes, but the failure dispatcher mostly reads data
     * as a String message rather than a SocialPayload.
     */
    @Override
    public final void onTaskFailure(int network, int nativeEvent, int id, Object data)
    {
        if (this.handler != null)
        {
            this.handler.post(new NotifyTask(this, false, network, nativeEvent, id, data));
        }
    }
    
    /**
     * Picks the hook by nativeEvent and builds its arguments per event: some cases cast data
     * itself (1, 8, 11, 26, 27 and others), the rest read SocialPayload slots. For a slot-reading
     * case, data must be a SocialPayload; otherwise payload stays null and the first getter call
     * throws NullPointerException. A wrong type in data or a slot throws ClassCastException in the
     * cast. The network argument reaches a hook only for event 52.
     */
    protected final void dispatchSuccess(int network, int nativeEvent, int id, Object data)
    {
        // Stays null for the cases that use data directly, so their branches never touch it.
        SocialPayload payload = null;
        if (data != null && data instanceof SocialPayload)
        {
            payload = (SocialPayload) data;
        }
        switch (nativeEvent)
        {
            case 209:
                // Events 209 and 210 differ only in the reset flag, false here and true for 210;
                // when extra1 is absent the author argument is null rather than a failed cast.
                onAuthorSubscribes(id, false, payload.getExtra1() != null ? (AppAuthorInfo) payload.getExtra1() : null, (List<Subscribe>) payload.getTarget(), payload.getKey());
                break;
            case 210:
                onAuthorSubscribes(id, true, payload.getExtra1() == null ? null : (AppAuthorInfo) payload.getExtra1(), (List<Subscribe>) payload.getTarget(), payload.getKey());
                break;
            case 258:
                // target becomes from, extra1 becomes to and key becomes attitude.
                onShareGuess(id, (BookShareGuess) payload.getTarget(), (BookShareGuess) payload.getExtra1(), payload.getKey());
                break;
            // Slot mapping: first becomes username, getText becomes code, getNumber becomes validity.
            case 2:
                // target is passed as username, getTitle as code and getCount as validity.
                onVerificationCode(id, (String) payload.getTarget(), payload.getTitle(), payload.getCount());
                break;
            case 1:
                // Event 1 passes data straight through as AppUserInfo, while the failure side of
                // event 1 reads a SocialPayload holding a LoginResult.
                onUserInfo(id, (AppUserInfo) data);
                break;
            case 5:
                // Events 5 and 4 both reach onRelationsPaged: 5 sets friends to true, 4 to false;
                // key is passed as headTime.
                onRelationsPaged(id, true, (BookUploadInfo) payload.getTarget(), false, payload.getKey());
                break;
            // moreHead is true only when getCount() is exactly 1. Event 5 above always passes
            // false.
            case 4:
                // Worked example: a count of 1 gives moreHead true; a count of 0 or 2 gives false.
                onRelationsPaged(id, false, (BookUploadInfo) payload.getTarget(), payload.getCount() == 1, payload.getKey());
                break;
            case 7:
                // Events 7 and 6 set friends to true and false; unlike 4 and 5 there is no
                // moreHead argument.
                onRelations(id, true, (BookUploadInfo) payload.getTarget(), payload.getKey());
                break;
            case 6:
                onRelations(id, false, (BookUploadInfo) payload.getTarget(), payload.getKey());
                break;
            case 8:
                onSquareCategories(id, (List<SquareCategory>) data);
                break;
            case 10:
                // Event 10 passes reset true and 9 passes false; title is passed as the list type
                // and key as headTime.
                onHotList(id, payload.getTitle(), true, (List<HotInfo>) payload.getTarget(), payload.getKey());
                break;
            case 9:
                onHotList(id, payload.getTitle(), false, (List<HotInfo>) payload.getTarget(), payload.getKey());
                break;
            case 3:
                // target is passed as username, count as verifyResult and title as verifyDesc.
                onCodeVerified(id, (String) payload.getTarget(), payload.getCount(), payload.getTitle());
                break;
            case 11:
                onProfile(id, (AppUserProfileInfo) data);
                break;
            case 12:
                // target is passed as user and extra1 as prompt, with no null guard; a null extra1
                // still casts to a null prompt.
                onLevelPrompt(id, (AppUserInfo) payload.getTarget(), (AppLevelPromptInfo) payload.getExtra1());
                break;
            case 21:
                onMobileBound(id);
                break;
            case 24:
                // 24 passes hasHead false and 25 passes true, the same flags the failure side
                // gives for these codes.
                onFriendsPage(id, false, (List<AppUserFriendFollowInfo>) payload.getTarget(), payload.getKey());
                break;
            case 25:
                onFriendsPage(id, true, (List<AppUserFriendFollowInfo>) payload.getTarget(), payload.getKey());
                break;
            case 23:
                // As with 24 and 25, the even code 22 passes false and the odd code 23 passes
                // true.
                onFollowersPage(id, true, (List<AppUserFriendFollowInfo>) payload.getTarget(), payload.getKey());
                break;
            case 22:
                onFollowersPage(id, false, (List<AppUserFriendFollowInfo>) payload.getTarget(), payload.getKey());
                break;
            case 56:
                onNotificationInfo(id, (UserNotificationInfo) data, true);
                break;
            case 26:
                onNotificationInfo(id, (UserNotificationInfo) data, false);
                break;
            case 27:
                onFriend(id, (AppUserFriendFollowInfo) data);
                break;
            case 30:
                // Events 30 and 28 hand the raw String data on; on failure, event 28 instead
                // expects a SocialPayload.
                onDispraised(id, (String) data);
                break;
            case 28:
                onFollowCancelled(id, (String) data);
                break;
            case 53:
                // 53 passes add true and 31 passes false; the prompt is null when extra1 is
                // absent.
                onCommentPrompt(id, (AppUserCommentInfo) payload.getTarget(), payload.getExtra1() != null ? (AppPromptInfo) payload.getExtra1() : null, true);
                break;
            case 31:
                onCommentPrompt(id, (AppUserCommentInfo) payload.getTarget(), payload.getExtra1() != null ? (AppPromptInfo) payload.getExtra1() : null, false);
                break;
            case 54:
                // onShared then forwards this prompt to handleSocialResponse, so a null data
                // reaches it as a null prompt.
                onShared(id, data != null ? (AppPromptInfo) data : null);
                break;
            case 29:
                onRemarkPrompt(id, (AppUserActionRemarkInfo) payload.getTarget(),
                        payload.getExtra1() != null ? (AppPromptInfo) payload.getExtra1() : null);
                break;
            case 33:
                // 33 passes hasHead false and 34 passes true.
                onFriendsFollowPage(id, false, (List<AppUserFriendFollowInfo>) payload.getTarget(), payload.getKey());
                break;
            case 34:
                onFriendsFollowPage(id, true, (List<AppUserFriendFollowInfo>) payload.getTarget(), payload.getKey());
                break;
            case 35:
                // 35 and 36 cast data itself to a list of sections rather than reading a slot; 35
                // passes false, 36 true.
                onUserCards(id, false, (List<FriendFollowSection>) data);
                break;
            case 36:
                onUserCards(id, true, (List<FriendFollowSection>) data);
                break;
            case 32:
                onFriendsList(id, (List<AppUserFriends>) data);
                break;
            case 13:
                // 13 passes hasHead false and 14 passes true; key becomes headTime.
                onMessageUsers(id, false, (List<PrivateMessageUser>) payload.getTarget(), payload.getKey());
                break;
            case 14:
                onMessageUsers(id, true, (List<PrivateMessageUser>) payload.getTarget(), payload.getKey());
                break;
            case 15:
                onSessionDeleted(id, (String) data);
                break;
            case 16:
                onRemarkSet(id, (String) data);
                break;
            case 17:
                onNicknameUpdated(id, (String) data);
                break;
            case 48:
                // 48 passes hasHead false and 49 passes true.
                onMyComments(id, false, (List<AppMyComment>) payload.getTarget(), payload.getKey());
                break;
            case 49:
                onMyComments(id, true, (List<AppMyComment>) payload.getTarget(), payload.getKey());
                break;
            case 50:
                // Events 50 and 51 both carry a raw AppUserSetting, one to onSetting and one to
                // onSettingSaved.
                onSetting(id, (AppUserSetting) data);
                break;
            case 51:
                onSettingSaved(id, (AppUserSetting) data);
                break;
            case 41:
                // 41 passes hasHead true and 40 passes false, opposite in order to the 48/49 pair.
                onComments(id, true, (List<AppUserCommentInfo>) payload.getTarget(), payload.getKey());
                break;
            case 40:
                onComments(id, false, (List<AppUserCommentInfo>) payload.getTarget(), payload.getKey());
                break;
            case 46:
                // title is passed as the last argument, id; extra1 becomes the prompt or null.
                onMessagePrompt(id, (PrivateMessageInfo) payload.getTarget(),
                        payload.getExtra1() != null ? (AppPromptInfo) payload.getExtra1() : null, payload.getTitle());
                break;
            case 47:
                onMessage(id, (PrivateMessageInfo) data);
                break;
            case 43:
            case 44:
            case 45:
                // Three codes share one hook, and nativeEvent is passed along so an override can
                // tell 43, 44 and 45 apart.
                onMessages(id, nativeEvent, payload.getTitle(), (List<PrivateMessageInfo>) payload.getTarget());
                break;
            case 19:
                // Events 19 and 20 both cast data itself to AppUserInfo.
                onMobileRegistered(id, (AppUserInfo) data);
                break;
            case 20:
                onPasswordUpdated(id, (AppUserInfo) data);
                break;
            case 39:
                // 39 is the only caller of onStringsFlag, so its hasMore flag is always true;
                // target and key fill the last two arguments.
                onStringsFlag(id, true, (String) payload.getTarget(), payload.getKey());
                break;
            case 52:
                // The only success case that forwards the network value, as code.
                onFriendsByInt(id, network, (List<AppUserFriendFollowInfo>) payload.getTarget());
                break;
            case 42:
                onString(id, (String) data);
                break;
            case 64:
                // The Integer is unboxed, so a null data throws NullPointerException before the
                // hook runs.
                onOtherAccountCount(id, ((Integer) data).intValue());
                break;
            case 65:
                onWeibo(id, (WeiboQueryResult) data);
                break;
            case 66:
                onThirdInfoList(id, (List<String>) data);
                break;
            case 67:
                onRemarked(id, (MyRemarked) data);
                break;
            case 57:
                // target, count, title and position map in that order to s, i, s2 and i2.
                onCommentOrRemarkDeleted(id, (String) payload.getTarget(), payload.getCount(), payload.getTitle(), payload.getPosition());
                break;
            case 70:
                onAllBooksSaved(id, (MyAllBooks) data);
                break;
            case 71:
                onSwitchCategory(id, (AppSwitchCategory) data);
                break;
            case 69:
                // 69 hands over the raw JSONObject; a failure for 69 goes to onUploadFailed
                // instead.
                onJson(id, (JSONObject) data);
                break;
            case 72:
                onAllBooks(id, (MyAllBooks) data);
                break;
            case 59:
                // target becomes s and count becomes i.
                onActionDeleted(id, (String) payload.getTarget(), payload.getCount());
                break;
            case 58:
                // target becomes the action and title the info string.
                onAction(id, (AppActionInfo) payload.getTarget(), payload.getTitle());
                break;
            case 112:
                // Events 112, 113 and 114 pass data uncast, so overriding hooks must know and
                // check its type themselves.
                onBookCloudInfoDownloaded(id, data);
                break;
            case 113:
                onBookCloudInfoUploaded(id, data);
                break;
            case 114:
                onBookCloudInfoDeleted(id, data);
                break;
            case 103:
                onChapter(id, (BookChapterContent) data);
                break;
            case 98:
                onCapacity(id, (BookCapacity) data);
                break;
            case 96:
                // 96 passes allowFull false and 97 passes true.
                onUpload(id, false, (AppUploadBookInfo) payload.getTarget());
                break;
            case 97:
                onUpload(id, true, (AppUploadBookInfo) payload.getTarget());
                break;
            case 99:
                onBookBrief(id, (AppBookBrief) data);
                break;
            case 100:
                // count is passed as total ahead of the catalog list.
                onCatalogs(id, payload.getCount(), (List<AppBookCatalog>) payload.getTarget());
                break;
            case 81:
                onBooksUploaded(id, data);
                break;
            case 115:
                onHighlightsFetched(id, data);
                break;
            case 116:
                onHighlightDeleted(id, data);
                break;
            case 129:
                // target and key become s1 and s2.
                onAllComments(id, (String) payload.getTarget(), payload.getKey());
                break;
            case 128:
                // count is passed as top and key as reqId.
                onCommentList(id, (List<AppUserCommentInfo>) payload.getTarget(), payload.getCount(), payload.getKey());
                break;
            case 130:
                // 130, 144 and 146 each carry a bare AppPromptInfo but reach three separate hooks,
                // onPrompt, onPromptB and onReadingPrompt.
                onPrompt(id, data != null ? (AppPromptInfo) data : null);
                break;
            case 131:
                // title becomes msg and target becomes msg2.
                onStrings(id, payload.getTitle(), (String) payload.getTarget());
                break;
            case 144:
                onPromptB(id, data != null ? (AppPromptInfo) data : null);
                break;
            case 146:
                onReadingPrompt(id, data != null ? (AppPromptInfo) data : null);
                break;
            case 160:
            case 161:
                // 160 and 161 reach the same hook with no code argument, so an override cannot
                // tell them apart; count, position and key become m, v and extra.
                onTopicComments(id, (List<AppUserTopicCommentInfo>) payload.getTarget(), payload.getCount(), payload.getPosition(), payload.getKey());
                break;
            case 162:
                // extra1 is cast without a null check; a null still casts, so the prompt is simply
                // null when absent.
                onTopicComment(id, (AppUserTopicCommentInfo) payload.getTarget(), (AppPromptInfo) payload.getExtra1());
                break;
            case 176:
            case 177:
                // Note the cross order: extra2 becomes lastId and extra1 becomes lastClickId, then
                // title is myClickIds and key is headTime; reset is true only for 177.
                onActions(id, (List<AppActionInfo>) payload.getTarget(), (String) payload.getExtra2(), (String) payload.getExtra1(),
                        payload.getTitle(), payload.getKey(), nativeEvent == 177);
                break;
            case 192:
                onAvatarUploaded(id, (String) data);
                break;
            case 208:
                // target, extra1, extra2, key, extra3 and extra4 become share, from, to,
                // orientation, pageDirection and reward; onBookShare passes only the reward on.
                onBookShare(id, (BookShare) payload.getTarget(), (BookShareGuess) payload.getExtra1(),
                        (BookShareGuess) payload.getExtra2(), payload.getKey(), (Direction) payload.getExtra3(),
                        (BookShareReward) payload.getExtra4());
                break;
            case 101:
                onActivities(id, (AppActivitiesInfo) data);
                break;
            case 260:
                // 260 and 261 differ only in the flag, false and true; key is the string argument.
                onStringFlag(id, payload.getKey(), false);
                break;
            case 261:
                onStringFlag(id, payload.getKey(), true);
                break;
            case 259:
                // Unchecked cast; a map of another element type is not detected here and fails
                // only where an entry is used.
                onFilters(id, (HashMap<String, List<CategoryFilter>>) payload.getTarget());
                break;
            case 263:
                // Events 263 and 262 carry no result; only the request id reaches the hook.
                onAllMessagesMarkedRead(id);
                break;
            case 262:
                onSubCategoryPageLoaded(id);
                break;
            case 102:
                onSectionPrice(id, data);
                break;
            case 224:
                // Casts data again on its own instead of using payload, with the same effect; both
                // extra1 and extra2 must be non-null Integers, or intValue throws
                // NullPointerException.
                SocialPayload sp = (SocialPayload) data;
                onPaidBookHidden(id, ((Integer) sp.getExtra1()).intValue(), ((Integer) sp.getExtra2()).intValue());
                break;
            case 264:
                // count is passed as the login type.
                onLastLoginType(id, payload.getCount());
                break;
            case 265:
                // target is handed over uncast as an Object.
                onCaptchaImage(id, payload.getTarget());
                break;
            case 266:
                onCaptchaChecked(id);
                break;
            case 267:
                onTextShareUrl(id, (String) data);
                break;
            // Unknown codes produce no callback and no error, so a new event needs its own case
            // here.
            default:
                break;
        }
    }

    /**
     * Mirrors dispatchSuccess for failed tasks, with network forwarded to every hook as a status
     * code. msg holds data only when data is a String; events 28, 9, 10, 27, 1 and 46 instead cast
     * data to SocialPayload unguarded and throw if it is anything else. Events 57 and 59 check the
     * type first and call nothing when it fails.
     */
    protected final void dispatchFailure(int network, int nativeEvent, int id, Object data)
    {
        SocialPayload payload = null;
        // Stays null when data is null or a SocialPayload, so most failure hooks must accept a
        // null info.
        String msg = null;
        if (data != null && data instanceof String)
        {
            msg = (String) data;
        }
        switch (nativeEvent)
        {
            case 208:
                // onBookShareFailed forwards msg to handleSocialResponse as a failed book-share
                // event.
                onBookShareFailed(id, network, msg);
                break;
            case 209:
                // The boolean repeats the reset flag of the success case: false for 209, true for
                // 210.
                onAuthorSubscribesFailed(id, false, network, msg);
                break;
            case 210:
                onAuthorSubscribesFailed(id, true, network, msg);
                break;
            case 258:
                // A success for 258 reaches onShareGuess, but its failure is reported through
                // onFollowFailed.
                onFollowFailed(id, network, msg);
                break;
            case 262:
                onSubCategoryPageFailed(id, network, msg);
                break;
            case 28:
                // Worked example: if target is the String "x", msg becomes "x"; if target is null
                // or not a String, msg keeps its value, which is null here because data is a
                // SocialPayload and not a String.
                payload = (SocialPayload) data;
                msg = payload.getTarget() != null && payload.getTarget() instanceof String ? (String) payload.getTarget() : msg;
                // title is passed as s, then network and msg.
                onCancelFollowFailed(id, payload.getTitle(), network, msg);
                break;
            case 59:
                // Type-checked unlike 28, so a String or null data here gives no callback at all.
                if (data != null && data instanceof SocialPayload)
                {
                    payload = (SocialPayload) data;
                    // network is passed as action and key as info.
                    onActionDeleteFailed(id, (String) payload.getTarget(), payload.getCount(), network, payload.getKey());
                }
                break;
            case 57:
                if (data != null && data instanceof SocialPayload)
                {
                    payload = (SocialPayload) data;
                    // Passes the same four slots as success 57, then network as action and key as
                    // id.
                    onCommentOrRemarkDeleteFailed(id, (String) payload.getTarget(), payload.getCount(), payload.getTitle(), payload.getPosition(), network,
                            payload.getKey());
                }
                break;
            case 6:
                // Success 6 and 7 reach onRelations, but their failures reach onUserActionsFailed;
                // the flag matches success, false for 6 and true for 7.
                onUserActionsFailed(id, false, network, msg);
                break;
            case 7:
                onUserActionsFailed(id, true, network, msg);
                break;
            case 4:
                // Likewise, success 4 and 5 reach onRelationsPaged and their failures
                // onActionsFailed, false for 4 and true for 5.
                onActionsFailed(id, false, network, msg);
                break;
            case 5:
                onActionsFailed(id, true, network, msg);
                break;
            case 9:
                // Same message fallback as event 28; title is passed as the list type and false as
                // the single flag, true for 10.
                payload = (SocialPayload) data;
                msg = payload.getTarget() != null && payload.getTarget() instanceof String ? (String) payload.getTarget() : msg;
                onHotListFailed(id, payload.getTitle(), false, network, msg);
                break;
            case 10:
                payload = (SocialPayload) data;
                msg = payload.getTarget() != null && payload.getTarget() instanceof String ? (String) payload.getTarget() : msg;
                onHotListFailed(id, payload.getTitle(), true, network, msg);
                break;
            case 11:
                onProfileFailed(id, network, msg);
                break;
            case 21:
                onMobileBindFailed(id, network, msg);
                break;
            case 24:
                onFriendsPageFailed(id, false, network,msg);
                break;
            case 25:
                onFriendsPageFailed(id, true, network, msg);
                break;
            case 22:
                onFollowersPageFailed(id, false, network, msg);
                break;
            case 23:
                onFollowersPageFailed(id, true, network, msg);
                break;
            // Both 41 here and 39 below call onCommentsLoadFailed with true, so the hook cannot tell them
            // apart. Only 40 passes false.
            case 41:
                onCommentsLoadFailed(id, true, network, msg);
                break;
            case 40:
                onCommentsLoadFailed(id, false, network, msg);
                break;
            case 27:
                payload = (SocialPayload) data;
                msg = payload.getTarget() != null && payload.getTarget() instanceof String ? (String) payload.getTarget() : msg;
                // title is passed as s, and msg is the target String or null, as for event 28.
                onFollowUserFailed(id, payload.getTitle(), network, msg);
                break;
            case 26:
                onCheckUnreadFailed(id, network, msg);
                break;
            case 12:
                onLevelFailed(id, network, msg);
                break;
            case 33:
                onUserSearchFailed(id, false, network, msg);
                break;
            case 34:
                onUserSearchFailed(id, true, network, msg);
                break;
            case 35:
                onFindFriendsFailed(id, false, network, msg);
                break;
            case 36:
                onFindFriendsFailed(id, true, network, msg);
                break;
            case 29:
                onPraiseFailed(id, network, msg);
                break;
            case 53:
                onCommentPostFailed(id, network, msg, true);
                break;
            case 31:
                onCommentPostFailed(id, network, msg, false);
                break;
            case 30:
                onDispraiseFailed(id, network, msg);
                break;
            case 32:
                onFriendCheckFailed(id, network, msg);
                break;
            case 13:
                onMessageUsersFailed(id, false, network, msg);
                break;
            case 14:
                onMessageUsersFailed(id, true, network, msg);
                break;
            case 16:
                onRemarkSetFailed(id, network, msg);
                break;
            case 15:
                onSessionDeleteFailed(id, network, msg);
                break;
            case 17:
                onNicknameUpdateFailed(id, network, msg);
                break;
            case 48:
                onMyCommentsFailed(id, false, network, msg);
                break;
            case 49:
                onMyCommentsFailed(id, true, network, msg);
                break;
            case 1:
                LoginResult lr = null;
                // Unguarded cast: data must be a SocialPayload whose target is a LoginResult or
                // null; title is passed as info.
                payload = (SocialPayload) data;
                lr = (LoginResult) payload.getTarget();
                onLogin(id, network, lr, payload.getTitle());
                break;
            case 51:
                onSettingSaveFailed(id, network, msg);
                break;
            case 19:
                onMobileRegisterFailed(id, network, msg);
                break;
            case 20:
                onPasswordUpdateFailed(id, network, msg);
                break;
            case 46:
                payload = (SocialPayload) data;
                // title becomes msg and target the message that failed to send; no String message
                // is read.
                onMessageSendFailed(id, network, payload.getTitle(), (PrivateMessageInfo) payload.getTarget());
                break;
            case 43:
            case 44:
            case 45:
                // As on success, the three codes share a hook and nativeEvent tells them apart.
                onMessagesFailed(id, nativeEvent, network, msg);
                break;
            case 47:
                onMessageDeleteFailed(id, network, msg);
                break;
            case 42:
                onCommentDeleteFailed(id, network, msg);
                break;
            case 67:
                onRemarkedFailed(id, network, msg);
                break;
            case 81:
                onBooksUploadFailed(id, network, msg);
                break;
            case 54:
                onPromptFailed(id, network, msg);
                break;
            case 2:
                onVerificationCodeFailed(id, network, msg);
                break;
            case 3:
                onVerifyCodeFailed(id, network, msg);
                break;
            case 70:
                onAllBooksFailed(id, network, msg);
                break;
            case 71:
                onSwitchCategoryFailed(id, network, msg);
                break;
            case 72:
                // Success 72 reaches onAllBooks, but its failure reaches
                // onBooksWithHighlightFailed.
                onBooksWithHighlightFailed(id, network, msg);
                break;
            case 50:
                onSettingLoadFailed(id, network, msg);
                break;
            case 39:
                onCommentsLoadFailed(id, true, network, msg);
                break;
            case 115:
                onHighlightsFetchFailed(id, network, msg);
                break;
            case 58:
                onActionFailed(id, network, msg);
                break;
            case 112:
                onBookCloudInfoDownloadFailed(id, network, msg);
                break;
            case 114:
                onBookCloudInfoDeleteFailed(id, network, msg);
                break;
            case 103:
                onChapterFailed(id, network, msg);
                break;
            case 52:
                onBasicFriendsFailed(id, network, msg);
                break;
            case 99:
                onBuyBooksFailed(id, network, msg);
                break;
            case 192:
                onAvatarUploadFailed(id, network, msg);
                break;
            case 101:
                onActivitiesFailed(id, network, msg);
                break;
            case 146:
                onReadingPromptFailed(id, network, msg);
                break;
            case 102:
                onSectionPriceFailed(id, network, msg);
                break;
            case 113:
                onBookCloudInfoUploadFailed(id, network, msg);
                break;
            case 176:
            case 177:
                // The flag is true only for 177, matching the reset flag on the success side.
                onMasterActionsFailed(id, network, msg, nativeEvent == 177 ? true : false);
                break;
            case 100:
                onCatalogsFailed(id, network, msg);
                break;
            case 129:
            case 128:
                // 128 and 129 share one failure hook, though their successes reach onCommentList
                // and onAllComments.
                onBestCommentsFailed(id, network, msg);
                break;
            case 161:
            case 160:
                // 160 and 161 share one hook here as on the success side.
                onTopicCommentsFailed(id, network, msg);
                break;
            case 162:
                onTopicCommentFailed(id, network, msg);
                break;
            case 116:
                onHighlightDeleteFailed(id, network, msg);
                break;
            case 69:
                // Success 69 delivers a JSONObject to onJson; its failure is reported as
                // onUploadFailed.
                onUploadFailed(id, network, msg);
                break;
            case 98:
                onCapacityFailed(id, network, msg);
                break;
            case 96:
                // 96 passes false and 97 passes true, as onUpload does on success.
                onUserBooksFailed(id, false, network, msg);
                break;
            case 97:
                onUserBooksFailed(id, true, network, msg);
                break;
            case 224:
                onHidePaidBookFailed(id, network, msg);
                break;
            case 260:
                // 260 passes false and 261 true, the same flags as onStringFlag.
                onCategoryItemsFailed(id, network, msg, false);
                break;
            case 261:
                onCategoryItemsFailed(id, network, msg, true);
                break;
            case 259:
                onFilterFailed(id, network, msg);
                break;
            case 8:
                onSquareFailed(id, network, msg);
                break;
            // Only 263 reaches onMarkAllReadFailed, and always with false.
            case 263:
                onMarkAllReadFailed(id, false, network, msg);
                break;
            case 265:
                onCaptchaImageFailed(id, network, msg);
                break;
            case 264:
                onLastLoginTypeFailed(id, network, msg);
                break;
            case 267:
                onTextShareFailed(id, network, msg);
                break;
            case 266:
                onCaptchaCheckFailed(id, network, msg);
                break;
            // Codes 56, 64, 65, 66, 130, 131 and 144 have success cases but no failure case, so
            // their failures land here and get no callback.
            default:
                break;
        }
    }

    /**
     * Receives the request id, the network code and msg for failed event 266.
     */
    public void onCaptchaCheckFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * tag receives the request id of event 266; no data is passed.
     */
    public void onCaptchaChecked(int tag)
    {
    }

    /**
     * Receives data cast straight to AppUserInfo for event 1.
     */
    public void onUserInfo(int requestId, AppUserInfo auth)
    {
    }
    
    /**
     * Called for event 2 with the request id first. code receives the payload text and validity receives
     * getNumber.
     */
    public void onVerificationCode(int requestId, final String username, final String code, final int validity)
    {
    }
    
    /**
     * Called for event 3. verifyResult receives getNumber and verifyDesc receives the payload text.
     */
    public void onCodeVerified(int requestId, final String username, final int verifyResult, final String verifyDesc)
    {
    }
    
    /**
     * Despite its name, network receives the request id; s1 is the payload target and s2 the key
     * for event 129.
     */
    public void onAllComments (int network, String s1, String s2)
    {
    }
    
    /**
     * network receives the request id; s is the target and i the count for event 59.
     */
    public void onActionDeleted (int network, String s,  int i)
    {
    }
    
    /**
     * Receives the unboxed Integer data of event 64.
     */
    public void onOtherAccountCount(int requestId, int count)
    {
    }
    
    /**
     * network receives the request id and i the payload count for event 264.
     */
    public void onLastLoginType(int network, int i)
    {
    }
    
    /**
     * subscribeId is extra1 and type is extra2 of event 224, both unboxed.
     */
    public void onPaidBookHidden (int requestId, int subscribeId, int type)
    {
    }
    
    /**
     * network receives the request id, nativeEvent the code 43, 44 or 45, and action the network
     * code.
     */
    public void onMessagesFailed(int network, int nativeEvent, int action,  String msg)
    {
    }
    
    /**
     * network receives the request id; flag is true for 39 and 41 and false for 40; i receives the
     * network code.
     */
    public void onCommentsLoadFailed(int network, boolean flag, int i, String msg)
    {
    }
    
    /**
     * For failure 27, network receives the request id, s the payload title, i the network code and
     * msg the target String or null.
     */
    public void onFollowUserFailed(int network, final String s, final int i, final String msg)
    {
    }
    
    /**
     * Same mapping as onFollowUserFailed, for failure 28.
     */
    public void onCancelFollowFailed(int network, final String s, final int i, final String msg)
    {
    }
    
    /**
     * Receives the raw String data of success 28; network holds the request id.
     */
    public void onFollowCancelled(int network, String msg)
    {
    }
    
    /**
     * Receives the raw String data of success 15.
     */
    public void onSessionDeleted(int requestId, String userId)
    {
    }
    
    /**
     * network receives the request id and msg the raw String data of event 30.
     */
    public void onDispraised(int network, String msg)
    {
    }
    
    /**
     * Receives the raw String data of event 42, whose failure goes to onCommentDeleteFailed.
     */
    public void onString(int network, String msg)
    {
    }
    
    /**
     * Receives the raw String data of event 267.
     */
    public void onTextShareUrl(int network, String msg)
    {
    }
    /**
     * Receives the raw String data of event 17.
     */
    public void onNicknameUpdated(int network, String msg)
    {
    }
    
    /**
     * Receives the raw String data of event 16.
     */
    public void onRemarkSet(int network, String msg)
    {
    }
    
    /**
     * Receives the raw String data of event 192.
     */
    public void onAvatarUploaded(int network, String msg)
    {
    }
    
    /**
     * msg is the payload title and msg2 the target for event 131.
     */
    public void onStrings(int network, String msg, String msg2)
    {
    }
    
    /**
     * s is the payload key; b is false for 260 and true for 261.
     */
    public void onStringFlag(int network, String s, boolean b)
    {
    }
    
    
    
    /**
     * Receives the raw JSONObject of event 69; network holds the request id.
     */
    public void onJson(int network, JSONObject json)
    {
    }
    
    
    /**
     * Receives data cast to a list of strings for event 66.
     */
    public void onThirdInfoList(int requestId, List<String> strings)
    {
    }
    
    /**
     * Called only for event 39, with s from target and text from key.
     */
    public void onStringsFlag(int requestId, boolean hasMore, String s, String text)
    {
    }
    
    

    /**
     * Receives data cast to a list of categories for event 8.
     */
    public void onSquareCategories(int requestId, List<SquareCategory> categories)
    {
    }
    
    /**
     * Receives the raw setting of event 50; onSettingSaved gets the one of event 51.
     */
    public void onSetting(int network, AppUserSetting s)
    {
    }
    
    public void onSettingSaved (int network, AppUserSetting s)
    {
    }
    
    /**
     * Receives data cast to AppUserInfo for event 19; onPasswordUpdated gets that of event 20.
     */
    public void onMobileRegistered(int requestId, AppUserInfo user)
    {
    }
    
    public void onPasswordUpdated(int requestId, AppUserInfo user)
    {
    }
    
    /**
     * Receives data cast to chapter content for event 103.
     */
    public void onChapter(int requestId, BookChapterContent content)
    {
    }
    

    /**
     * Called for event 21 with only the request id.
     */
    public void onMobileBound(int requestId)
    {
    }
    
    

    /**
     * Like the other three-argument failure hooks, code receives the network value and info is
     * null unless the task handed back a String.
     */
    public void onBooksUploadFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * Called for failed event 54; turns it into a comment-type event marked false.
     */
    public void onPromptFailed(int requestId, int code, String info)
    {
        // Pairs with onShared, which sends the same event type marked true with the prompt.
        handleSocialResponse(new SocialResponseEvent(SocialResponseEvent.TYPE_SUBSCRIBE_COMMENT, false, info));
    }
    
    public void onVerificationCodeFailed(int requestId, int code, String info)
    {
    }
    
    public void onVerifyCodeFailed(int requestId, int code, String info)
    {
    }
    
    public void onSquareFailed(int requestId, int code, String info)
    {
    }
   
    public void onProfileFailed(int requestId, int code, String info)
    {
    }
    
    public void onLevelFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * Called for failed event 208; it reports to handleSocialResponse just as onBookShare does on
     * success.
     */
    public void onBookShareFailed(int requestId, int code, String info)
    {
        // Uses the same event type as onBookShare but with false and the message in place of the
        // reward.
        handleSocialResponse(new SocialResponseEvent(SocialResponseEvent.TYPE_BOOK_SHARE_REWARD, false, info));
    }
    
    public void onRemarkSetFailed(int requestId, int code, String info)
    {
    }
    
    public void onSessionDeleteFailed(int requestId, int code, String info)
    {
    }
    
    public void onNicknameUpdateFailed(int requestId, int code, String info)
    {
    }
    
    public void onMobileRegisterFailed(int requestId, int code, String info)
    {
    }
    
    public void onPasswordUpdateFailed(int requestId, int code, String info)
    {
    }
    
    public void onMobileBindFailed(int requestId, int code, String info)
    {
    }

    public void onCapacityFailed(int requestId, int code, String info)
    {
    }
    
    
    /**
     * code receives the network value, result the payload target and info the payload title of
     * failed event 1.
     */
    public void onLogin(int requestId, int code, LoginResult result, String info)
    {
    }
    
    public void onSettingSaveFailed(int requestId, int code, String info)
    {
    }
    
    public void onBasicFriendsFailed(int requestId, int code, String info)
    {
    }
    
    public void onPraiseFailed(int requestId, int code, String info)
    {
    }
    
    public void onDispraiseFailed(int requestId, int code, String info)
    {
    }
    
    public void onFriendCheckFailed(int requestId, int code, String info)
    {
    }
    
    public void onCheckUnreadFailed(int requestId, int code, String info)
    {
    }
    
    public void onUploadFailed(int requestId, int code, String info)
    {
    }
    
    public void onBestCommentsFailed(int requestId, int code, String info)
    {
    }
    
    public void onChapterFailed(int requestId, int code, String info)
    {
    }
    
    public void onSettingLoadFailed(int requestId, int code, String info)
    {
    }
    
    public void onCatalogsFailed(int requestId, int code, String info)
    {
    }
    
    public void onSwitchCategoryFailed(int requestId, int code, String info)
    {
    }
    
    public void onTextShareFailed(int requestId, int code, String info)
    {
    }

    public void onSubCategoryPageFailed(int requestId, int code, String info)
    {
    }

    public void onFollowFailed(int requestId, int code, String info)
    {
    }

    public void onRemarkedFailed(int requestId, int code, String info)
    {
    }
    
    public void onAvatarUploadFailed(int requestId, int code, String info)
    {
    }
    
    public void onHidePaidBookFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * success receives the reset flag of 209 (false) or 210 (true), and status the network code.
     */
    public void onAuthorSubscribesFailed(int requestId, boolean success, int status, String info)
    {
    }

    /**
     * The flag is false for 4 and true for 5; status receives the network code.
     */
    public void onActionsFailed(int requestId, boolean success, int status, String info)
    {
    }

    /**
     * The flag is false for 6 and true for 7.
     */
    public void onUserActionsFailed(int requestId, boolean success, int status, String info)
    {
    }

    /**
     * The flag is false for 48 and true for 49.
     */
    public void onMyCommentsFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    /**
     * The flag is false for 33 and true for 34.
     */
    public void onUserSearchFailed(int requestId, boolean success, int status, String info)
    {
    }
    /**
     * The flag is false for 35 and true for 36.
     */
    public void onFindFriendsFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    
    /**
     * The flag is false for 22 and true for 23.
     */
    public void onFollowersPageFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    /**
     * The flag is false for 96 and true for 97.
     */
    public void onUserBooksFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    
    /**
     * The flag is false for 24 and true for 25.
     */
    public void onFriendsPageFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    /**
     * The flag is false for 13 and true for 14.
     */
    public void onMessageUsersFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    /**
     * Reached only from event 263, so success is always false here.
     */
    public void onMarkAllReadFailed(int requestId, boolean success, int status, String info)
    {
    }
    
    /**
     * type is the payload title, single is false for 9 and true for 10, count is the network code
     * and info the target String or null.
     */
    public void onHotListFailed(int requestId, String type, boolean single, int count, String info)
    {
    }
    
    /**
     * hasHead is false for 22 and true for 23; headTime is the payload key.
     */
    public void onFollowersPage(int requestId, boolean hasHead, List<AppUserFriendFollowInfo> followers, String headTime)
    {
    }
    
    /**
     * hasHead is false for 24 and true for 25; headTime is the payload key.
     */
    public void onFriendsPage(int requestId, boolean hasHead, List<AppUserFriendFollowInfo> friends, String headTime)
    {
    }
    
    /**
     * code receives the network value of event 52, the one success hook that gets it.
     */
    public void onFriendsByInt(int requestId, int code, List<AppUserFriendFollowInfo> friends)
    {
    }
    
    public void onProfile(int requestId,AppUserProfileInfo profile)
    {
    }
    
    /**
     * markedRead is true for event 56 (a copy marked read) and false for 26 (the unread check).
     */
    public void onNotificationInfo(int requestId, UserNotificationInfo info, boolean markedRead)
    {
    }
    
    public void onFriend(int requestId, AppUserFriendFollowInfo info)
    {
    }
    
    /**
     * friends is true for 5 and false for 4; moreHead is true only when the payload count equals
     * 1.
     */
    public void onRelationsPaged(int requestId, boolean friends, BookUploadInfo data, boolean moreHead, String headTime)
    {
    }
    
    /**
     * friends is true for 7 and false for 6.
     */
    public void onRelations(int requestId, boolean friends, BookUploadInfo data, String headTime)
    {
    }
    
    /**
     * status is the network code; topic is true for failed 53 and false for failed 31.
     */
    public void onCommentPostFailed(int requestId, int status, String info, boolean topic)
    {
    }
    
    /**
     * hasHead is false for 33 and true for 34.
     */
    public void onFriendsFollowPage(int requestId, boolean hasHead, List<AppUserFriendFollowInfo> users, String headTime)
    {
    }
    
    /**
     * hasHead is false for 35 and true for 36; sections come from data itself, not a payload slot.
     */
    public void onUserCards(int requestId,  boolean hasHead, List<FriendFollowSection> sections)
    {
    }
    
    /**
     * allowFull is false for 96 and true for 97.
     */
    public void onUpload(int requestId, boolean allowFull, AppUploadBookInfo info)
    {
    }
    
    /**
     * prompt is the payload's extra1, null when absent.
     */
    public void onTopicComment(int requestId, AppUserTopicCommentInfo comment,  AppPromptInfo prompt)
    {
    }


    public void onFriendsList(int requestId, List<AppUserFriends> friends)
    {
    }
    
    /**
     * hasHead is true for 41 and false for 40.
     */
    public void onComments(int requestId, boolean hasHead, List<AppUserCommentInfo> comments, String headTime)
    {
    }
    
    /**
     * hasHead is false for 48 and true for 49.
     */
    public void onMyComments(int requestId, boolean hasHead, List<AppMyComment> comments, String headTime)
    {
    }
    
    /**
     * hasHead is false for 14's partner 13 and true for 14.
     */
    public void onMessageUsers(int requestId, boolean hasHead, List<PrivateMessageUser> users, String headTime)
    {
    }
    
    /**
     * code receives the event code 43, 44 or 45, and id the payload title.
     */
    public void onMessages(int requestId,int code, String id, List<PrivateMessageInfo> messages)
    {
    }
    
    
    public void onMessage(int requestId, PrivateMessageInfo message)
    {
    }
    
    /**
     * id receives the payload title of event 46.
     */
    public void onMessagePrompt(int requestId, PrivateMessageInfo message, AppPromptInfo prompt, String id)
    {
    }
    
    /**
     * code is the network value, msg the payload title and msgInfo the payload target of failed
     * event 46.
     */
    public void onMessageSendFailed(int requestId, int code, String msg, PrivateMessageInfo msgInfo)
    {
        
    }
    
    public void onMessageDeleteFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * top receives the payload count and reqId the key for event 128.
     */
    public void onCommentList(int requestId, List<AppUserCommentInfo> comments, int top, String reqId)
    {
    }
    
    /**
     * m, v and extra receive the payload count, position and key for both 160 and 161.
     */
    public void onTopicComments(int requestId, List<AppUserTopicCommentInfo> comments, int m, int v, String extra)
    {
    }
    
    public void onTopicCommentsFailed(int requestId, int code, String info)
    {
    }
    
    public void onTopicCommentFailed(int requestId, int code, String info)
    {
    }
    
    
    public void onRemarked(int requestId, MyRemarked remarked)
    {
    }
    
    /**
     * s, i, s2 and i2 receive the target, count, title and position of event 57.
     */
    public void onCommentOrRemarkDeleted(int requestId, String s, int i, String s2, int i2)
    {
    }
    
    /**
     * The first five arguments match onCommentOrRemarkDeleted; action is the network code and id
     * the payload key.
     */
    public void onCommentOrRemarkDeleteFailed(int requestId, String s, int i, String s2, int i2, int action, String id)
    {
    }
    
    /**
     * s and i are the target and count of event 59; action is the network code and info the key.
     */
    public void onActionDeleteFailed(int requestId, String s, int i, int action, String info)
    {
    }
    
    
    public void onCaptchaImageFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * info receives the payload title of event 58.
     */
    public void onAction(int requestId, AppActionInfo action, String info)
    {
    }
    
    public void onActionFailed(int requestId, int code, String info)
    {
    }
    
    public void onAllBooksSaved(int requestId, MyAllBooks books)
    {
    }
    
    public void onSwitchCategory(int requestId, AppSwitchCategory category)
    {
    }
    
    public void onAllBooks(int requestId, MyAllBooks books)
    {
    }
    
    public void onAllBooksFailed(int requestId, int code, String info)
    {
    }
    
    public void onBooksWithHighlightFailed(int requestId, int code, String info)
    {
    }
    
    public void onCapacity(int requestId, BookCapacity capacity)
    {
    }
    
    public void onBookBrief(int requestId, AppBookBrief brief)
    {
    }
    
    /**
     * total receives the payload count of event 100.
     */
    public void onCatalogs(int requestId, int total, List<AppBookCatalog> catalogs)
    {
    }
    
    public void onActivities(int requestId, AppActivitiesInfo info)
    {
    }
    
    /**
     * Receives the raw data of event 102, uncast; callers must check its type.
     */
    public void onSectionPrice(int requestId, Object data)
    {
    }
    
    /**
     * Receives the uncast payload target of event 265.
     */
    public void onCaptchaImage(int requestId, Object data)
    {
    }
    
    /**
     * Receives the raw data of event 116, uncast.
     */
    public void onHighlightDeleted(int requestId, Object data)
    {
    }
    
    public void onBookCloudInfoUploaded(int requestId, Object data)
    {
    }
    
    public void onBookCloudInfoDeleted(int requestId, Object data)
    {
    }
    
    public void onPrompt(int requestId, AppPromptInfo prompt)
    {
    }
    
    public void onSectionPriceFailed(int requestId, int code, String info)
    {
    }
    
    public void onBookCloudInfoDownloaded(int requestId, Object data)
    {
    }
    
    public void onHighlightsFetched(int requestId, Object data)
    {
    }
    
    public void onBooksUploaded(int requestId, Object data)
    {
    }
    
    public void onFilters(int requestId, HashMap<String, List<CategoryFilter>> filters)
    {
    }
    
    public void onFilterFailed(int requestId, int code, String info)
    {
    }
    
    public void onCommentDeleteFailed(int requestId, int code, String info)
    {
    }
    
    public void onReadingPromptFailed(int requestId, int code, String info)
    {
    }
    
    public void onBookCloudInfoDownloadFailed(int requestId, int code, String info)
    {
    }
    
    public void onBookCloudInfoDeleteFailed(int requestId, int code, String info)
    {
    }
    
    public void onBookCloudInfoUploadFailed(int requestId, int code, String info)
    {
    }
    
    public void onBuyBooksFailed(int requestId, int code, String info)
    {
    }
    
    public void onActivitiesFailed(int requestId, int code, String info)
    {
    }
    
    public void onHighlightsFetchFailed(int requestId, int code, String info)
    {
    }
    
    public void onHighlightDeleteFailed(int requestId, int code, String info)
    {
    }
    
    
    /**
     * flag is true only for 177.
     */
    public void onMasterActionsFailed(int requestId, int code, String info, boolean flag)
    {
    }
    
    /**
     * flag is false for 260 and true for 261.
     */
    public void onCategoryItemsFailed(int requestId, int code, String info, boolean flag)
    {
    }
    
    public void onLastLoginTypeFailed(int requestId, int code, String info)
    {
    }
    
    /**
     * Only reward is forwarded to handleSocialResponse; share, both guesses, orientation and
     * pageDirection are not, so an override that needs them must read them here.
     */
    public void onBookShare(int requestId, BookShare share, BookShareGuess from, BookShareGuess to, String orientation, Direction pageDirection, BookShareReward reward)
    {
        // Marked true with the reward, where onBookShareFailed sends the same type marked false
        // with a message.
        handleSocialResponse(new SocialResponseEvent(SocialResponseEvent.TYPE_BOOK_SHARE_REWARD, true, reward));
    }
    
    /**
     * from, to and attitude receive the target, extra1 and key of event 258.
     */
    public void onShareGuess(int requestId, BookShareGuess from, BookShareGuess to, String attitude)
    {
    }
    
    /**
     * reset is false for 209 and true for 210; authorInfo is null when extra1 is absent.
     */
    public void onAuthorSubscribes(int requestId, boolean reset, AppAuthorInfo authorInfo, List<Subscribe> subscribes, String headTime)
    {
        
    }
    
    /**
     * reset is true only for 177; lastId comes from extra2 and lastClickId from extra1.
     */
    public void onActions(int requestId, List<AppActionInfo> actions, String lastId,
            String lastClickId, String myClickIds, String headTime, boolean reset)
    {
        
    }
    
    /**
     * Receives data cast to the query result for event 65.
     */
    public void onWeibo(int requestId, WeiboQueryResult result)
    {
        
    }
    
    public void onSubCategoryPageLoaded(int requestId)
    {
        
    }
    
    public void onAllMessagesMarkedRead(int requestId)
    {
        
    }
      
    /**
     * tag receives the request id of event 12.
     */
    public void onLevelPrompt(int tag, AppUserInfo user, AppLevelPromptInfo prompt)
    {
        
    }
    
    /**
     * reset is true for 10 and false for 9; type is the payload title.
     */
    public void onHotList(int requestId, String type, boolean reset, List<HotInfo> hots, String headTime)
    {
        
    }
    
    /**
     * add is true for 53 and false for 31.
     */
    public void onCommentPrompt(int requestId, AppUserCommentInfo comment, AppPromptInfo prompt, boolean add)
    {
        
    }
    
    /**
     * tag receives the request id of event 29; prompt is null when extra1 is absent.
     */
    public void onRemarkPrompt(int tag, AppUserActionRemarkInfo remark, AppPromptInfo prompt)
    {
        
    }
    
    /**
     * tag receives the request id; called for event 144 with data cast to a prompt, or null.
     */
    public void onPromptB(int tag, AppPromptInfo prompt)
    {
        
    }
    
    /**
     * Called for event 54; forwarded as a comment-type event marked true.
     */
    public void onShared(int requestId, AppPromptInfo prompt)
    {
        handleSocialResponse(new SocialResponseEvent(SocialResponseEvent.TYPE_SUBSCRIBE_COMMENT, true, prompt));
    }
    
    /**
     * tag receives the request id; called for event 146 with data cast to a prompt, or null.
     */
    public void onReadingPrompt(int tag, AppPromptInfo prompt)
    {
        
    }

    /**
     * Gets the share detail's reward (event 208) and the share comment's result (event 54) as one
     * event each, unless the hooks that report them are overridden.
     */
    public void handleSocialResponse(SocialResponseEvent response)
    {
    }
}
