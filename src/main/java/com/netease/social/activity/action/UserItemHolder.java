/*
 * Builds and fills one followed-user row: avatar, VIP badge, name with gender icon, action and
 * follower counts, and an optional message button. createView inflates the layout once and tags
 * the root with this holder. bind then writes the user's data into the cached child views and does
 * nothing before createView has run. The message button's listener reads friendInfo when clicked,
 * so it always opens a talk with the user most recently bound to this row.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.social.activity.TalkActivity;

public class UserItemHolder {

	private final int layoutId = R.layout.social_user_item;
	
	private View rootView;
	
	public UrlImageView avatar;
	public ImageView vipIcon;
	public TextView actionCountText;
	public TextView fansCountText;
	public TextView nameText;
	
	public ImageView messageButton;
	
	public AppUserFriendFollowInfo friendInfo;
	
	Context context;
	
	public UserItemHolder(Context context) {
		this.context = context;
	}
	
	/**
	 * The tag is set on every call, not only at inflation, so the root always points back to this
	 * holder.
	 */
	public View createView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			avatar = (UrlImageView) rootView.findViewById(R.id.avatar);
			vipIcon = (ImageView) rootView.findViewById(R.id.avatar_vip_icon);
			nameText = (TextView) rootView.findViewById(R.id.name);
			actionCountText = (TextView) rootView.findViewById(R.id.action_count);
			fansCountText = (TextView) rootView.findViewById(R.id.fans_count);
			messageButton = (ImageView) rootView.findViewById(R.id.message);
		}
		rootView.setTag(this);
		return rootView;
	}

	public void bind(AppUserFriendFollowInfo info, boolean messageButtonVisible) {
		if (info == null || rootView == null) {
			return;
		}
		friendInfo = info;
		loadAvatar(info.getAvatarUrl());
		nameText.setText(info.getName());
		
		// Gender 0 shows the girl icon and 1 the boy icon. Any other value clears the drawable, so
		// a recycled row doesn't keep a previous user's icon.
		int genter = info.getGender();
        if(genter == 0 ){
			nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					SkinManager.getInstance(context).getSkinDrawable(R.drawable.account_trends_ic_girl), null);
		}else if(genter == 1){
			nameText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					SkinManager.getInstance(context).getSkinDrawable(R.drawable.account_trends_ic_boy), null);
		}else{
			nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		AppUserSocialInfo socialInfo = info.getSocialInfo();
		// The counts are formatted through string resources that take the number as an argument.
		if (socialInfo != null) {
			actionCountText.setText(context.getString(R.string.action_count, socialInfo.getActionCount()));
			fansCountText.setText(context.getString(R.string.fans_count, socialInfo.getFollowerCount()));
			
			boolean privileged = socialInfo.isPrivileged();
			if (privileged) {
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipIcon.setVisibility(View.GONE);
			}
		}
		
		// A hidden button keeps any listener set earlier, but it cannot be clicked while GONE.
		if (messageButtonVisible) {
			messageButton.setVisibility(View.VISIBLE);
			messageButton.setOnClickListener(messageClickListener);
		} else {
			messageButton.setVisibility(View.GONE);
		}
	}
	
	private final View.OnClickListener messageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (friendInfo != null) {
				TalkActivity.start(context, friendInfo.toUserInfo(), false);
			}
		}
	};
	
	/**
	 * Shows the no-avatar placeholder first, so a recycled row never shows a previous user's
	 * picture while the new one loads or when the URL is empty.
	 */
	private void loadAvatar(String iconUrl) {
		avatar.setImageResource(R.drawable.no_avatar);
		if (!TextUtils.isEmpty(iconUrl)) {
			avatar.setProperty(ImageLoader.withLocalFlag(1, true), -1, -1, 1, 0);
			avatar.setIconUrl(iconUrl);
		}
	}
}
