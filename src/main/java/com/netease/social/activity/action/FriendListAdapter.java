/*
 * Feeds an ExpandableListView with friends grouped under named sections: groupNames fixes the
 * group order, and each name keys that group's friend list, an optional trailing "more" entry and
 * an int type. Each child row shows a name, a gender icon, an avatar, a detail line and one
 * operator control: a follow button, a followed status, a wait spinner or an invite button.
 * Clicking follow records the user id as pending and sends a follow request; the spinner comes
 * back on every rebind until removePending drops the id and the list is refreshed. Invite sends an
 * SMS or opens a forward screen depending on account type, while mode switches header visibility,
 * label text, margins and tracking events.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.image.ShareTextBuilder;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.social.data.AppUserSocialRelationInfo;
import com.netease.pris.social.data.FriendFollowMore;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.mblog.base.LoginResult;
import com.netease.social.activity.SearchFriendsActivity;
import com.netease.social.activity.UserHomePageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendListAdapter extends BaseExpandableListAdapter implements
        SectionIndexer {
    /**
     * Group keys in display order. A group's position is its index here, and the same name is the
     * key into friendsByGroup, extraItems and friendTypes.
     */
    private List<String> groupNames;
    private HashMap<String, List<AppUserFriendFollowInfo>> friendsByGroup;
    /**
     * Optional per-group trailer shown as a "more" button after the group's last friend. It only
     * adds a row when that group has at least one friend.
     */
    private HashMap<String, FriendFollowMore> extraItems;
    /**
     * Group key to type number. bindDetail picks the detail text by it (1 screen name, 2
     * certification), and the more button passes it to the search screen. isStarFriend also looks
     * up a friend's extra value in this same map and treats 2 as star.
     */
    HashMap<String, Integer> friendTypes;
    /**
     * User ids whose follow request has been sent; the list is created on first use. A row whose
     * id is listed shows the spinner instead of a follow button.
     */
    private List<String> pendingKeys;
    private LayoutInflater inflater;

    Context context;
    LoginResult loginResult;
    /**
     * Display mode fixed at construction and compared against 1 to 4. It controls header
     * visibility, name and detail text, the operator margin and tracking labels.
     */
    byte mode;

    /**
     * Only caches the inflater and the given values; friends, extra items and types stay null
     * until set. The count and child lookups treat a null map as empty.
     */
    public FriendListAdapter(Context context, List<String> names, byte mode) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.groupNames = names;
        this.mode = mode;
    }

    public FriendListAdapter(Context context, List<String> names,
            HashMap<String, List<AppUserFriendFollowInfo>> friends, byte mode) {
        this(context, names, mode);
        this.friendsByGroup = friends;
    }

    public FriendListAdapter(Context context, List<String> names,
            HashMap<String, List<AppUserFriendFollowInfo>> friends, byte mode,
            HashMap<String, FriendFollowMore> more, HashMap<String, Integer> typeMap) {
        this(context, names, friends, mode);
        this.extraItems = more;
        this.friendTypes = typeMap;
    }

    /**
     * Empties the map in place without notifying, so the caller must refresh the list. A map the
     * caller passed in is emptied for it too, since the same object is held.
     */
    public void clearFriends() {
        if (friendsByGroup != null) {
            friendsByGroup.clear();
        }
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    /**
     * Replaces both references and redraws. extraItems and friendTypes are left as they are and
     * are still looked up by group name.
     */
    public void setData(List<String> groupNames,
            HashMap<String, List<AppUserFriendFollowInfo>> friendsByGroup) {
        this.groupNames = groupNames;
        this.friendsByGroup = friendsByGroup;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the new types apply on the next bind of each row.
     */
    public void setFriendTypes(HashMap<String, Integer> typeMap) {
        this.friendTypes = typeMap;
    }

    /**
     * Merges a page of results. An existing group's list gets the new friends appended in place, a
     * new group is stored as given, and with no current map the argument itself is adopted.
     * Example: holding {A:[x]} and adding {A:[y], B:[z]} leaves {A:[x,y], B:[z]}. groupNames is
     * not touched, so a new key only appears once it is also listed there.
     */
    public void addFriends(HashMap<String, List<AppUserFriendFollowInfo>> friends) {
        if (friends != null) {
            if (this.friendsByGroup == null) {
                this.friendsByGroup = friends;
            } else {
                for (Map.Entry<String, List<AppUserFriendFollowInfo>> friend : friends
                        .entrySet()) {
                    String key = friend.getKey();
                    List<AppUserFriendFollowInfo> value = friend.getValue();

                    if (this.friendsByGroup.containsKey(key)) {
                        this.friendsByGroup.get(key).addAll(value);
                    } else {
                        this.friendsByGroup.put(key, value);
                    }

                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Appends one friend to group idKey. When the map already exists, idKey must already be one of
     * its keys, because add is called on the list that get returns.
     */
    public void addFriend(String idKey, AppUserFriendFollowInfo friend) {
        if (friend != null) {
            if (friendsByGroup == null) {
                friendsByGroup = new HashMap<String, List<AppUserFriendFollowInfo>>();
                List<AppUserFriendFollowInfo> value = new ArrayList<AppUserFriendFollowInfo>();
                value.add(friend);
                friendsByGroup.put(idKey, value);
            } else {
                friendsByGroup.get(idKey).add(friend);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live map held by the adapter, so changes made through it show on the next
     * redraw.
     */
    public HashMap<String, List<AppUserFriendFollowInfo>> getFriends() {
        return friendsByGroup;
    }

    /**
     * Clears and drops groups, friends and extra items, which empties the caller's collections too
     * since they are held by reference. friendTypes and pendingKeys are kept, and no redraw is
     * triggered.
     */
    public void clearAll() {
        if (groupNames != null) {
            groupNames.clear();
            groupNames = null;
        }
        if (friendsByGroup != null) {
            friendsByGroup.clear();
            friendsByGroup = null;
        }

        if (extraItems != null) {
            extraItems.clear();
            extraItems = null;
        }
    }

    @Override
    public int getGroupCount() {
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupNames != null && friendsByGroup != null) {
            String key = groupNames.get(groupPosition);
            if (friendsByGroup.containsKey(key)
                    && friendsByGroup.get(key) != null) {
                int size = friendsByGroup.get(key).size();

                if (extraItems != null && extraItems.containsKey(key)
                        && size > 0) {
                    size += 1;
                }
                return size;
            }
        }
        return 0;
    }

    public String getGroupName(int groupPosition) {
        return groupNames == null ? null : groupNames.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupName(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupNames != null && friendsByGroup != null) {
            String key = groupNames.get(groupPosition);
            if (friendsByGroup.containsKey(key)) {
                if (extraItems != null && extraItems.containsKey(key)
                        && childPosition == friendsByGroup.get(key).size()) {
                    return extraItems.get(key);
                }
                return friendsByGroup.get(key).get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A recycled header is reused as it is; only its name text is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.social_friend_group_item,
                    parent, false);
        }
        // The cast requires the parent to be an ExpandableListView. Each group is expanded
        // whenever its header is drawn, so a group does not stay collapsed across redraws.
        ExpandableListView elv = (ExpandableListView) parent;
        if (!elv.isGroupExpanded(groupPosition)) {
            elv.expandGroup(groupPosition);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(getGroupName(groupPosition));

        // Modes 3 and 4 hide the group name; other modes leave the visibility from the layout.
        switch (mode) {
        case 3:
        case 4:
            name.setVisibility(View.GONE);
            break;
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row gets a holder with all its subviews looked up once and stored as the view's
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.social_friend_item, parent,
                    false);
            FriendViewHolder holder = new FriendViewHolder();
            holder.infoLayout = (LinearLayout) convertView
                    .findViewById(R.id.info_layout);

            holder.avatar = (UrlImageView) convertView
                    .findViewById(R.id.avatar);
            holder.vipIcon = (ImageView) convertView
                    .findViewById(R.id.avatar_vip_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.detailText = (TextView) convertView.findViewById(R.id.detail);

            holder.operatorLayout = convertView
                    .findViewById(R.id.operator_layout);
            holder.attentionButton = (Button) convertView
                    .findViewById(R.id.attention_button);
            holder.inviteButton = (Button) convertView.findViewById(R.id.invite_button);
            holder.statusText = (TextView) convertView.findViewById(R.id.status);
            holder.waitProgress = (ProgressBar) convertView
                    .findViewById(R.id.progress_wait);

            holder.moreButton = (Button) convertView
                    .findViewById(R.id.more_button);

            convertView.setTag(holder);
        }

        final FriendViewHolder holder = (FriendViewHolder) convertView.getTag();
        if (holder != null) {
            // The group key is stored on the holder because the click listeners and bindDetail
            // read it later to look up friendTypes.
            holder.key = getGroupName(groupPosition);
            final Object child = getChild(groupPosition, childPosition);
            if (child != null) {
                // A trailer row hides the friend info and shows only the more button. Its label
                // and the page passed to the search screen come from the FriendFollowMore.
                if (isLastChild && (child instanceof FriendFollowMore)) {
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    final FriendFollowMore follow = (FriendFollowMore) child;
                    holder.moreButton.setText(follow.getTitle());
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unboxing means friendTypes must hold an entry for this group's key
                            // when the trailer is clicked.
                            int type = friendTypes.get(holder.key);
                            SearchFriendsActivity.start(context, holder.key, type, follow.getNextPage());
                        }
                    });
                } else {
                    // Listeners are set on every bind, replacing those from the row's earlier use,
                    // and they capture this row's child and holder.
                    holder.attentionButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The id and account type come from whichever type the child
                                    // is. Only AppUserFriends rows can count as star friends,
                                    // through isStarFriend.
                                    String friendId = null;
                                    boolean starFriend = false;
                                    int accountType = 0;

                                    // AppUserFriends is tested first because it is also an
                                    // AppUserFriendFollowInfo (it is passed to bindDetail as one),
                                    // so it would match the second test too.
                                    if (child instanceof AppUserFriends) {
                                        AppUserFriends friend = (AppUserFriends) child;
                                        accountType = friend.getAccountType();
                                        friendId = friend.getUserId();
                                        starFriend = isStarFriend(friend);
                                    } else if (child instanceof AppUserFriendFollowInfo) {
                                        AppUserFriendFollowInfo follow = (AppUserFriendFollowInfo) child;
                                        accountType = follow.getAccountType();
                                        friendId = follow.getUserId();
                                    }

                                    // Marks the id pending and swaps the button for the spinner at
                                    // once, before any response. bindOperator keeps showing the
                                    // spinner on later binds while the id stays pending.
                                    addPending(friendId);
                                    holder.waitProgress
                                            .setVisibility(View.VISIBLE);
                                    holder.attentionButton
                                            .setVisibility(View.GONE);

                                    if (friendId != null) {
                                        SocialTaskManager.followRequest(friendId);

                                        // The tracking label depends on mode. Modes 1 and 3 split
                                        // star and imported friends, mode 2 splits by account type
                                        // 1, 2 or 3, and mode 4 uses one label. Other modes and
                                        // other account types log nothing.
                                        switch (mode) {
                                        case 1:
                                            if (starFriend) {
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Star", friendId);
                                            } else {
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Import", friendId);
                                            }
                                            break;
                                        case 2:
                                            switch (accountType) {
                                            case 1:
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Phone", friendId);
                                                break;
                                            case 2:
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Sina", friendId);
                                                break;
                                            case 3:
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Tencent", friendId);
                                                break;
                                            }
                                            break;
                                        case 3:
                                            if (starFriend) {
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Star", friendId);
                                            } else {
                                                ActionTracker.logEvent(
                                                        4127,
                                                        "SNSFriends-Import", friendId);
                                            }
                                            break;
                                        case 4:
                                            ActionTracker.logEvent(
                                                    4127,
                                                    "SNSFriends-SearchInPRIS", friendId);
                                            break;
                                        }
                                    }
                                }
                            });

                    holder.inviteButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Invite acts only on AppUserFriends. Account type 1 opens an
                                    // SMS composer to the friend id, and types 2 and 3 open the
                                    // forward screen with an @ mention of the screen name. Each
                                    // logs event 4128 only when a login result has been set.
                                    if (child instanceof AppUserFriends) {
                                        AppUserFriends friend = (AppUserFriends) child;
                                        switch (friend.getAccountType()) {
                                        case 1:
                                            //短信邀请
                                            Uri uri = Uri.parse("smsto:"
                                                    + friend.getFriendId());
                                            // ACTION_SENDTO with a smsto: URI targets messaging
                                            // apps, and the sms_body extra pre-fills the message
                                            // text.
                                            Intent it = new Intent(
                                                    Intent.ACTION_SENDTO, uri);
                                            it.putExtra("sms_body",
                                                    ShareTextBuilder.build(""));
                                            context.startActivity(it);

                                            if (loginResult != null) {
                                                ActionTracker
                                                        .logEvent(
                                                                4128,
                                                                loginResult
                                                                        .getAccount(),
                                                                friend.getFriendId(),
                                                                2);
                                            }

                                            break;
                                        case 2:
                                            //微博邀请
                                            PRISForwardActivity
                                                    .startCommentForwardCopy(context,
                                                            ShareTextBuilder
                                                                    .build("@"
                                                                            + friend.getScreenName()),
                                                            null, null, 3,
                                                            null, null, null,
                                                            "Invite");

                                            if (loginResult != null) {
                                                ActionTracker
                                                        .logEvent(
                                                                4128,
                                                                loginResult
                                                                        .getAccount(),
                                                                friend.getFriendId(),
                                                                0);
                                            }
                                            break;
                                        case 3:
                                            //微博邀请
                                            PRISForwardActivity
                                                    .startCommentForwardCopy(context,
                                                            ShareTextBuilder
                                                                    .build("@"
                                                                            + friend.getScreenName()),
                                                            null, null, 2,
                                                            null, null, null,
                                                            "Invite");

                                            String openid = friend
                                                    .getFriendId();

                                            if (loginResult != null) {
                                                ActionTracker
                                                        .logEvent(
                                                                4128,
                                                                loginResult
                                                                        .getAccount(),
                                                                friend.getFriendId(),
                                                                1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            });

                    //重置状态
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.attentionButton.setVisibility(View.GONE);
                    holder.inviteButton.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                    holder.waitProgress.setVisibility(View.GONE);
                    holder.vipIcon.setVisibility(View.GONE);

                    // The skin's placeholder is set as the background and the image is cleared, so
                    // no picture from the row's earlier use remains.
                    holder.avatar.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.no_avatar));
                    holder.avatar.setImageDrawable(null);
                    holder.avatar.setTag(null);

                    // Cleared here because bindDetail only writes text when it finds a non-empty
                    // value.
                    holder.detailText.setText(null);

                    // Mode 2 sets the operator area's right margin to 25; LayoutParams margins are
                    // in pixels.
                    if (mode == 2) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.operatorLayout
                                .getLayoutParams();
                        params.rightMargin = 25;
                        holder.operatorLayout.setLayoutParams(params);
                    }
                    //状态预设完毕

                    if (child instanceof AppUserFriends) {
                        // Active friends get a detail line and their avatar URL; the gender icon
                        // is set either way.
                        AppUserFriends friend = (AppUserFriends) child;
                        bindName(holder.nameText, friend);
                        if (friend.isActive()) {
                            bindDetail(holder, friend);
                            setGenderIcon(holder.nameText, friend.getGender());
                            loadAvatar(holder.avatar, friend.getAvatarUrl());
                        } else {
                            setGenderIcon(holder.nameText, friend.getGender());
                            loadAvatar(holder.avatar, friend.getFormattedName());
                        }

                        // Inactive friends always get the invite button. Active ones get the
                        // follow button, the followed status or the spinner, depending on their
                        // state.
                        bindOperator(holder, friend.getUserId(), friend.isActive(),
                                friend.isFollowed());

                        if (friend.getSocialInfo() != null) {
                            AppUserSocialInfo userSocialInfo = friend.getSocialInfo();
                            setVipVisibility(holder.vipIcon,
                                    userSocialInfo.getUserAttr());
                        }

                    } else if (child instanceof AppUserFriendFollowInfo) {
                        AppUserFriendFollowInfo follow = (AppUserFriendFollowInfo) child;
                        // Falls back to the plain name when the display name is null or empty.
                        String displayName = follow.getDisplayName();
                        if (displayName == null || displayName.length() <= 0) {
                            holder.nameText.setText(follow.getName());
                        } else {
                            holder.nameText.setText(displayName);
                        }
                        setGenderIcon(holder.nameText, follow.getGender());

                        loadAvatar(holder.avatar, follow.getAvatarUrl());

                        bindDetail(holder, follow);

                        // Follow-info rows are always treated as active. Without relation info, no
                        // operator control is shown, since the reset hid them all.
                        if (follow.getSocialRelInfo() != null) {
                            AppUserSocialRelationInfo socialRelationInfo = follow
                                    .getSocialRelInfo();
                            bindOperator(holder, follow.getUserId(), true,
                                    socialRelationInfo.isFollowing());
                        }

                        // The VIP icon appears only for attribute 5 (see setVipVisibility);
                        // otherwise it stays hidden from the reset.
                        if (follow.getSocialInfo() != null) {
                            AppUserSocialInfo userSocialInfo = follow
                                    .getSocialInfo();
                            setVipVisibility(holder.vipIcon,
                                    userSocialInfo.getUserAttr());
                        }
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Pending ids are kept in a list, so one id can be added twice, and each remove drops only one
     * occurrence.
     */
    private boolean isPending(String keyValue) {
        return pendingKeys == null ? false : pendingKeys.contains(keyValue);
    }

    final void addPending(String keyValue) {
        if (pendingKeys == null) {
            pendingKeys = new ArrayList<String>();
        }

        pendingKeys.add(keyValue);
    }

    /**
     * Returns whether the id was pending. After removing it, the list must be refreshed for the
     * row to leave the spinner state.
     */
    public boolean removePending(String keyValue) {
        return pendingKeys == null ? false : pendingKeys.remove(keyValue);
    }

    /**
     * A friend is a star when its extra value maps to 2 in friendTypes. A missing map or key means
     * not a star.
     */
    private boolean isStarFriend(AppUserFriends friend) {
        if (friendTypes != null) {
            String typeKey = friend.getExtra();
            if (friendTypes.containsKey(typeKey)) {
                return friendTypes.get(typeKey) == 2;
            }
        }
        return false;
    }

    /**
     * Matches the signature of ExpandableListView.OnChildClickListener.onChildClick, but the
     * adapter does not register itself, so a listener must forward to it. Only active
     * AppUserFriends and any follow-info rows open the home page and return true. Inactive friends
     * and trailers return false, leaving the click unhandled.
     */
    public boolean onChildClick(View parent, View view, int groupPosition,
            int childPosition, long id) {
        Object object = getChild(groupPosition, childPosition);
        if (object != null) {
            if (object instanceof AppUserFriends) {
                AppUserFriends friend = (AppUserFriends) object;
                if (friend.isActive()) {
                    UserHomePageActivity.startWithUserInfo(context,
                            friend.toUserInfo());
                    return true;
                }
            } else if (object instanceof AppUserFriendFollowInfo) {
                AppUserFriendFollowInfo friend = (AppUserFriendFollowInfo) object;
                UserHomePageActivity.startWithUserInfo(context,
                        friend.toUserInfo());
                return true;
            }
        }

        return false;
    }

    private void bindName(TextView view, AppUserFriends friend) {
        // Mode 2 always shows the screen name. Other modes prefer the display name and fall back
        // to the name when it is null or empty.
        switch (mode) {
        case 2:
            view.setText(friend.getScreenName());
            break;
        default:
            String name = friend.getDisplayName();
            if (name == null || name.length() <= 0) {
                view.setText(friend.getName());
            } else {
                view.setText(name);
            }
            break;
        }
    }

    /**
     * Gender 0 and 1 pick the skin's girl and boy icons; any other value passes null, which also
     * removes an icon left on a recycled row. Bounds are set from the intrinsic size because
     * setCompoundDrawables draws with the drawable's own bounds.
     */
    private void setGenderIcon(TextView view, int genderType) {
        Drawable drawable = null;
        switch (genderType) {
        case 0:
            drawable = SkinManager.getInstance(context).getSkinDrawable(R.drawable.account_trends_ic_girl);
            break;
        case 1:
            drawable = SkinManager.getInstance(context).getSkinDrawable(R.drawable.account_trends_ic_boy);
            break;
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Chooses the detail line. Mode 4 uses the social description. Otherwise the group's type
     * decides: type 1 formats the screen name with an account-type string (a phone contact,
     * account type 1, goes through find_friends_mobile_name), and type 2 uses the certification.
     * With no friendTypes map, the plain name is used.
     */
    private void bindDetail(FriendViewHolder holder,
            AppUserFriendFollowInfo follow) {
        String detail = null;

        if (mode == 4) {
            AppUserSocialInfo socialInfo = follow.getSocialInfo();
            if (socialInfo != null) {
                detail = socialInfo.getUserDesc();
            }
        } else {
            if (friendTypes != null) {
                // Unboxing requires friendTypes to hold this group's key, and type 1 groups must
                // contain AppUserFriends because of the cast below.
                int type = friendTypes.get(holder.key);

                switch (type) {
                case 1:
                    AppUserFriends friend = (AppUserFriends) follow;
                    detail = friend.getScreenName();

                    if (detail != null && detail.length() > 0) {
                        switch (follow.getAccountType()) {
                        case 1:
                            detail = context.getString(
                                    R.string.find_friends_mobile_name, detail);
                            break;
                        case 2:
                            detail = context.getString(
                                    R.string.find_friends_sina_name, detail);
                            break;
                        case 3:
                            detail = context.getString(
                                    R.string.find_friends_tencent_name, detail);
                            break;
                        }
                    }

                    break;
                case 2:
                    if (follow.getSocialInfo() != null) {
                        detail = follow.getSocialInfo().getUserCert();
                    }
                    break;
                }
            } else {
                detail = follow.getName();
            }
        }

        // An empty result leaves the text cleared by the reset in getChildView.
        if (detail != null && detail.length() > 0) {
            holder.detailText.setText(detail);
        }
    }

    /**
     * Only ever shows the icon, and only for attribute 5; hiding relies on the reset in
     * getChildView.
     */
    private void setVipVisibility(ImageView vipView, int userAttr) {
        if (userAttr == 5) {
            vipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets only the controls it shows; the rest were hidden by the reset in getChildView. Example:
     * an active user who is not followed and not pending shows just the follow button.
     */
    private void bindOperator(FriendViewHolder holder, String keyValue,
            boolean isActive, boolean isFollowing) {
        if (isActive) {
            if (isPending(keyValue)) {
                holder.waitProgress.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.GONE);
            } else {
                if (isFollowing) {
                    holder.statusText.setVisibility(View.VISIBLE);
                } else {
                    holder.attentionButton.setVisibility(View.VISIBLE);
                }
                holder.waitProgress.setVisibility(View.GONE);
            }
        } else {
            holder.inviteButton.setVisibility(View.VISIBLE);
        }
    }

    private void loadAvatar(UrlImageView avatarView, String url) {
        avatarView.setProperty(2, -1, -1, 2, 0);
        avatarView.setIconUrl(url);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int count = 0;
        for (int i = 0; i < groupNames.size(); i++) {
            char c = groupNames.get(i).toUpperCase().charAt(0);
            if (i > 0) {
                count += getChildrenCount(i - 1);//取上一个分组总共有多少对象
            }
            if (c == sectionIndex) {
                return i + count;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }
}
