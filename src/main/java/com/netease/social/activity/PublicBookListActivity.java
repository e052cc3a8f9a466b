/*
 * Shows a paged list of the books one user has made public, loaded by uid through
 * SocialTaskManager. onCreate reads the uid and count from the intent, sets an owner or share
 * title, builds the list with a load-more footer, registers dataListener and sends the first
 * request, keeping its id in requestId. Scrolling idle at the end of the list sends a follow-up
 * request with nextCursor. dataListener acts only on responses whose id matches requestId,
 * replacing or appending adapter data and switching between the list and the empty tip.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.SynchronizeLocalBookToCloudActivity;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.service.task.ServiceFacade;

public class PublicBookListActivity extends BaseActivity {
    
    /**
     * Intent extra key for the uid whose books are listed; launch writes it and onCreate reads it.
     */
    public static String extraUid = "extra_uid";
    
    /**
     * Intent extra key for the book count, used only to format the title.
     */
    public static String extraCount = "extra_count";
    
    PublicBookListAdapter adapter;
    /**
     * Cursor from the last response that carried data; null or empty means no further page is
     * requested.
     */
    String nextCursor;
    /**
     * Id of the most recent request; each new request overwrites it, so responses to earlier
     * requests are ignored.
     */
    int requestId;
    /**
     * True while a load-more request is pending, so further idle scroll events at the end don't
     * send a duplicate.
     */
    boolean loading = false;
    boolean isOwner;
    /**
     * One past the last visible row, including the footer, as reported by onScroll.
     */
    int visibleEnd = 0;
    private String uid = null;
    private LinearLayout contentLayout;
    private LinearLayout tipLayout;
    private TextView headNumText;
    
    private View loadMoreView;
    private ProgressBar footProgress;
    private TextView footText;
    
    public static void launch(Context context,String uid, int count){
        Intent intent = new Intent(context, PublicBookListActivity.class);
        intent.putExtra(extraUid, uid);
        intent.putExtra(extraCount, count);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        // When the uid is empty, onCreate returns before setting a layout, registering the
        // listener or sending a request.
        Bundle budle = getIntent().getExtras();
        uid = budle.getString(extraUid);
        int count = budle.getInt(extraCount);
        if(TextUtils.isEmpty(uid)){
            return;
        }
        setContentView(R.layout.social_public_book_list_layout);
        // The owner view, with the sync-to-cloud button and the tip, is chosen when the uid equals
        // the current account's display name.
        String myUid = ServiceFacade.getInstance().getDisplayName();
        if(uid.equals(myUid)){//自己
            isOwner = true;
            setTitle(getResources().getString(R.string.public_book_list_activity_title_public,
                    count));
            headNumText = (TextView)findViewById(R.id.head_text_num);
            headNumText.setVisibility(View.VISIBLE);
            headNumText.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.social_synch_to_cloud_icon_selector));
            int padding = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
            headNumText.setPadding(padding, 0, padding, 0);
            headNumText.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // 添加到云端
                    SynchronizeLocalBookToCloudActivity.start(PublicBookListActivity.this);
                }
            });
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.base_activity_head_linear_button_padding);
            LinearLayout headLinearLayout = (LinearLayout)findViewById(R.id.head_linear_button);
            headLinearLayout.setPadding(0, 0, paddingRight, 0);
        }else{
            isOwner = false;
            setTitle(getResources().getString(R.string.public_book_list_activity_title_share,
                    count));
        }
        initViews();
        // The listener is registered before the request is sent, so it is already in place
        // whenever the response arrives.
        SocialTaskManager.getInstance().registerObserver(dataListener);
        showLoading(getResources().getString(R.string.list_requesting_tip));
        requestId = SocialTaskManager.getUserBooksRequest(uid);
    }
    
    @Override
    public void onTriggered() {
        // On a skin change, the head button's drawable is fetched again because it was set
        // directly from SkinManager rather than through the layout.
        applyTheme(true);
        super.onTriggered();
        if(headNumText != null){
            headNumText.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.social_synch_to_cloud_icon_selector));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is removed here so that responses arriving after destruction no longer
        // reach this activity's views.
        SocialTaskManager.getInstance().unregisterObserver(dataListener);
        dataListener = null;
    }

    private void initViews() {
        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        tipLayout = (LinearLayout)findViewById(R.id.tip_layout);
        TextView tip = (TextView)findViewById(R.id.public_book_tip);
        if(isOwner){
            tip.setVisibility(View.VISIBLE);
            tip.setText(Html.fromHtml(getString(R.string.public_book_tip)));
        }
        // List
        ListView list = (ListView) findViewById(R.id.public_book_list);
        list.setOnScrollListener(scrollListener);
        list.setCacheColorHint(0);
        list.setFadingEdgeLength(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row reports a position past the adapter's items, so it is
                // ignored.
                if(position >= adapter.getCount()){
                    return;
                }
                BookInfo item = (BookInfo) adapter.getItem(position);
                //打开详情页
                Subscribe subscribe = item.toSubscribe();
                SubscribeNavigator.openSubsInfo(PublicBookListActivity.this, subscribe);
            }
        });
        // The footer is wrapped in a FrameLayout, so setting loadMoreView to GONE collapses it
        // while the footer view itself stays attached to the list.
        FrameLayout footerLayout = new FrameLayout(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        loadMoreView = layoutInflater.inflate(R.layout.social_action_list_load_more,
                null, false);
        footProgress = (ProgressBar)loadMoreView.findViewById(R.id.foot_progress);
        footText = (TextView)loadMoreView.findViewById(R.id.foot_text);
        footerLayout.addView(loadMoreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        list.addFooterView(footerLayout);
        // The footer stays hidden until a load-more request starts or the network check fails.
        setLoadMoreVisible(false);
        adapter = new PublicBookListAdapter(this, this);
        list.setAdapter(adapter);
    }
    
    private void setTipVisible(boolean state){
        if (state) {
            contentLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
    }
    private void setLoadMoreVisible(boolean visble) {
        if (visble) {
            loadMoreView.setVisibility(View.VISIBLE);
            footProgress.setVisibility(View.VISIBLE);
            footText.setText(R.string.action_list_load_more);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
    }
    
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading starts only when scrolling stops with the footer in view. For example, with
            // 20 books, firstVisibleItem 12 and 9 visible rows, the footer row is included and
            // visibleEnd is 21, which is at least 20.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    && (!loading) && (visibleEnd >= PublicBookListActivity.this.adapter.getCount())) {
                // A missing or empty cursor means the last page has been loaded, so nothing is
                // requested.
                if (nextCursor != null && !TextUtils.isEmpty(nextCursor)) {
                    if (DeviceUtils.isConnected(PublicBookListActivity.this)) {
                        setLoadMoreVisible(true);
                        loading = true;
                        requestId = SocialTaskManager.getMoreBooksRequest(nextCursor);
                    } else {
                        // Offline, loading stays false, so the next idle scroll at the end checks
                        // the connection again.
                        loading = false;
                        showNoNetworkFooter();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // visibleItemCount includes the footer row, so visibleEnd can exceed the adapter count
            // by one.
            visibleEnd = (firstVisibleItem + visibleItemCount);
        }
    };
    
    final void showNoNetworkFooter() {
        loadMoreView.setVisibility(View.VISIBLE);
        footProgress.setVisibility(View.GONE);
        footText.setText(R.string.social_no_network_tip);
    }
    
    private SocialResponseHandler dataListener = new SocialResponseHandler() {
        
        @Override
        public void onUpload(int resultId, boolean isMore, AppUploadBookInfo data) {
            // Because requestId holds only the latest id, a response to an earlier request is
            // dropped.
            if(resultId == requestId){
                loading = false;
                dismissLoading();
                setLoadMoreVisible(false);
                if(data != null){
                    // The cursor changes only when data is present; a null payload keeps the
                    // previous cursor and rows.
                    nextCursor = data.getNext();
                    // isMore marks a follow-up page, whose books are appended; otherwise the first
                    // page replaces the adapter's contents.
                    if(isMore){
                        adapter.appendData(data.getBooks(), data.getRelatedBooks());
                    }else{
                        adapter.setData(data.getBooks(), data.getRelatedBooks());
                    }
                }
                // The empty tip replaces the list only when no rows remain after the update.
                if(adapter.getCount() <= 0){
                    setTipVisible(true);
                }else{
                    setTipVisible(false);
                }
            }
        }
        
        @Override
        public void onUserBooksFailed(int resultId, boolean isSuccess, int resultCode, String errorMsg) {
            if(requestId == resultId){
                loading = false;
                dismissLoading();
                setLoadMoreVisible(false);
                // On failure the existing rows and cursor are kept, so scrolling to the end again
                // can retry the same page.
                ToastUtils.showToast(PublicBookListActivity.this, R.string.public_book_get_content_faild);
                if(adapter.getCount() <= 0){
                    setTipVisible(true);
                }else{
                    setTipVisible(false);
                }
            }
        }
    };
    
}
