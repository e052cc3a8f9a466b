/*
 * Shows reading-taste nodes (CenterNode) in a grid and sends them back as the user's selection.
 * Loading and submitting both go through PrisTaskManager, and each returns a request id kept in
 * requestId. The shared dataListener acts only on callbacks carrying the current id: it builds a
 * three-column grid, shows a retry empty state, or finishes after a submission succeeds. The reset
 * flag, read from the intent or saved state, picks between a titled screen with an add button and
 * a full-screen, title-less first-run flow with a bottom confirm text that leads on to the main
 * grid.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.TasteAdapter;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;

import java.util.List;

public class PRISActivityReadTaste extends BaseFragmentActivity {

    private RecyclerView recyclerView;
    private View waitingView;
    private ViewStub noDataStub;
    View noDataView;
    TextView bottomText;

    List<CenterNode> nodes;
    int requestId;
    boolean reset;
    Context context;

    private String pid;

    /**
     * reset and pid are also written back in onSaveInstanceState, so they survive the activity
     * being recreated.
     */
    public static void start(Context context, boolean reset, String pid) {
        Intent intent = new Intent(context, PRISActivityReadTaste.class);
        intent.putExtra("reset", reset);
        intent.putExtra("extra_pid", pid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, and reset defaults to true when the extra is
        // missing.
        context = this;
        if (savedInstanceState != null) {
            reset = savedInstanceState.getBoolean("reset");
            pid = savedInstanceState.getString("extra_pid");
        } else {
            Intent intent = getIntent();
            reset = intent.getBooleanExtra("reset", true);
            pid = intent.getStringExtra("extra_pid");
        }
        // The no-title flow must request its window feature and turn off the base layout before
        // super.onCreate and setContentView. Android rejects window features requested after the
        // content is set.
        if (reset) {
            super.onCreate(savedInstanceState);
            setTitle(R.string.bookstore_select_read_taste_title);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setUseBaseLayout(false);
            super.onCreate(savedInstanceState);
        }
        setHomeEnabled(true);
        setContentView(R.layout.home_book_store_read_taste_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (reset) {
            Button button = (Button) findViewById(R.id.add_content);
            button.setOnClickListener(clickListener);
            findViewById(R.id.add_content_container).setOnClickListener(clickListener);
            button.setBackgroundDrawable(SkinManager.getInstance(this).getSkinDrawable(R.drawable.icon_info_selector));
            button.setVisibility(View.VISIBLE);
        }
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        bottomText.setOnClickListener(clickListener);
        waitingView = findViewById(R.id.waiting_view);
        noDataStub = (ViewStub) findViewById(R.id.no_data);
        // noDataView is captured only through this callback, and showNoData relies on that to
        // inflate the stub just once.
        noDataStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                noDataView = view;
            }
        });

        // The listener is registered before the first request is issued, so its callback always
        // has a receiver.
        PrisTaskManager.getInstance().addListener(dataListener);

        loadLocal();
    }

    /**
     * Rebuilt each time a node list arrives. Items of view type 4 take one of the three columns,
     * and every other type takes a full row. If pid matches a node, the grid scrolls to adapter
     * position index + 1, so a match at index 2 scrolls to position 3.
     */
    final void setupRecycler() {
        if (bottomText != null) {
            bottomText.setVisibility(reset ? View.GONE : View.VISIBLE);
        }
        final TasteAdapter adapter = new TasteAdapter(context, clickListener, nodes, reset);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return type == 4 ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (!TextUtils.isEmpty(pid)) {
            int index = -1;
            // nodes is the list delivered by notifyCenterChildren, which is the only caller of
            // this method.
            for (int i = 0; i < nodes.size(); i++) {
                CenterNode cn = nodes.get(i);
                if (pid.equals(cn.getId())) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                layoutManager.scrollToPosition(index + 1);
            }
        }
    }

    private final ResultHandler dataListener = new ResultHandler() {

        @Override
        public void notifyCenterChildren(int requestId, List<CenterNode> nodes) {
            // Each loadLocal or submitSelection overwrites requestId, so responses to older
            // requests are ignored.
            if (requestId == PRISActivityReadTaste.this.requestId) {
                PRISActivityReadTaste.this.nodes = nodes;
                setupRecycler();
                showContent();
            }
        }

        @Override
        public void notifyCenterChildrenFailed(int requestId, int cancel) {
            // A failed load shows the tappable empty state and hides the bottom confirm text,
            // because there is nothing to submit.
            if (requestId == PRISActivityReadTaste.this.requestId) {
                showEmptyState();
                if (bottomText != null) {
                    bottomText.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void notifyCenterChecked(int requestId) {
            // The submission was accepted. Only the first-run (non-reset) flow goes on to the main
            // grid before closing.
            if (requestId == PRISActivityReadTaste.this.requestId) {
                if (!reset) {
                    MainGridActivity.startMainGrid(PRISActivityReadTaste.this);
                }
                finish();
            }
        }

        @Override
        public void notifyCenterCheckedFailed(int requestId, int cancel) {
            // Restores the bottom text and makes it clickable again, so the user can retry the
            // submission.
            if (requestId == PRISActivityReadTaste.this.requestId) {
                ToastUtils.showBottomToast(context, R.string.loading_data_fail, Toast.LENGTH_SHORT);
                if (bottomText != null) {
                    bottomText.setText(R.string.bookstore_select_read_taste_bottom_tips);
                    bottomText.setClickable(true);
                }
            }
        }
    };
    /**
     * Both request methods overwrite requestId, and that id is what every dataListener callback is
     * matched against.
     */
    final void loadLocal() {
        requestId = PrisTaskManager.getInstance().requestReadTaste(reset);
    }
    final void submitSelection() {
        requestId = PrisTaskManager.getInstance().queueCenterNodeList(reset, nodes);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Guests are first sent to login with request code 1, which onActivityResult
                // handles. Signed-in users go straight to profile editing, and only when user info
                // is available.
                case R.id.layout_reset:
                    if (ServiceFacade.getInstance().isGuest()) {
                        LoginCollectionActivity.startForResult(PRISActivityReadTaste.this, 30, 1);
                    } else {
                        AppUserInfo info = ServiceFacade.getInstance().getUserInfo();
                        if (info != null) {
                            PRISAccountModify.start(PRISActivityReadTaste.this, info.getProfileInfo(), null);
                        }
                    }
                    EventTracker.trackEventRaw("interest_infor_click", "bookstore", null);
                    EventTracker.trackPoint("", new String[0]);
                    break;
                case R.id.add_content:
                case R.id.add_content_container:
                    BrowserActivity.startForType(PRISActivityReadTaste.this, 52, null);
                    EventTracker.trackEventRaw("interest_intro_click", "bookstore", null);
                    EventTracker.trackPoint("", new String[0]);
                    break;
                // The bottom text is disabled while a submission is pending, so repeated taps
                // cannot queue duplicates. notifyCenterCheckedFailed enables it again.
                case R.id.tv_bottom:
                    if (bottomText != null) {
                        bottomText.setText(R.string.bookstore_select_read_taste_bottom_loading);
                        bottomText.setClickable(false);
                    }
                    submitSelection();
                    EventTracker.trackEventRaw("lauch_interestfinish_click", "Navi", null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void closeActivity() {
        submitSelection();
        EventTracker.trackPoint("", new String[0]);
        super.closeActivity();
    }

    /**
     * The stub is inflated at most once, since noDataView is set by the inflate listener. Tapping
     * the visible empty view reloads the list and shows the spinner.
     */
    private void showNoData(boolean show) {
        if (noDataView == null && noDataStub != null) {
            noDataStub.inflate();
        }
        if (noDataView != null && !show) {
            noDataView.setVisibility(View.GONE);
            noDataView.setOnClickListener(null);
        }
        if (noDataView != null && show) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadLocal();
                    showWaiting();
                }
            });
        }
    }

    final void showEmptyState() {
        waitingView.setVisibility(View.GONE);
        showNoData(true);
    }

    final void showWaiting() {
        // The spinner replaces both the grid and the empty view while a reload is in flight.
        recyclerView.setVisibility(View.GONE);
        waitingView.setVisibility(View.VISIBLE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    final void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        waitingView.setVisibility(View.GONE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing dataListener stops late PrisTaskManager callbacks from touching views of the
        // destroyed activity.
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(dataListener);
        clickListener = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("reset", reset);
        outState.putString("extra_pid", pid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the login launch from the layout_reset click. resultCode is not checked: only
        // whether user info now exists decides whether profile editing opens and the list reloads.
        if (requestCode == 1) {
            AppUserInfo info = ServiceFacade.getInstance().getUserInfo();
            if (info != null) {
                PRISAccountModify.start(this, info.getProfileInfo(), null);
                loadLocal();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
