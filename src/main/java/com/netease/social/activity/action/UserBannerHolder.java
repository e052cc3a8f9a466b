/*
 * Builds the header banner of a user profile and keeps its follow controls in step with the social
 * service. getView inflates the layout once. bind then fills the avatar, the name with a gender
 * icon, the level badge, the certification, the VIP mark and the follow and message buttons from
 * an AppUserInfo; it returns early until getView has run. Tapping follow or unfollow sends a
 * request whose id is kept in requestId. followListener, attached by register and detached by
 * unregister, matches replies to that id, updates the buttons and notifies the given Handler.
 */
package com.netease.social.activity.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISAccountModify;
import com.netease.pris.activity.view.CenteredImageSpan;
import com.netease.pris.fragments.SelfFragment;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserLevelInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.social.data.AppUserSocialRelationInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.AvatarActivity;
import com.netease.social.activity.TalkActivity;

import java.util.ArrayList;

public class UserBannerHolder {
    private final int layoutId = R.layout.social_banner_user_main;

    private View rootView;
    /**
     * May be null; when set, it gets empty message 1 after a successful follow and 2 after a
     * successful unfollow.
     */
    Handler handler;
    Activity activity;
    public ShadowImageView avatar;
    public ImageView vipIcon;
    public ImageView masterIcon;
    public TextView name;
    public TextView authentication;
    public TextView editOrMessage;
    public TextView followState;
    public ProgressBar followProgress;

    /**
     * When false, the display name comes first with the nickname in parentheses.
     */
    private boolean showRealName;

    /**
     * When true, the girl icon is shown whatever gender the profile reports.
     */
    private boolean forceGirlIcon;

    /**
     * Static, so every banner shares one value; it is passed to AvatarActivity when users open
     * their own avatar.
     */
    public static int defaultAvatarType = 1;


    /**
     * Set by bind and read later by the click handlers and the follow callbacks.
     */
    AppUserInfo userInfo;

    /**
     * Id of the latest follow or unfollow request; followListener ignores replies with other ids.
     */
    int requestId;

    /**
     * Any onFriend callback sets this to true, whatever its request id.
     */
    public boolean relationLoaded = false;

    /**
     * Collects the assoc value from every onFollowCancelled callback, including those for other
     * requests.
     */
    public ArrayList<String> unfollowedUsers = new ArrayList<String>();

    public UserBannerHolder(Activity activity, Handler handler, boolean showRealName, boolean forceGirlIcon){
        this.activity = activity;
        rootView = null;
        this.handler = handler;
        this.showRealName = showRealName;
        this.forceGirlIcon = forceGirlIcon;
    }

    public void register()
    {
        // Must be called before a follow request goes out, or its reply never reaches
        // followListener.
        SocialTaskManager.getInstance().registerObserver(followListener);
    }

    public void unregister()
    {
        SocialTaskManager.getInstance().unregisterObserver(followListener);
        followListener = null;
    }

    public View getView(){
        if (rootView == null){
            rootView = LayoutInflater.from(activity).inflate(layoutId, null, false);
            avatar = (ShadowImageView)rootView.findViewById(R.id.avatar);
            avatar.setNeedShadow(false);
            vipIcon = (ImageView)rootView.findViewById(R.id.avatar_vip_icon);
            name = (TextView)rootView.findViewById(R.id.name);
            masterIcon = (ImageView)rootView.findViewById(R.id.master_icon);
            authentication = (TextView)rootView.findViewById(R.id.authentication);
            editOrMessage = (TextView)rootView.findViewById(R.id.edit_or_message);
            followState = (TextView)rootView.findViewById(R.id.follow_state);
            // An alpha of 0x66 (102 of 255) makes the button background semi-transparent.
            followState.getBackground().setAlpha(0x66);
            followProgress = (ProgressBar)rootView.findViewById(R.id.follow_progress);

            rootView.setTag(this);
        }
        return  rootView;
    }

    public void bind(AppUserInfo userInfo){
        if (rootView == null || userInfo == null){
            return;
        }

        this.userInfo = userInfo;

        // One listener serves all three widgets and tells them apart by view id.
        avatar.setOnClickListener(actionClick);
        editOrMessage.setOnClickListener(actionClick);
        masterIcon.setOnClickListener(actionClick);

        //设置头像、昵称、性别
        AppUserProfileInfo pInfo = userInfo.getProfileInfo();
        if (pInfo != null){
            loadAvatar(pInfo.getAvatarDisplay());
            String n = pInfo.getNickname();
            String userName;

            // Display name "Bob" with nickname "bobby" gives "Bob(bobby)". An empty display name
            // leaves the nickname as it is, and a null result becomes an empty string before
            // drawing.
            if (!showRealName) {
                String alias = userInfo.getDisplayName();
                if (!TextUtils.isEmpty(alias)) {
                    if (!TextUtils.isEmpty(n)) {
                        alias += "(" + n + ")";
                    }
                    n = alias;
                }
            }
            if( n == null ) {
                n ="";
            }

            setNameWithGender(n, pInfo.getGender());
        }
        else{
            // Without a profile the name is cleared and the avatar is not reloaded.
            name.setText("");
        }

        //设置用户等级
        AppUserLevelInfo levelInfo = userInfo.getLevelInfo();
        // level stays 0 when the level info or its common part is missing.
        int level = 0;
        if (levelInfo != null){
            AppUserLevelInfo.Common info = levelInfo.getCommon();
            if (info != null){
                level = info.getLevel();
                // Levels 1 to 10 map to levelIcons at index level minus one, so level 3 uses index
                // 2.
                if (level >= 1 && level <= 10) {
                    Drawable drawable = SkinManager.getInstance(activity).getSkinDrawable(SelfFragment.levelIcons[level - 1]);
                    if (drawable != null) {
                        masterIcon.setVisibility(View.VISIBLE);
                        masterIcon.setImageDrawable(drawable);
                    }
                }
            }
        }
        // The badge is hidden when no level was read.
        if (level == 0) masterIcon.setVisibility(View.GONE);


        //设置认证
        AppUserSocialInfo sInfo = userInfo.getSocialInfo();
        if (sInfo != null){
            // An attribute of 5 or more counts as certified and shows the certification text.
            if (sInfo.getUserAttr() >= 5){   //5 认证
                authentication.setVisibility(View.VISIBLE);
                authentication.setText(sInfo.getUserCertification());
            }
            else{
                authentication.setVisibility(View.GONE);
            }
            if (sInfo.isPrivileged()){
                vipIcon.setVisibility(View.VISIBLE);
            }
            else{
                vipIcon.setVisibility(View.GONE);
            }
        }
        else{
            authentication.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
        }

        // The follow button starts hidden; for other users, updateFollowButton shows it again when
        // it applies.
        followState.setVisibility(View.GONE);
        if (isSelf(userInfo)){
            // Users viewing their own banner get neither a message nor a follow button.
            editOrMessage.setVisibility(View.GONE);
        }
        else{
            //根据关系设定编辑或私聊按钮
            AppUserSocialRelationInfo relationInfo = userInfo.getSocialRelInfo();
            // Messaging is enabled only while following. Otherwise the button is dimmed to alpha
            // 0x33, given the disabled color and disabled, and its visibility is left unchanged.
            if (relationInfo != null && relationInfo.isFollowing()){
                editOrMessage.setVisibility(View.VISIBLE);
                editOrMessage.getBackground().setAlpha(0x66);
                editOrMessage.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.banner_btn_text));
                editOrMessage.setEnabled(true);
            }
            else {
                editOrMessage.getBackground().setAlpha(0x33);
                editOrMessage.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.banner_btn_text_disable));
                editOrMessage.setEnabled(false);
            }

            //根据关系更新关注按钮状态
            updateFollowButton(relationInfo);

        }
    }

    StringBuilder avatarUrlBuffer;
    private void loadAvatar(String url){
        // avatarListener compares each result against this newest buffer, which is also the one
        // handed to the loader.
        avatarUrlBuffer = new StringBuilder();
        // The placeholder is shown first, so a previous avatar does not stay on screen; a null URL
        // keeps the placeholder.
        avatar.setImageResource(R.drawable.no_avatar);
        if(url != null) {
            ImageLoader.getInstance().loadImageWithSize(avatarUrlBuffer, 1, url, avatarListener, -1, -1, 1);
        }
    }


    ImageCallback avatarListener = new ImageCallback() {

        @Override
        public boolean checkRequest(String url, int requestId) {
            return true;
        }

        @Override
        public void onBitmapLoaded(String url, Bitmap bitmap) {
            // The bitmap is applied only when its URL matches the current buffer text and the
            // bitmap is non-null.
            if(avatarUrlBuffer.toString().equals(url) && bitmap != null) {
                avatar.setImageBitmap(bitmap);
            }
        }

    };

    private void setNameWithGender(String nameStr, int gender){
        Drawable genderDrawable = null;
        if (forceGirlIcon){
            genderDrawable = SkinManager.getInstance(activity).getSkinDrawable(R.drawable.account_trends_ic_girl);
        }
        else{
            // Gender 0 shows the girl icon and 1 the boy icon; any other value draws no icon.
            switch (gender){
                case 0:
                    genderDrawable = SkinManager.getInstance(activity).getSkinDrawable(R.drawable.account_trends_ic_girl);
                    break;
                case 1:
                    genderDrawable = SkinManager.getInstance(activity).getSkinDrawable(R.drawable.account_trends_ic_boy);
                    break;
            }
        }

        if (genderDrawable != null){
            // An image span needs bounds on its drawable; the drawable's intrinsic size is used
            // here.
            genderDrawable.setBounds(0, 0, genderDrawable.getIntrinsicWidth(), genderDrawable.getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(genderDrawable);
            // Two spaces are appended and the icon replaces the second, leaving a one-space gap.
            // For "Ann" the text has five characters, index is 5 and the span covers position 4.
            SpannableString spanString = new SpannableString(nameStr + "  ");
            int index = nameStr.length() + 2;
            spanString.setSpan(span, index - 1, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            name.setText(spanString);
        }
        else{
            name.setText(nameStr);
        }
    }

    final boolean isSelf(AppUserInfo userInfo) {
        if (userInfo != null) {
            String followAccount = userInfo.getUserId();
            if (followAccount != null) {
                // Compares the user id with the current account's display name from ServiceFacade;
                // a null user or null id is never self.
                return followAccount.equals(ServiceFacade.getInstance().getDisplayName());
            }
        }

        return false;
    }

    private final View.OnClickListener followClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A guest who taps follow is sent to the login screen instead.
            LoginCollectionActivity.startDefault((Context)activity);
        }
    };

    private final View.OnClickListener followButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userInfo != null) {
                // The loading state blocks more taps until a reply comes. requestId lets
                // followListener match that reply.
                setFollowLoading(true);
                requestId = SocialTaskManager.followRequest(userInfo.getUserId());
                ActionTracker.logEvent(4127, "SNSOthersProfile", userInfo.getUserId());
            }
        }
    };

    private final View.OnClickListener unfollowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userInfo != null) {
                boolean show = userInfo.isSocialVisible();
                // A user without social visibility cannot be unfollowed; a toast says so and no
                // request is sent.
                if(show)
                {
                    setFollowLoading(true);
                    requestId = SocialTaskManager.removeFriendFollowRequest(userInfo.getUserId());
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.unable_unfollow), Toast.LENGTH_SHORT).show();
                }
                EventTracker.trackPoint("", new String[] {});
            }
        }
    };

    private void updateFollowButton(AppUserSocialRelationInfo relationInfo) {
        // Guests always see a follow button that leads to login, whatever the relation.
        if (ServiceFacade.getInstance().isGuest()) {
            followState.setVisibility(View.VISIBLE);
            followState.setText(R.string.homepage_follow_btn);
            followState.setOnClickListener(followClick);
            return;
        }
        if(userInfo != null){
            boolean visible =userInfo.isSocialVisible();
            // The button is hidden for users without social visibility.
            if(!visible)
            {
                 followState.setVisibility(View.GONE);
                 return;
            }
        }
        // A null relation leaves the button as bind or the previous call left it.
        if (relationInfo != null) {
            followState.setVisibility(View.VISIBLE);
            // Followed users get the unfollow action, labeled mutual or plain followed; everyone
            // else gets the follow action.
            if (relationInfo.isFollowing()) {
                if (relationInfo.isMutualFollow()) {
                    followState.setText(R.string.homepage_follow_mutual);
                } else {
                    followState.setText(R.string.homepage_followed);
                }
                followState.setOnClickListener(unfollowClick);
            } else {
                followState.setText(R.string.homepage_follow_btn);
                followState.setOnClickListener(followButtonClick);
            }
        }
    }

    private void setFollowLoading(boolean loading){
        // While loading, the progress bar shows and the follow button ignores taps.
        if(loading){
            followProgress.setVisibility(View.VISIBLE);
            followState.setClickable(false);
        } else {
            followProgress.setVisibility(View.GONE);
            followState.setClickable(true);
        }

    }


    private final View.OnClickListener actionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avatar:
                    // Users opening their own avatar start AvatarActivity for a result, passing
                    // true and defaultAvatarType; for other users it starts with false.
                    String avatarUrl = userInfo.getProfileInfo() != null ? userInfo.getProfileInfo().getAvatar() : null;
                    if (isSelf(userInfo)) {
                        AvatarActivity.startForResult(activity, true, avatarUrl, defaultAvatarType);
                    } else {
                        AvatarActivity.start(activity, false, avatarUrl);
                    }
                    break;
                case R.id.edit_or_message:
                    // On the user's own banner this button edits the profile; on anyone else's it
                    // opens a chat.
                    if (isSelf(userInfo)) {
                        PRISAccountModify.start(activity, userInfo.getProfileInfo(), null);
                    }
                    else {
                        TalkActivity.start(activity, userInfo, true);
                        if (userInfo != null) {
                            EventTracker.trackPoint("", new String[] {});
                        }
                    }
                    break;
                case R.id.master_icon: {
                    EventTracker.trackSelfMasterIconClick();
                    // The user's own banner and other users' banners open the browser with
                    // different page types.
                    if (isSelf(userInfo)) {
                        BrowserActivity.startForType(activity, 51, null);
                        EventTracker.trackSelfMasterMineShow();
                    } else {
                        BrowserActivity.startForType(activity, 50, null);
                        EventTracker.trackSelfMasterOthersShow();
                    }
                    break;
                }
            }
        }
    };

    private SocialResponseHandler followListener = new SocialResponseHandler() {
        @Override
        public void onFriend(int aID,
                AppUserFriendFollowInfo appFriendInfo) {
            relationLoaded = true;
            // Only the reply to this banner's latest request is applied.
            if (requestId == aID) {
                AppUserSocialRelationInfo followInfo = appFriendInfo.getSocialRelInfo();
                // The new follow type is copied into the stored relation, so later failure
                // handling redraws from it.
                userInfo.getSocialRelInfo().setFollowType(followInfo.getFollowType());
                updateFollowButton(followInfo);

                // After a follow, messaging is enabled in the same style bind uses for followed
                // users.
                editOrMessage.setVisibility(View.VISIBLE);
                editOrMessage.getBackground().setAlpha(0x66);
                editOrMessage.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.banner_btn_text));
                editOrMessage.setEnabled(true);

                setFollowLoading(false);
                if(handler != null) {
                    handler.sendEmptyMessage(1);
                }
                Toast.makeText(activity, activity.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onCancelFollowFailed(int aID, String message, int errnoID, String errnoMessage){
            if (requestId == aID ) {
                // On failure the button is redrawn from the stored relation, which still holds the
                // state from before the request.
                updateFollowButton(userInfo.getSocialRelInfo());
                setFollowLoading(false);
                Toast.makeText(activity, activity.getString(R.string.unfollow_fail), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFollowUserFailed(int aID, String message, int errnoID, String errnoMessage){
            if (requestId == aID) {
                updateFollowButton(userInfo.getSocialRelInfo());
                setFollowLoading(false);
                // A failed follow shows an error dialog built from the error number and message
                // instead of a toast.
                DialogHelper.showErrorWithMessage(activity, errnoID, errnoMessage);
            }
        }

        @Override
        public void onFollowCancelled(int aID, String assoc) {
            unfollowedUsers.add(assoc);
            if (requestId == aID) {
                AppUserSocialRelationInfo followInfo = userInfo.getSocialRelInfo();
                // The stored follow type is reset to 0 before the button is redrawn.
                followInfo.setFollowType(0);
                updateFollowButton(followInfo);

                editOrMessage.getBackground().setAlpha(0x33);
                editOrMessage.setTextColor(SkinManager.getInstance(activity).getSkinColor(R.color.banner_btn_text_disable));
                editOrMessage.setEnabled(false);

                setFollowLoading(false);
                if(handler != null) {
                    handler.sendEmptyMessage(2);
                }

                Toast.makeText(activity, activity.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
