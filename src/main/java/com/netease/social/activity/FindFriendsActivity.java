/*
 * Screen for finding friends. A list header holds invite buttons and a search entry, and an
 * expandable list below shows suggested users grouped in titled sections. onCreate registers
 * socialListener with SocialTaskManager and stores the id of the friend request it issues in
 * socialType. Responses carrying that id build a FriendListAdapter and hide the loading view,
 * while follow responses update the matching entries already in the adapter. Account buttons open
 * InviteFriendsActivity when a stored login exists and the bind screen otherwise, and the two
 * messaging buttons share a fixed text after checking that the app is installed. onDestroy
 * unregisters the listener and clears the adapter.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.MBlogBindActivity;
import com.netease.pris.activity.PullDataScheduler;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.activity.view.ResetListener;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.FriendFollowMore;
import com.netease.pris.social.data.FriendFollowSection;
import com.netease.pris.social.data.UserNotificationInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.wxapi.WXShareHelper;
import com.netease.pris.yxapi.YXMessageHelper;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.action.FriendListAdapter;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindFriendsActivity extends BaseActivity {
    private TextView sinaButton;
    private TextView tencentButton;
    private TextView mobileButton;
    private TextView weixinButton;
    private TextView yixinButton;
    private ExpandableListView friendList;
    /**
     * Set to the activity itself in onCreate. Listeners use it for toasts, dialogs and starting
     * other screens.
     */
    Context context;
    IWXAPI wxApi;
    private im.yixin.sdk.api.IYXAPI yixinApi;

    private FlingRelativeLayout flingLayout;
    /**
     * Null until the first non-empty matching response. Each later non-empty response replaces it,
     * and onDestroy clears it, so every handler checks it for null first.
     */
    FriendListAdapter adapter;
    /**
     * Id returned when the friend request is issued. onUserCards and onFindFriendsFailed ignore
     * responses with any other id.
     */
    int socialType;

    View tipLayout;
    private LayoutInflater inflater;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_sina:
                    // inviteFriends takes a bind type and then a mode: (3, 2) for button_sina, (2,
                    // 3) for button_tencent and (-5, 1) for contacts.
                    inviteFriends(3, 2);
                    break;
                case R.id.button_tencent:
                    inviteFriends(2, 3);
                    break;
                case R.id.button_mobile:
                    // On the first tap a confirmation dialog with code 19 is shown. Only a result
                    // of operation -1 for code 19 clears the flag and starts the contacts invite,
                    // so any other answer leaves the reminder in place for the next tap.
                    if (AppPrefs.isFirstRemindContact()) {
                        BookShelfHelper.showShelfDialog(FindFriendsActivity.this,
                                19, new MessageDialogListener() {
                                    @Override
                                    public void onResult(int operation, int requestCode,
                                                         boolean copy) {
                                        if (requestCode == 19
                                                && operation == -1) {
                                            AppPrefs.setFirstRemindContact(false);
                                            inviteFriends(-5,
                                                    1);
                                        }
                                    }
                                });
                    } else {
                        inviteFriends(-5,
                                1);
                    }

                    break;
                case R.id.button_weixin:
                    if (!isWeixinInstalled()) {
                        ToastUtils.showToast(context, R.string.find_friends_weixin_not_find);
                    } else {
                        // A client that supports the timeline offers a choice between chat and
                        // timeline. Otherwise the text goes straight to chat (false).
                        if (WXShareHelper.supportsTimeline(wxApi)) {
                            showWeixinInviteDialog();
                        } else {
                            shareToWeixin(false);
                        }
                    }

                    break;
                case R.id.button_yixin:
                    if (!isYixinInstalled()) {
                        ToastUtils.showToast(context, R.string.find_friends_yixin_not_find);
                    } else {
                        showYixinInviteDialog();
                    }

                    break;
                case R.id.tip_close:
                    tipLayout.setVisibility(View.GONE);
                    break;
                case R.id.search_layout:
                    SearchFriendsActivity.startSearch(context);
                    break;
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FindFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);

        context = this;
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setTitle(R.string.find_friends_activity_title);
        setContentView(R.layout.social_find_friend);
        // These must run after setContentView because they look up its views. initViews also
        // sets tipLayout and friendList, which the click listener, onFriend and onFriendsLoaded
        // rely on. showLoadingView shows the loading view until the first matching response.
        initViews();
        showLoadingView();
        flingLayout = (FlingRelativeLayout) this.findViewById(R.id.social_find_top);
        flingLayout.setRightDirectionListener(new ResetListener() {
            @Override
            public void onReset() {
                FindFriendsActivity.this.finish();
            }
        });

        // The observer is registered before the request is issued, and the returned id is kept so
        // its responses can be recognised.
        SocialTaskManager.getInstance().registerObserver(socialListener);
        socialType = SocialTaskManager.getFriendRequestsRequest();
        wxApi = WXShareHelper.createApi(this);
        yixinApi = YXMessageHelper.createApi(this);
    }

    private void initViews() {
        // The header is inflated with no parent and added through addHeaderView, so the invite
        // buttons and search entry scroll with the list.
        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.social_find_friend_header, null);
        View searchLayout = headerView.findViewById(R.id.search_layout);
        tipLayout = this.findViewById(R.id.tip_layout);
        TextView textView = (TextView) findViewById(R.id.tip_text);
        textView.setText(Html.fromHtml(getString(R.string.find_friends_tip)));
        this.findViewById(R.id.tip_close).setOnClickListener(clickListener);

        friendList = (ExpandableListView) findViewById(R.id.find_friend_list);
        friendList.setOnChildClickListener(childClickListener);
        friendList.addHeaderView(headerView);
        sinaButton = (TextView) headerView.findViewById(R.id.button_sina);
        tencentButton = (TextView) headerView.findViewById(R.id.button_tencent);
        mobileButton = (TextView) headerView.findViewById(R.id.button_mobile);
        weixinButton = (TextView) headerView.findViewById(R.id.button_weixin);
        yixinButton = (TextView) headerView.findViewById(R.id.button_yixin);

        sinaButton.setOnClickListener(clickListener);
        tencentButton.setOnClickListener(clickListener);
        mobileButton.setOnClickListener(clickListener);
        weixinButton.setOnClickListener(clickListener);
        yixinButton.setOnClickListener(clickListener);
        searchLayout.setOnClickListener(clickListener);
    }

    private void showLoadingView() {
        View includeLoading = this.findViewById(R.id.include_loading);
        includeLoading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        // The adapter exists only after the first non-empty load, so nothing is refreshed before
        // data arrives.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    final void hideLoadingView() {
        View includeLoading = this.findViewById(R.id.include_loading);
        includeLoading.setVisibility(View.GONE);
    }

    private final SocialResponseHandler socialListener = new SocialResponseHandler() {
        @Override
        public void onUserCards(int id, boolean hasNext, List<FriendFollowSection> sections) {
            // The loading view is hidden even when the sections are empty, because onFriendsLoaded
            // returns early but this call still runs afterwards.
            if (id == socialType) {
                onFriendsLoaded(sections);
                hideLoadingView();
                // When hasNext is false, the new-friend count in the pulled social data is set to
                // 0 and a mark-read request is sent. This is skipped if no social data is held.
                if (!hasNext) {
                    UserNotificationInfo info = PullDataScheduler.getInstance().getSocialData();
                    if (info != null) {
                        info.setNewFriendJoinedCount(0);
                        SocialTaskManager.markNotificationReadRequest(info);
                    }
                }
            }
        }

        @Override
        public void onFindFriendsFailed(int id, boolean blocked, int errorCode, String message) {
            if (socialType == id) {
                hideLoadingView();
                DialogHelper.showErrorWithMessage(context, errorCode, message);
            }
        }

        @Override
        public void onFriend(int id, AppUserFriendFollowInfo friend) {
            // Every section is scanned for entries whose user id equals the followed user's id.
            // Each match gets the new relation info and loses its pending mark, and the list
            // redraws.
            if (adapter != null && friend != null) {
                Object[] sectionArray = adapter.getFriends().values().toArray();
                for (int i = 0; i < sectionArray.length; i++) {
                    // This cast relies on every value in the adapter's friend map being a list of
                    // AppUserFriendFollowInfo.
                    List<AppUserFriendFollowInfo> tempList = (List<AppUserFriendFollowInfo>) sectionArray[i];
                    for (int j = 0; j < tempList.size(); j++) {
                        AppUserFriendFollowInfo userFriend = tempList.get(j);
                        if (userFriend.getUserId() != null
                                && userFriend.getUserId().equals(friend.getUserId())) {
                            userFriend.setSocialRelInfo(friend.getSocialRelInfo());
                            if (adapter != null) {
                                adapter.removePending(userFriend.getUserId());
                                adapter.notifyDataSetChanged();
                            }
                            // Only the first successful follow ever re-shows the tip, because the
                            // guide flag is cleared here.
                            if (AppPrefs.isFirstAddFriendsGuide()) {
                                AppPrefs.setFirstAddFriendsGuide(false);
                                tipLayout.setVisibility(View.VISIBLE);
                            }
                            // the same user may also appear in later sections
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onFollowUserFailed(int id, String name, int error, String message) {
            // removePending returns true only when a pending entry for that name was held, so the
            // error dialog appears only for follows this list is tracking.
            if (adapter != null && adapter.removePending(name)) {
                DialogHelper.showErrorWithMessage(context, error, message);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void onFriendsLoaded(List<FriendFollowSection> sections) {
        // An empty or null response keeps any adapter built from an earlier response.
        if (sections == null || sections.size() == 0) {
            return;
        }

        HashMap<String, List<AppUserFriendFollowInfo>> itemsInSectionMap = new HashMap<String, List<AppUserFriendFollowInfo>>();
        List<String> sectionTitles = new ArrayList<String>();
        HashMap<String, Integer> secitonTypeMap = new HashMap<String, Integer>();
        HashMap<String, FriendFollowMore> moreInSectionMap = new HashMap<String, FriendFollowMore>();
        for (FriendFollowSection item : sections) {
            // Sections without items are dropped entirely, so they get no title, type or "more"
            // entry.
            if (item.getItems() == null || item.getItems().size() <= 0) {
                continue;
            }
            // The title keys all three maps. If two non-empty sections share a title, the list
            // holds the title twice while each map keeps only the later section's values.
            String title = item.getTitle();
            sectionTitles.add(title);
            secitonTypeMap.put(title, item.getType());
            itemsInSectionMap.put(title, item.getItems());
            if (item.getMore() != null) {
                moreInSectionMap.put(title, item.getMore());
            }
        }

        adapter = new FriendListAdapter(context, sectionTitles, itemsInSectionMap,
                (byte) 1,
                moreInSectionMap, secitonTypeMap);
        friendList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later responses from reaching a screen whose adapter has been
        // cleared.
        super.onDestroy();
        if (flingLayout != null) {
            flingLayout.setRightDirectionListener(null);
            flingLayout = null;
        }
        SocialTaskManager.getInstance().unregisterObserver(socialListener);
        if (adapter != null) {
            adapter.clearAll();
            adapter = null;
        }
    }

    private void inviteFriends(int bindType, int bindModle) {
        // A null result means no stored login for this bind type, so the bind screen opens instead
        // of the invite screen.
        LoginResult result = WeiboAccountStore.getLoginAnyState(bindType);
        if (result != null) {
            // For bind type 3 with a null or empty user name, a user-info fetch is requested
            // before the invite screen opens. It is not awaited.
            if (bindType == 3 &&
                    (result.getUserName() == null || result.getUserName().length() == 0)) {
                MBlogAccountManager.getInstance().fetchUserInfo(result, null);
            }
            InviteFriendsActivity.start(context, result, bindModle);
        } else {
            MBlogBindActivity.start(context, bindType);
        }
    }

    final void showWeixinInviteDialog() {
        // Position 0 shares to chat and 1 to the timeline. Any other position does nothing.
        ListDialog.showWithItems(this, R.string.find_friends_weixin_dialog_title,
                R.array.menu_weixin_invite, new ListDialogListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        switch (pos) {
                            case 0:
                                shareToWeixin(false);
                                break;
                            case 1:
                                shareToWeixin(true);
                                break;
                        }
                    }
                });
    }

    final void showYixinInviteDialog() {
        // Reuses the weixin dialog title with the yixin menu, using the same position mapping as
        // the weixin dialog.
        ListDialog.showWithItems(this, R.string.find_friends_weixin_dialog_title,
                R.array.menu_yixin_invite, new ListDialogListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        switch (pos) {
                            case 0:
                                shareToYixin(false);
                                break;
                            case 1:
                                shareToYixin(true);
                                break;
                        }
                    }
                });
    }

    final boolean isWeixinInstalled() {
        // Scans every installed application for an exact package-name match. It returns true on
        // the first match and false if none matches.
        List<ApplicationInfo> list = this.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : list) {
            if (info.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }

    final boolean isYixinInstalled() {
        List<ApplicationInfo> list = this.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : list) {
            if (info.packageName.equals("im.yixin")) {
                return true;
            }
        }
        return false;
    }

    private void shareToWeixin(boolean timeline) {
        try {
            WXShareHelper.shareText(wxApi, getString(R.string.find_friends_weixin_title),
                    getString(R.string.find_friends_weixin_desp), timeline);
            // Event 4128 is logged with 4 for the timeline and 3 for chat. It is reached only if
            // shareText does not throw, and any exception is caught so the screen stays as it was.
            ActionTracker.logEvent(4128, null, null,
                    timeline ? 4
                            : 3);
        } catch (Exception e) {
        }
    }

    private void shareToYixin(boolean timeline) {
        try {
            // Reuses the weixin title and description strings for the yixin share.
            YXMessageHelper.shareText(yixinApi, getString(R.string.find_friends_weixin_title),
                    getString(R.string.find_friends_weixin_desp), timeline);
            ActionTracker.logEvent(4128, null, null,
                    timeline ? 4
                            : 3);
        } catch (Exception e) {
        }
    }

    /**
     * Clicks that arrive before an adapter exists return false, leaving them to the list's default
     * handling.
     */
    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            if (adapter != null) {
                return adapter.onChildClick(parent, view, groupPosition, childPosition, id);
            }
            return false;
        }
    };
}
