/*
 * Binds a list of AppUserFriends to guys_item_view rows for a friend picker. Each row has a name,
 * a gender icon, a privilege badge, a check mark and a category header that appears only where the
 * category text changes from the row above. The mode given to the constructor picks which friend
 * fields fill the row and how the avatar is fetched, and night mode, read once at construction,
 * picks the unchecked icon. Views are recycled through FriendPickViewHolder, which also carries
 * the avatar callback, and setFriends swaps the list and redraws. As a SectionIndexer it only maps
 * a section letter to the first row whose category starts with it.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.image.RequestCallback;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.social.data.AppUserFriends;

import java.util.List;

public class FriendPickAdapter extends BaseAdapter implements SectionIndexer {
    
    Context context;
    
    List<AppUserFriends> friends;
    
    private LayoutInflater inflater;
    
    int mode;
    
    boolean nightMode;
    
    /**
     * Square avatar size in pixels, taken from one dimension resource. Only mode 1 passes it to
     * the image loader.
     */
    private int avatarHeight;
    
    private int avatarWidth;
    
    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }
    
    public FriendPickAdapter(Context context, List<AppUserFriends> friends, int mode) {
        this.context = context;
        this.friends = friends;
        this.inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarWidth = this.context.getResources().getDimensionPixelSize(
                R.dimen.article_comment_icon_image_width_size);
        avatarHeight = avatarWidth;
        this.mode = mode;
        // Read once here, so a night-mode change while the adapter lives does not change the
        // unchecked icon.
        if (PRISActivitySetting.isNightMode(this.context)) {
            nightMode = true;
        }
    }
    
    public int getCount() {
        // A null list, as clear leaves it, counts as an empty list.
        return friends != null ? friends.size() : 0;
    }
    
    public AppUserFriends getFriend(int position) {
        // Out-of-range positions and a null list give null instead of throwing.
        if (friends != null && position >= 0 && position < friends.size()) {
            return friends.get(position);
        }
        return null;
    }
    
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.guys_item_view, null);
            // Holder and callback are made once per inflated view and reused whenever that view is
            // recycled.
            final FriendPickViewHolder holder = new FriendPickViewHolder(this);
            holder.categoryView = (TextView)convertView.findViewById(R.id.category_info);
            holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
            holder.vipView = (ImageView) convertView.findViewById(R.id.icon_vip_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.name);
            holder.genderView = (ImageView)convertView.findViewById(R.id.gender);
            holder.checkView = (TextView)convertView.findViewById(R.id.check);
            final ImageView iconView = holder.iconView;
            holder.avatarCallback = new RequestCallback() {

                @Override
                public void onBitmapLoaded(String key, Bitmap bitmap) {
                    // The bitmap is applied only when the view's tag is missing or its text equals
                    // the loaded key. Each bind installs a fresh builder as the tag, so a late
                    // result for a row this view showed before is checked against the current
                    // row's builder, not the old one.
                    if (bitmap != null) {
                        StringBuilder keyBuilder = (StringBuilder)iconView
                                .getTag();
                        if (keyBuilder == null || keyBuilder.toString().equals(key)) {
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                }
            };
            convertView.setTag(holder);
        }
        FriendPickViewHolder holder = (FriendPickViewHolder)convertView.getTag();
        AppUserFriends friends = getFriend(position);
        holder.categoryView.setText(friends.getExtra());
        // The placeholder replaces any previous picture until the new avatar arrives, so a
        // recycled view does not keep showing the earlier friend.
        holder.iconView.setImageResource(R.drawable.no_avatar);
        StringBuilder keyBuilder = new StringBuilder();
        holder.iconView.setTag(keyBuilder);
        //V标志
        if(friends.getSocialInfo() != null && friends.getSocialInfo().isPrivileged()) {
            holder.vipView.setVisibility(View.VISIBLE);
        } else {
            holder.vipView.setVisibility(View.GONE);
        }
        // Mode 1 reads screen name, type and formatted name, and asks for an avatar sized
        // avatarWidth by avatarHeight. Any other mode reads nickname, gender and avatar URL, with
        // -1 for both sizes.
        if (mode == 1) {
            holder.checkView.setVisibility(View.GONE);
            holder.nameView.setText(friends.getScreenName());
            // Value 0 selects the female icon and 1 the male icon.
            if (friends.getType() == 0) {
                holder.genderView.setImageResource(R.drawable.mypro_icon_female);
            }
            else if (friends.getType() == 1) {
                holder.genderView.setImageResource(R.drawable.mypro_icon_male);
            }
            ImageLoader
                    .getInstance()
                    .loadImageWithTag(keyBuilder, 1,
                            friends.getFormattedName(), holder.avatarCallback, avatarWidth,
                            avatarHeight, 2,
                            PrisTaskManager.getAccountType());
        }
        else {
            holder.nameView.setText(friends.getNickname());
            if (friends.getGender() == 0) {
                holder.genderView.setImageResource(R.drawable.mypro_icon_female);
            }
            else if (friends.getGender() == 1) {
                holder.genderView.setImageResource(R.drawable.mypro_icon_male);
            }
            ImageLoader
                    .getInstance()
                    .loadImageWithTag(keyBuilder, 1,
                            friends.getAvatarUrl(), holder.avatarCallback, -1, -1,
                            2,
                            PrisTaskManager.getAccountType());
        }
        // The checked state is shown through the background, not the text. The unchecked icon has
        // a dark variant for night mode.
        if (friends.isChecked()) {
            holder.checkView.setBackgroundResource(R.drawable.logon_btn_checked_icon);
        }
        else {
            if (nightMode)
                holder.checkView
                        .setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon_black);
            else
                holder.checkView
                        .setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon);
        }
        // Row 0 always shows its header. A later row shows it only when its category and the
        // previous row's are both non-null and differ. For categories "A", "A", "B" the headers
        // appear on rows 0 and 2, and a null category on either side hides the header.
        if (position == 0) {
            holder.categoryView.setVisibility(View.VISIBLE);
        }
        else {
            AppUserFriends preFriend = getFriend(position - 1);
            String categoryTextPre = preFriend.getExtra();
            String categoryText = friends.getExtra();
            if (categoryText != null && categoryTextPre != null) {
                if (categoryText.equals(categoryTextPre)) {
                    holder.categoryView.setVisibility(View.GONE);
                }
                else {
                    holder.categoryView.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.categoryView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    
    public void setFriends(List<AppUserFriends> friends) {
        this.friends = friends;
        // Takes the list by reference and redraws at once.
        this.notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that compares the section as a character code. Section 66 ('B') matches the
        // first row whose upper-cased category starts with B, such as "bob". Rows with an empty or
        // null category are skipped, and -1 means no match.
        for (int i = 0; i < friends.size(); i++) {
            String l = friends.get(i).getExtra();
            if (TextUtils.isEmpty(l)) {
                continue;
            }
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {  
                return i;  
            }  
        }  
        return -1;  
    }

    @Override
    public int getSectionForPosition(int position) {
        // No reverse mapping or section array is provided: this returns -1 and getSections returns
        // null.
        return -1;  
    }

    @Override
    public Object[] getSections() {
        return null;
    }
    
    public void clear(){
        if(friends != null){
            // Empties the caller's list itself, not just the reference, then drops both list and
            // context. Nothing happens if the list is already null.
            friends.clear();
            friends = null;
            context = null;
        }
        
    }

}
