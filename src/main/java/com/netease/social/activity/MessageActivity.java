package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.BaseActivity;
import com.netease.framework.ui.widget.OnTabSelectedListener;
import com.netease.framework.ui.widget.TabStrip;
import com.netease.juvpris.R;
import com.netease.settings.AppPrefs;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.view.ActionCallback;
import com.netease.pris.activity.view.SourceListLinearlayout;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.msgcenter.PushPayload;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.social.widget.CommentView;
import com.netease.social.widget.MessageTypeView;
import com.netease.social.widget.PrivateMessageView;
import com.netease.social.widget.SocialBaseView;
import com.netease.social.widget.SocialMessageView;

import java.io.Serializable;
import java.util.Vector;

public class MessageActivity extends BaseActivity implements OnTabSelectedListener {
	
	Vector<SocialBaseView> messageViews;
	TabStrip typeSwitcher;
	MessageTypeView[] typeItems;
	LinearLayout contentLayout;
	int currentIndex = -1;
	Intent intent;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);		
		context.startActivity(intent);
	}
	
	public static void startPrivateMessages(Context context) {
		context.startActivity(createPrivateMessagesIntent(context));
	}
	
	public static void startComments(Context context) {
		context.startActivity(createCommentsIntent(context));
	}
	
	public static Intent createPrivateMessagesIntent(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);		
		intent.putExtra("switch_index", 0);
		return intent;
	}

	public static Intent createCommentsIntent(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);		
		intent.putExtra("switch_index", 1);
		return intent;
	}


	public static void startInform(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);		
		intent.putExtra("switch_index", 2);
		context.startActivity(intent);
	}
	
	public static void startSingleMessage(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("switch_index", 2);
		intent.putExtra("single_message", true);
		intent.putExtra("from_widget", false);
		context.startActivity(intent);
	}
	
	public static Intent createSingleMessageIntent(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);		
		intent.putExtra("switch_index", 2);
		intent.putExtra("single_message", true);
		intent.putExtra("from_widget", true);
		return intent;
	}
	
	public static Intent createPushIntent(Context context, String pushId, int from) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("switch_index", 2);
		intent.putExtra("single_message", false);
		intent.putExtra("push_id", pushId);
		intent.putExtra("click_from", from);
		return intent;
	}
	
	public static Intent createNewTaskIntent(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("switch_index", 2);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.applyTheme(true);
		int switchIndex = 0;
		try{
			if (null != savedInstanceState) {
				switchIndex = savedInstanceState.getInt("switch_index");
			} else {
				intent = getIntent();
				if (null != intent) {
					//从推送通知点击
					switchIndex = getSwitchIndexFromPush(intent);
					if (-1 == switchIndex) {
						switchIndex = intent.getIntExtra("switch_index", 0);
					}
				}
			}
		}catch (Exception e){
			this.finish();
		}
		applySwitchIndex(switchIndex);
		setContentView(R.layout.social_message);
		this.hideHeader();
		this.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackPoint("", new String[] {});
				MessageActivity.this.finish();
			}
		});
		SourceListLinearlayout topLayout = (SourceListLinearlayout) findViewById(R.id.top_layout);
		topLayout.setRightDirectionListener(new ActionCallback() {
			@Override
			public void onRightFling() {
				MessageActivity.this.finish();
			}
		});
		RelativeLayout typeLayout = (RelativeLayout) findViewById(R.id.message_type_layout);
		typeSwitcher = createTypeSwitcher();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		typeLayout.addView(typeSwitcher, params);
		
		contentLayout = (LinearLayout)findViewById(R.id.linearLayout_content);
		
		messageViews = new Vector<SocialBaseView> ();
		messageViews.add(new PrivateMessageView(this));
		messageViews.add(new CommentView(this));
		messageViews.add(new SocialMessageView(this,savedInstanceState));
		
		typeSwitcher.select(switchIndex);
		
		SocialTaskManager.getInstance().registerObserver(socialListener);
		
		SocialTaskManager.checkUnreadRequest();
	}

	private int getSwitchIndexFromPush(Intent intent) {
		Serializable serializable = intent.getSerializableExtra("key_message");
		if (null != serializable
				&& serializable instanceof com.xiaomi.mipush.sdk.MiPushMessage) {
			com.xiaomi.mipush.sdk.MiPushMessage message = (com.xiaomi.mipush.sdk.MiPushMessage) serializable;
			String payLoad = message.getContent(); // push msg payload
			if (!TextUtils.isEmpty(payLoad)) {
				PushPayload pushPayload = PushPayload.parse(payLoad);
				switch (pushPayload.messageType) {
				case 1:
					return 2;
				case 3:
					return 0;
				case 4:
					return 1;
				default:
					return 2;
				}
			}
		}
		return -1;
	}
	
	@Override
	public void finish() {
		SubscribeNavigator.navigateToMain(this, MessageActivity.class);
		super.finish();
	}
	
	private void updateCounts(UserNotificationInfo userNotificationInfo){
		if(userNotificationInfo != null){
			typeItems[0].setNum(userNotificationInfo.getPrivateMessageCount());
			typeItems[1].setNum(userNotificationInfo.getCommentCount());
		}
		typeItems[2].setDot(AppPrefs.getNewPushCount());
		
	}

	public TabStrip createTypeSwitcher(){
		int height = this.getResources().getDimensionPixelSize(R.dimen.message_type_height);
		int width = this.getResources().getDimensionPixelSize(R.dimen.message_type_width);
		this.typeItems = new MessageTypeView[] {
				new MessageTypeView(this, this.getString(R.string.private_message)),
				new MessageTypeView(this, this.getString(R.string.comment)),
				new MessageTypeView(this, this.getString(R.string.inform))
        };
		TabStrip typeSwitcher = new TabStrip(this);	
		
		if (PRISActivitySetting.isOfflineMode(this)) {
			typeSwitcher.setBackgroundResource(R.drawable.top_nav_ground_floor_black);
		} else {
			typeSwitcher.setBackgroundResource(R.drawable.top_nav_ground_floor);
		}
		typeSwitcher.setPadding(2, 2, 2, 2);
		typeSwitcher.setItemSize(width, height);
		typeSwitcher.setDividerStyle(0, Color.WHITE);
		typeSwitcher.setBackgrounds(android.R.color.transparent, R.drawable.top_nav_top_floor, 
				android.R.color.transparent, R.drawable.top_nav_top_floor,
				android.R.color.transparent, R.drawable.top_nav_top_floor);
		typeSwitcher.setItems(typeItems);		
		typeSwitcher.setOnCheckedChangeListener(this);
		typeSwitcher.setOnBottomClickListener(this.bottomClickListener);
		return typeSwitcher;
	}
	
	/**
	 * 切换消息类型后刷新当前视图和数量
	 */
	@Override
	public void onTabSelected(int index) {
		applySwitchIndex(index);
		
		updateCounts(PullDataScheduler.getInstance().getSocialData());
		
		removeCurrentView();
		currentIndex = index;
		addCurrentView();
		
		switch (index) {
		case 0:
			EventTracker.trackSelfPrivateMessageShow();
			EventTracker.trackPoint("", new String[] {});
			break;
		case 1:
			EventTracker.trackSelfCommentShow();
			EventTracker.trackPoint("", new String[] {});
			break;
		case 2:
			EventTracker.trackSelfMessageShow();
			EventTracker.trackPoint("", new String[] {});
			break;
		}
	}
	
	private void applySwitchIndex(int index) {
		// 取消相关通知
		switch (index) {
		case 0:
			AppPrefs.setMsgNewPushCount(0);
			NotificationHelper
					.cancelNotification(this, 261);
			break;
		case 1:
			AppPrefs.setCmtNewPushCount(0);
			NotificationHelper
					.cancelNotification(this, 262);
			break;
		case 2:
			AppPrefs.setNewPushCount(0);
			NotificationHelper
					.cancelNotification(this, 259);
			break;
		}
		MsgCenterManager.getInstance().scheduleRefresh(0);
	}
	
	private void removeCurrentView(){
		//remove outgoing view
		if(currentIndex!=-1){
			SocialBaseView messageView = messageViews.get(currentIndex);
			messageView.refresh();
			contentLayout.removeView(messageView);
		}
	}
	
	private void addCurrentView(){
		//add new view
		LinearLayout.LayoutParams params = 
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
                                LinearLayout.LayoutParams.FILL_PARENT);
		SocialBaseView newMessageView = messageViews.get(currentIndex);
		contentLayout.addView(newMessageView,params);
		newMessageView.bindIntent(this.intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("switch_index",currentIndex);
		for(int i=0;i<messageViews.size();i++){
			messageViews.get(i).restoreState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < messageViews.size(); i++) {
			messageViews.get(i).release();
		}
		SocialTaskManager.getInstance().unregisterObserver(socialListener);
		socialListener = null;
		bottomClickListener = null;
	}

	SocialResponseHandler socialListener = new SocialResponseHandler() {
	
	@Override
	public void onNotificationInfo(int requestId, UserNotificationInfo info, boolean markedRead) {
		if (!isClassAllowed(MainGridActivity.class)) {
			PullDataScheduler.getInstance().setSocialData(info);
		}
		updateCounts(info);
	}
		
	@Override
    public void onCheckUnreadFailed(int requestId, int errorCode, String errorMessage) {
		
	}
	
	};
	
	OnTabSelectedListener bottomClickListener = new OnTabSelectedListener() {
		@Override
		public void onTabSelected(int index) {
			messageViews.get(currentIndex).onHide();
		}
	};

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try{
			messageViews.get(currentIndex).handleIntent(intent);
		}catch(Exception e){
			this.finish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		messageViews.get(currentIndex).onShow();
	}
	
	@Override
	public void onTriggered() {
		super.onTriggered();
		for(int i=0;i<messageViews.size();i++){
			messageViews.get(i).onDestroy();
		}
		typeSwitcher.refreshBackgrounds();
	}
}
