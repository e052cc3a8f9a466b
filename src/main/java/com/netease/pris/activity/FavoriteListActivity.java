/*
 * Lists the user's favorited articles from a cursor-backed adapter and keeps the favorite count in
 * the title in step with the server and the local store. Network work goes through
 * PrisTaskManager: sendRequest records each returned request id in pendingRequests, and
 * protocolListener only acts on callbacks whose id it can remove from that list, which also lets
 * onDestroy drop late replies by clearing it. The first page comes from a FavoriteLoadTask or from
 * pull-to-refresh, later pages follow nextUrl when the list is scrolled to its end, and the footer
 * view doubles as a busy flag for paging. Long press offers open or delete, and articles removed
 * elsewhere are pruned on resume.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DateTimeUtils;
import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.adapter.SubsSourceNewsListAdapter;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.Date;
import java.util.LinkedList;

public class FavoriteListActivity extends BaseActivity implements 
        View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

    /**
     * Opens the list from any context; no extras are passed, so the screen works only from its
     * stored data and server sync.
     */
    public static void start(Context context){
        
        Intent intent= new Intent(context,FavoriteListActivity.class);
        context.startActivity(intent);
    }
    
    Context context;
    RefreshableListView listView;
    View footView; 
    private LinearLayout footProgressLayout;
    private ProgressBar  footProgress;
    private TextView footText;

    View emptyImage;
    View emptyView;
    /**
     * Count shown in the title; setFavoriteCount only retitles when it changes, and the value
     * survives recreation through the saved state.
     */
    int favoriteCount;
    private FavoriteLoadTask loadTask;
    String refreshFormat;
    Cursor cursor;
    /**
     * True until the first onResume after a fresh start, so that resume does not prune before the
     * initial load; it is false after recreation from saved state.
     */
    private boolean firstResume = true;
    /**
     * Filled from ServiceFacade.isGuest in onCreate; when true the anonymous hint may show, when
     * false a missing network can swap in the no-data page.
     */
    boolean loggedIn = false;
    private int requestId = 0;

    int selectedPosition=0;
    /**
     * Next page link from the last server reply; null makes loadMore do nothing.
     */
    String nextUrl=null;
    private String title=null;
    
    SubsSourceNewsListAdapter adapter = null;
    
    /**
     * Ids of requests this screen still waits for; a callback whose id is not here is ignored.
     */
    LinkedList<Integer> pendingRequests=new LinkedList<Integer>();
    
    /**
     * Article and position handed back by the reader under request code 4096 and passed on when
     * that same article is reopened.
     */
    private String lastArticleId = null;
    private int lastArticlePos = -1;
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The listener is added before the views exist, and setContentView must come before
    	// initViews because initViews looks up views in that layout.
    	super.onCreate(savedInstanceState);
    	applyTheme(true);
    	context = this;
    	PrisTaskManager.getInstance().addListener(protocolListener);
    	initTitle();
    	setContentView(R.layout.ui_favorite);
    	initViews();        
        loggedIn = ServiceFacade.getInstance().isGuest();
        // When loggedIn is true the anonymous hint may show; otherwise local favorites are
        // uploaded with request 505.
        if (loggedIn) {
        	showHintIfNeeded();
        } else {
        	requestFavoriteCount();
        }
        boolean isFirstLoading = true;
        // With saved state the next page link and count are restored and the load task is told
        // this is not a first load.
        if (savedInstanceState != null) {
        	nextUrl = savedInstanceState.getString("next_url");
        	favoriteCount = savedInstanceState.getInt("favorite_count");
        	firstResume = false;
        	isFirstLoading = false;
        } else {
        	firstResume = true;
        }
        
        loadTask = new FavoriteLoadTask(this,this, isFirstLoading);
		loadTask.execute();
        
    }
    
    @Override
    public void onResume() {
    	// The first resume after a fresh start is skipped; later ones, such as returning from the
    	// reader, drop favorites removed meanwhile, once an adapter exists.
    	applyTheme(true);
    	super.onResume();
    	if (firstResume) {
    		firstResume = false;
    	} else if (adapter != null) {
    		removeDeletedFavorites();
    	}
    }
    
    /**
     * Subtracts the number of articles TmpArticleStore deletes from the shown count, but never
     * below what the adapter still holds. Example: count 30, 2 deleted, 25 rows gives 28; with 29
     * rows it gives 29. An empty adapter swaps the list for the empty image.
     */
    final void removeDeletedFavorites() {
		int diff = TmpArticleStore.deleteFavoritedArticles(this);
		int dbCount = adapter.getCount();
		int newCount = favoriteCount - diff;
		if (newCount < dbCount) {
			newCount = dbCount;
		}
		setFavoriteCount(newCount);
		if (adapter.getCount() == 0) {
			emptyImage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
    
    @Override
    protected void onRefreshed() {
    	super.onRefreshed();
    	if (listView != null) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setCacheColorHint(0);
    	}
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	if (footView != null) {
    		footText.setTextColor(SkinManager.getInstance(this).getSkinColor(R.color.foot_view_text_color));
    		footView.setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.foot_view_bg_color));
    	}
    	findViewById(R.id.top_layout).setBackgroundColor(SkinManager.getInstance(this).getSkinColor(R.color.support_night_background_default));
    }
    
    @Override
    public void onTriggered(){
    	super.onTriggered();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("next_url", nextUrl);
    	outState.putInt("favorite_count", favoriteCount);
    }

    @Override
    protected void closeActivity() {
    	EventTracker.trackPoint("", new String[0]);
    	super.closeActivity();
    }
    
    @Override
    public void onDestroy() {
        PrisTaskManager.getInstance().removeListener(protocolListener);
        if(footProgress!=null){
        	    footProgress.setVisibility(View.GONE);
        }
        if (pendingRequests != null) {
        	pendingRequests.clear();
        }
		if(adapter!=null){
			adapter.changeCursor(null);
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
        super.onDestroy();
        if (loadTask != null) {
        	DensityUtil.cancelTask(loadTask);
        	loadTask = null;
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 4096:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        lastArticleId = extras.getString("last_article_id");
                        lastArticlePos = extras.getInt("last_article_pos", -1);
                    }
                }
                break;
        }
    }
    
    /**
     * The footer is attached here and removed by the first reply; while attached, the scroll
     * listener does not page. Swiping right on the top layout finishes the screen.
     */
    private void initViews() {
        listView = (RefreshableListView) findViewById(R.id.subs_source);
        emptyImage = findViewById(R.id.subs_image);
        footView = LayoutInflater.from(this).inflate(R.layout.foot_loading, null);;
    	listView.addFooterView(footView, null, false);
    	listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        footProgressLayout=(LinearLayout)footView.findViewById(R.id.foot_linear_progress);
        footProgress=(ProgressBar)footView.findViewById(R.id.foot_progress);
        footText=(TextView)footView.findViewById(R.id.foot_text);
        emptyView = findViewById(R.id.empty);
		refreshFormat = context.getString(R.string.yy_mm_dd_hh_mm_refresh_text);
		listView.showHeader();
		listView.setOnUpdateTask(refreshListener);
        listView.setNeedInterceptTouch(true);
        listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(scrollListener);
		
        FlingLinearLayout layout = (FlingLinearLayout)findViewById(R.id.top_layout);
        layout.setRightDirectionListener(new OnRightDirectionListener(){
	        	 public void onRightDirection(){
	        	 	FavoriteListActivity.this.finish();
	        	 }
        });
    }
    
    private void initTitle() {
    	setTitle(R.string.subs_item_star);
    	title = getResources().getString(R.string.subs_item_star);
    }
    
    /**
     * A count of zero or less shows the plain title; a positive one appends the formatted count.
     */
    private void setFavoriteCount(int count) {
    	if (favoriteCount != count) {
        	favoriteCount = count;
        	String text = getString(R.string.subs_item_star);
        	if (count > 0) {
        		text += getString(R.string.favorite_count_text, count);
        	}
        	setTitle(text);
        }
    }
    
    /**
     * Maps an operation code to a PrisTaskManager call: 500 syncs favorites, 504 fetches the page
     * at urlNext, 502 removes the given article and 505 uploads local favorites. Any other code
     * returns without queuing an id.
     */
    private void sendRequest(int which, Object article, String urlNext, String subid) {
        switch (which) {
            case 500:
                requestId = PrisTaskManager.getInstance().syncFavorites();
                break;
            
            case 504:
                requestId = PrisTaskManager.getInstance().queueStringTask(urlNext);
                break;
            
            case 502:
                requestId = PrisTaskManager.getInstance().removeArticleTask((Article) article);
                break;
            
            case 505:
            	requestId = PrisTaskManager.getInstance().uploadLocalFavorites();
            	break;
            
            default:
                return;
        }
        pendingRequests.add(new Integer(requestId));
    }
    
    private void requestFavoriteCount() {
    	sendRequest(505, null, null, null);
    }
    
    final void loadFirstPage() {
    	sendRequest(500, null, null, null);
    }
    
    private void deleteArticle(Article selectedArticle) {
    	sendRequest(502, selectedArticle, null, null);
    }
    
    /**
     * Shows prompt 2 when the anonymous favorite count passes DensityUtil.isWithinRange with 20
     * and 20.
     */
    private void showHintIfNeeded() {
		Context context = this;
		int count = AppPrefs.getAnonymousFavoriteCount();
		if (DensityUtil.isWithinRange(count, 20, 20)) {
			DialogHelper.showActionPrompt(context, 2);
		} 
	}
    
	/**
	 * Opens the article at selectedPosition in ArticleContentActivity together with the current
	 * next page link, so the reader can go on paging. The saved return position is only kept when
	 * it belongs to this same article; for another article it is cleared so the reader does not
	 * jump to a stale spot.
	 */
	final void openArticle() {
        TmpArticleStore.deleteFavoritedArticles(context);
		Subscribe subscribe = new Subscribe("-2", this.title);
		Article article = (Article) adapter.getItem(selectedPosition);
		if(article!=null&&article.getId()!=null){
	       if (!article.getId().equals(lastArticleId)) {
	        	lastArticleId = null;
	        	lastArticlePos = -1;
	       }
	       
	       ArticleContentActivity.start(this, nextUrl, selectedPosition, subscribe, null, 
					article.getId(), lastArticleId, lastArticlePos);
		}
	}
	
	/**
	 * Hiding only hides the outer layout; showing makes the bar visible and sets the downloading
	 * text.
	 */
	void showFooterProgress(boolean show) {
		if (show) {
			footProgressLayout.setVisibility(View.VISIBLE);
        	footProgress.setVisibility(View.VISIBLE);
        	footText.setText(R.string.article_downloading);
		} else {
        	footProgressLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing without a next page. Re-adding the footer marks a page request as running,
	 * which stops the scroll listener from sending another until a reply removes it.
	 */
	final void loadMore() {
		if (nextUrl != null) {
			sendRequest(504, null, nextUrl, null);
			listView.addFooterView(footView, null, false);
			showFooterProgress(true);
		}
	}
	
    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long ID) {
        // The adapter index is the list position minus one, the same offset onItemClick uses.
        selectedPosition = position - 1;
        Article article = (Article) adapter.getItem(selectedPosition);
        ListDialog.showWithTitleText(this, article.getTitle(), R.array.favorite_long_menu1, new ListDialogListener() {

	    	    @Override
	    	    public void onItemSelected(final int item) {
	    	        // The bound is checked again when a menu item is chosen, since the list can
	    	        // change while the dialog is open.
	    	        if (selectedPosition < adapter.getCount() && selectedPosition >= 0) {
	    	            switch (item) {
	    	                case 0:
                            openArticle();
	    	                ActionTracker.logEvent(getLogName(), 1650);
	    	                break;
	    	                
	    	                case 1:
                            Article selectedArticle = (Article) adapter.getItem(selectedPosition);
                            deleteArticle(selectedArticle);
	    	                ActionTracker.logEvent(getLogName(), 1651, selectedArticle.getTitle());
	    	                break;
	    	            }
	    	        } else {
	    	            Logger.d("FavoriteListActivity","out of bound of mBaseAdapter");
	    	        }
	    	    }
    	    	    
    	});
        return true;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long ID) {
        selectedPosition = position - 1;
		Article arti = (Article) adapter.getItem(selectedPosition);
    	openArticle();
    	ActionTracker.logEvent(getLogName(), 1650, arti.getTitle());
    	EventTracker.trackPoint("", new String[0]);
    	EventTracker.trackSelfFavoriteItemClick();
    }
    
    /**
     * Only works after the no-data layout has been set, as it looks up that layout's retry area.
     */
    void enableNoNetworkRetry() {
    	((LinearLayout) findViewById(R.id.nonnetworklayout)).setOnClickListener(this);
    }
    
    boolean isNetworkConnected() {
    	return DeviceUtils.refreshNetworkState(this);
    }

    /**
     * Only the no-network retry area registers this listener; a tap rebuilds the normal layout and
     * starts a fresh first load.
     */
    @Override
    public void onClick(View v) {
    	setContentView(R.layout.ui_favorite);
    	initViews();
    	new FavoriteLoadTask(this, this, true).execute();
    }
    
    ResultHandler protocolListener = new ResultHandler() {
    	
        @Override
        public void notifyArticlePage(final int requestId, FeedResponse data, boolean isFavCountQuery) {
            // Page reply for one of this screen's requests: the cursor is requeried and the title
            // count set from the larger of the server's page count and the rows now stored, e.g.
            // server 40 and 45 rows gives 45. For a count query the count is only raised to the
            // row count, never lowered.
            if (pendingRequests.remove(new Integer(requestId))) {
                emptyView.setVisibility(View.GONE);
                listView.removeFooterView(footView);
                showFooterProgress(false);
            	if (adapter.getCursor() != null) {
                	adapter.getCursor().requery();
                	int dbCount = adapter.getCount();
                	if (!isFavCountQuery) {
                        if (data != null) {
                        	int count = data.getPageCount();
                        	if (dbCount > count) {
                        		count = dbCount;
                        	}
                        	setFavoriteCount(count);
                        }
                	} else {
                		if (favoriteCount < dbCount) {
                			setFavoriteCount(dbCount);
                		}
                	}
                	
                	// With no rows and loggedIn false, a missing network swaps in the no-data page
                	// with retry; in every empty case the empty image replaces the list.
                	if (dbCount == 0) {
                		if (!loggedIn && !isNetworkConnected()) {
                			setContentView(R.layout.shoucang_no_data_layout);
                			enableNoNetworkRetry();
                		}
                		emptyImage.setVisibility(View.VISIBLE);
                		listView.setVisibility(View.GONE);
                	} else {
                		emptyImage.setVisibility(View.GONE);
                		listView.setVisibility(View.VISIBLE);
                	}
                }
            	emptyView.setVisibility(View.GONE);
            	// A next link equal to the previous one becomes null so the same page is not
            	// fetched again; a missing or empty link also ends paging.
            	String oldNext = nextUrl;
            	nextUrl = null;
            	if (data != null && data.feed != null) {
            		String value = data.feed.getLinkHref(LinkType.EPageNext);
            		if(!TextUtils.isEmpty(value))
            		    nextUrl = value.equals(oldNext) ? null : value;
            	}
                // Stamps the pull-to-refresh header with the current time in the refresh format.
                listView.onRefreshComplete(DateTimeUtils.formatDateWithPattern(new Date(), refreshFormat));
            }
        }
        @Override
        public void notifyArticlePageError(int requestId, int code, String msg,boolean autologin) {
            // On failure paging stops by clearing nextUrl, the footer is removed only if attached,
            // and the error code is shown in a dialog.
            if (pendingRequests.remove(new Integer(requestId))) {
            	showFooterProgress(false);
            	if(adapter.getCount() == 0&& !loggedIn && !isNetworkConnected()) {
            		setContentView(R.layout.shoucang_no_data_layout);
            		enableNoNetworkRetry();
        	    }
                if(listView!=null&&listView.getFooterViewsCount()>0){
                	listView.removeFooterView(footView);
                }
                nextUrl=null;
            	    emptyView.setVisibility(View.GONE);
                DialogHelper.showError(context, code);
            }
        }
        
        @Override
    	public void notifyArticleUpdate(final int requestId, FeedResponse post) {
    		// Reply to a removal: the shown count drops by the number of successful removals but
    		// not below the cursor's row count, e.g. count 10, one success and 9 rows gives 9. A
    		// success toast takes priority over the first error's text.
    		if (pendingRequests.remove(new Integer(requestId)) && post != null) {
                TmpArticleStore.deleteFavoritedArticles(context);
    			int dbCount = adapter.getCursor().getCount();
    			int newCount = favoriteCount - post.okResults.size();
    			if (newCount < dbCount) {
    				newCount = dbCount;
    			}
    			setFavoriteCount(newCount);
    			if (newCount == 0) {
    				emptyImage.setVisibility(View.VISIBLE);
    				listView.setVisibility(View.GONE);
    			} else {
    				emptyImage.setVisibility(View.GONE);
    				listView.setVisibility(View.VISIBLE);
    			}
    			if (post.okResults.size() > 0) {
    				Toast.makeText(context, R.string.article_fovarite_cancel_toast, Toast.LENGTH_SHORT).show();
    			} else if (post.errors.size() > 0) {
    				Toast.makeText(context, post.errors.getFirst().getDesc(), Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
        
        @Override
         public void notifyArticleUpdateError(final int requestId, int code, String msg) {
             // A failed removal only shows the error dialog; count and list stay as they were.
             if (pendingRequests.remove(new Integer(requestId))) {
                 DialogHelper.showError(context, code);
             }
        }
    };
    
    /**
     * Pull-to-refresh always restarts from the first page through a full sync.
     */
    OnToggleListener refreshListener = new OnToggleListener() {
		
		@Override
		public void onToggled(boolean on) {
			loadFirstPage();
		}
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }
        
        // Paging is skipped while a footer is attached, which limits it to one page request at a
        // time, and an empty list never pages.
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            // load the next page once the last item becomes visible
            if (listView.getFooterViewsCount() <= 0) {
            	if (totalItemCount > 0) {
            		if (firstVisibleItem + visibleItemCount == totalItemCount) {
            			loadMore();
            		}
            	}
            }
        }
    };
    
}
