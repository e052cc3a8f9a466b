/*
 * Shows the user's friends from phone contacts, Sina Weibo or Tencent Weibo, chosen by the
 * "invite_type" intent extra, grouped under index keys with an alphabet index bar, a search box
 * and a refresh button. Phone contacts load through ContactFriendsTask. A Weibo load runs in two
 * stages: mblogListener receives the raw friend list from the Weibo service and hands it to
 * SocialTaskManager, whose reply reaches socialListener.onFriendsList, which builds the groups and
 * the FriendListAdapter. pendingRequests is shared by both listeners and decides which replies
 * this screen acts on. The text watcher filters the full groups held in friendNames and
 * friendsByLetter and pushes the result to the adapter.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.view.EditTextAdapter;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.mblog.oauth.QqService;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.netease.social.activity.action.FriendListAdapter;
import com.netease.social.utils.PrivacyTextUtils;
import com.netease.social.widget.AlphabetIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InviteFriendsActivity extends BaseActivity implements
        OnRightDirectionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered before any load starts and is unregistered in onDestroy, so
        // SocialTaskManager replies only reach this screen while it exists.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        setContentView(R.layout.social_invite_friend_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The loading view stays visible until a result callback calls hideLoading.
        showLoading();
        context = this;
        FlingLinearLayout content = (FlingLinearLayout) findViewById(R.id.invite_friend_top);
        content.setRightDirectionListener(this);
        Intent intent = getIntent();
        // A missing extra falls back to phone contacts.
        inviteType = intent.getIntExtra("invite_type", INVITE_PHONE);
        loginResult = (LoginResult) intent.getParcelableExtra("login_result");
        searchInput = (EditTextAdapter) findViewById(R.id.custom_search_content);
        searchInput.addTextChangedListener(textWatcher);
        clearButton = (ImageView) findViewById(R.id.custom_search_delete);
        clearButton.setOnClickListener(clickListener);
        emptyView = (TextView) findViewById(R.id.search_empty);
        friendListLayout = findViewById(R.id.friend_list_layout);
        friendList = (ExpandableListView) findViewById(R.id.friend_list);
        friendList.setOnChildClickListener(childClickListener);
        indexBar = (AlphabetIndexBar) findViewById(R.id.alphabet_index_bar);
        TextView indexText = (TextView) findViewById(R.id.index_text);
        indexBar.setTextView(indexText);
        // This list must exist before loadFriends(false) below, because the Weibo branches add
        // their request ids to it straight away.
        pendingRequests = new LinkedList<Integer>();
        initHeader();
        loadFriends(false);
        // The view tree is walked only once, here, so views added later, such as list rows, get no
        // touch listener of their own.
        setupTouchHide(getContentRootView());
    }

    @Override
    protected void onResume() {
        // adapter is null until the first friend list arrives. Otherwise the rows are redrawn each
        // time the screen returns, for example after the bind screen that checkMBlogBind can open.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * isForceRefresh is passed only to the two Weibo services. The phone branch ignores it and
     * starts a new ContactFriendsTask on every call. Any inviteType other than 1, 2 or 3 starts no
     * load, and the loading view stays up.
     */
    private void loadFriends(boolean isForceRefresh) {
        switch (inviteType) {
            case INVITE_PHONE:
                setTitle(R.string.invite_my_phone_contacts_activity_title);
                searchInput.setHint(R.string.invite_friends_search_mobile_hint);
                emptyView.setText(R.string.find_friends_contact_not_find);
                // loadTask holds the latest task so that onDestroy can cancel it.
                loadTask = new ContactFriendsTask(this, this);
                loadTask.execute();
                break;
            case INVITE_SINA:
                setTitle(R.string.invite_sina_contacts_activity_title);
                searchInput.setHint(R.string.invite_friends_search_weibo_hint);
                // The returned id is recorded so that mblogListener acts only on the answer to
                // this request.
                int id = MBlogAccountManager.getInstance().fetchFriends(
                        400, isForceRefresh,
                        mblogListener);
                pendingRequests.add(id);
                break;
            case INVITE_TECENT:
                setTitle(R.string.invite_tencent_contacts_activity_title);
                searchInput.setHint(R.string.invite_friends_search_weibo_hint);
                int rid = QqService.getInstance().requestPage(
                        400, isForceRefresh,
                        mblogListener);
                pendingRequests.add(rid);
                break;
        }
    }

    /**
     * The view is looked up on the first call and reused after that.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.include_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if showLoading has never run, because loadingView is still null.
     */
    final void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the refresh button for a spinner while a forced reload runs. hideRefreshProgress
     * reverses this. Both check for null because headProgress is only set in initHeader.
     */
    public void showRefreshProgress() {
        if (headProgress != null) {
            setHeadButtonVisibility(View.GONE);
            headProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the FlingLinearLayout set up in onCreate, so a rightward fling closes the screen.
     */
    @Override
    public void onRightDirection() {
        finish();
    }

    /**
     * Every load result path calls this, and it is also the call that first makes the refresh
     * button visible.
     */
    public void hideRefreshProgress() {
        if (headProgress != null) {
            setHeadButtonVisibility(View.VISIBLE);
            headProgress.setVisibility(View.GONE);
        }
    }

    private void initHeader() {
        ImageView refreshButton = (ImageView) findViewById(R.id.head_button);
        refreshButton.setOnClickListener(clickListener);
        // The refresh icon comes from SkinManager rather than straight from resources.
        Drawable drawable = SkinManager.getInstance(this).getSkinDrawable(
                R.drawable.tab_refresh2_selector);
        setHeadIcon(drawable);
        // The refresh button starts hidden and first appears through hideRefreshProgress, after the
        // first load ends.
        setHeadButtonVisibility(View.GONE);
        headProgress = (ProgressBar) findViewById(R.id.head_progress);
        headProgress.setVisibility(View.GONE);
    }

    // 点击空白隐藏键盘
    private void setupTouchHide(View inputView) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(inputView instanceof EditText)) {
            // setOnTouchListener replaces any touch listener the view already had.
            inputView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    // Returning false leaves the event unconsumed, so the touched view still
                    // handles it as usual after the keyboard is hidden.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (inputView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) inputView).getChildCount(); i++) {
                setupTouchHide(((ViewGroup) inputView).getChildAt(i));
            }
        }
    }

    final void hideKeyboard() {
        if (searchInput != null) {
            hideSoftInput(searchInput);
        }
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy, the adapter is cleared, the contact task is cancelled, and both
        // listeners are detached and nulled so that late callbacks find nothing to act on.
        super.onDestroy();
        if (adapter != null) {
            adapter.clearAll();
            adapter = null;
        }

        if (loadTask != null) {
            DensityUtil.cancelTask(loadTask);
            loadTask = null;
        }

        if (searchInput != null) {
            searchInput.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        socialListener = null;
    }

    Context context;

    LoginResult loginResult;

    int inviteType;

    FriendListAdapter adapter;

    EditTextAdapter searchInput;

    ImageView clearButton;

    View friendListLayout;

    TextView emptyView;

    ExpandableListView friendList;

    AlphabetIndexBar indexBar;

    /**
     * Group keys in the order they first appear in the server's list. This and friendsByLetter
     * always hold the full, unfiltered data. Both are set together in onFriendsList and are null
     * until then.
     */
    List<String> friendNames;

    HashMap<String, List<AppUserFriendFollowInfo>> friendsByLetter;

    private ProgressBar headProgress;

    private View loadingView;

    /**
     * Ids of requests whose replies this screen is still waiting for. Each reply callback removes
     * its id before acting, so replies for ids not in the list are ignored and each reply is
     * handled at most once.
     */
    LinkedList<Integer> pendingRequests;

    private ContactFriendsTask loadTask;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_button:
                    // For Weibo types without a bound account, checkMBlogBind opens the bind
                    // screen and the reload is skipped. Phone contacts always reload.
                    if (!checkMBlogBind()) {
                        showRefreshProgress();
                        loadFriends(true);
                    }
                    break;
                case R.id.custom_search_delete:
                    if (searchInput != null) {
                        // Setting empty text fires textWatcher, which hides this button and
                        // restores the full list.
                        searchInput.setText("");
                    }
                    break;
            }
        }
    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // adapter is null before the first list arrives and after onDestroy. In that case the
            // click is reported as not handled.
            if (adapter != null) {
                return adapter.onChildClick(parent, v, groupPosition,
                        childPosition, id);
            }
            return false;
        }
    };

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Until the first list arrives, typing changes nothing, and that includes the clear
            // button.
            if (friendNames == null || friendsByLetter == null) {
                return;
            }
            // The keyword is trimmed and lower-cased, so input made only of spaces counts as empty
            // and brings back the full list.
            String keyword = s.toString().trim().toLowerCase();
            if (TextUtils.isEmpty(keyword)) {
                clearButton.setVisibility(View.GONE);
                adapter.setData(friendNames, friendsByLetter);
            } else {
                clearButton.setVisibility(View.VISIBLE);

                List<String> foundGroups = new ArrayList<String>();
                HashMap<String, List<AppUserFriendFollowInfo>> foundFollows = new HashMap<String, List<AppUserFriendFollowInfo>>();

                for (Map.Entry<String, List<AppUserFriendFollowInfo>> entry : friendsByLetter
                        .entrySet()) {
                    String groupName = entry.getKey();
                    List<AppUserFriendFollowInfo> infos = entry.getValue();
                    for (AppUserFriendFollowInfo info : infos) {
                        // The cast holds because onFriendsList fills every group only with
                        // AppUserFriends objects.
                        AppUserFriends friend = (AppUserFriends) info;
                        if (PrivacyTextUtils.matchesKeyword(keyword,
                                friend.getScreenName(), friend.getNote())
                                || (inviteType == INVITE_PHONE && friend
                                        .getFriendId().startsWith(keyword))) {
                            if (!foundGroups.contains(groupName)) {
                                foundGroups.add(groupName);
                            }
                            List<AppUserFriendFollowInfo> group = null;
                            if (foundFollows.containsKey(groupName)) {
                                group = foundFollows.get(groupName);
                            } else {
                                group = new ArrayList<AppUserFriendFollowInfo>();
                                foundFollows.put(groupName, group);
                            }
                            group.add(info);
                        }
                    }
                }
                // The list is rebuilt from friendNames rather than from foundGroups because
                // HashMap iteration order is arbitrary. This keeps the original group order: with
                // friendNames [A, B, C] and matches only in C and A, the result is [A, C].
                List<String> filteredNames = new ArrayList<String>(friendNames);
                for (int i = 0; i < filteredNames.size(); i++) {
                    String name = filteredNames.get(i);
                    if (!foundGroups.contains(name)) {
                        filteredNames.remove(i);
                        // Stepping back after a removal makes the loop check the element that has
                        // just shifted into index i.
                        i--;
                    }
                }
                adapter.setData(filteredNames, foundFollows);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private static final int INVITE_PHONE = 1;

    private static final int INVITE_SINA = 2;

    private static final int INVITE_TECENT = 3;

    String[] projection = new String[] { Phone.DISPLAY_NAME,
            Phone.NUMBER };

    private SocialResponseHandler socialListener = new SocialResponseHandler() {

        @Override
        public void onFriendsList(int rid, List<AppUserFriends> users) {
            // Integer.valueOf makes this the remove(Object) overload. With a plain int,
            // remove(int) would delete by position instead.
            if (pendingRequests.remove(Integer.valueOf(rid))) {
                if (users != null) {
                    // Fresh collections replace the old ones, so a forced refresh rebuilds every
                    // group and creates a new adapter. Users whose extras arrive as B, A, B give
                    // friendNames [B, A], and group B holds two friends.
                    friendNames = new ArrayList<String>();
                    friendsByLetter = new HashMap<String, List<AppUserFriendFollowInfo>>();
                    for (AppUserFriends user : users) {
                        String letter = user.getExtra();
                        List<AppUserFriendFollowInfo> group;
                        if (friendsByLetter.containsKey(letter)) {
                            group = friendsByLetter.get(letter);
                        } else {
                            group = new ArrayList<AppUserFriendFollowInfo>();
                            friendsByLetter.put(letter, group);
                            friendNames.add(letter);
                        }
                        group.add(user);
                    }
                    adapter = new FriendListAdapter(context, friendNames,
                            friendsByLetter, (byte) 2);
                    adapter.setLoginResult(loginResult);
                    friendList.setAdapter(adapter);
                }
                // The list and the index bar are shown even when users is null, in which case any
                // earlier adapter is kept.
                friendListLayout.setVisibility(View.VISIBLE);
                indexBar.setListView(friendList);
                indexBar.setVisibility(View.VISIBLE);
            }
            // These run for every reply, including ones whose rid was not pending.
            hideRefreshProgress();
            hideLoading();
        }

        @Override
        public void onFriendCheckFailed(int rid, int errCode, String errMsg) {
            if (pendingRequests.remove(Integer.valueOf(rid))) {
                hideRefreshProgress();
                hideLoading();
                DialogHelper.showErrorWithMessage(context, errCode, errMsg);
            }
        }

        @Override
        public void onFriend(int rid, AppUserFriendFollowInfo info) {
            // This callback is not gated by pendingRequests. It matches by user id across all
            // groups the adapter currently holds, updates only the first match, and skips entries
            // that have no user id.
            if (adapter != null && info != null) {
                Object[] foundGroups = adapter.getFriends().values()
                        .toArray();
                for (int i = 0; i < foundGroups.length; i++) {
                    @SuppressWarnings("unchecked")
                    List<AppUserFriendFollowInfo> group = (List<AppUserFriendFollowInfo>) foundGroups[i];
                    for (int j = 0; j < group.size(); j++) {
                        AppUserFriendFollowInfo afInfo = group.get(j);
                        if (afInfo.getUserId() != null
                                && afInfo.getUserId().equals(info.getUserId())) {
                            afInfo.setSocialRelInfo(info.getSocialRelInfo());
                            if (adapter != null) {
                                adapter.removePending(afInfo.getUserId());
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onFollowUserFailed(int rid, String id, int errCode, String errMsg) {
            // The error is shown only when adapter.removePending(id) returns true for this id.
            if (adapter != null && adapter.removePending(id)) {
                DialogHelper.showErrorWithMessage(context, errCode, errMsg);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void sortFriends(List<AppUserFriends> users) {
        // compareNames gets its arguments in swapped order (u2, u1), so the list ends up in the
        // reverse of the order compareNames defines.
        Collections.sort(users, new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareFriends((AppUserFriends) o1, (AppUserFriends) o2);
            }

            public int compareFriends(AppUserFriends u1, AppUserFriends u2) {
                int result = PrivacyTextUtils.compareNames(ShareTextHelper.getContext(),
                        u2.getScreenName(), u1.getScreenName());
                return result;
            }
        });
    }

    private LoginCallback mblogListener = new LoginCallback() {

        @Override
        public void onSuccess(int rid, int request, Object ret) {
            // This is the first stage of a Weibo load. The id is removed here even when the
            // request code is not handled below.
            if (pendingRequests.remove(Integer.valueOf(rid))) {
                switch (request) {
                    // Only request code 4102 is handled. For any other code the loading views are
                    // left unchanged.
                    case 4102:
                        if (ret != null && ret instanceof List<?>) {
                            int mblogAccountType = 0;
                            // Sina maps to 2 and Tencent to 3 for SocialTaskManager. Only the two
                            // Weibo branches of loadFriends use this listener, so the fallback
                            // value 0 is not reached from them.
                            switch (inviteType) {
                                case INVITE_SINA:
                                    mblogAccountType = 2;
                                    break;
                                case INVITE_TECENT:
                                    mblogAccountType = 3;
                                    break;
                            }
                            @SuppressWarnings("rawtypes")
                            List list = (List) ret;
                            if (list.size() > 0) {
                                int rquestId = SocialTaskManager
                                        .updateFriendsRequest(mblogAccountType,
                                                list);
                                // The second-stage id replaces the first. The early return keeps
                                // both spinners showing until socialListener.onFriendsList or
                                // onFriendCheckFailed answers.
                                pendingRequests.add(rquestId);
                                return;
                            } else {
                                // An empty friend list shows the empty view in place of the list.
                                emptyView.setVisibility(View.VISIBLE);
                                friendListLayout.setVisibility(View.GONE);
                            }
                        }
                        // These also run when ret is null or not a List, which ends the load
                        // without showing any list.
                        hideRefreshProgress();
                        hideLoading();
                        break;
                }
            }
        }

        @Override
        public void onError(int rid, int request, WeiboError error) {
            if (pendingRequests.remove(Integer.valueOf(rid))) {
                hideRefreshProgress();
                hideLoading();
                // If no account is bound, checkMBlogBind opens the bind screen instead of showing
                // the toast.
                if (!checkMBlogBind()) {
                    ToastUtils.showToast(context, R.string.subs_not_items);
                }
            }
        }
    };

    /**
     * Returns true only when it has just started MBlogBindActivity, and phone mode always returns
     * false. The codes here are Sina 3 and Tencent 2, the reverse of the account types passed to
     * SocialTaskManager in mblogListener.onSuccess. The two sets go to different APIs.
     */
    final boolean checkMBlogBind() {
        int type = 0;
        switch (inviteType) {
            case INVITE_SINA:
                type = 3;
                break;
            case INVITE_TECENT:
                type = 2;
                break;
            default:
                return false;
        }
        if (type > 0
                && WeiboAccountStore.getLoginAnyState(type) == null) {
            MBlogBindActivity.start(context, type);
            return true;
        }
        return false;
    }

    /**
     * The extra keys must match the ones read in onCreate. inviteType should be 1 for phone, 2 for
     * Sina or 3 for Tencent; any other value makes loadFriends start no load.
     */
    public static void start(Context context, LoginResult loginResult,
            int inviteType) {
        Intent intent = new Intent();
        intent.setClass(context, InviteFriendsActivity.class);
        intent.putExtra("invite_type", inviteType);
        intent.putExtra("login_result", loginResult);
        context.startActivity(intent);
    }
}
