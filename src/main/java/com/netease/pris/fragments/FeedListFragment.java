/*
 * Shows the articles of one or more sources in one refreshable list. onCreate gathers source ids
 * from the "source_id" list and from the group's children, and falls back to a single null.
 * queryArticles asks TmpArticleStore for each id and merges the cursors, and refresh swaps a fresh
 * query into the adapter. Pulling the list only re-reads the local store and completes at once.
 * onResume starts LastRefreshTask for the first source, only when autoRefresh was set.
 */
package com.netease.pris.fragments;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.pris.activity.adapter.FeedArticleCursorAdapter;
import com.netease.pris.activity.view.OnToggleListener;
import com.netease.pris.activity.view.RefreshableListView;
import com.netease.pris.atom.data.Group;
import com.netease.pris.cache.TmpArticleStore;

import java.util.ArrayList;

/**
 * The article list of several subscriptions at once: the combined list of the "all" tab (a single
 * null source, stored under "-2") or the feeds of a group. When it opens on the current page it
 * pulls to refresh once the last refresh is half an hour old.
 */
public class FeedListFragment extends RefreshableFragment implements Refreshable {
    View loadingView;
    RefreshableListView refreshView;
    private FeedArticleCursorAdapter adapter;
    private final ArrayList<String> sourceIds = new ArrayList<String>();
    /**
     * Must be set before the fragment resumes. It is cleared on first use, so later resumes do not
     * start LastRefreshTask again.
     */
    private boolean autoRefresh;

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Both extras may be present. Ids from the list come first, then the group's children,
            // and duplicates are not removed.
            ArrayList<String> ids = args.getStringArrayList("source_id");
            if (ids != null) {
                sourceIds.addAll(ids);
            }
            Group group = args.getParcelable("group");
            if (group != null) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    sourceIds.add(group.getChild(i).getId());
                }
            }
        }
        if (sourceIds.isEmpty()) {
            // The null entry guarantees at least one cursor in queryArticles, and a valid
            // sourceIds.get(0) in onResume.
            sourceIds.add(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        refreshView = new RefreshableListView(getActivity());
        refreshView.showHeader();
        refreshView.setOnUpdateTask(new OnToggleListener() {
            @Override
            public void onToggled(boolean refreshing) {
                // The store is re-queried synchronously, so the refresh header can be completed
                // right after.
                refresh();
                refreshView.onRefreshComplete(null);
            }
        });
        root.addView(refreshView);
        loadingView = new ProgressBar(getActivity());
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        adapter = new FeedArticleCursorAdapter(getActivity(), queryArticles(), false);
        refreshView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh) {
            autoRefresh = false;
            // Only the first source id is handed to the task, even when the list covers a whole
            // group.
            new LastRefreshTask(this).execute(sourceIds.get(0));
        }
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Detaching the cursor leaves the adapter holding no query once its view is gone.
            adapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    /** Reads the sources' articles again. */
    @Override
    public void refresh() {
        if (adapter != null) {
            // Before onCreateView creates the adapter, a refresh does nothing.
            adapter.changeCursor(queryArticles());
        }
    }

    private Cursor queryArticles() {
        Cursor[] cursors = new Cursor[sourceIds.size()];
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = TmpArticleStore.queryArticlesBySubId(getActivity(), sourceIds.get(i));
        }
        // A single source uses its cursor directly. With several, MergeCursor lists them one after
        // another in sourceIds order, so rows are grouped by source rather than interleaved.
        return cursors.length == 1 ? cursors[0] : new MergeCursor(cursors);
    }
}
