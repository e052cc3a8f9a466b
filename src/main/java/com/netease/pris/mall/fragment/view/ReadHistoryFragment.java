/*
 * Shows a list of reading history whose kind comes from the "history_type" argument. onCreateView
 * inflates the layout and finds the list, waiting and empty views; onActivityCreated reads the
 * type, builds the adapter and starts QueryHistoryTask, whose result comes back through
 * bindCursor. Row clicks arrive in onClick and run OpenHistoryItemTask, and a confirmed dialog in
 * showClearConfirm runs LoadHistoryTask, which binds a fresh cursor the same way.
 */
package com.netease.pris.mall.fragment.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.fragments.BaseFragment;
import com.netease.pris.mall.view.adapter2.ReadHistoryListAdapter;

public class ReadHistoryFragment extends BaseFragment implements View.OnClickListener {

    static public ReadHistoryFragment newInstance(int historyType) {
        ReadHistoryFragment instance = new ReadHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("history_type", historyType);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Package-visible, like historyType, so the tasks can read it; set from getActivity in
     * onCreateView.
     */
    Context context;
    private ReadHistoryListAdapter adapter;
    private ListView listView;
    private View waitingView;
    private View emptyView;

    /**
     * Read by every task: 0 and 1 pick the two history queries, and any other value yields no
     * cursor.
     */
    int historyType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View historyView = inflater.inflate(R.layout.read_history_list_layout, container, false);
        emptyView = historyView.findViewById(R.id.no_datas);
        waitingView = historyView.findViewById(R.id.waiting);
        listView = (ListView) historyView.findViewById(R.id.malllist);

        return historyView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        historyType = getArguments().getInt("history_type", 0);
        // Built without a cursor; bindCursor supplies one when a task finishes.
        adapter = new ReadHistoryListAdapter(context, 1, null, false);
        adapter.isNotLastColumn(historyType);
        adapter.setClickListener(this);
        // Started only after the adapter exists, because bindCursor skips all work while adapter
        // is null.
        QueryHistoryTask task = new QueryHistoryTask(this);
        task.execute();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Nulling the adapter here also makes a task that finishes after this point skip
        // bindCursor.
        listView.setAdapter(null);
        if (adapter != null) {
            adapter.release();
            adapter.setClickListener(null);
            adapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        OpenHistoryItemTask task = new OpenHistoryItemTask(this, v);
        task.execute();
    }

    public void showClearIfEmpty(){
        // Asks only when the last bind found rows, which is when bindCursor leaves emptyView GONE.
        if (emptyView.getVisibility() == View.GONE) {
            showClearConfirm();
        }
    }

    private void showClearConfirm() {
        MessageDialogListener listener = new MessageDialogListener() {

            @Override
            public void onResult(int button, int cancelType, boolean bool) {
                // Any other button result does nothing.
                if (button == Activity.RESULT_OK) {
                    LoadHistoryTask task = new LoadHistoryTask(ReadHistoryFragment.this);
                    task.execute();
                }
            }
        };
        MessageDialog.showWithCallback(context,
                -1,
                -1,
                R.string.reader_history_title,
                R.string.reader_history_clear,
                R.string.reader_history_negative, listener);
    }

    void bindCursor(Cursor cursor) {
        if (cursor != null && adapter != null && listView != null) {
            adapter.setCursor(cursor);
            listView.setAdapter(adapter);
            waitingView.setVisibility(View.GONE);
            // A cursor with 0 rows shows the empty view; one with 3 rows hides it.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
