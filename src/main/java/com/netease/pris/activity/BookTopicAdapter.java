/*
 * Fills a list of topic comments for BookTopicListActivity, with one row per
 * AppUserTopicCommentInfo given through setComments. A row shows the poster's avatar, name, level,
 * VIP and master badges, title, two-line content, reply count, friendly time and pinned icon;
 * tapping the avatar or name opens the poster's home page. Besides the recycled rows, the adapter
 * keeps one off-screen copy of the row layout, built in initViews. measureTitleWidth fills that
 * copy with a comment's header to work out how wide the name may be, using the screen width and
 * the paddings read once in the constructor. Avatars load asynchronously, and each row's callback
 * checks a StringBuilder tag on the name view before drawing.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.ShadowImageView;
import com.netease.pris.fragments.SelfFragment;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.image.RequestCallback;
import com.netease.juvpris.R;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.data.AppUserTopicCommentInfo;
import com.netease.social.activity.UserHomePageActivity;

import java.util.List;

class BookTopicAdapter extends BaseAdapter {
    final BookTopicListActivity activity;

    /**
     * May be null, which makes the list empty.
     */
    List<AppUserTopicCommentInfo> comments;

    Context context;

    LayoutInflater inflater;

    /**
     * Off-screen row, inflated once and never attached; only measureTitleWidth uses it.
     */
    private ViewGroup container;

    /**
     * First element of DeviceUtils.getScreenSize; it is the width budget for a row's header line.
     */
    private int screenWidth;

    /**
     * This and the next four sizes are fixed widths that measureTitleWidth adds to the measured
     * parts of the header.
     */
    private int headPaddingLeft;

    private int iconWidth;

    private int nameMarginLeft;

    private int vipMarginLeft;

    private int levelMarginLeft;

    /**
     * Holder for the off-screen row. Only vipIcon, nameView, levelView and commentCountContainer
     * are set on it. Rows bind their own TopicViewHolder.
     */
    private TopicViewHolder holder;

    public BookTopicAdapter(BookTopicListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initViews uses the inflater, so it must run after the inflater is assigned.
        initViews();

        int[] screenSize = DeviceUtils.getScreenSize(this.context);
        this.screenWidth = screenSize[0];
        this.headPaddingLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.book_topic_list_item_head_container_left_padding);
        this.iconWidth = this.context.getResources().getDimensionPixelSize(
                R.dimen.book_topic_list_item_icon_container_width);
        this.nameMarginLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.book_topic_list_item_name_container_left_margin);
        this.vipMarginLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.book_topic_list_item_vip_left_margin);
        this.levelMarginLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.book_topic_list_item_level_left_margin);
    }

    public void setComments(List<AppUserTopicCommentInfo> comments) {
        // Only the reference is swapped; callers must notify the adapter themselves for the list
        // to redraw.
        this.comments = comments;
    }

    /**
     * Looks up only the header views whose widths decide the name width.
     */
    private void initViews() {
        container = (ViewGroup) inflater.inflate(R.layout.book_topic_list_item, null);
        holder = new TopicViewHolder(this);
        holder.vipIcon = (ImageView) container.findViewById(R.id.icon_vip_icon);
        holder.nameView = (TextView) container.findViewById(R.id.topic_comment_name);
        holder.levelView = (TextView) container.findViewById(R.id.textView_level);
        holder.commentCountContainer = container.findViewById(R.id.topic_comment_count);
    }

    /**
     * Fills the off-screen header with the comment's name, level, VIP flag and reply count and
     * measures each part at its natural size. If everything fits on the screen it returns
     * WRAP_CONTENT; otherwise it returns the width left over for the name. Example: screen 720,
     * padding 10, icon 60, name margin 8, level 40, VIP 30, count 50 and name 600 sum to 798 >
     * 720, so the name gets 720-10-60-8-40-30-50 = 522.
     */
    private int measureTitleWidth(AppUserTopicCommentInfo commentInfo) {
        int titleWidth = LinearLayout.LayoutParams.WRAP_CONTENT;

        // 姓名
        String commentName = commentInfo.getNickName();
        if (commentInfo.isAuthor()) {
            holder.nameView.setText(Html.fromHtml(commentName
                    + this.context.getString(R.string.writer_self)));
        } else {
            holder.nameView.setText(commentName);
        }

        // 等级
        int userLevel = commentInfo.getLevel();
        if (userLevel > 0) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText("LV." + userLevel);
        } else {
            holder.levelView.setVisibility(View.GONE);
        }

        // 会员图标
        if (commentInfo.isVip()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        // 回复数目
        TextView countText = (TextView) holder.commentCountContainer
                .findViewById(R.id.topic_comment_count_text);
        int commentCount = commentInfo.getReplyCount();
        // Zero or negative counts are measured as "0". In bindView the container is then INVISIBLE
        // but still takes up space, so its width must be counted.
        if (commentCount > 0) {
            countText.setText(String.valueOf(commentCount));
        } else {
            countText.setText(String.valueOf("0"));
        }

        // 重新测量宽度
        holder.nameView.measure(0, 0);
        int nameWidth = holder.nameView.getMeasuredWidth();

        // Level and VIP widths include their left margins and are counted only when that view is
        // shown.
        int levelWidth = 0;
        if (userLevel > 0) {
            holder.levelView.measure(0, 0);
            levelWidth = levelMarginLeft + holder.levelView.getMeasuredWidth();
        }

        int vipIconWidth = 0;
        if (commentInfo.isVip()) {
            holder.vipIcon.measure(0, 0);
            vipIconWidth = vipMarginLeft + holder.vipIcon.getMeasuredWidth();
        }

        holder.commentCountContainer.measure(0, 0);
        int commentCountWidth = holder.commentCountContainer.getMeasuredWidth();

        if (headPaddingLeft + iconWidth + nameMarginLeft + nameWidth + levelWidth + vipIconWidth
                + commentCountWidth > screenWidth) {
            titleWidth = this.screenWidth - headPaddingLeft - iconWidth - nameMarginLeft
                    - levelWidth - vipIconWidth - commentCountWidth;
            // If the fixed parts alone reach the screen width, the result is zero or negative and
            // WRAP_CONTENT is used instead.
            if (titleWidth <= 0) {
                titleWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
        }

        return titleWidth;
    }

    @Override
    public int getCount() {
        return this.comments != null ? this.comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.comments != null ? this.comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Builds a row, its holder and its image callback only when there is no view to recycle. A
     * recycled view brings back its holder from the tag, and bindView then refills every field.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final AppUserTopicCommentInfo commentInfo = (AppUserTopicCommentInfo) getItem(position);

        TopicViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.book_topic_list_item, null);
            viewHolder = new TopicViewHolder(this);
            viewHolder.avatar = (ShadowImageView) convertView.findViewById(R.id.topic_image);
            viewHolder.masterIcon = (ImageView) convertView.findViewById(R.id.icon_master);
            viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.icon_vip_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.topic_comment_name);
            viewHolder.levelView = (TextView) convertView.findViewById(R.id.textView_level);
            viewHolder.commentCountContainer = convertView.findViewById(R.id.topic_comment_count);
            viewHolder.commentCountText = (TextView) convertView
                    .findViewById(R.id.topic_comment_count_text);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.textView_title);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.textView_content);
            // Set once when the row is created, since it is the same for every comment.
            viewHolder.contentView.setMaxLines(2);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.topic_comment_time);
            viewHolder.gapView = convertView.findViewById(R.id.linearLayout_gap);
            viewHolder.topIcon = (ImageView) convertView.findViewById(R.id.imageView_top);

            // The callback captures this row's own name and avatar views, so it stays bound to the
            // row through reuse and must check the tag before drawing.
            final TextView textView = viewHolder.nameView;
            final ShadowImageView imageView = viewHolder.avatar;
            viewHolder.imageCallback = new RequestCallback() {
                @Override
                public void onBitmapLoaded(String url, Bitmap bitmap) {
                    // Draws only a non-null bitmap, and only when the name view's tag is absent or
                    // its text equals the loaded url; otherwise the placeholder stays.
                    if (bitmap != null) {
                        StringBuilder kbuilder = (StringBuilder) textView.getTag();
                        if (kbuilder == null || kbuilder.toString().equals(url)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            };

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicViewHolder) convertView.getTag();
        }

        bindView(viewHolder, commentInfo, position);
        return convertView;
    }

    /**
     * Does nothing when the holder or the comment is missing. Here the parameter holder is the
     * row's own; measureTitleWidth works on the field of the same name, which is the off-screen
     * copy.
     */
    private void bindView(TopicViewHolder holder, final AppUserTopicCommentInfo commentInfo,
            int pos) {
        if (holder == null || commentInfo == null) {
            return;
        }

        // 姓名
        String commentName = commentInfo.getNickName();
        if (commentInfo.isAuthor()) {
            holder.nameView.setText(Html.fromHtml(commentName
                    + this.context.getString(R.string.writer_self)));
        } else {
            holder.nameView.setText(commentName);
        }

        int titleWidth = this.measureTitleWidth(commentInfo);
        // The name's existing layout params are changed in place to the computed width.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        lp.width = titleWidth;

        int verifyDao = commentInfo.getMasterLevel();
        // Master levels 1 to 10 map to levelIcons[0] to levelIcons[9]; for example, level 3 uses
        // levelIcons[2]. Any other value hides the badge.
        if (verifyDao < 1 || verifyDao > 10) {
            holder.masterIcon.setVisibility(View.GONE);
        } else {
            holder.masterIcon.setVisibility(View.VISIBLE);
            holder.masterIcon.setImageDrawable(SkinManager.getInstance(this.context)
                .getSkinDrawable(SelfFragment.levelIcons[verifyDao - 1]));
        }

        // 等级
        int userLevel = commentInfo.getLevel();
        if (userLevel > 0) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText("LV." + userLevel);
        } else {
            holder.levelView.setVisibility(View.GONE);
        }

        // 标题
        holder.titleView.setText(commentInfo.getTitle());

        // 内容
        holder.contentView.setText(commentInfo.getContent());

        // 回复数目
        int commentCount = commentInfo.getReplyCount();
        if (commentCount <= 0) {
            // INVISIBLE rather than GONE keeps the space that measureTitleWidth reserved for the
            // count.
            holder.commentCountContainer.setVisibility(View.INVISIBLE);
            holder.commentCountText.setText(String.valueOf("0"));
        } else {
            holder.commentCountContainer.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(String.valueOf(commentCount));
        }

        // 时间
        String friendlyTimeString = DateTimeUtils.formatFriendlyTime(this.context, commentInfo.getTime());
        holder.timeView.setText(friendlyTimeString);

        // 头像
        String logoUrl = commentInfo.getAvatarUrl();
        // Resets the filter and placeholder so a recycled row does not keep the previous poster's
        // picture while the new one loads.
        holder.avatar.setColorFilter(null);
        holder.avatar.setImageResource(R.drawable.no_avatar);
        // A fresh StringBuilder for each bind is set as the name tag and handed to
        // loadImageWithTag; the row's callback compares it with the url it receives.
        StringBuilder kBuilder = new StringBuilder();
        holder.nameView.setTag(kBuilder);
        if (commentInfo.isVip()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadImageWithTag(kBuilder, 1,
                logoUrl, holder.imageCallback, -1, -1, 2, -1);
        // Listeners are replaced on every bind so that clicks use this position's commentInfo.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserHomePageActivity.startWithUserId(context, commentInfo.getUserId());
            }
        });
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserHomePageActivity.startWithUserId(context, commentInfo.getUserId());
            }
        });

        int isTop = commentInfo.getTopFlag();
        // Only a topFlag of 1 shows the pinned icon.
        if (isTop == 1) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }

        // 如果是最后一条留言则不显示分割线
        if (pos == getCount() - 1) {
            holder.gapView.setVisibility(View.GONE);
        } else {
            holder.gapView.setVisibility(View.VISIBLE);
        }
    }

}
