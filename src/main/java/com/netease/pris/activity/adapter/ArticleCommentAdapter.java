/*
 * Feeds a ListView with article comments split into two sections, each introduced by a group
 * header row showing that section's count: the first topCount entries of the backing list are the
 * top comments and the rest are the latest ones. getCount adds the two header rows, and
 * getItemViewType and getCommentAt map every list position either to a header or to a list index.
 * getView inflates or reuses a header or comment row, and bindComment fills a comment row: it
 * sizes the name using an off-screen copy of the row, loads the avatar through ImageLoader and
 * attaches click listeners. A praise click sends the request through SocialTaskManager and then
 * raises the like count locally through updatePraise.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.ShadowImageView;
import com.netease.pris.fragments.SelfFragment;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.ExpandableTextView;
import com.netease.pris.activity.view.UploadKey;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.social.activity.UserHomePageActivity;

import java.util.LinkedList;
import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter {

    /**
     * Backing list in display order: indices 0 to topCount - 1 hold the top comments and the
     * remaining indices hold the latest ones. The constructor replaces a null list with an empty
     * one, so the null checks further down only guard against a null passed to setItems.
     */
    private LinkedList<AppUserCommentInfo> items;
    private LayoutInflater inflater;
    Context context;
    /**
     * Shared expand state for ExpandableTextView rows, handed to bindText with the row's list
     * position as the key.
     */
    private SparseBooleanArray expandStates;

    private ColorMatrixColorFilter grayFilter;
    /**
     * Number of top comments at the head of items; it also fixes where the second header sits, at
     * position topCount + 1.
     */
    private int topCount;
    /**
     * Count shown in the latest header; addItem, removeById and setLatestCount adjust it, and it
     * is not recomputed from items.
     */
    private int latestCount;
    private boolean showRating;
    private int imageType;
    String replyPrefix = "";
    /**
     * Passed as the first argument of SocialTaskManager.praiseComment when a comment is praised;
     * set through setListParams.
     */
    int listMode = 0;
    String listKey;
    /**
     * Off-screen inflation of the comment row layout, used only by measureNameWidth to measure
     * header parts; it is never attached to the list.
     */
    private ViewGroup headerView;
    private CommentViewHolder headerHolder;
    /**
     * Screen width in pixels: the budget that measureNameWidth fits one header row into.
     */
    private int screenWidth;
    /**
     * Widths of the header row's fixed parts, read once from dimension resources and subtracted
     * from the screen width when the name has to be narrowed.
     */
    private int headPaddingLeft;
    private int iconContainerWidth;
    private int nameMarginLeft;
    private int vipMarginLeft;
    private int levelMarginLeft;
    String articleId;
    /**
     * Started on the praise icon after a praise click, but only when it is not null.
     */
    Animation fadeAnimation;
    boolean showReply;
    /**
     * The comment most recently praised through PraiseClickListener.
     */
    AppUserCommentInfo currentComment;

    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
     */
    public final int typeGroup = 0;
    public final int typeItem = 1;

    public ArticleCommentAdapter(Context context, LinkedList<AppUserCommentInfo> items) {
        this(context, items, false);
    }

    public ArticleCommentAdapter(Context context, LinkedList<AppUserCommentInfo> items, boolean showRating) {
        this(context, items, showRating, 0);
    }

    /**
     * latestCount starts as items.size() - topCount, so 10 comments with topCount 3 give 7. A
     * negative result, meaning more top slots than comments, falls back to topCount, and a null
     * list also gives topCount.
     */
    public ArticleCommentAdapter(Context context, LinkedList<AppUserCommentInfo> items, boolean showRating, int topCount) {
        this.context = context;
        this.showRating = showRating;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        if (this.items == null) {
            this.items = new LinkedList<AppUserCommentInfo>();
        }
        this.topCount = topCount;
        this.latestCount = items == null ? topCount : items.size() - topCount;
        if (latestCount < 0) {
            latestCount = topCount;
        }
        // A colour matrix with zero saturation yields a grayscale filter.
        ColorMatrix filterMatrix = new ColorMatrix();
        filterMatrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(filterMatrix);
        expandStates = new SparseBooleanArray();
        // initHeader must run before any row is bound, because measureNameWidth works on the
        // holder that it creates.
        initHeader();
        screenWidth = DeviceUtils.getScreenSize(this.context)[0];

        headPaddingLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_head_container_left_padding);
        iconContainerWidth = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_icon_container_width);
        nameMarginLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_name_container_left_margin);
        vipMarginLeft = this.context.getResources().getDimensionPixelSize(R.dimen.ui_comment_list_item_vip_left_margin);
        levelMarginLeft = this.context.getResources().getDimensionPixelSize(
                R.dimen.ui_comment_list_item_level_left_margin);
    }

    private void initHeader() {
        // Inflated without a parent. Only the four views that share the header line with the name
        // are looked up.
        headerView = (ViewGroup) inflater.inflate(R.layout.ui_comment_list_item, null);
        headerHolder = new CommentViewHolder(this);
        headerHolder.vipIcon = (ImageView) headerView.findViewById(R.id.icon_vip_icon);
        headerHolder.nameView = (TextView) headerView.findViewById(R.id.article_comment_name);
        headerHolder.levelView = (TextView) headerView.findViewById(R.id.textView_level);
        headerHolder.praisePanel = headerView.findViewById(R.id.article_comment_praise_panel);
    }

    // Width for the name view so that the whole header row fits the screen, or WRAP_CONTENT.
    private int measureNameWidth(AppUserCommentInfo comment) {
        // The header parts are filled the way bindComment fills the visible row, so that the
        // widths measured here match what that row will need.
        final String name = comment.getName();
        if (comment.isSelf()) {
            headerHolder.nameView.setText(Html.fromHtml(name + context.getString(R.string.writer_self)));
        } else {
            headerHolder.nameView.setText(name);
        }

        int level = comment.getUserLevel();
        if (level > 0) {
            headerHolder.levelView.setVisibility(View.VISIBLE);
            headerHolder.levelView.setText("LV." + level);
        } else {
            headerHolder.levelView.setVisibility(View.GONE);
        }

        if (comment.isHighRank()) {
            headerHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            headerHolder.vipIcon.setVisibility(View.GONE);
        }

        TextView praiseCountView = (TextView) headerHolder.praisePanel.findViewById(R.id.article_comment_praise_count_text);
        int praiseCount = comment.getLikes();
        if (praiseCount > 0) {
            praiseCountView.setText(String.valueOf(praiseCount));
            praiseCountView.setVisibility(View.VISIBLE);
        } else {
            praiseCountView.setText("");
            praiseCountView.setVisibility(View.GONE);
        }

        // UNSPECIFIED is passed as the whole measure spec, so each view reports its natural,
        // unconstrained width.
        headerHolder.nameView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int nameViewWidth = headerHolder.nameView.getMeasuredWidth();
        // The level label, VIP icon and praise panel add width only when they are shown; the
        // praise panel is measured in every case.
        int containerWidth = nameViewWidth + headPaddingLeft + iconContainerWidth + nameMarginLeft;
        int levelWidth = 0;
        if (level > 0) {
            headerHolder.levelView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            levelWidth = headerHolder.levelView.getMeasuredWidth() + levelMarginLeft;
        }
        containerWidth += levelWidth;

        int vipWidth = 0;
        if (comment.isHighRank()) {
            headerHolder.vipIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            vipWidth = headerHolder.vipIcon.getMeasuredWidth() + vipMarginLeft;
        }
        containerWidth += vipWidth;

        headerHolder.praisePanel.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int praiseWidth = headerHolder.praisePanel.getMeasuredWidth();
        containerWidth += praiseWidth;

        // Example: screen 1080, padding 30, icon container 120, name margin 20, level 60 + 10, VIP
        // 40 + 10 and praise panel 100 leave 690 for the name. A name 800 wide totals 1190, so the
        // name is narrowed to 690; a name 600 wide totals 990, fits, and gets WRAP_CONTENT.
        if (containerWidth <= screenWidth) {
            return FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            int width = screenWidth - headPaddingLeft - iconContainerWidth - nameMarginLeft - levelWidth - vipWidth
                    - praiseWidth;
            // If the other parts alone already fill the screen, no positive width remains, and
            // WRAP_CONTENT is returned instead of a zero or negative width.
            if (width <= 0) {
                return FrameLayout.LayoutParams.WRAP_CONTENT;
            } else {
                return width;
            }
        }
    }

    public void setListParams(int mode, String key) {
        listMode = mode;
        listKey = key;
    }

    /**
     * The refresh is requested only when a top section exists; with topCount 0 both headers hide
     * their content panel, so the new count would not be visible.
     */
    public void setLatestCount(int count) {
        latestCount = count;
        if (topCount > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the second header and changes how positions map to list indices. It neither refreshes
     * the list nor adjusts latestCount.
     */
    public void setTopCount(int topCount) {
        this.topCount = topCount;
    }

    public int getTopCount() {
        return topCount;
    }

    public void setArticleId(String id) {
        articleId = id;
    }

    public void clear() {
        // Empties the list but leaves topCount and latestCount as they were.
        items.clear();
        notifyDataSetChanged();
    }

    public LinkedList<AppUserCommentInfo> getItems() {
        return items;
    }

    public void setItems(LinkedList<AppUserCommentInfo> items) {
        // Replaces the backing list without refreshing the view or recomputing either count.
        this.items = items;
    }

    public void addItem(AppUserCommentInfo item) {
        // Index topCount is the first slot of the latest section, so the new comment heads the
        // latest comments. With topCount 3 it becomes items[3], shown at list position 5.
        items.add(topCount, item);
        ++latestCount;
        notifyDataSetChanged();
    }

    public void addTopItems(List<AppUserCommentInfo> tops) {
        if (tops == null || tops.size() == 0)
            return;

        // Inserting from the last element backwards at one fixed index keeps the tops in their
        // given order: for [A, B], B goes in first and A then lands before it, giving A, B from
        // items[topCount]. topCount itself is left unchanged.
        for (int i = tops.size() - 1; i >= 0; --i) {
            items.add(topCount, tops.get(i));
        }
        notifyDataSetChanged();
    }

    public void addItems(List<AppUserCommentInfo> lst) {
        if (lst == null || lst.size() == 0)
            return;
        // Appends after the end of the latest section; latestCount is not changed here.
        items.addAll(lst);
        notifyDataSetChanged();
    }

    public void removeById(String commentId) {
        if (commentId == null || items == null || items.size() == 0)
            return;
        // Matches are collected during the scan and removed only afterwards, so each top-or-latest
        // decision uses the index from the unmodified list. Every match, duplicates included,
        // lowers one of the two counters.
        LinkedList<AppUserCommentInfo> toDelete = new LinkedList<AppUserCommentInfo>();
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCommentId().equals(commentId)) {
                toDelete.add(items.get(i));
                found = true;
                if (i < topCount) {
                    --topCount;
                } else {
                    --latestCount;
                }
            }
        }
        if (found) {
            items.removeAll(toDelete);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Two extra rows for the best and latest group headers, so an empty list still yields 2.
        return (items == null ? 0 : items.size()) + 2;
    }

    public int getCommentCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getCommentAt(position);
    }

    /**
     * Positions above topCount + 1 come after both headers, so 2 is subtracted; positions 1 to
     * topCount come after only the first header, so 1 is subtracted. With topCount 3, position 1
     * gives items[0], position 3 gives items[2] and position 5 gives items[3].
     */
    public AppUserCommentInfo getCommentAt(int position) {
        int itemType = getItemViewType(position);
        if (itemType == typeGroup) {
            return null;
        } else {
            // Skip the group header rows before this position
            int index;
            if (position > topCount + 1) {
                index = position - 2;
            } else {
                index = position - 1;
            }

            AppUserCommentInfo comment = null;
            if (items != null && items.size() > 0) {
                // An index past the end is clamped to the last comment; an empty or null list
                // yields null.
                if (index >= items.size()) {
                    index = items.size() - 1;
                }
                comment = items.get(index);
            }
            return comment;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // With topCount 0, positions 0 and 1 are both headers and the comments start at position
        // 2.
        if (position == 0 || position == topCount + 1) {
            return typeGroup;
        } else {
            return typeItem;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        // The comment is looked up for every position; for header rows it is null and is not used.
        AppUserCommentInfo comment = getCommentAt(position);

        View view = null;
        if (itemType == typeGroup) {
            view = getGroupView(convertView, position);
        } else {
            view = getCommentView(convertView, comment, position);
        }

        return view;
    }

    private View getGroupView(View convertView, int position) {
        GroupViewHolder holder;
        // A recycled view is reused only when its tag is a GroupViewHolder; otherwise a new header
        // view is inflated.
        if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
            convertView = inflater.inflate(R.layout.article_comment_list_group_view_layout, null);
            holder = new GroupViewHolder(this);
            holder.groupNameView = (TextView) convertView.findViewById(R.id.groupNameTv);
            holder.contentPanel = convertView.findViewById(R.id.contentPanel);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Position 0 is the best header and shows topCount; the other header, at topCount + 1,
        // shows latestCount.
        if (position == 0) {
            holder.groupNameView.setText(context.getString(R.string.article_comment_group_best, topCount));
        } else {
            holder.groupNameView.setText(context.getString(R.string.article_comment_group_latest, latestCount));
        }

        // Both headers hide their content panel when there are no top comments.
        if (topCount <= 0) {
            holder.contentPanel.setVisibility(View.GONE);
        } else {
            holder.contentPanel.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private View getCommentView(View convertView, AppUserCommentInfo comment, int position) {
        CommentViewHolder holder = null;
        // Only a null convertView is inflated. ListView hands back recycled views by view type,
        // and group rows report typeGroup, so a recycled view here is expected to carry a
        // CommentViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_comment_list_item, null);
            holder = new CommentViewHolder(this);
            holder.avatarView = (ShadowImageView) convertView.findViewById(R.id.article_comment_image);
            holder.masterIcon = (ImageView) convertView.findViewById(R.id.icon_master);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.icon_vip_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.article_comment_name);
            holder.levelView = (TextView) convertView.findViewById(R.id.textView_level);
            holder.contentView = convertView.findViewById(R.id.article_comment_content);
            holder.replyNameView = (TextView) convertView.findViewById(R.id.article_comment_replyname);
            holder.timeView = (TextView) convertView.findViewById(R.id.article_comment_time);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.praisePanel = convertView.findViewById(R.id.article_comment_praise_panel);
            holder.origContentView = (TextView) convertView.findViewById(R.id.orig_comment_content);
            holder.origContainer = convertView.findViewById(R.id.orig_comment_container);
            holder.origDeleteStatus = convertView.findViewById(R.id.orig_delete_status);
            holder.highlightsContainer = convertView.findViewById(R.id.highlights_container);
            holder.highlightsContentView = (TextView) convertView.findViewById(R.id.highlights_content);

            // The praise panel's tag holds its PraiseViewHolder; PraiseClickListener reads it back
            // from the clicked view. One listener is attached per row view and serves every
            // comment later bound to that row.
            if (holder.praisePanel != null) {
                PraiseViewHolder phldr = new PraiseViewHolder(this);
                holder.praisePanel.setTag(phldr);
                phldr.countView = (TextView) holder.praisePanel.findViewById(R.id.article_comment_praise_count_text);
                phldr.imageView = (ImageView) holder.praisePanel.findViewById(R.id.article_comment_praise_image);
                holder.praisePanel.setOnClickListener(new PraiseClickListener(this));
            }

            TextView targetView = holder.nameView;
            ShadowImageView icon = holder.avatarView;
            // One callback per row view, tied to that row's name and avatar views and reused
            // across binds.
            ImageCallback iconCallback = new ImageCallback(this, targetView, icon);
            holder.imageCallback = iconCallback;
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        bindComment(holder, comment, position);

        return convertView;
    }

    private void updatePraise(AppUserCommentInfo comment) {
        // Marks every item with the praised id as selected and adds one like to each, so a comment
        // present in both sections shows the praise in both places. The refresh then rebinds the
        // rows with the red icon and the new count.
        if (comment == null)
            return;

        final String commentId = comment.getCommentId();
        for (AppUserCommentInfo ac : items) {
            if (ac.getCommentId().equals(commentId)) {
                ac.setSelected(true);
                ac.setLikes(ac.getLikes() + 1);
            }
        }
        notifyDataSetChanged();
    }

    private void bindComment(CommentViewHolder holder, AppUserCommentInfo item, final int position) {
        if (holder == null || item == null)
            return;

        // The rating bar appears only when ratings are enabled and the comment has a positive
        // grade.
        if (showRating && item.getGrade() > 0) {
            holder.ratingBar.setRating(item.getGrade());
            holder.ratingBar.setVisibility(View.VISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
        }

        final String name = item.getName();
        if (item.isSelf()) {
            holder.nameView.setText(Html.fromHtml(name + context.getString(R.string.writer_self)));
        } else {
            holder.nameView.setText(name);
        }

        // The width is written into the name view's existing LayoutParams object rather than
        // passed back through setLayoutParams.
        int nameWidth = measureNameWidth(item);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
        lp.width = nameWidth;

        int level = item.getMasterLevel();
        // Only levels 1..10 show an icon, and each level maps to SelfFragment.levelIcons[level - 1]. For
        // example, level 3 uses index 2.
        if (level >= 1 && level <= 10) {
            holder.masterIcon.setVisibility(View.VISIBLE);
            int iconID = SelfFragment.levelIcons[level - 1];
            holder.masterIcon.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(iconID));
        } else {
            holder.masterIcon.setVisibility(View.GONE);
        }

        level = item.getUserLevel();
        if (level > 0) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setText("LV." + level);
        } else {
            holder.levelView.setVisibility(View.GONE);
        }

        // A reply shows its own text together with the quoted original. A deleted original shows
        // only the delete status; otherwise '@' plus the original author's name and a separator
        // appears as a clickable reply name and in front of the original text.
        if (item.getOriginalComment() != null) {
            holder.origContainer.setVisibility(View.VISIBLE);
            String commentRef = item.getComment();
            if (holder.contentView instanceof ExpandableTextView) {
                ((ExpandableTextView) holder.contentView).bindText(commentRef, expandStates, position);
            } else {
                ((TextView) holder.contentView).setText(commentRef);
            }
            if (item.getOriginalComment().isDeleted()) {
                holder.origDeleteStatus.setVisibility(View.VISIBLE);
                holder.replyNameView.setVisibility(View.GONE);
                holder.origContentView.setVisibility(View.GONE);
            } else {
                String origCommentRef = "@" + item.getOriginalComment().getName() + "\uff1a";
                holder.origDeleteStatus.setVisibility(View.GONE);
                holder.replyNameView.setText(origCommentRef);
                holder.replyNameView.setVisibility(View.VISIBLE);
                holder.replyNameView.setOnClickListener(new ReplyClickListener(this, item));

                holder.origContentView.setVisibility(View.VISIBLE);
                holder.origContentView.setText(origCommentRef + item.getOriginalComment().getComment());
            }
        } else {
            holder.origContainer.setVisibility(View.GONE);
            holder.replyNameView.setVisibility(View.GONE);
            // Only a top comment bound at position 0 gets replyPrefix in front of its text.
            if (position == 0 && item.isTop()) {
                if (holder.contentView instanceof ExpandableTextView) {
                    ((ExpandableTextView) holder.contentView).bindText(replyPrefix + item.getComment(), expandStates,
                            position);
                } else {
                    ((TextView) holder.contentView).setText(replyPrefix + item.getComment());
                }
            } else {
                if (holder.contentView instanceof ExpandableTextView) {
                    ((ExpandableTextView) holder.contentView).bindText(item.getComment(), expandStates, position);
                } else {
                    ((TextView) holder.contentView).setText(item.getComment());
                }
            }
        }

        // The highlights block appears only when the select text is non-empty; TextUtils.isEmpty
        // treats null as empty.
        String highlightsText = item.getSelect();
        if (TextUtils.isEmpty(highlightsText)) {
            holder.highlightsContainer.setVisibility(View.GONE);
        } else {
            holder.highlightsContainer.setVisibility(View.VISIBLE);
            holder.highlightsContentView.setText(highlightsText);
        }

        if (holder.praisePanel != null) {
            PraiseViewHolder phldr = (PraiseViewHolder) holder.praisePanel.getTag();
            // The count view's tag carries the bound comment, so a click praises whichever comment
            // the recycled row shows at that moment.
            phldr.countView.setTag(item);
            int imgResId = R.drawable.subscription_good_ic;
            // A selected comment, as set by updatePraise, gets the red icon, and zero likes hides
            // the count.
            if (item.isSelected()) {
                imgResId = R.drawable.subscription_good_ic_red;
            }
            Drawable img = SkinManager.getInstance(context).getSkinDrawable(imgResId);
            phldr.imageView.setImageDrawable(img);
            phldr.countView.setText(String.valueOf(item.getLikes()));
            phldr.countView.setVisibility(item.getLikes() > 0 ? View.VISIBLE : View.GONE);
        }

        // Turns the comment's time value into display text through
        // DateTimeUtils.formatFriendlyTime.
        String showTime = DateTimeUtils.formatFriendlyTime(context, item.getTime());
        holder.timeView.setText(showTime);

        // The avatar's tag records the comment id and the position of this bind.
        UploadKey key = new UploadKey();
        key.key = item.getCommentId();
        key.position = position;
        holder.avatarView.setTag(key);
        String url = item.getAvatarUrl();
        // Clearing the filter and setting the placeholder first means a recycled row does not keep
        // the previous comment's avatar until the new image arrives.
        holder.avatarView.setColorFilter(null);
        holder.avatarView.setImageResource(R.drawable.no_avatar);
        // A fresh StringBuilder becomes the name view's tag and is handed to loadImageWithTag.
        // ImageCallback compares the tag's text with the key it receives, and each bind installs a
        // different builder.
        StringBuilder sb = new StringBuilder();
        holder.nameView.setTag(sb);

        if (item.isHighRank()) {
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImageWithTag(sb, 1, url, holder.imageCallback, -1, -1, 2,
                imageType);
        // Listeners are recreated on every bind so that they capture the comment currently shown.
        holder.avatarView.setOnClickListener(new AvatarClickListener(this, position, item));

        holder.nameView.setOnClickListener(new NameClickListener(this, item));
    }

    /** Views of a group header row. */
    static class GroupViewHolder {
        final ArticleCommentAdapter adapter;
        TextView groupNameView;
        View contentPanel;

        GroupViewHolder(ArticleCommentAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /** Views of a comment row. */
    static class CommentViewHolder {
        final ArticleCommentAdapter adapter;
        ShadowImageView avatarView;
        ImageView vipIcon;
        ImageView masterIcon;
        TextView nameView;
        TextView levelView;
        View contentView;
        TextView replyNameView;
        TextView timeView;
        RatingBar ratingBar;
        View praisePanel;
        TextView origContentView;
        View origContainer;
        View origDeleteStatus;
        View highlightsContainer;
        TextView highlightsContentView;
        ImageCallback imageCallback;

        CommentViewHolder(ArticleCommentAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /** The praise button of a row; its count view's tag holds the bound comment. */
    static class PraiseViewHolder {
        final ArticleCommentAdapter adapter;
        TextView countView;
        ImageView imageView;

        PraiseViewHolder(ArticleCommentAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /** Shows a loaded avatar while the name view still carries the tag of this request. */
    static class ImageCallback implements com.netease.image.ImageCallback {
        final ArticleCommentAdapter adapter;
        final TextView targetView;
        final ShadowImageView icon;

        ImageCallback(ArticleCommentAdapter adapter, TextView targetView, ShadowImageView icon) {
            this.adapter = adapter;
            this.targetView = targetView;
            this.icon = icon;
        }

        @Override
        public boolean checkRequest(String hashKey, int hashCode) {
            // The tag is the StringBuilder set by bindComment; its text must equal the key, and a
            // null tag never matches. The hashCode argument is not consulted.
            Object tag = targetView.getTag();
            return tag != null && tag.toString().equals(hashKey);
        }

        @Override
        public void onBitmapLoaded(String url, Bitmap bmp) {
            // The url serves as the key. On a mismatch the row no longer matches this request, so
            // the bitmap is dropped.
            if (bmp != null && checkRequest(url, 0)) {
                icon.setImageBitmap(bmp);
            }
        }
    }

    /** Praises the row's comment once, then shows the new count. */
    static class PraiseClickListener implements View.OnClickListener {
        final ArticleCommentAdapter adapter;

        PraiseClickListener(ArticleCommentAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Reads the PraiseViewHolder from the panel's tag, then reads the comment that
            // bindComment put on its count view.
            PraiseViewHolder phldr = (PraiseViewHolder) v.getTag();
            AppUserCommentInfo comment = (AppUserCommentInfo) phldr.countView.getTag();
            // Comments that are already selected are ignored, so each comment can be praised only
            // once until its selected flag changes.
            if (comment == null || comment.isSelected()) {
                return;
            }
            // No result from the request is checked before the local update and the animation
            // follow.
            SocialTaskManager.praiseComment(adapter.listMode, adapter.articleId, comment.getCommentId(), null);
            adapter.currentComment = comment;
            adapter.updatePraise(comment);
            if (adapter.fadeAnimation != null) {
                phldr.imageView.startAnimation(adapter.fadeAnimation);
            }
        }
    }

    /** Opens the home page of the author of the comment that this one answers. */
    static class ReplyClickListener implements View.OnClickListener {
        final ArticleCommentAdapter adapter;
        final AppUserCommentInfo item;

        ReplyClickListener(ArticleCommentAdapter adapter, AppUserCommentInfo item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            AppUserCommentInfo orig = item.getOriginalComment();
            // Nothing happens when the original comment or its user id is missing.
            if (orig != null && !TextUtils.isEmpty(orig.getUserId())) {
                UserHomePageActivity.startWithUserId(adapter.context, orig.getUserId());
            }
        }
    }

    /** The avatar opens the author's home page, as the name does. */
    static class AvatarClickListener extends NameClickListener {
        AvatarClickListener(ArticleCommentAdapter adapter, int position, AppUserCommentInfo item) {
            super(adapter, item);
        }
    }

    /** Opens the home page of the comment's author. */
    static class NameClickListener implements View.OnClickListener {
        final ArticleCommentAdapter adapter;
        final AppUserCommentInfo item;

        NameClickListener(ArticleCommentAdapter adapter, AppUserCommentInfo item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when the user id is null or empty.
            if (!TextUtils.isEmpty(item.getUserId())) {
                UserHomePageActivity.startWithUserId(adapter.context, item.getUserId());
            }
        }
    }
}
