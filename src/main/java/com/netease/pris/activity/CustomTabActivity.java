/*
 * Builds a tabbed screen from a feed. onCreate registers dataListener, records the pending request
 * id for the url extra and shows progress. When a feed page with that id arrives, the listener
 * unregisters and hides progress, and onDataLoaded sets up the TabHost with one
 * CustomListViewActivity2 tab per entry. The tab activities run inside a LocalActivityManager, so
 * each lifecycle callback and the saved state are forwarded to it. Switching tabs carries an
 * ongoing search across pages through the static searchText.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.protocol.FeedResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CustomTabActivity extends BaseActivity {
    
	private ProgressBar progressBar;
	private String url;
	private String title;
	/**
	 * Id taken from PrisTaskManager for the url; feed callbacks carrying any other id are ignored.
	 */
	int pendingRequestId = 0;
	private FeedResponse mallData = null;
	private LinearLayout mallLayout = null;
	public Context context = null;
	private TabHost tabHost = null;
	private TabWidget tabWidget = null;
	/**
	 * Static, so it is shared by every instance; cleared in onDestroy.
	 */
	static String searchText = "";
	/**
	 * Id of the selected tab, in the same typeName+searchHref form as the tab specs, so
	 * getActivity can look it up.
	 */
	String currentTabId;
	/** Runs the tabs' activities inside this screen, as an ActivityGroup would. */
	private LocalActivityManager localActivityManager;

	View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_text_num:
				MainGridActivity.startMainGrid(context);
				break;
			default:
				break;
			}
		}
	};

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, CustomTabActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setUseBaseLayout(false);
		super.onCreate(savedInstanceState);
		// true keeps at most one embedded activity resumed at a time.
		localActivityManager = new LocalActivityManager(this, true);
		// Restores the embedded activities from the bundle that onSaveInstanceState stores under
		// the same key.
		localActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle("android:states") : null);
		this.setContentView(R.layout.ui_mall);
		context = this;
		// 注册 数据接口
		PrisTaskManager.getInstance().addListener(dataListener);
		if (getIntent() != null) {
			this.url = getIntent().getStringExtra("url");
			this.title = getIntent().getStringExtra("title");
		}
		initViews();
		showTitle();
		// Only looks up an id; the listener stays registered until a result or error with that id
		// arrives.
		requestData(312, null, url, null);
        showProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each lifecycle step is forwarded so the embedded tab activity follows the host's state.
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = localActivityManager.saveInstanceState();
		if (state != null) {
			outState.putBundle("android:states", state);
		}
	}

	public LocalActivityManager getLocalActivityManager() {
		return localActivityManager;
	}

	@Override
	public void onDestroy() {
		// Clears the shared search text so a later instance starts without it.
		searchText = "";
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
		// Embedded activities are destroyed before the host itself.
		localActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	private void showTitle() {
		((TextView)findViewById(R.id.head_title)).setText(title);
	}
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

	@Override
	public void onTriggered() {
		super.onTriggered();
	    updateTabTitleShadows(SkinManager.getInstance(this).isDefaultSkin());
	}

    /**
     * Reached from onTriggered on a skin change to re-apply the shadow to every tab title;
     * tabWidget is assigned by initTabHost once the feed has loaded.
     */
    private void updateTabTitleShadows(boolean isDefaultSkin) {
        // tab indicator color change with skin
        for (int i = 0; i < tabWidget.getTabCount(); ++i) {
            View view = tabWidget.getChildTabViewAt(i);
            if (view != null) {
                TextView titleView = (TextView) view.findViewById(R.id.title);
                setTextShadow(titleView, isDefaultSkin);
            }
        }
    }

    private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.head_progress);
		findViewById(R.id.imageView1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		LocalActivityManager activityManager = getLocalActivityManager();
        // Setting up with the manager lets tab specs take intents as content.
        tabHost.setup(activityManager);
	}

	private void setTabListener() {
		if (tabHost != null) {
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
					// The lookups use tab ids, and the casts below hold because every tab added by
					// addTab runs CustomListViewActivity2, which implements SearchTextTab.
					Activity currentActivity = getLocalActivityManager()
							.getActivity(currentTabId);
					Activity nextActivity = getLocalActivityManager()
							.getActivity(tabId);
					// Text is copied out only when the old tab is searching, and copied in only
					// when the new tab is searching too.
					if(currentActivity != null && ((SearchTextTab)currentActivity).isSearching()){
						searchText = ((SearchTextTab)currentActivity).getSearchText();
					}
					if(nextActivity != null && ((SearchTextTab)nextActivity).isSearching()){
						((SearchTextTab)nextActivity).setSearchText(searchText);
					}

					currentTabId = tabId;

				}

			});
		}
	}

	private void requestData(int type, Object dataRecieved, String url,
			String nextPageToken) {
		switch (type) {
		case 312:
			// Sends nothing: for type 312 it only stores the id PrisTaskManager holds under this
			// url, and other types do nothing.
			pendingRequestId = PrisTaskManager.getInstance().getPendingByKey(url);
			break;

		default:
			break;
		}

	}

	private void onDataLoaded(FeedResponse rsp) {
		if (rsp != null && rsp.entries != null) {
			mallData = rsp;
			// The tab layout is inflated and inserted at the top of the mall layout only once;
			// later loads reuse it.
			if (mallLayout == null) {
				mallLayout = (LinearLayout) findViewById(R.id.id_mall);
				View view = LayoutInflater.from(this).inflate(
						R.layout.ui_tab, null, false);
				mallLayout.addView(view, 0);
			}
			initTabHost();
			addTabs();
			setTabListener();
		}
	}

	ResultHandler dataListener = new ResultHandler() {
		@Override
		public void notifyFeedPage(int id,
				FeedResponse result, boolean isLastCommand) {
			try {
				// Pages for other requests are skipped; after a match the listener unregisters, so
				// only the first matching page builds the tabs.
				if (pendingRequestId != id) {
					return;
				}
				PrisTaskManager.getInstance().removeListener(dataListener);
				hideProgress();
				onDataLoaded(result);
			} catch (NullPointerException ex) {
				// A NullPointerException during handling is printed, not propagated.
				ex.printStackTrace();
			}
		}

		@Override
		public void notifyFeedPageError(int id,
				int errorCode, String errorMsg, boolean isLastCommand) {
			try {
				if (pendingRequestId != id) {
					return;
				}				
				// An error for the pending id also ends the wait, and a dialog shows the error
				// code.
				PrisTaskManager.getInstance().removeListener(dataListener);				
				hideProgress();
				DialogHelper.showError(context, errorCode);				
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void reset() {
			
            // reset only hides progress; the listener stays registered.
            hideProgress();
			
		}
	};

	private void addTabs() {
		if (mallData != null && mallData.entries != null) {
			int size = mallData.entries.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					// Lets the last tab skip the divider drawable.
					boolean last = (i == size - 1);
					addTab(mallData.entries.get(i),last);
				}
                // Matches the id of the first tab, which TabHost selects when the first tab is
                // added.
                currentTabId = mallData.entries.getFirst()
                        .getCustomizationTypeName()
                        + mallData.entries.getFirst().getSearchHref();
			}
		}
	}

    private void addTab(AtomEntry atomEntry, boolean isLastTab) {
		String titleText = atomEntry.getTitleText();
		// Each tab runs a CustomListViewActivity2 configured from its entry.
		Intent intent = new Intent(this, CustomListViewActivity2.class);
		intent.putExtra(CustomListViewActivity2.EXTRA_SEARCH_HREF,
				atomEntry.getSearchHref());
		intent.putExtra(CustomListViewActivity2.EXTRA_CUSTOM_TYPE,
				atomEntry.getCustomizationType());
		intent.putExtra(CustomListViewActivity2.EXTRA_CUSTOM_TITLE,
				atomEntry.getTitleText());

		LinearLayout indicator = createIndicatorView();
		TextView indicatorText = (TextView) indicator.findViewById(R.id.title);
		// Every tab but the last gets the skin's divider line to the right of its title.
		if (!isLastTab) {
            indicatorText.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                SkinManager.getInstance(this).resolveSkinId(R.drawable.search_custom_line),
                0);
		}
		indicatorText.setText(titleText);
		if (tabHost != null) {
			TabHost.TabSpec spec = tabHost.newTabSpec(atomEntry
					.getCustomizationTypeName() + atomEntry.getSearchHref());
			// If setIndicator(View) does not exist, the plain title is used instead. Other
			// reflection failures are printed and leave the spec without an indicator, and finally
			// adds the tab in every case.
			try {
				// use a custom indicator view where the platform supports it
				Method method = spec.getClass()
						.getMethod("setIndicator", View.class);
				method.setAccessible(true);
				method.invoke(spec, indicator);
			} catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
				spec.setIndicator(titleText);
			} catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } finally {
                spec.setContent(intent);
                tabHost.addTab(spec);
            }
		    
		}
	}

    /**
     * Inflated against tabWidget for layout params but not attached; its background and title
     * shadow follow the current skin.
     */
    private LinearLayout createIndicatorView() {
        LinearLayout indicator = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.custom_tab_indicator, tabWidget, false);
        indicator.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(
                R.drawable.custom_tab_indicator_selector));

        setTextShadow((TextView) indicator.findViewById(R.id.title), SkinManager.getInstance(this)
                .isDefaultSkin());
        
        return indicator;
    }
    
    private void setTextShadow(TextView titleView, boolean isDefaultSkin) {
        if(titleView == null){
            return;
        }
        // The default skin keeps the first colour with the shadow 1 px below the text; other skins
        // use black with the shadow 1 px above. The radius is 0.5 either way.
        int color = Color.rgb(0x0f0, 0x0f0, 0x0f0);
        float y = 1f;
        if(!isDefaultSkin) {
            color = Color.rgb(0x00, 0x00, 0x00);
            y = -1f;
        }
        titleView.setShadowLayer(0.5f, 0f, y, color);
    }
}
