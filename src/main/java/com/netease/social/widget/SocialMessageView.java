/*
 * Message-list page of the social screen: it inflates a refreshable list of push messages, wires
 * in the refresh, count and push handlers, and routes taps on a message to the matching screen.
 * bindIntent registers the listeners and, on the first bind only, may act on the launching intent.
 * A MiPush payload is either opened at once or fetched through the task manager, and a
 * single-message launch opens the latest message and finishes the activity. release unregisters
 * the listeners, cancels tasks and closes the cursor. handleMessageClick is static so
 * PushResponseHandler can open a fetched message too.
 */
package com.netease.social.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.msgcenter.CountListener;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMessageView extends SocialBaseView implements AdapterView.OnItemClickListener {
	
    /**
     * Fields without a modifier are left package-private so the handler classes in this package
     * can reach the view's state.
     */
    Context context;
    Cursor cursor;
    MessageAdapter adapter;
    /**
     * RefreshHandler starts a new load only while this is null.
     */
    MessageLoadTask loadTask;
    
    RefreshableListView listView;
    View emptyView;
    /**
     * Request id of an outstanding push-message fetch, or -1 when none; PushResponseHandler
     * matches results against it.
     */
    int pendingPushId = -1;
	/**
	 * List position to restore in onShow, -1 meaning none; kept under first_visible_item in the
	 * state bundle.
	 */
	private int firstVisiblePosition = -1;
	private boolean singleMessage = false;
	/**
	 * Makes the intent handling in bindIntent run on the first bind only.
	 */
	private boolean firstLoad = true;
	int imageSize;
	String refreshTimeText;
	private AsyncTask<Void, Void, Void> cursorTask;
	int coverHeight;
	
    private Dialog dialog;
    OnToggleListener refreshListener = new RefreshHandler(this);
    private CountListener msgCenterListener = new MsgEventHandler(this);
    ResultHandler pushListener = new PushResponseHandler(this);
    private UIPushMessage pushMessage;
    String pushId;
    int clickFrom;
    
	public SocialMessageView(Context context, Bundle state) {
		super(context);
		this.context = context;
		setupViews(state);
		
	}

	private void setupViews(Bundle state) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.social_message_inform, null);
        listView = (RefreshableListView)layout.findViewById(R.id.message_list);
        listView.setDivider(SkinManager.getInstance(context).getSkinDrawable(R.drawable.line));
        listView.showHeader();
        // Refresh toggles go to RefreshHandler, which starts the load task.
        listView.setOnUpdateTask(refreshListener);
        listView.setOnItemClickListener(this);
        emptyView = layout.findViewById(R.id.noMessage);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageSize = getResources().getDimensionPixelSize(R.dimen.message_subsinfo_image_size);
        coverHeight = getResources().getDimensionPixelSize(R.dimen.message_default_cover_height_size);
        // Reads back the position that restoreState stores.
        if (state != null) {
			firstVisiblePosition = state.getInt("first_visible_item");
		}
        refreshTimeText = context.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
    }
	
	@Override
	public void bindIntent(Intent intent) {
		NotificationHelper.cancelNotification(context, 259);
		// Registered on every bind; release removes both, while refresh removes only the count
		// listener.
		MsgCenterManager.getInstance().addCountListener(msgCenterListener);
		PrisTaskManager.getInstance().addListener(pushListener);
		if (firstLoad) {
			firstLoad = false;
			if (intent != null) {
	            // parsePushMessage runs before clickFrom is read from the intent, so a message it
	            // opens directly is logged with source 0.
	            pushMessage = parsePushMessage(intent);
	            // The single-message and source extras are read only when the intent carried no
	            // MiPush payload; otherwise singleMessage stays false.
	            if (pushMessage == null) {
	            	singleMessage = intent.getBooleanExtra("single_message", false);
	            	pushId = intent.getStringExtra("push_id");
	                clickFrom = intent.getIntExtra("click_from", 0);
	            }
	            if (singleMessage) {
		            boolean fromWidget = intent.getBooleanExtra("from_widget", false);
		            boolean isBonusMessage = intent.getBooleanExtra("bonus_message", false);
		            Cursor cursor;
		            // Bonus launches open the latest message with an aid, all others the latest
		            // unread one.
		            if (isBonusMessage) {
		            	cursor = MsgCenterHelper.queryLatestWithAid(context);
		            }
		            else {
		            	cursor = MsgCenterHelper.queryLatestUnread(context);
		            }
	                try {
	                    // On a hit the message opens with source 1 from the widget or 2 otherwise
	                    // and the activity finishes without loading the list; an exception falls
	                    // through to the normal load, and the cursor is closed in both cases.
	                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	                        UIPushMessage message = new UIPushMessage(cursor);
	                        handleMessageClick(context, message, fromWidget ? 1 : 2);
	                        finishActivity();
	                        return;
	                    }
	                }
	                catch (Exception e) {
	                }
	                finally {
	                    if (cursor != null) {
	                        cursor.close();
	                    }
	                }
	            }
	        }

			// Reached on the first bind unless a single message was opened; refreshes the list
			// through its header.
			listView.refreshHeader();
		}
		else if (listView.getVisibility() == View.VISIBLE) {
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Returns null when the extra is absent, is not a MiPushMessage or has empty content. A
	 * message that hasAction accepts is requested from the server, its request id kept for
	 * PushResponseHandler; any other is opened at once and the new-push count cleared.
	 */
	private UIPushMessage parsePushMessage(Intent intent) {
		Object obj = intent.getSerializableExtra("key_message");
        if (obj == null || !(obj instanceof com.xiaomi.mipush.sdk.MiPushMessage)) {
            return null;
        }
        
		com.xiaomi.mipush.sdk.MiPushMessage message = (com.xiaomi.mipush.sdk.MiPushMessage)obj;
        if (message == null) {
            return null;
        }
        
        String content = message.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        
        UIPushMessage uiMessage = new UIPushMessage(content);
        if (hasAction(uiMessage)) {
            pendingPushId = PrisTaskManager.getInstance().requestPushMessage(uiMessage.getId());
        }
        else {
            AppPrefs.setNewPushCount(0);
            handleMessageClick(context, uiMessage, clickFrom);
        }
        
        return uiMessage;
	}
	
	/**
	 * Because && binds tighter than ||, this is true when an action string exists, or when the
	 * message has neither an article nor a subscription.
	 */
	private boolean hasAction(UIPushMessage uiMessage) {
        return (!TextUtils.isEmpty(uiMessage.getAction()) || uiMessage.getArticle() == null && uiMessage.getSubscribe() == null);
    }
	
	/**
	 * Only detaches the count listener; the list is not reloaded here.
	 */
	@Override
	public void refresh() {
		MsgCenterManager.getInstance().removeCountListener(msgCenterListener);
	}
	
	@Override
	public void onDestroy() {
		SkinManager skinManager = SkinManager.getInstance(context);
		// Child 0 is the layout that setupViews added.
		getChildAt(0).setBackgroundColor(skinManager
				.getSkinColor(R.color.message_private_message_background_color));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
	}
	
	public void finishActivity() {
		((Activity)context).finish();
	}
	
	void updateLoadState(boolean enable) {
	}
	
	/**
	 * Swaps the empty view for the list only when the empty view is showing and the cursor has
	 * rows; otherwise nothing changes.
	 */
	public void showListIfData() {
        if (emptyView.getVisibility() == View.VISIBLE && cursor != null && cursor.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        	updateLoadState(true);
        }
    }
	
	@Override
	public void handleIntent(Intent intent) {
		if (intent != null) {
			// A new intent drops the saved scroll position and requeries the cursor so newly
			// arrived messages can show.
			firstVisiblePosition = -1;
            if (cursor != null) {
                cursor.requery();
            }
            showListIfData();
        }		
	}

	@Override
	public void onShow() {
		if (firstVisiblePosition != -1 && listView != null) {
            listView.setSelection(firstVisiblePosition);
        }
		
		// pushMessage is never cleared, so the read request is sent each time the page is shown.
		if (pushMessage != null) {
			ServiceFacade.getInstance().sendMessageReadRequest(pushMessage.getId());
        	AppPrefs.setNewPushCount(0);
		}
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void restoreState(Bundle state) {
		state.putInt("first_visible_item", firstVisiblePosition);
	}
	
	@Override
    public void release() {
        // Cursor and tasks are dropped and loadTask nulled so a later bind can start a fresh load
        // through RefreshHandler.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
        
        MsgCenterManager.getInstance().removeCountListener(msgCenterListener);
        PrisTaskManager.getInstance().removeListener(pushListener);
        if (cursorTask != null) {
            DensityUtil.cancelTask(cursorTask);
            cursorTask = null;
        }
        if (loadTask != null) {
            DensityUtil.cancelTask(loadTask);
            loadTask = null;
        }
        
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        dismissDialog();
    }
	
	protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
	
	/**
	 * Opens a message by the first route that applies: a JSON action is parsed into a category and
	 * routed, falling back to the routes below if parsing fails. Popup messages route their own
	 * category; otherwise an article, then a subscription, then the details page is opened. Each
	 * route logs event 4114 with the source name and a route code, and all but the details page
	 * send a read request. message must not be null and category routes cast context to Activity.
	 */
	public static void handleMessageClick(Context context, UIPushMessage message, int clickFrom) {
        if (message != null && clickFrom == 1) {
            EventTracker.trackPoint("", new String[] {});
        }

        if (!TextUtils.isEmpty(message.getAction())) {
            try {
                SubCenterCategory category = new SubCenterCategory(new JSONObject(message.getAction()));
                // Action 202 also receives the message's entry id as a special entry before
                // routing.
                if (category.getAction() == 202) {
                    category.setSpecialEntry(message.getEntryId(), true);
                }
                CategoryRouter.handleCategoryClick((Activity)context, category);
                ServiceFacade.getInstance().sendMessageReadRequest(message.getId());
                ActionTracker.logEvent(4114, message.getId(), MessageDetails.sourceName(clickFrom), String.valueOf(category.getAction()), message.isLocal() ? 1 : 0);
                return;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (message.isPopup()) {
            SubCenterCategory category = message.getSubCenterCategory();
            if (category.getAction() == 202) {
                category.setSpecialEntry(message.getEntryId(), true);
            }
            CategoryRouter.handleCategoryClick((Activity)context, category);
            ServiceFacade.getInstance().sendMessageReadRequest(message.getId());
            ActionTracker.logEvent(4114, message.getId(), MessageDetails.sourceName(clickFrom), String.valueOf(category.getAction()), message.isLocal() ? 1 : 0);
        }
        else {
            Article article = message.getArticle();
            Subscribe subscribe = message.getSubscribe();
            if (article != null) {
                ArticleContentActivity.start(context, article);
                ServiceFacade.getInstance().sendMessageReadRequest(message.getId());
                ActionTracker.logEvent(4114, message.getId(), MessageDetails.sourceName(clickFrom), "201", message.isLocal() ? 1 : 0);
                EventTracker.trackPoint("", new String[] {});
            }
            else if (subscribe != null) {
                SubsInfoActivity.startFromStatisticAndSource(context, subscribe, null, 4);
                ServiceFacade.getInstance().sendMessageReadRequest(message.getId());
                // The logged code depends on the subscription's book status.
                ActionTracker.logEvent(4114, message.getId(), MessageDetails.sourceName(clickFrom), subscribe.isBookStatus() ? "200" : "199", message.isLocal() ? 1 : 0);
            }
            else {
                MessageDetails.start(context, message.getId(), 0);
                ActionTracker.logEvent(4114, message.getId(), MessageDetails.sourceName(clickFrom), "0", message.isLocal() ? 1 : 0);
            }
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Position 0 is the list header, so positions shift by one into the adapter: tapping
		// position 3 opens adapter item 2. The first visible position is saved so onShow can
		// restore it on return.
		if (this.adapter != null && position >= 1) {
            UIPushMessage message = (UIPushMessage) this.adapter.getItem(position - 1);
            if (message != null) {
                handleMessageClick(context, message, 0);
                firstVisiblePosition = listView.getFirstVisiblePosition();
            }
            EventTracker.trackPoint("", new String[] {});
            EventTracker.flush();
        }
	}

}
