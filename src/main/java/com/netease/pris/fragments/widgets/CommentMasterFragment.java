/*
 * Shows a refreshable list of master actions fetched through SocialTaskManager, switching among
 * loading, empty and list states. A single request id ties each request to its reply:
 * ensureRequestId starts a request only when none is outstanding, and actionListener ignores
 * replies with any other id. The first load starts on the first resume after the shared refresh
 * flag is set; pull-to-refresh and tapping the empty view start later loads. Tip text that arrives
 * while the page is hidden is held and shown as a toast once setUserVisibleHint reports the page
 * visible.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.view.Callback;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.fragments.ReadCircleFragment;
import com.netease.pris.fragments.RefreshableFragment;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.social.activity.action.MasterListAdapter;

import java.util.LinkedList;
import java.util.List;

public class CommentMasterFragment extends RefreshableFragment implements Callback  {
    
    private View emptyView;
    private View loadingView;
    RefreshableListView listView;
    TextView headerPrompt;
    MasterListAdapter adapter;    
    List<AppActionInfo> comments;
    Context context;
    /**
     * Mirrors the last setUserVisibleHint value; decides whether a reply's tips are shown at once
     * or held.
     */
    boolean userVisible;
    /**
     * Set when tips arrived while hidden; pendingFirst and pendingSecond hold their two lines
     * until shown.
     */
    boolean hasPendingPrompt;
    String pendingFirst;
    String pendingSecond;
    /**
     * True until the first qualifying onResume starts the initial load; also tells onCreateView
     * whether there is kept state to show.
     */
    private boolean firstResume = true;
    
    /**
     * -1 means no request is outstanding; otherwise this is the id of the only request whose reply
     * will be accepted.
     */
    int requestId = -1;
    /**
     * Pull-to-refresh in either direction only asks for a reload, which does nothing while one is
     * already running.
     */
    private OnToggleListener refreshListener = new OnToggleListener() {

        @Override
        public void onToggled(boolean up) {
            ensureRequestId();
        }
        
    };
    
    SocialResponseHandler actionListener = new SocialResponseHandler() {

        @Override
        public void onActions(int reqId, List<AppActionInfo> list, String header,
                String actionModifyTips1, String actionModifyTips2,
                String actionModifyLabel, boolean b) {
            // Replies with other ids are ignored, so stale replies or replies for other observers
            // leave this page unchanged. Clearing the id afterwards lets the next request start.
            if (requestId == reqId) {
                requestId = -1;
                if (userVisible) {
                    hasPendingPrompt = false;
                    pendingFirst = null;
                    pendingSecond = null;
                    // A toast appears only if at least one of the two tip lines has text.
                    if (!TextUtils.isEmpty(actionModifyTips1) || !TextUtils.isEmpty((actionModifyTips2))) {
                        ToastUtils.showTwoLineToast(context, actionModifyTips1, actionModifyTips2);
                    }
                } else {
                    // shown later, once the page becomes visible
                    hasPendingPrompt = true;
                    pendingFirst = actionModifyTips1;
                    pendingSecond = actionModifyTips2;
                }
                
                // The list is cleared before refilling so it holds exactly the latest reply; an
                // empty reply shows the empty view instead.
                headerPrompt.setText(header);
                comments.clear();
                listView.dismissHeader();
                if (list.size() > 0) {
                    showList();
                    comments.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    showEmpty();
                }
            }
        }

        @Override
        public void onMasterActionsFailed(int reqId, int err, String msg, boolean isFormidable) {
            // A failed matching request shows the empty view, whose tap starts a new load, and an
            // error dialog.
            if (requestId == reqId) {
                requestId = -1;
                showEmpty();
                listView.dismissHeader();
                DialogHelper.showErrorWithMessage(context, err, msg);
            }
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comments = new LinkedList<AppActionInfo>();
        context = getActivity();
        // Registered here and unregistered in onDestroy, so the observer outlives any views
        // created and destroyed in between.
        SocialTaskManager.getInstance().registerObserver(actionListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_master_layout, null);
        
        loadingView = view.findViewById(R.id.include_loading);
        // Loading and list start hidden; each show method later makes exactly one of the three
        // state views visible.
        loadingView.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.textView_none_content);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                ensureRequestId();
            }
            
        });
        
        listView = (RefreshableListView)view.findViewById(R.id.refreshableListView_comment_master);
        listView.setVisibility(View.GONE);
        // The header shows its refreshing state until dismissHeader runs on a reply or a failure.
        listView.showHeader();
        listView.setOnUpdateTask(refreshListener);
        
        View header = inflater.inflate(R.layout.comment_master_header, null);
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.trackMasterlistFaqClick();
                BrowserActivity.startForType(context, 50, null);
            }
            
        });
        headerPrompt = (TextView)header.findViewById(R.id.textView_header_prompt);
        listView.addHeaderView(header);
        
        adapter = new MasterListAdapter(context);
        // The adapter is given the comments list itself, so clearing and refilling it in onActions
        // only needs notifyDataSetChanged.
        adapter.setData(comments);
        listView.setAdapter(adapter);
        
        // A view rebuilt after the first load shows the state that is already kept.
        if (!firstResume) {
            if (requestId != -1) {
                showLoading();
            } else {
                listView.dismissHeader();
                if (comments.isEmpty()) {
                    showEmpty();
                } else {
                    showList();
                }
            }
        }
        
        return view;
    }
    
    /**
     * Each show method makes exactly one of loading, empty and list visible and hides the other
     * two.
     */
    final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }
    
    final void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
    
    final void showList() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Keeps at most one request in flight; repeated refresh gestures or taps while waiting do
     * nothing.
     */
    final void ensureRequestId() {
        if (requestId == -1) {
            requestId = SocialTaskManager.getMasterActionsRequest();
        }
    }

    @Override
    public void onAction() {
        if (listView != null) {
            listView.refreshHeader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens unless the shared refresh flag is set. The initial load starts only on
        // the first such resume, while the list is redrawn on every one.
        if (ReadCircleFragment.sNeedRefresh) {
            if (firstResume) {
                firstResume = false;
                ensureRequestId();
                showLoading();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SocialTaskManager.getInstance().unregisterObserver(actionListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        
        // Tips held while hidden are shown once and then discarded.
        if (userVisible && hasPendingPrompt) {
            if (!TextUtils.isEmpty(pendingFirst) || !TextUtils.isEmpty((pendingSecond))) {
                ToastUtils.showTwoLineToast(context, pendingFirst, pendingSecond);
            }
            hasPendingPrompt = false;
            pendingFirst = null;
            pendingSecond = null;
        }
    }
    
}
