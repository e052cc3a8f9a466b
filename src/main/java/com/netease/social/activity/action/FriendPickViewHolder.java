/*
 * Holds the child views of one friend picker row and the avatar callback tied to its icon, so
 * FriendPickAdapter looks them up only once per inflated view.
 */
package com.netease.social.activity.action;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.image.RequestCallback;

public class FriendPickViewHolder {
    
    TextView categoryView;
    
    ImageView iconView;
    
    ImageView vipView;
    
    public TextView checkView;
    
    TextView nameView;
    
    ImageView genderView;
    
    RequestCallback avatarCallback;
    
    final FriendPickAdapter owner;
    
    public FriendPickViewHolder(FriendPickAdapter owner) {
        this.owner = owner;
        
    }
}
