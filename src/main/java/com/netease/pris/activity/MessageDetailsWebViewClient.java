/*
 * Intercepts custom web: links clicked in a message details page and turns them into app actions.
 * A subscription click opens a known source or book, syncs a known one that lacks data, or queues
 * a new book task by id, and each request id goes into details.pendingRequests. Other prefixes
 * open previews, links or bonus requests. Any remaining URL may be taken by
 * PrisApp.handleWebCommand before normal loading.
 */
package com.netease.pris.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.EntryStatusElement;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.Log.Logger;

import java.net.URLDecoder;

import org.json.JSONObject;

class MessageDetailsWebViewClient extends WebViewClient {

	final MessageDetails details;
	
	MessageDetailsWebViewClient(MessageDetails details) {
	    super();
	    this.details = details;
	}

	/**
	 * Load errors are ignored: this method neither reports them nor calls the superclass.
	 */
	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(MessageDetails.TAG, "shouldOverrideUrlLoading url: " + url);
        if (url.startsWith("web:getsourcesubscriptionclick")) {
            // The offset skips the prefix and one more character, so the id starts right after the
            // separator that follows the prefix.
            String sourceId = details.extractSourceId(url, "web:getsourcesubscriptionclick"
                    .length() + 1);
            if (details.message != null) {
                Subscribe subscribe = details.message.getSubscribes().get(sourceId);
                if (subscribe != null) {
                    // A source with an alternate link opens directly. One without it is synced
                    // first behind a loading message, and its request id is added to
                    // pendingRequests.
                    if (subscribe.getLink_Alernate() != null) {
                        details.handleSubscribe(subscribe);
                    } else {
                        details.showLoading(details.getString(R.string.main_subsc_updating));
                        int id = PrisTaskManager.getInstance().syncSubscribe(subscribe, 4);
                        details.pendingRequests.add(id);
                    }
                } else {
                    // An id that is not in the message's map is queued as a new book task built
                    // from the id alone; event 4098 is logged only when a push id is set.
                    AtomEntry bookEntry = new AtomEntry();
                    bookEntry.setEntryId(sourceId);
                    details.showLoading(details.getString(R.string.info_book_addsubing));
                    int id = PrisTaskManager.getInstance().queueBookTask(bookEntry, 4);
                    details.pendingRequests.add(id);
                    if (details.pushId != null) {
                        ActionTracker.logEvent(4098, details.pushId);
                    }
                }
            }
            // Returns true even when details.message is null, so the click is consumed with no
            // action.
            return true;
        } else if (url.startsWith("web:getsourcepreview")) {
            try {
                // Expects ';data=' after the prefix, followed by URL-encoded JSON. The id, name,
                // entry_status and url fields build the Subscribe that SubsSourceActivity opens. A
                // decode or JSON error is swallowed, and the click still counts as handled.
                String subDataStr = URLDecoder.decode(url
                        .substring("web:getsourcepreview;data=".length()));
                JSONObject subDataJson = new JSONObject(subDataStr);
                Subscribe subscribe = new Subscribe(subDataJson.optString("id"), subDataJson
                        .optString("name"));
                subscribe.setEntryState(EntryStatusElement.getFirstStyleCode(subDataJson
                        .optString("entry_status")));
                subscribe.setLink_Alernate(subDataJson.optString("url"));
                SubsSourceActivity.open(details.context, subscribe);
            } catch (Exception e) {

            }
            return true;
        } else if (url.startsWith("web:getbooksubscriptionclick")) {
            String sourceId = details.extractSourceId(url,
                    "web:getbooksubscriptionclick".length() + 1);
            if (details.message != null) {
                Subscribe subscribe = details.message.getBookSubscribes().get(sourceId);
                if (subscribe != null) {
                    // For book subscriptions, the presence of a book MIME type decides between
                    // opening directly and syncing first; unknown ids log event 4099 instead of
                    // 4098.
                    if (subscribe.getBookMime() != null) {
                        MessageDetails.openSubscribe(details, subscribe);
                    } else {
                        details.showLoading(details.getString(R.string.main_subsc_updating));
                        int id = PrisTaskManager.getInstance().syncSubscribe(subscribe, 4);
                        details.pendingRequests.add(id);
                    }
                } else {
                    AtomEntry bookEntry = new AtomEntry();
                    bookEntry.setEntryId(sourceId);
                    details.showLoading(details.getString(R.string.info_book_addsubing));
                    int id = PrisTaskManager.getInstance().queueBookTask(bookEntry, 4);
                    details.pendingRequests.add(id);
                    if (details.pushId != null) {
                        ActionTracker.logEvent(4099, details.pushId);
                    }
                }
            }
            return true;
        } else if (url.startsWith("web:gethtmlclick")) {
            // The text after the prefix and its separator is passed to IntentUtils.openLink.
            String urlid = details.extractSourceId(url, "web:gethtmlclick".length() + 1);
            IntentUtils.openLink(details.context, urlid);            
            if (details.pushId != null) {
                ActionTracker.logEvent(4100, details.pushId);
            }
            return true;
        } else if (url.startsWith("web:getbonusclick")) {
            // Stored before either path runs. Guests go to login with request code 105; others
            // call requestBonus at once.
            details.pendingUrl = url;
            if (ServiceFacade.getInstance().isGuest()) {
                LoginCollectionActivity.startForResultChecked(details, 5, 105);
            } else {
                details.requestBonus();
            }
            return true;
        } else if (url.startsWith("web:getimageclick")) {
            return true;
        } else if (PrisApp.handleWebCommand(details.context, view, url)) {
            return true;
        }
        // Reached only when no prefix matched and handleWebCommand declined the URL.
        return super.shouldOverrideUrlLoading(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        Logger.debug(MessageDetails.TAG, "onPageFinished url: " + url);
        super.onPageFinished(view, url);
    }

}
