/*
 * Caches the subviews of one friend row, so FriendListAdapter's getChildView skips repeated
 * findViewById calls. key holds the group name of the row last bound, which its click listeners
 * and bindDetail read.
 */
package com.netease.social.activity.action;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.pris.activity.view.UrlImageView;

class FriendViewHolder {
    String key;
    LinearLayout infoLayout;
    UrlImageView avatar;
    ImageView vipIcon;
    TextView nameText;
    TextView detailText;
    View operatorLayout;
    Button attentionButton;
    Button inviteButton;
    TextView statusText;
    ProgressBar waitProgress;
    Button moreButton;
}
