/*
 * Shows a list of recommended apps loaded from a push-message request and reacts to taps on them.
 * onCreate builds the views, registers dataListener with PrisTaskManager, queues the first request
 * and shows the loading state. The listener acts only on request ids recorded in
 * pendingRequestIds, passes the returned items to the adapter and calls updateViewState.
 * updateViewState shows either the list or the tip layout, depending on the adapter's count.
 * onDestroy unregisters the listener.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.ItemInfo;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.ActionTracker;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendActivity extends BaseActivity {

	/**
	 * Also read by updateViewState: its item count decides whether the list or the tip layout is
	 * visible.
	 */
	AppRecommendAdapter adapter;

	/**
	 * Ids of the requests this screen has queued, so feed callbacks for other requesters can be
	 * told apart and ignored.
	 */
	List<Integer> pendingRequestIds;

	PrisApp prisApp;

	private ListView listView;

	private View tipLayout;

	private TextView promptText;
	
	private ImageView logoBg;

	private ProgressBar promptProgress;

	private View emptyTipIv;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, AppRecommendActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.applyTheme(true);
		prisApp = PrisApp.getInstance();
		setContentView(R.layout.app_recommend_list_layout);

		// A right swipe on the top layout closes the screen.
		FlingLinearLayout topParent = (FlingLinearLayout) findViewById(R.id.applist_top);
		topParent.setRightDirectionListener(new OnRightDirectionListener() {

			@Override
			public void onRightDirection() {
				finish();
			}
		});

		setTitle(R.string.app_recomment);
		listView = (ListView) findViewById(R.id.app_list);
		adapter = new AppRecommendAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setSelector(SkinManager.getInstance(this).getSkinDrawable(
				R.drawable.mall_list_item_odd_selector));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemInfo item = (ItemInfo) adapter.getItem(position);
				item.getTitle();
				if (item != null) {
					ActionTracker.logEvent(4215, item.getTitle());
				}
				// An installed app gets a confirm dialog before it is launched; otherwise the
				// AppPrefs flag decides between opening the item's href and launching by package
				// name.
				if (prisApp.isPackageInstalled(item.getPackageName())) {
					showOpenDialog(item.getTitle(), item.getPackageName());
				}else{
					if(AppPrefs.isOtherAutoUpgrade()){
						String url = item.getHref();
						if (url != null) {
							// Parsing and starting the view intent sit in a try block, so a
							// failure such as no activity handling the link is printed instead of
							// ending the screen.
							try {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						// With no package name there is nothing to launch, so the tap does
						// nothing.
						if (TextUtils.isEmpty(item.getPackageName())) {
							return;
						}
						Intent intent = IntentUtils.getLaunchIntent(item
								.getPackageName());
						// The intent is started only if some activity resolves it, which avoids an
						// ActivityNotFoundException.
						if (IntentUtils.canResolveIntent(
								AppRecommendActivity.this, intent)) {
							startActivity(intent);
						}
					}
				}
			}
		});
		tipLayout = findViewById(R.id.tip_layout);
		promptText = (TextView) tipLayout.findViewById(R.id.prompt_text);
		logoBg = (ImageView)tipLayout.findViewById(R.id.logo_bg);
		promptProgress = (ProgressBar) tipLayout.findViewById(R.id.prompt_progress);
		emptyTipIv = tipLayout.findViewById(R.id.empty_tip_iv);
		// Must exist before the listener is added and the first request is queued, since both the
		// callbacks and requestAppList use it.
		pendingRequestIds = new ArrayList<Integer>(); 
		PrisTaskManager.getInstance().addListener(dataListener);
		requestAppList();
		// Shows the spinner while the first request is pending, as long as the adapter is still
		// empty.
		updateViewState(true,false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-binds the visible rows each time the screen returns to the foreground.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PrisTaskManager.getInstance().removeListener(dataListener);
		dataListener = null;

	}

	private ResultHandler dataListener = new ResultHandler() {
		@Override
		public void notifyFeedUpdate(int requestId, FeedResponse response) {
			// remove returns true only for an id that is still pending, so a response to another
			// request, or a second delivery for the same id, changes nothing.
			if (pendingRequestIds.remove(Integer.valueOf(requestId))) {
				if (null != response.feed) {
					List<ItemInfo> list = response.feed.getNotificationItems();
					// A feed without items leaves the adapter as it is, so whatever it held
					// before, or the empty tip, stays on screen.
					if (list == null) {
						updateViewState(false,false);
						return;
					}
					adapter.setApps(list);

				}
				// Reached after setApps and also when the feed is null; the list shows if there
				// are items, otherwise the empty tip.
				updateViewState(false,false);
			}
		}
		@Override
		public void notifyFeedUpdateError(int requestId, int code, String msg) {
			// The id is dropped without checking that it was pending; the error tip appears only
			// if the adapter has no items.
			pendingRequestIds.remove(Integer.valueOf(requestId));
			updateViewState(false,true);
		}
		
	};

	final void requestAppList() {
		int pendingId = PrisTaskManager.getInstance().requestPushMessages(true);
		pendingRequestIds.add(pendingId);
	}

	private void updateViewState(boolean isLoading,boolean isError) {
		// Any items win over both flags, so the loading and error tips are visible only while the
		// list is empty.
		if(adapter!=null && adapter.getCount()>0){
			listView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
			if(isLoading){
				promptText.setVisibility(View.GONE);
				emptyTipIv.setVisibility(View.GONE);
				logoBg.setVisibility(View.VISIBLE);
				promptProgress.setVisibility(View.VISIBLE);
				// Removes a retry handler left by an earlier error, so taps during loading do not
				// queue extra requests.
				tipLayout.setOnClickListener(null);
			}else{
				promptText.setVisibility(View.VISIBLE);
				emptyTipIv.setVisibility(View.VISIBLE);
				logoBg.setVisibility(View.GONE);
				promptProgress.setVisibility(View.GONE);
				if (isError) {
					promptText.setText(R.string.app_recommentd_error_tip);
					tipLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A retry first switches to the loading view and then queues a new
							// request, whose id goes into pendingRequestIds.
							updateViewState(true,false);
							requestAppList();
						}
					});
				} else {
					promptText.setText(R.string.app_recommentd_empty_tip);
				}
			}
		}
	}

	final void showOpenDialog(String appName, final String packageName) {
		MessageDialogListener listener = new MessageDialogListener() {

			@Override
			public void onResult(int result, int requestCode, boolean isChecked) {
				switch (result) {
				case DialogInterface.BUTTON_POSITIVE:
					prisApp.launchPackage(packageName);
					break;
				}
			}
		};
		// Only the positive button launches the package; cancel closes the dialog with no further
		// action.
		MessageDialog.showWithMessage(this, -1,
				R.string.main_shortcut_title,
				getString(R.string.app_recommend_open_tip, appName),
				R.string.grid_item_open, R.string.cancel, listener);
	}
}
