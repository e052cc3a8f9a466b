/*
 * Renders one row of the private message list, either a read-all row or a user row depending on
 * the bound PrivateMessageUser. For a user row it fills the name, VIP badge, unread count,
 * relative time and last message. It also starts an avatar load keyed by imageKey, which
 * PrivateMessageImageCallback checks to drop stale results. Tapping the avatar opens the home page
 * of the user last bound as a user row.
 */
package com.netease.social.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.ShadowImageView;
import com.netease.framework.task.TaskManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.social.utils.SocialUtils;

public class PrivateMessageItemView extends LinearLayout implements View.OnClickListener {

    ShadowImageView headImage;

    ImageView vipIcon;

    TextView usernameText;

    TextView messageCountText;

    TextView timeText;

    TextView lastMessageText;

    private Context context;

    /**
     * Exactly one of these two rows is visible after each setPrivateMessageUser call.
     */
    private View readAllRow;
    private View userInfoRow;

    /**
     * Assigned only for user rows and read by onClick.
     */
    PrivateMessageUser user;

    StringBuilder imageKey = new StringBuilder();

    private int imageLoadFlag = TaskManager.nextSerial();

    private ImageCallback imageCallback = new PrivateMessageImageCallback(this);

    public PrivateMessageItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainLayout = (LinearLayout) mInflater.inflate(
                R.layout.social_message_private_message_item, null);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addView(mainLayout, mainLayoutParams);

        readAllRow = mainLayout.findViewById(R.id.row_set_all_read);
        userInfoRow = mainLayout.findViewById(R.id.row_user_info);

        headImage = (ShadowImageView) mainLayout.findViewById(R.id.imageView_head_icon);
        headImage.setOnClickListener(this);
        vipIcon = (ImageView) mainLayout.findViewById(R.id.imageVIew_vip_user);
        usernameText = (TextView) mainLayout.findViewById(R.id.textView_username);
        messageCountText = (TextView) mainLayout.findViewById(R.id.textView_message_count);
        timeText = (TextView) mainLayout.findViewById(R.id.textView_time);
        lastMessageText = (TextView) mainLayout.findViewById(R.id.textView_last_message);
    }

    public void setPrivateMessageUser(PrivateMessageUser privateMessageUser) {

        // isEnabled selects the read-all row. In that branch, user, the avatar and the texts keep
        // whatever the previous bind set.
        if(privateMessageUser.isEnabled()) {
            readAllRow.setVisibility(View.VISIBLE);
            userInfoRow.setVisibility(View.GONE);
        }
        else {
            readAllRow.setVisibility(View.GONE);
            userInfoRow.setVisibility(View.VISIBLE);
            user = privateMessageUser;
            // load image
            String url = privateMessageUser.getAvatarUrl();

            // The placeholder is set first and the key cleared, so a reused row shows no old
            // avatar and a late result for the previous user is ignored; the request passes -1 for
            // both sizes.
            headImage.setImageResource(R.drawable.no_avatar);
            imageKey.delete(0, imageKey.length());
            if (url != null && url.trim().length() > 0) {
                ImageLoader.getInstance().loadImageWithTag(imageKey, 1, url,
                        imageCallback,-1, -1, 1, imageLoadFlag);
            }

            if (privateMessageUser.isUserAttrHigh()) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            usernameText.setText(privateMessageUser.getDisplayName());

            int messageCount = privateMessageUser.getNewCount();
            // A count of zero or less hides the unread badge.
            if (messageCount > 0) {
                messageCountText.setVisibility(View.VISIBLE);
                String mc = SocialUtils.formatCount(messageCount);
                messageCountText.setText(mc);
            } else {
                messageCountText.setVisibility(View.GONE);
            }

            timeText.setText(DateTimeUtils.getRelativeTimeText(this.context,
                    Long.valueOf(privateMessageUser.getTime())));

            lastMessageText.setText(privateMessageUser.getLastMessage());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_head_icon:
                // Uses the user from the last user-row bind, converted to AppUserInfo for the home
                // page.
                UserHomePageActivity.startWithUserInfo(context, user.toAppUserInfo());
                break;
        }

    }

    /**
     * Hides only the badge; the next user-row bind with a positive count shows it again.
     */
    public void hideMessageCount() {
        messageCountText.setVisibility(View.GONE);
    }
}
