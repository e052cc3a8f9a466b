/*
 * Routes results of numbered request kinds to typed callbacks. Each call carries a kind code
 * ("what"), a request id, a status code ("beginCode") and a payload. handleUiResult handles the
 * failure path and mostly calls Error or Failed callbacks with a message string. handleDataResult
 * handles the success path, casting the payload to the type each callback expects. Every callback
 * here has an empty body, so a subclass overrides only the kinds it cares about. The class holds
 * no fields, so nothing is shared between calls and no call order is required.
 */
package com.netease.pris;

import android.os.Bundle;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.BookNews;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.atom.data.CenterMore;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.FattenSet;
import com.netease.pris.atom.data.InformationFlowResult;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.atom.data.RecomCategory;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.atom.data.ShelfBookBasic;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.SocialPayload;
import com.netease.service.task.NameCodePair;
import com.netease.service.task.TaskItem;
import com.netease.service.request.ResultHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method below the two dispatchers is a no-op hook, so any kind a
 * subclass does not override is silently dropped.
 */
public class ResultHandler {
	/**
	 * Failure-path dispatcher: the payload is reduced to a message string where the callback takes
	 * one, while some kinds forward the raw payload instead. Any kind not listed reaches default
	 * and is ignored.
	 */
	void handleUiResult(int what, int id, int beginCode, Object obj) {
		// error code 20403 resets the handler instead of dispatching
		if (beginCode == 20403) {
			// Nothing else runs for this call, whatever the kind; because reset is empty here, a
			// subclass that does not override it loses these results entirely.
			reset();
		} else {
			String msg;
			// Any non-String payload, including null or a SocialPayload, leaves msg null, so error
			// callbacks must accept a null message.
			if (obj instanceof String) {
				msg = (String) obj;
			} else {
				msg = null;
			}
			switch (what) {
				case 0:
					notifyInitializeError(id, beginCode, msg);
					break;
				case 1:
					notifyProgressFailed(id, beginCode);
					break;
				case 3:
					notifyFeedResponseError(id, beginCode, msg);
					break;
				case 4:
				case 5:
					notifyFeedUpdateError(id, beginCode, msg);
					break;
				case 6:
				case 402:
				case 403:
				case 404:
				case 2321:
					// The failure path sends two nulls with the flag true, which is exactly what
					// the data path sends when its payload is null, so the callback cannot tell
					// the two apart from its arguments.
					notifyTextPair(id, (String) null, (String) null, true);
					break;
				case 7:
				case 302:
				case 309:
					// Status -100 picks the "missing" variant; for example kind 302 with status
					// -100 calls notifyFeedDetailMissing, while status 500 calls
					// notifyFeedDetailError.
					if (beginCode == -100) {
						notifyFeedDetailMissing(id, beginCode, msg);
					} else {
						notifyFeedDetailError(id, beginCode, msg);
					}
					break;
				case 8:
				case 901:
					// The boolean separates paired kinds: 8 and 901 pass false, 9 and 903 pass
					// true, mirroring the flags notifyAtomResult receives on the data path.
					notifyAtomResultError(id, beginCode, msg, false);
					break;
				case 9:
				case 903:
					notifyAtomResultError(id, beginCode, msg, true);
					break;
				case 10:
				case 900:
				case 902:
					notifyTaskError(id, beginCode, msg);
					break;
				case 12:
					notifyJsonResultError(id, beginCode, msg);
					break;
				case 103:
				case 904:
					// The failure path reports the login flag as true, while the same kinds on the
					// data path report false.
					notifyLoginState(id, true);
					break;
				case 104:
					notifyJsonError(id, beginCode, msg);
					break;
				case 108:
				case 109:
					// When the payload is a SocialPayload its title stands in for the message and
					// its target is forwarded; otherwise the plain message and a null target are
					// used. The flag is true only for kind 109.
					if (obj instanceof SocialPayload) {
						SocialPayload payload = (SocialPayload) obj;
						notifyDetailedError(id, beginCode, payload.getTitle(),
								what == 109, payload.getTarget());
					} else {
						notifyDetailedError(id, beginCode, msg, what == 109, null);
					}
					break;
				case 111:
					notifySubscribeError(id, beginCode, msg);
					break;
				case 112:
					notifySubscribeRemovedError(id, beginCode, msg);
					break;
				case 113:
					notifySubscribeAddedError(id, beginCode, msg);
					break;
				case 115:
					notifyMessageError(id, beginCode, msg);
					break;
				case 116:
					notifyListsError(id, beginCode, msg);
					break;
				case 117:
					notifyFailedError(id, beginCode, msg);
					break;
				case 118:
					notifyFinishedError(id, beginCode, msg);
					break;
				case 120:
					notifyListPageError(id, beginCode, msg, false);
					break;
				case 303:
				case 341:
					// Status -101 picks the "missing" variant, the same pattern as -100 for the
					// feed detail kinds.
					if (beginCode == -101) {
						notifyFeedListMissing(id, beginCode, msg);
					} else {
						notifyFeedListError(id, beginCode, msg);
					}
					break;
				case 304:
				case 312:
				case 324:
					notifyFeedPageError(id, beginCode, msg, false);
					break;
				case 305:
					notifyFeedSyncError(id, beginCode, msg);
					break;
				case 316:
				case 325:
					notifyFeedPageError(id, beginCode, msg, true);
					break;
				case 317:
					// The entry is forwarded with isAdd true only when the payload really is an
					// AtomEntry; status 0 additionally calls notifyEmpty afterwards, so both
					// callbacks can fire in that order.
					if (obj instanceof AtomEntry) {
						notifyAtomEntry(id, (AtomEntry) obj, true);
					}
					if (beginCode == 0) {
						notifyEmpty(id);
					}
					break;
				case 322:
					notifySubCategoriesError(id, beginCode, msg, false);
					break;
				case 323:
					notifySubCategoriesError(id, beginCode, msg, true);
					break;
				case 326:
					notifyHtmlError(id, beginCode, msg);
					break;
				case 327:
					notifyRecommendError(id, beginCode, msg, false);
					break;
				case 328:
					notifyRecommendError(id, beginCode, msg, true);
					break;
				case 329:
					notifyJsonArrayError(id, beginCode, msg, false);
					break;
				case 330:
					notifyJsonArrayError(id, beginCode, msg, true);
					break;
				case 331:
					notifyCountError(id, beginCode, msg, false);
					break;
				case 332:
					notifyCountError(id, beginCode, msg, true);
					break;
				case 337:
					notifyCategoryCode(id, DataCategory.Subscribe, beginCode, msg);
					break;
				case 338:
					notifyCategoryCode(id, DataCategory.Book, beginCode, msg);
					break;
				case 339:
					notifyCheckResultError(id, beginCode, msg);
					break;
				case 340:
					notifyToggleResultError(id, beginCode, msg);
					break;
				case 400:
					notifyFontListError(id, beginCode, msg);
					break;
				case 401:
					notifySettingError(id, beginCode, msg);
					break;
				case 405:
					notifySubCenterError(id, beginCode, msg, false);
					break;
				case 406:
					notifySubCenterError(id, beginCode, msg, true);
					break;
				case 407:
					notifyBaoYueError(id, beginCode, msg, false);
					break;
				case 408:
					notifyBaoYueError(id, beginCode, msg, true);
					break;
				case 500:
					notifyArticlePageError(id, beginCode, msg, false);
					break;
				case 501:
				case 503:
					notifyArticleError(id, beginCode, msg);
					break;
				case 502:
					notifyArticleUpdateError(id, beginCode, msg);
					break;
				case 504:
					notifyArticlePageError(id, beginCode, msg, true);
					break;
				case 505:
					// Kind 505 calls notifyStopped on both paths, so a subclass sees the same call
					// whether the result arrived as failure or data.
					notifyStopped(id);
					break;
				case 600:
					notifyUserError(id, beginCode, msg);
					break;
				case 601:
					notifyPromptError(id, beginCode, msg);
					break;
				case 603:
					notifyProfileError(id, beginCode, msg);
					break;
				case 604:
					notifyResultTextError(id, beginCode, msg);
					break;
				case 608:
					notifyAccountError(id, beginCode, msg);
					break;
				case 609:
					notifyKeyError(id, beginCode, msg);
					break;
				case 610:
					notifyOutcomeError(id, beginCode, msg);
					break;
				case 700:
					// This kind forwards the raw payload rather than the reduced message, so the
					// callback can inspect non-String objects.
					notifyUpdateError(id, beginCode, obj);
					break;
				case 800:
				case 805:
					notifyCommentPageError(id, beginCode, msg, false);
					break;
				case 801:
				case 807:
					notifyCommentResponseError(id, beginCode, msg);
					break;
				case 802:
				case 808:
					notifyCommentResultError(id, beginCode, msg);
					break;
				case 804:
				case 806:
					notifyCommentPageError(id, beginCode, msg, true);
					break;
				case 809:
					notifyCommentListError(id, beginCode, msg, false);
					break;
				case 810:
					notifyCommentListError(id, beginCode, msg, true);
					break;
				case 811:
					notifyCommentsError(id, beginCode, msg, false);
					break;
				case 812:
					notifyCommentsError(id, beginCode, msg, true);
					break;
				case 813:
					notifyCommentsUpdatedError(id, beginCode, msg);
					break;
				case 814:
					notifyNewCommentError(id, beginCode, msg);
					break;
				case 905:
					// The failure path passes a null response with the flag true; the data path
					// for 905 passes the real response with false.
					notifyFeedRefresh(id, null, true);
					break;
				case 1000:
					notifyServiceCodeError(id, beginCode, msg);
					break;
				case 1001:
					// The message is dropped here and null is passed, unlike kinds 8 and 901,
					// which share the same callback with a message.
					notifyAtomResultError(id, beginCode, (String) null, false);
					break;
				case 1006:
					// Both 1006 and 1009 pass null instead of msg even when a String payload is
					// present.
					notifyBundleError(id, beginCode, null);
					break;
				case 1007:
					notifyTextError(id, beginCode, msg);
					break;
				case 1009:
					notifyReadyError(id, beginCode, null);
					break;
				// Kinds 1100 to 1105 map in order to Normal, SinaMblog, NetEaseMblog, RSS, QQZone
				// and WeiXinPublic with the flag false; 1106 to 1111 repeat that order with true.
				// For example 1108 gives NetEaseMblog and true.
				case 1100:
					notifyTypedCode(id, beginCode, BlogSource.Normal, msg,
							false);
					break;
				case 1101:
					notifyTypedCode(id, beginCode, BlogSource.SinaMblog,
							msg, false);
					break;
				case 1102:
					notifyTypedCode(id, beginCode, BlogSource.NetEaseMblog,
							msg, false);
					break;
				case 1103:
					notifyTypedCode(id, beginCode, BlogSource.RSS, msg,
							false);
					break;
				case 1104:
					notifyTypedCode(id, beginCode, BlogSource.QQZone, msg,
							false);
					break;
				case 1105:
					notifyTypedCode(id, beginCode, BlogSource.WeiXinPublic,
							msg, false);
					break;
				case 1106:
					notifyTypedCode(id, beginCode, BlogSource.Normal, msg,
							true);
					break;
				case 1107:
					notifyTypedCode(id, beginCode, BlogSource.SinaMblog,
							msg, true);
					break;
				case 1108:
					notifyTypedCode(id, beginCode, BlogSource.NetEaseMblog,
							msg, true);
					break;
				case 1109:
					notifyTypedCode(id, beginCode, BlogSource.RSS, msg,
							true);
					break;
				case 1110:
					notifyTypedCode(id, beginCode, BlogSource.QQZone, msg,
							true);
					break;
				case 1111:
					notifyTypedCode(id, beginCode, BlogSource.WeiXinPublic,
							msg, true);
					break;
				case 1113:
					notifySearchWordError(id, beginCode, msg);
					break;
				case 1300:
					notifySearchResponseError(id, beginCode, msg);
					break;
				case 1500:
					notifyRecommendSubscribesError(id, beginCode, msg);
					break;
				case 1501:
					notifyRecommendBooksError(id, beginCode, msg);
					break;
				case 1502:
					notifyRecommendResponseError(id, beginCode, msg);
					break;
				case 1600:
					notifyListResponseError(id, beginCode, msg);
					break;
				case 1601:
					notifyStatusError(id, beginCode, msg);
					break;
				case 1602:
					// From here the 16xx kinds mostly pass the raw payload, so their callbacks
					// receive whatever object was sent, not a message.
					notifyDetailsError(id, beginCode, obj);
					break;
				case 1605:
					notifyValueError(id, beginCode, msg);
					break;
				case 1607:
					notifyPayloadError(id, beginCode, obj);
					break;
				case 1608:
					notifyItemsError(id, beginCode, obj);
					break;
				case 1609:
					notifyItemError(id, beginCode, obj);
					break;
				case 1610:
					notifyRecordError(id, beginCode, obj);
					break;
				case 1611:
					notifyInfoError(id, beginCode, obj);
					break;
				case 1615:
				case 1616:
				case 1618:
					notifyDataError(id, beginCode, obj);
					break;
				case 1621:
				case 1622:
					notifyStateError(id, beginCode, obj);
					break;
				case 1624:
					notifyExtrasError(id, beginCode, obj);
					break;
				case 1630:
					notifyArgumentsError(id, beginCode, obj);
					break;
				case 1632:
				case 1639:
					notifyElementError(id, beginCode, obj);
					break;
				case 1637:
					notifyContentError(id, beginCode, obj);
					break;
				case 1640:
					notifyResultObjectError(id, beginCode, obj);
					break;
				case 1641:
					notifyEntryError(id, beginCode, obj);
					break;
				case 1651:
					notifyJsonListError(id, beginCode, msg);
					break;
				case 2200:
					notifyFbResultError(id, beginCode, msg);
					break;
				case 2201:
					notifyFbResultUpdateError(id, beginCode, msg);
					break;
				case 2320:
					notifyClearedError(id, beginCode, obj);
					break;
				case 2330:
					// The translation, fatten and center-checked failures drop the status code,
					// and some pass only the id.
					notifyTranslationFailed(id);
					break;
				case 2331:
				case 2332:
					// The flag is true only for kind 2332; the status code is not passed on.
					notifyCountsFailed(id, what == 2332);
					break;
				case 2333:
				case 2334:
					// The status code is passed in the second position and the flag is true only
					// for 2334.
					notifyNewsFailed(id, beginCode, what == 2334);
					break;
				case 2341:
					notifyBoundApkFailed(id, beginCode);
					break;
				case 2351:
					notifyAppPromptFailed(id, beginCode);
					break;
				case 3000:
					notifyCenterNodesFailed(id, beginCode);
					break;
				case 3001:
					// Each center pair differs only in the flag: 3001, 3004 and 3006 pass false,
					// while 3002, 3005 and 3007 pass true.
					notifyCenterMoreFailed(id, beginCode, false);
					break;
				case 3002:
					notifyCenterMoreFailed(id, beginCode, true);
					break;
				case 3003:
					notifyCenterDetailFailed(id, beginCode);
					break;
				case 3004:
					notifyCenterListFailed(id, beginCode, false);
					break;
				case 3005:
					notifyCenterListFailed(id, beginCode, true);
					break;
				case 3006:
					notifyCenterSubscribesFailed(id, beginCode, false);
					break;
				case 3007:
					notifyCenterSubscribesFailed(id, beginCode, true);
					break;
				case 3010:
					notifyCenterChildrenFailed(id, beginCode);
					break;
				case 3011:
					notifyCenterCheckedFailed(id, beginCode);
					break;
				case 3012:
					notifyTimedError(id, beginCode, msg);
					break;
				case 3020:
					notifyFattenFailed(id);
					break;
				case 3021:
					notifyFattenDoneFailed(id);
					break;
				case 4000:
					notifyShelfBooksFailed(id, beginCode);
					break;
				case 4001:
					notifySubscribeListFailed(id, beginCode);
					break;
				case 4002:
					notifyMessageTextFailed(id, beginCode);
					break;
				case 4007:
					notifyShelfSyncFailed(id, beginCode);
					break;
				// Kinds handled only on the data path, such as 13, 106, 107, 110, 334 and 4004,
				// end here and are ignored as failures.
				default:
					break;
			}
		}
	}

	/**
	 * Generic collection casts cannot be checked at run time; a list holding the wrong element
	 * type fails with ClassCastException only when its elements are later read.
	 */
	@SuppressWarnings("unchecked")
	void handleDataResult(int what, int id, int beginCode, Object obj) {
		switch (what) {
			case 0:
				notifyInitialized(id);
				break;
			case 1:
				// Unboxing the Integer throws NullPointerException if the payload is null.
				notifyProgress(id, ((Integer) obj).intValue());
				break;
			case 3:
				notifyFeedResponse(id, (FeedResponse) obj);
				break;
			case 4:
			case 5:
				notifyFeedUpdate(id, (FeedResponse) obj);
				break;
			case 6:
			case 402:
			case 403:
			case 404:
			case 2321:
				// A null payload gives two nulls with the flag true. A String gives null and that
				// string. Anything else must be a String array of at least two elements, so
				// {"a","b"} becomes ("a","b",false), and a shorter array throws
				// ArrayIndexOutOfBoundsException.
				if (obj != null) {
					if (obj instanceof String) {
						notifyTextPair(id, (String) null, (String) obj, false);
					} else {
						String[] values = (String[]) obj;
						notifyTextPair(id, values[0], values[1], false);
					}
				} else {
					notifyTextPair(id, (String) null, (String) null, true);
				}
				break;
			case 7:
			case 302:
			case 309:
				notifyFeedDetail(id, (FeedResponse) obj);
				break;
			case 8:
			case 901:
				notifyAtomResult(id, (FeedResponse) obj, false);
				break;
			case 9:
			case 903:
				notifyAtomResult(id, (FeedResponse) obj, true);
				break;
			case 10:
			case 900:
				// The status code selects the callback: 1 response, 2 update, 3 name-code pair, 4
				// done; any other value is ignored. Kind 902 shares the task error with 10 and 900
				// on the failure path, but here it goes straight to notifyTaskUpdate.
				switch (beginCode) {
					case 1:
						notifyTaskResponse(id, (FeedResponse) obj);
						break;
					case 2:
						notifyTaskUpdate(id, (FeedResponse) obj);
						break;
					case 3:
						notifyNameCode(id, (NameCodePair) obj);
						break;
					case 4:
						notifyTaskDone(id);
						break;
					default:
						break;
				}
				break;
			case 12:
				notifyJsonResult(id, (JSONObject) obj);
				break;
			case 13:
				notifyStarted(id);
				break;
			case 103:
			case 904:
				notifyLoginState(id, false);
				break;
			case 104:
				notifyJson(id, (JSONObject) obj);
				break;
			case 106:
				notifySubscribeUpdated(id, (Subscribe) obj);
				break;
			case 107:
				notifyCompleted(id);
				break;
			case 108:
			case 109: {
				SocialPayload payload = (SocialPayload) obj;
				// hasShare is derived as key not null; the payload count is passed as the type,
				// and bActive is true only for kind 109.
				notifyDetailed(id, beginCode, what == 109,
						payload.getKey() != null, payload.getCount(),
						payload.getTarget());
				break;
			}
			case 110:
				notifyCategories(id, (HashSet<DataCategory>) obj);
				break;
			case 111:
				notifySubscribe(id, (Subscribe) obj);
				break;
			case 112:
				notifySubscribeRemoved(id, (Subscribe) obj);
				break;
			case 113:
				notifySubscribeAdded(id, (Subscribe) obj);
				break;
			case 115:
				notifyMessage(id, (String) obj);
				break;
			case 116: {
				// The payload must be an array of at least two lists; the first and second are
				// passed in that order.
				List<String>[] lists = (List<String>[]) obj;
				notifyLists(id, lists[0], lists[1]);
				break;
			}
			case 117:
				notifyFailed(id);
				break;
			case 118:
				notifyFinished(id);
				break;
			case 120: {
				SocialPayload payload = (SocialPayload) obj;
				// The title and the target list are forwarded, and hasPic is always false on this
				// path.
				notifyListPage(id, payload.getTitle(),
						(List<JSONObject>) payload.getTarget(), false);
				break;
			}
			case 303:
			// Kind 334 exists only on the data path; a failure for it is ignored.
			case 334:
			case 341:
				notifyFeedList(id, (FeedResponse) obj);
				break;
			case 304:
			case 312:
			case 324:
				notifyFeedPage(id, (FeedResponse) obj, false);
				break;
			case 305:
				notifyFeedSync(id, (FeedResponse) obj);
				break;
			case 313:
				notifyEmpty(id);
				break;
			case 316:
			case 325:
				notifyFeedPage(id, (FeedResponse) obj, true);
				break;
			case 317:
				// The AtomEntry is passed with isAdd false, unlike the failure path, and status 0
				// then also calls notifyEmpty.
				notifyAtomEntry(id, (AtomEntry) obj, false);
				if (beginCode == 0) {
					notifyEmpty(id);
				}
				break;
			case 322:
				notifySubCategories(id, (SubCenterCategory[]) obj, false);
				break;
			case 323:
				notifySubCategories(id, (SubCenterCategory[]) obj, true);
				break;
			case 326: {
				// The map keys are html, next and isrefresh. Boolean.valueOf is true only for
				// "true" in any case, so "TRUE" gives true while a missing key or "yes" gives
				// false.
				HashMap<String, String> hashMap = (HashMap<String, String>) obj;
				notifyHtml(id, hashMap.get("html"), hashMap.get("next"),
						Boolean.valueOf(hashMap.get("isrefresh"))
								.booleanValue());
				break;
			}
			case 327:
				notifyRecommend(id, (List<List<RecomCategory>>) obj, false);
				break;
			case 328:
				notifyRecommend(id, (List<List<RecomCategory>>) obj, true);
				break;
			case 329:
				notifyJsonArray(id, (JSONArray) obj, false);
				break;
			case 330:
				notifyJsonArray(id, (JSONArray) obj, true);
				break;
			case 331:
				// Null payloads throw NullPointerException on unboxing here and for the Boolean
				// kinds 339 and 340.
				notifyCount(id, ((Integer) obj).intValue(), false);
				break;
			case 332:
				notifyCount(id, ((Integer) obj).intValue(), true);
				break;
			case 337:
				notifyCategoryResponse(id, DataCategory.Subscribe,
						(FeedResponse) obj);
				break;
			case 338:
				notifyCategoryResponse(id, DataCategory.Book,
						(FeedResponse) obj);
				break;
			case 339:
				notifyCheckResult(id, ((Boolean) obj).booleanValue());
				break;
			case 340:
				notifyToggleResult(id, ((Boolean) obj).booleanValue());
				break;
			case 400:
				notifyFontList(id, (List<PrisFont>) obj);
				break;
			case 401:
				notifySetting(id, obj);
				break;
			case 405:
			case 406: {
				SocialPayload payload = (SocialPayload) obj;
				// isRefresh is true only for 406, and the payload key is passed through unchanged.
				notifySubCenter(id,
						(List<SubCenterCategory>) payload.getTarget(),
						payload.getKey(), what == 406);
				break;
			}
			case 407:
			case 408: {
				SocialPayload payload = (SocialPayload) obj;
				// The payload key is passed in the cookie position, and the flag is true only for
				// 408.
				notifyBaoYue(id, (PRISBaoYue) payload.getTarget(),
						payload.getKey(), what == 408);
				break;
			}
			case 500:
				notifyArticlePage(id, (FeedResponse) obj, false);
				break;
			case 501:
			case 503:
				notifyArticle(id, (FeedResponse) obj);
				break;
			case 502:
				notifyArticleUpdate(id, (FeedResponse) obj);
				break;
			case 504:
				notifyArticlePage(id, (FeedResponse) obj, true);
				break;
			case 505:
				notifyStopped(id);
				break;
			case 600:
				// Only the user info is taken from the response, so a null payload throws
				// NullPointerException before any callback runs.
				notifyUser(id, ((FeedResponse) obj).getUserInfo());
				break;
			case 601:
				notifyPrompt(id, (AppPromptInfo) obj);
				break;
			case 603:
				notifyProfile(id, obj);
				break;
			case 604:
				notifyResultText(id, (String) obj);
				break;
			case 608:
				notifyAccount(id, (String) obj);
				break;
			case 609:
				notifyKey(id, (String) obj);
				break;
			case 610:
				notifyOutcome(id, (String) obj);
				break;
			case 700:
				notifyUpdate(id, obj);
				break;
			case 800:
			case 805:
				notifyCommentPage(id, (FeedResponse) obj, false);
				break;
			case 801:
			case 807:
				notifyCommentResponse(id, (FeedResponse) obj);
				break;
			case 802:
			case 808:
				notifyCommentResult(id, (FeedResponse) obj);
				break;
			case 804:
			case 806:
				notifyCommentPage(id, (FeedResponse) obj, true);
				break;
			case 809:
				notifyCommentList(id, (FeedResponse) obj, false);
				break;
			case 810:
				notifyCommentList(id, (FeedResponse) obj, true);
				break;
			case 811:
				notifyComments(id, (NewComments) obj, false);
				break;
			case 812:
				notifyComments(id, (NewComments) obj, true);
				break;
			case 813:
				notifyCommentsUpdated(id, (NewComments) obj);
				break;
			case 814:
				notifyNewComment(id, (NewComments) obj);
				break;
			// Unlike the failure path, kind 902 does not go through the status-code sub-dispatch
			// used for 10 and 900.
			case 902:
				notifyTaskUpdate(id, (FeedResponse) obj);
				break;
			case 905:
				notifyFeedRefresh(id, (FeedResponse) obj, false);
				break;
			case 1000:
				// The status code is forwarded as the code argument alongside the task item.
				notifyServiceCode(id, beginCode, (TaskItem) obj);
				break;
			case 1001:
				// The payload is ignored and a null response is passed, with refresh false.
				notifyAtomResult(id, (FeedResponse) null, false);
				break;
			case 1006:
				notifyBundle(id, (Bundle) obj);
				break;
			case 1007:
				notifyText(id, (String) obj);
				break;
			case 1009:
				notifyReady(id);
				break;
			case 1100:
				// Same kind-to-source mapping as the failure path: 1100 to 1105 with false, 1106
				// to 1111 with true.
				notifyTypedResponse(id, BlogSource.Normal, (FeedResponse) obj,
						false);
				break;
			case 1101:
				notifyTypedResponse(id, BlogSource.SinaMblog,
						(FeedResponse) obj, false);
				break;
			case 1102:
				notifyTypedResponse(id, BlogSource.NetEaseMblog,
						(FeedResponse) obj, false);
				break;
			case 1103:
				notifyTypedResponse(id, BlogSource.RSS, (FeedResponse) obj,
						false);
				break;
			case 1104:
				notifyTypedResponse(id, BlogSource.QQZone, (FeedResponse) obj,
						false);
				break;
			case 1105:
				notifyTypedResponse(id, BlogSource.WeiXinPublic,
						(FeedResponse) obj, false);
				break;
			case 1106:
				notifyTypedResponse(id, BlogSource.Normal, (FeedResponse) obj,
						true);
				break;
			case 1107:
				notifyTypedResponse(id, BlogSource.SinaMblog,
						(FeedResponse) obj, true);
				break;
			case 1108:
				notifyTypedResponse(id, BlogSource.NetEaseMblog,
						(FeedResponse) obj, true);
				break;
			case 1109:
				notifyTypedResponse(id, BlogSource.RSS, (FeedResponse) obj,
						true);
				break;
			case 1110:
				notifyTypedResponse(id, BlogSource.QQZone, (FeedResponse) obj,
						true);
				break;
			case 1111:
				notifyTypedResponse(id, BlogSource.WeiXinPublic,
						(FeedResponse) obj, true);
				break;
			case 1112:
				notifySearchWords(id, (LinkedList<SearchWord>) obj);
				break;
			case 1113:
				notifySearchWord(id, (SearchWord) obj);
				break;
			case 1300:
				notifySearchResponse(id, (FeedResponse) obj);
				break;
			case 1400:
			case 1401:
				// Both cancel kinds exist only on the data path.
				notifyCancelled(id);
				break;
			case 1500:
				notifyRecommendSubscribes(id, (FeedResponse) obj);
				break;
			case 1501:
				notifyRecommendBooks(id, (FeedResponse) obj);
				break;
			case 1502:
				notifyRecommendResponse(id, (FeedResponse) obj);
				break;
			case 1600:
				notifyListResponse(id, (FeedResponse) obj);
				break;
			case 1601:
				notifyStatus(id, obj);
				break;
			case 1602:
				notifyDetails(id, obj);
				break;
			case 1605:
				notifyValue(id, obj);
				break;
			case 1607:
				notifyPayload(id, obj);
				break;
			case 1608:
				notifyItems(id, obj);
				break;
			case 1609:
				notifyItem(id, obj);
				break;
			case 1610:
				notifyRecord(id, obj);
				break;
			case 1611:
				notifyInfo(id, obj);
				break;
			case 1615:
			case 1616:
			case 1618:
				notifyData(id, obj);
				break;
			case 1621:
			case 1622:
				notifyState(id, obj);
				break;
			case 1624:
				notifyExtras(id, (Bundle) obj);
				break;
			case 1625:
				// Kind 1625 has no failure-path counterpart.
				notifyServiceCallback(id, (ResultHolder) obj);
				break;
			case 1630:
				notifyArguments(id, (Bundle) obj);
				break;
			case 1632:
			case 1639:
				notifyElement(id, obj);
				break;
			case 1637:
				notifyContent(id, obj);
				break;
			case 1640:
				notifyResultObject(id, obj);
				break;
			case 1641:
				notifyEntry(id, obj);
				break;
			case 1651: {
				SocialPayload payload = (SocialPayload) obj;
				// The JSON object comes from extra1 and the subscribe list from the target.
				notifyJsonList(id, (JSONObject) payload.getExtra1(),
						(List<Subscribe>) payload.getTarget());
				break;
			}
			case 1804:
				notifyPush(id, (UIPushMessage) obj);
				break;
			case 2200:
				notifyFbResult(id, (PRISFbResultInfo) obj);
				break;
			case 2201:
				notifyFbResultUpdate(id, (PRISFbResultInfo) obj);
				break;
			case 2320:
				notifyCleared(id);
				break;
			case 2330:
				notifyTranslation(id, (PrisTranslation) obj);
				break;
			case 2331:
			case 2332: {
				InformationFlowResult result = (InformationFlowResult) obj;
				// All three counts come from the result object and the status code is passed as
				// the flag; isMerge is true only for 2332.
				notifyCounts(id, beginCode, result.getTotalCount(),
						result.getBackCount(), result.getNewCount(),
						what == 2332);
				break;
			}
			case 2333:
			case 2334:
				notifyNews(id, beginCode, (BookNews) obj, what == 2334);
				break;
			case 2335: {
				SocialPayload payload = (SocialPayload) obj;
				// The target object is forwarded untouched and the title is passed in the key
				// position.
				notifyObjectString(id, payload.getTarget(), payload.getTitle());
				break;
			}
			case 2341:
				notifyBoundApk(id, (BoundApk) obj);
				break;
			case 2351:
				notifyAppPrompt(id, (AppPromptInfo) obj);
				break;
			case 3000:
				notifyCenterNodes(id,
						(List<CenterNode>) ((SocialPayload) obj).getTarget());
				break;
			case 3001: {
				SocialPayload payload = (SocialPayload) obj;
				// The payload count is passed as nodeId and the center node list is expected in
				// the target.
				notifyCenterMore(id, (List<JSONObject>) payload.getTarget(),
						(CenterMore) payload.getExtra1(), payload.getCount(),
						false);
				break;
			}
			case 3002: {
				SocialPayload payload = (SocialPayload) obj;
				notifyCenterMore(id, (List<JSONObject>) payload.getTarget(),
						(CenterMore) payload.getExtra1(), payload.getCount(),
						true);
				break;
			}
			case 3003: {
				SocialPayload payload = (SocialPayload) obj;
				// The payload count is passed as the topic argument.
				notifyCenterDetail(id, (JSONObject) payload.getTarget(),
						payload.getCount());
				break;
			}
			case 3004: {
				SocialPayload payload = (SocialPayload) obj;
				// The key is passed as nextUrl; isDelete is false for 3004 and true for 3005, and
				// the same holds for 3006 and 3007.
				notifyCenterList(id, (List<JSONObject>) payload.getTarget(),
						payload.getKey(), false);
				break;
			}
			case 3005: {
				SocialPayload payload = (SocialPayload) obj;
				notifyCenterList(id, (List<JSONObject>) payload.getTarget(),
						payload.getKey(), true);
				break;
			}
			case 3006: {
				SocialPayload payload = (SocialPayload) obj;
				notifyCenterSubscribes(id, (List<Subscribe>) payload.getTarget(),
						payload.getKey(), false);
				break;
			}
			case 3007: {
				SocialPayload payload = (SocialPayload) obj;
				notifyCenterSubscribes(id, (List<Subscribe>) payload.getTarget(),
						payload.getKey(), true);
				break;
			}
			case 3010:
				notifyCenterChildren(id,
						(List<CenterNode>) ((SocialPayload) obj).getTarget());
				break;
			case 3011:
				notifyCenterChecked(id);
				break;
			case 3012: {
				SocialPayload payload = (SocialPayload) obj;
				// The target must be a Boolean and extra1 a Long; if either is null, unboxing
				// throws NullPointerException. extra2 and extra3 are cast to String.
				notifyTimed(id, ((Boolean) payload.getTarget()).booleanValue(),
						((Long) payload.getExtra1()).longValue(),
						(String) payload.getExtra2(),
						(String) payload.getExtra3());
				break;
			}
			case 3020:
				notifyFatten(id, (FattenSet) obj);
				break;
			case 3021:
				notifyFattenDone(id);
				break;
			case 4000:
				notifyShelfBooks(id,
						(List<ShelfBookBasic>) ((SocialPayload) obj).getTarget());
				break;
			case 4001: {
				SocialPayload payload = (SocialPayload) obj;
				// The payload's active flag becomes isAutoUpdate.
				notifySubscribeList(id, (List<Subscribe>) payload.getTarget(),
						payload.isActive());
				break;
			}
			case 4002:
				// The target must be a String or this throws ClassCastException.
				notifyMessageText(id, (String) ((SocialPayload) obj).getTarget());
				break;
			case 4004:
				// Kinds 4004 and 4005 have no failure-path handling.
				notifySubscribeChanged(id, (Subscribe) obj);
				break;
			case 4005:
				notifySubscribeRead(id, (Subscribe) obj);
				break;
			case 4007:
				notifyShelfSynced(id);
				break;
			// Any unlisted kind is ignored, so a new kind needs a case here and usually one on the
			// failure path.
			default:
				break;
		}
	}

	/**
	 * Public entry for failures; the caller picks this path or the data path, and the same kind
	 * number can mean different callbacks on each.
	 */
	public void dispatchUiResult(int what, int id, int beginCode, Object obj) {
		handleUiResult(what, id, beginCode, obj);
	}

	/**
	 * Public entry for successful results, forwarding unchanged to the data dispatcher.
	 */
	public void dispatchDataResult(int what, int id, int beginCode, Object obj) {
		handleDataResult(what, id, beginCode, obj);
	}

	public void notifyStarted(int id) {
	}

	/**
	 * Receives the unboxed Integer payload of kind 1.
	 */
	public void notifyProgress(int id, int progress) {
	}

	/**
	 * Called only by the failure path when the status is 20403.
	 */
	public void reset() {
	}

	public void notifyCancelled(int id) {
	}

	/**
	 * Receives the first and second lists of the kind 116 array, in that order.
	 */
	public void notifyLists(int id, List<String> list, List<String> newList) {
	}

	public void notifyFailed(int id) {
	}

	public void notifySubscribeUpdated(int id, Subscribe subscribe) {
	}

	public void notifyCompleted(int id) {
	}

	public void notifyMessage(int id, String message) {
	}

	/**
	 * code is the status code, bActive is true for kind 109, hasShare is true when the payload key
	 * is present, and type carries the payload count.
	 */
	public void notifyDetailed(int id, int code, boolean bActive,
			boolean hasShare, int type, Object arg) {
	}

	public void notifySubscribeAdded(int id, Subscribe subscribe) {
	}

	public void notifySubscribeRemoved(int id, Subscribe subscribe) {
	}

	public void notifySubscribe(int id, Subscribe subscribe) {
	}

	/**
	 * Arguments come from the payload's target, extra1, extra2 and extra3, in that order.
	 */
	public void notifyTimed(int id, boolean isTimed, long time, String text,
			String url) {
	}

	public void notifyCategories(int id, HashSet<DataCategory> categoryNames) {
	}

	public void notifyCount(int id, int count, boolean hasUser) {
	}

	public void notifyRecommend(int id, List<List<RecomCategory>> recomCatList,
			boolean pin) {
	}

	public void notifyJsonArray(int id, JSONArray array, boolean isContinue) {
	}

	public void notifySubCategories(int id, SubCenterCategory[] array,
			boolean isUpdate) {
	}

	public void notifyListPage(int id, String title,
			List<JSONObject> subscribeRecommend, boolean hasPic) {
	}

	public void notifyJsonList(int id, JSONObject json,
			List<Subscribe> subscribes) {
	}

	public void notifyFeedResponse(int id, FeedResponse response) {
	}

	public void notifySubCenter(int id, List<SubCenterCategory> categories,
			String key, boolean isRefresh) {
	}

	/**
	 * The cookie argument receives the payload key, and success is true only for kind 408.
	 */
	public void notifyBaoYue(int id, PRISBaoYue boayue, String cookie,
			boolean success) {
	}

	public void notifyCategoryResponse(int id, DataCategory category,
			FeedResponse response) {
	}

	/**
	 * Reached from data kind 313 and from kind 317 with status 0 on either path.
	 */
	public void notifyEmpty(int id) {
	}

	/**
	 * isAdd is true when called from the failure path and false from the data path.
	 */
	public void notifyAtomEntry(int id, AtomEntry article, boolean isAdd) {
	}

	public void notifyFeedDetail(int id, FeedResponse response) {
	}

	public void notifyFeedList(int id, FeedResponse response) {
	}

	public void notifyFeedPage(int id, FeedResponse response,
			boolean isFirst) {
	}

	public void notifyFeedSync(int id, FeedResponse response) {
	}

	public void notifyCheckResult(int id, boolean successed) {
	}

	public void notifyToggleResult(int id, boolean successed) {
	}

	public void notifyArticlePage(int id, FeedResponse response,
			boolean isRefresh) {
	}

	public void notifyArticle(int id, FeedResponse response) {
	}

	public void notifyStopped(int id) {
	}

	public void notifyArticleUpdate(int id, FeedResponse response) {
	}

	public void notifyFontList(int id, List<PrisFont> fgList) {
	}

	public void notifySetting(int id, Object obj) {
	}

	public void notifyTaskResponse(int id, FeedResponse response) {
	}

	/**
	 * A null response with true means failure; a real response with false means data.
	 */
	public void notifyFeedRefresh(int id, FeedResponse response,
			boolean newArticle) {
	}

	/**
	 * Reached from kinds 10 and 900 with status 2, and from kind 902.
	 */
	public void notifyTaskUpdate(int id, FeedResponse response) {
	}

	/**
	 * Reached only from kinds 10 and 900 with status 3.
	 */
	public void notifyNameCode(int id, NameCodePair np) {
	}

	/**
	 * code carries the status code of kind 1000.
	 */
	public void notifyServiceCode(int id, int code, TaskItem taskItem) {
	}

	public void notifyText(int id, String text) {
	}

	public void notifyTaskDone(int id) {
	}

	public void notifyUser(int id, UserInfo userInfo) {
	}

	public void notifyJson(int id, JSONObject object) {
	}

	public void notifyProfile(int id, Object obj) {
	}

	public void notifyResultText(int id, String result) {
	}

	public void notifyKey(int id, String key) {
	}

	public void notifyAccount(int id, String account) {
	}

	public void notifyOutcome(int id, String result) {
	}

	public void notifyCommentPage(int id, FeedResponse resp, boolean isFirst) {
	}

	public void notifyCommentResponse(int id, FeedResponse resp) {
	}

	public void notifyCommentResult(int id, FeedResponse resp) {
	}

	public void notifyComments(int id, NewComments nc, boolean isPre) {
	}

	public void notifyNewComment(int id, NewComments nc) {
	}

	public void notifyCommentsUpdated(int id, NewComments nc) {
	}

	public void notifyCommentList(int id, FeedResponse resp, boolean isUp) {
	}

	public void notifyFeedUpdate(int id, FeedResponse response) {
	}

	public void notifyJsonResult(int id, JSONObject object) {
	}

	public void notifyPrompt(int id, AppPromptInfo prop) {
	}

	public void notifySearchWords(int id, LinkedList<SearchWord> words) {
	}

	public void notifySearchWord(int id, SearchWord word) {
	}

	/**
	 * isRefresh is parsed from the map's isrefresh string and is false when it is absent.
	 */
	public void notifyHtml(int id, String html, String next, boolean isRefresh) {
	}

	/**
	 * loadMore is false for 1100 to 1105 and true for 1106 to 1111.
	 */
	public void notifyTypedResponse(int id, BlogSource blogSource,
			FeedResponse response, boolean loadMore) {
	}

	/**
	 * The response is null for kind 1001.
	 */
	public void notifyAtomResult(int id, FeedResponse response,
			boolean isRefresh) {
	}

	public void notifyBundle(int id, Bundle bundle) {
	}

	public void notifyReady(int id) {
	}

	public void notifySearchResponse(int id, FeedResponse response) {
	}

	public void notifyRecommendSubscribes(int id,
			FeedResponse recommendSubscribeRespone) {
	}

	public void notifyRecommendBooks(int id, FeedResponse recommendBookResponse) {
	}

	public void notifyRecommendResponse(int id, FeedResponse response) {
	}

	public void notifyInitialized(int id) {
	}

	public void notifyFbResult(int id, PRISFbResultInfo fbRes) {
	}

	public void notifyFbResultUpdate(int id, PRISFbResultInfo fbRes) {
	}

	public void notifyListResponse(int id, FeedResponse resp) {
	}

	public void notifyDetails(int id, Object obj) {
	}

	public void notifyValue(int id, Object obj) {
	}

	public void notifyPayload(int id, Object obj) {
	}

	public void notifyItem(int id, Object obj) {
	}

	public void notifyRecord(int id, Object obj) {
	}

	public void notifyStatus(int id, Object obj) {
	}

	public void notifyItems(int id, Object obj) {
	}

	public void notifyState(int id, Object obj) {
	}

	public void notifyInfo(int id, Object obj) {
	}

	public void notifyElement(int id, Object obj) {
	}

	public void notifyContent(int id, Object obj) {
	}

	public void notifyData(int id, Object obj) {
	}

	public void notifyResultObject(int id, Object obj) {
	}

	public void notifyExtras(int id, Bundle bundle) {
	}

	public void notifyArguments(int id, Bundle bundle) {
	}

	/**
	 * Receives kind 1625's ResultHolder, which only the data path delivers.
	 */
	public void notifyServiceCallback(int id, ResultHolder result) {
	}

	public void notifyEntry(int id, Object obj) {
	}

	public void notifyUpdate(int id, Object obj) {
	}

	public void notifyProgressFailed(int id, int code) {
	}

	public void notifyPush(int id, UIPushMessage notify) {
	}

	public void notifyTranslation(int id, PrisTranslation pt) {
	}

	/**
	 * flag is the status code, and the counts come from the InformationFlowResult.
	 */
	public void notifyCounts(int id, int flag, int totalCount, int backCount,
			int newCount, boolean isMerge) {
	}

	public void notifyCenterNodes(int id, List<CenterNode> cns) {
	}

	/**
	 * nodeId receives the payload count, and isExpand is true only for 3002.
	 */
	public void notifyCenterMore(int id,
			List<JSONObject> subs, CenterMore cm, int nodeId,
			boolean isExpand) {
	}

	public void notifyCenterDetail(int id, JSONObject json, int topic) {
	}

	public void notifyCenterList(int id,
			List<JSONObject> list, String nextUrl, boolean isDelete) {
	}

	public void notifyCenterSubscribes(int id,
			List<Subscribe> subscribes, String nextUrl, boolean isDelete) {
	}

	public void notifyCenterChildren(int id, List<CenterNode> nodes) {
	}

	public void notifyCenterChecked(int id) {
	}

	public void notifyFatten(int id, FattenSet fs) {
	}

	public void notifyFattenDone(int id) {
	}

	public void notifyCleared(int id) {
	}

	public void notifySubscribeAddedError(int id, int code, String msg) {
	}

	public void notifySubscribeRemovedError(int id, int code, String msg) {
	}

	public void notifySubscribeError(int id, int code, String msg) {
	}

	public void notifyTimedError(int id, int code, String msg) {
	}

	public void notifyMessageError(int id, int code, String msg) {
	}

	public void notifyListsError(int id, int code, String msg) {
	}

	public void notifyFailedError(int id, int code, String msg) {
	}

	/**
	 * obj is the SocialPayload target when one is sent, otherwise null; isMore is true for kind
	 * 109.
	 */
	public void notifyDetailedError(int id, int code, String msg,
			boolean isMore, Object obj) {
	}

	public void notifyCountError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifyRecommendError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifyJsonArrayError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifySubCategoriesError(int id, int code, String msg,
			boolean isAdd) {
	}

	public void notifyFeedResponseError(int id, int code, String msg) {
	}

	public void notifyListPageError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifyJsonListError(int id, int code, String msg) {
	}

	public void notifySubCenterError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifyBaoYueError(int id, int code, String msg, boolean isAdd) {
	}

	/**
	 * category is Subscribe for kind 337 and Book for kind 338.
	 */
	public void notifyCategoryCode(int id, DataCategory category, int errCode,
			String errMessage) {
	}

	public void notifyFeedDetailError(int id, int code, String msg) {
	}

	/**
	 * Called instead of notifyFeedDetailError when the status is -100.
	 */
	public void notifyFeedDetailMissing(int id, int code, String msg) {
	}

	public void notifyFeedListError(int id, int code, String msg) {
	}

	/**
	 * Called instead of notifyFeedListError when the status is -101.
	 */
	public void notifyFeedListMissing(int id, int code, String msg) {
	}

	public void notifyFeedSyncError(int id, int code, String msg) {
	}

	public void notifyCheckResultError(int id, int code, String msg) {
	}

	public void notifyToggleResultError(int id, int code, String msg) {
	}

	public void notifyFeedPageError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifyArticlePageError(int id, int code, String msg,
			boolean isAdd) {
	}

	public void notifyArticleError(int id, int code, String msg) {
	}

	public void notifyArticleUpdateError(int id, int code, String msg) {
	}

	public void notifyFontListError(int id, int code, String msg) {
	}

	public void notifySettingError(int id, int code, String msg) {
	}

	public void notifyTaskError(int id, int code, String msg) {
	}

	public void notifyServiceCodeError(int id, int code, String msg) {
	}

	public void notifyTextError(int id, int code, String account) {
	}

	public void notifyUserError(int id, int code, String msg) {
	}

	public void notifyJsonError(int id, int code, String msg) {
	}

	public void notifyProfileError(int id, int code, String msg) {
	}

	public void notifyResultTextError(int id, int code, String msg) {
	}

	public void notifyKeyError(int id, int code, String msg) {
	}

	public void notifyAccountError(int id, int code, String msg) {
	}

	public void notifyOutcomeError(int id, int code, String msg) {
	}

	public void notifyCommentPageError(int id, int code, String msg,
			boolean isAdd) {
	}

	public void notifyCommentResponseError(int id, int code, String msg) {
	}

	public void notifyCommentResultError(int id, int code, String msg) {
	}

	public void notifyCommentListError(int id, int code, String msg,
			boolean isAdd) {
	}

	public void notifyCommentsError(int id, int code, String msg, boolean isAdd) {
	}

	public void notifyNewCommentError(int id, int code, String msg) {
	}

	public void notifyCommentsUpdatedError(int id, int code, String msg) {
	}

	public void notifyFeedUpdateError(int id, int code, String msg) {
	}

	public void notifyJsonResultError(int id, int code, String msg) {
	}

	public void notifyPromptError(int id, int code, String msg) {
	}

	/**
	 * The flag follows the same split as notifyTypedResponse: true for 1106 to 1111.
	 */
	public void notifyTypedCode(int id, int code, BlogSource blogSource,
			String msg, boolean hasMore) {
	}

	public void notifySearchWordError(int id, int code, String msg) {
	}

	public void notifyHtmlError(int id, int code, String msg) {
	}

	public void notifyAtomResultError(int id, int code, String msg,
			boolean isRefresh) {
	}

	public void notifyBundleError(int id, int code, String msg) {
	}

	public void notifyReadyError(int id, int code, String msg) {
	}

	public void notifySearchResponseError(int id, int code, String msg) {
	}

	public void notifyRecommendSubscribesError(int id, int code, String msg) {
	}

	public void notifyRecommendBooksError(int id, int code, String msg) {
	}

	public void notifyRecommendResponseError(int id, int code, String msg) {
	}

	public void notifyInitializeError(int id, int code, String msg) {
	}

	/**
	 * A true flag arrives with two nulls, both for failures and for a null data payload.
	 */
	public void notifyTextPair(int id, String p1, String p2, boolean unlude) {
	}

	public void notifyFbResultError(int id, int code, String msg) {
	}

	public void notifyFbResultUpdateError(int id, int code, String msg) {
	}

	public void notifyListResponseError(int id, int code, String msg) {
	}

	public void notifyDetailsError(int id, int code, Object obj) {
	}

	public void notifyValueError(int id, int code, String msg) {
	}

	public void notifyPayloadError(int id, int code, Object obj) {
	}

	public void notifyItemsError(int id, int code, Object obj) {
	}

	public void notifyStateError(int id, int code, Object obj) {
	}

	public void notifyItemError(int id, int code, Object obj) {
	}

	public void notifyRecordError(int id, int code, Object obj) {
	}

	public void notifyStatusError(int id, int code, String msg) {
	}

	public void notifyInfoError(int id, int code, Object obj) {
	}

	public void notifyElementError(int id, int code, Object obj) {
	}

	public void notifyResultObjectError(int id, int code, Object obj) {
	}

	public void notifyContentError(int id, int code, Object obj) {
	}

	public void notifyDataError(int id, int code, Object obj) {
	}

	public void notifyExtrasError(int id, int code, Object obj) {
	}

	public void notifyArgumentsError(int id, int code, Object obj) {
	}

	/**
	 * Receives the raw payload, not the reduced message.
	 */
	public void notifyUpdateError(int id, int code, Object obj) {
	}

	public void notifyEntryError(int id, int code, Object obj) {
	}

	public void notifyClearedError(int id, int code, Object obj) {
	}

	/**
	 * true on the failure path and false on the data path for kinds 103 and 904.
	 */
	public void notifyLoginState(int id, boolean login) {
	}

	public void notifyFinished(int id) {
	}

	public void notifyFinishedError(int id, int code, String msg) {
	}

	public void notifyTranslationFailed(int id) {
	}

	/**
	 * success is true only for kind 2332; the status code is not passed.
	 */
	public void notifyCountsFailed(int id, boolean success) {
	}

	public void notifyNews(int id, int code, BookNews bn, boolean isMerge) {
	}

	/**
	 * The second argument receives the status code, and auto is true only for kind 2334.
	 */
	public void notifyNewsFailed(int id, int newCount, boolean auto) {
	}

	public void notifyObjectString(int id, Object obj, String key) {
	}

	public void notifyBoundApk(int id, BoundApk boundApk) {
	}

	/**
	 * For this and the later single-int Failed callbacks except notifyCountsFailed, the int
	 * receives the status code, whatever the parameter is called.
	 */
	public void notifyBoundApkFailed(int id, int rate) {
	}

	public void notifyAppPrompt(int id, AppPromptInfo prop) {
	}

	public void notifyAppPromptFailed(int id, int user) {
	}

	public void notifyCenterNodesFailed(int id, int user) {
	}

	public void notifyCenterMoreFailed(int id, int count, boolean isAuto) {
	}

	public void notifyCenterDetailFailed(int id, int comment) {
	}

	public void notifyCenterListFailed(int id, int count, boolean isAuto) {
	}

	public void notifyCenterSubscribesFailed(int id, int count, boolean isAuto) {
	}

	public void notifyCenterChildrenFailed(int id, int code) {
	}

	public void notifyCenterCheckedFailed(int id, int code) {
	}

	public void notifyFattenFailed(int id) {
	}

	public void notifyFattenDoneFailed(int id) {
	}

	public void notifyShelfBooks(int id, List<ShelfBookBasic> list) {
	}

	public void notifyShelfBooksFailed(int id, int top) {
	}

	/**
	 * isAutoUpdate receives the payload's active flag.
	 */
	public void notifySubscribeList(int id,
			List<Subscribe> subscribes, boolean isAutoUpdate) {
	}

	public void notifyMessageText(int id, String message) {
	}

	public void notifyMessageTextFailed(int id, int top) {
	}

	public void notifySubscribeListFailed(int id, int top) {
	}

	public void notifyShelfSynced(int id) {
	}

	public void notifyShelfSyncFailed(int id, int page) {
	}

	public void notifySubscribeChanged(int id, Subscribe subscribe) {
	}

	public void notifySubscribeRead(int id, Subscribe subscribe) {
	}

	/**
	 * Neither dispatcher calls this.
	 */
	public void clear() {
	}
}
