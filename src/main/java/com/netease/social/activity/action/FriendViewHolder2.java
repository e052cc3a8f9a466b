package com.netease.social.activity.action;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.image.RequestCallback;

public class FriendViewHolder2 {
    
    TextView categoryView;
    
    ImageView iconView;
    
    ImageView vipView;
    
    public TextView checkView;
    
    TextView nameView;
    
    ImageView genderView;
    
    RequestCallback avatarCallback;
    
    final FriendListAdapter2 owner;
    
    public FriendViewHolder2(FriendListAdapter2 owner) {
        this.owner = owner;
        
    }
}
