/*
 * Binds a flat list of CommentInfo rows to five row layouts: a section title, a top-level comment,
 * a reply, a "show more replies" row and a blank spacer. convert switches on the row's view type,
 * and the lookup helpers compare getValue() against the same constants. A top-level comment is
 * followed in the list by its reply, show-more and blank rows. The helpers rely on that grouping:
 * they find a comment by id, then walk forward until a row of another type. Rows with style 2 mark
 * a boundary where getVisibleComments and getLeadingItemCount stop, and click and context-menu
 * listeners come from setListeners and find the bound CommentInfo through the view's tag.
 */
package com.netease.library.ui.store.comment;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.library.service.model.CommentInfo;
import com.netease.library.ui.base.adapter.BaseMultiItemAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.activity.view.ExpandableTextView;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.stat.EventTracker;
import com.netease.social.activity.UserHomePageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserCommentAdapter extends BaseMultiItemAdapter<CommentInfo, BaseViewHolder> {

    /**
     * Row view types: convert switches on them, and the lookup helpers compare
     * CommentInfo.getValue() against them.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_SUB_ITEM = 3;
    private static final int TYPE_SHOW_MORE = 4;
    private static final int TYPE_BLANK = 5;

    /**
     * Article the comments belong to; it is sent with each praise request.
     */
    final String articleId;

    private View.OnClickListener itemClickListener;

    private View.OnCreateContextMenuListener contextMenuListener;

    /**
     * Expanded or collapsed state of long comment text, keyed by adapter position and shared by
     * every ExpandableTextView this adapter binds.
     */
    private final SparseBooleanArray expandedStates;

    private View.OnClickListener moreClickListener;

    public UserCommentAdapter(String articleId,@NonNull List<CommentInfo> data) {
        super(data);
        this.articleId = articleId;

        registerLayout(TYPE_TITLE, R.layout.view_user_comment_title);
        registerLayout(TYPE_ITEM, R.layout.view_user_comment_item);
        registerLayout(TYPE_SUB_ITEM, R.layout.view_user_comment_sub_item);
        registerLayout(TYPE_SHOW_MORE, R.layout.view_user_comment_sub_item_more);
        registerLayout(TYPE_BLANK, R.layout.view_user_comment_blank);
        expandedStates = new SparseBooleanArray();
    }

    /**
     * Listeners are applied only during binding, so rows already on screen keep the listener they
     * were bound with until they are rebound.
     */
    public void setListeners(View.OnClickListener itemListener, View.OnCreateContextMenuListener contextListener, View.OnClickListener moreListener) {
        this.moreClickListener = moreListener;
        this.itemClickListener = itemListener;
        this.contextMenuListener = contextListener;
    }

    /**
     * Returns -1 for an empty id or when no row matches. Matching goes through List.indexOf with a
     * CommentInfo built from the id, so it depends on how CommentInfo defines equality.
     */
    public int getPositionById(String commentId) {
        if (TextUtils.isEmpty(commentId))
            return -1;
        List<CommentInfo> data = getData();
        return data.indexOf(new CommentInfo(commentId));
    }

    /**
     * Finds the first top-level comment row whose style is 2. If there is none it returns 0, the
     * same value as a match on the first row, so a caller cannot tell the two apart.
     */
    public int getMasterCommentPosition() {
        int pos = 0;
        for (CommentInfo info : getData()) {
            if (info.getValue() == TYPE_ITEM) {
                if (info.getStyle() == 2) {
                    return pos;
                }
            }
            pos++;
        }
        return 0;
    }

    /**
     * Skips past the given comment's reply, show-more and blank rows. Example: for [title, A,
     * reply, reply, more, blank, B], A sits at 1, the scan skips 2 to 5 and returns 6. An unknown
     * id gives -1 + 1 = 0, so the scan starts at the top, and running off the end returns
     * data.size().
     */
    public int getNextTopLevelPosition(String commentId) {
        if (TextUtils.isEmpty(commentId)) {
            return getMasterCommentPosition();
        } else {
            List<CommentInfo> data = getData();
            int pos = getPositionById(commentId) + 1;
            int nextPos = pos;
            while (nextPos < data.size()) {
                CommentInfo info = data.get(nextPos);
                if (info.getValue() == TYPE_SUB_ITEM || info.getValue() == TYPE_SHOW_MORE
                        || info.getValue() == TYPE_BLANK) {
                    nextPos++;
                } else {
                    return nextPos;
                }
            }
            return nextPos;
        }
    }

    /**
     * The bounds check also catches the -1 from getPositionById, turning a missing id into null.
     */
    public CommentInfo getCommentById(String commentId) {
        if (TextUtils.isEmpty(commentId))
            return null;
        List<CommentInfo> data = getData();
        int pos = getPositionById(commentId);
        return pos >= 0 && pos < data.size() ? data.get(pos) : null;
    }

    /**
     * Returns the comment itself first, then each reply, show-more and blank row directly after
     * it, stopping at the first row of any other type. An empty list means the id was empty or not
     * found.
     */
    public List<CommentInfo> getSubComments(String commentId) {
        List<CommentInfo> result = new ArrayList<>();
        if (TextUtils.isEmpty(commentId))
            return result;
        List<CommentInfo> data = getData();
        int pos = getPositionById(commentId);
        if (pos < 0)
            return result;
        result.add(data.get(pos));
        int i = pos + 1;
        for (; i < data.size(); i++) {
            CommentInfo info = data.get(i);
            if (info.getValue() == TYPE_SUB_ITEM || info.getValue() == TYPE_SHOW_MORE
                    || info.getValue() == TYPE_BLANK) {
                result.add(info);
            } else
                break;
        }
        return result;
    }

    /**
     * Builds a new list and leaves the adapter data untouched. Rows are copied until the first
     * style-2 row, and after every top-level comment a synthetic CommentInfo is inserted whose id
     * is that comment's id plus "comment_more". Example: [title, A, reply] gives [title, A,
     * A+"comment_more", reply].
     */
    public List<CommentInfo> getVisibleComments() {
        List<CommentInfo> data = getData();
        List<CommentInfo> result = new ArrayList<>();
        for (CommentInfo info : data) {
            if (info.getStyle() == 2) {
                break;
            }
            result.add(info);
            if (info.getValue() == TYPE_ITEM) {
                result.add(new CommentInfo(info.getCommentId() + "comment_more"));
            }
        }
        return result;
    }

    /**
     * Counts the rows before the first style-2 row: the data size when there is no such row, and 0
     * when the first row has style 2.
     */
    public int getLeadingItemCount() {
        List<CommentInfo> data = getData();
        int count = 0;
        for (CommentInfo info : data) {
            if (info.getStyle() != 2) {
                count += 1;
            } else
                break;
        }
        return count;
    }

    /**
     * Returns the CommentInfo at position, or null when position is outside the data.
     */
    public CommentInfo getLayoutResId(int position) {
        List<CommentInfo> data = getData();
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CommentInfo comment) {
        switch (helper.getItemViewType()) {
            case TYPE_TITLE:
                // Style 1 selects the master-comment heading; any other style shows the
                // latest-comment heading.
                helper.setText(R.id.tv_title, context.getString(comment.getStyle() == 1?R.string.info_book_master_comment:R.string.info_book_latest_comment));
                break;
            case TYPE_ITEM:
                ImageView imgView = (ImageView) helper.getView(R.id.iv_avatar);
                // Taps on the avatar and on the nickname both open the author's home page, with
                // the profile built from the nickname and avatar carried by this comment.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUserProfileInfo profileInfo = new AppUserProfileInfo(comment.getNickName(), comment.getAvatar(), 0);
                        AppUserInfo userInfo = new AppUserInfo(comment.getUserId(), profileInfo);
                        UserHomePageActivity.startWithUserInfo(context, userInfo);
                        EventTracker.trackPoint("", new String[]{});
                    }
                });
                ImageLoader.loadAvatar(context, imgView, comment.getAvatar());

                // The grade is hidden when it is 0 or negative, but the rating is still set, so a
                // reused view always carries this row's value.
                helper.setVisible(R.id.rb_grade, comment.getGrade() > 0);
                helper.setRating(R.id.rb_grade, comment.getGrade());

                String nickName = comment.getDisplayName();
                TextView nickNameTv = (TextView) helper.getView(R.id.tv_nick_name);
                // Only the nickname is HTML-escaped. The self marker is a resource string appended
                // after escaping, so Html.fromHtml interprets any markup it holds.
                nickNameTv.setText(Html.fromHtml(comment.isSelf() ? (htmlText(nickName) + context.getString(R.string.writer_self)) : htmlText(nickName)));
                nickNameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUserProfileInfo profileInfo = new AppUserProfileInfo(comment.getNickName(), comment.getAvatar(), 0);
                        AppUserInfo userInfo = new AppUserInfo(comment.getUserId(), profileInfo);
                        UserHomePageActivity.startWithUserInfo(context, userInfo);
                        EventTracker.trackPoint("", new String[]{});
                    }
                });

                int masterLevel = comment.getMasterLevel();
                // Levels 1 to 10 map to levelIcons[level - 1], so level 3 uses levelIcons[2]. Any
                // other level hides the badge and skips the lookup, which keeps the index in
                // range.
                helper.setVisible(R.id.iv_master, masterLevel >= 1 && masterLevel <= 10);
                if (masterLevel >= 1 && masterLevel <= 10) {
                    SkinManager sm = SkinManager.getInstance(context);
                    helper.setImageDrawable(R.id.iv_master, sm.getSkinDrawable(com.netease.pris.fragments.SelfFragment.levelIcons[masterLevel - 1]));
                }
                helper.setVisible(R.id.iv_vip, comment.isPrivileged());

                // The text is set even when hidden, so level 0 binds "0" into an invisible view.
                helper.setVisible(R.id.tv_level, comment.getUserLevel() > 0);
                helper.setText(R.id.tv_level, comment.getUserLevel() + "");

                helper.getView(R.id.article_comment_praise_panel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // praising is one adapter-wide flag, so while any praise animation runs,
                        // praise taps on every row are ignored. Comments already praised ignore
                        // taps too.
                        if (praising || comment.isPraised()) {
                            return;
                        }
                        praising = true;
                        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.comment_praise_show);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The model changes only when the animation ends; until then the
                                // icon and count run ahead of the data.
                                comment.setPraised(true);
                                comment.setLikes(comment.getLikes() + 1);

                                praising = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Shows the praised icon and the incremented count at once, before the
                        // model is updated.
                        helper.setImageDrawable(R.id.iv_praise, SkinManager.getInstance(context).getSkinDrawable(R.drawable.subscription_good_ic_red));
                        helper.setText(R.id.tv_praise_count, String.valueOf(comment.getLikes() + 1));
                        helper.getView(R.id.iv_praise).startAnimation(anim);

                        // The request goes out at once, without waiting for the animation, and
                        // with null as the last argument; nothing in this adapter reacts to its
                        // response.
                        SocialTaskManager.praiseCommentRequest(2, articleId, comment.getCommentId(), null);
                        EventTracker.trackPoint("", new String[]{});
                    }
                });
                // These are reset from the model on every bind because views are reused. A rebind
                // before the animation ends shows the old count and icon again.
                helper.setVisible(R.id.tv_praise_count, comment.getLikes() > 0);
                helper.setText(R.id.tv_praise_count, String.valueOf(comment.getLikes()));
                helper.setImageDrawable(R.id.iv_praise, SkinManager.getInstance(context).getSkinDrawable(comment.isPraised() ? R.drawable.subscription_good_ic_red : R.drawable.subscription_good_ic));

                View contentView = helper.getView(R.id.article_comment_content);
                // An ExpandableTextView gets the shared expandedStates and this row's adapter
                // position; a plain TextView just shows the full text.
                if (contentView instanceof ExpandableTextView) {
                    ((ExpandableTextView) contentView).bindText(comment.getComment(), expandedStates, helper.getAdapterPosition());
                } else {
                    ((TextView) contentView).setText(comment.getComment());
                }

                // The quoted-passage block shows only when the comment carries selected text.
                helper.setVisible(R.id.layout_book_content_selected, !TextUtils.isEmpty(comment.getSelect()));
                if (!TextUtils.isEmpty(comment.getSelect())) {
                    // The label view is shown in the marker case and hidden otherwise, because a
                    // reused row may arrive in either state.
                    if (comment.getSelect().startsWith(context.getString(R.string.comment_book_selected2))) {
                        helper.setVisible(R.id.tv_book_content_comment, true);
                        // drop the leading selection marker and indent the rest
                        helper.setText(R.id.tv_book_content_selected, "　　　　　" + comment.getSelect().substring(6));
                    } else {
                        helper.setVisible(R.id.tv_book_content_comment, false);
                        helper.setText(R.id.tv_book_content_selected, comment.getSelect());
                    }
                }
                helper.setText(R.id.tv_time, DateTimeUtils.formatFriendlyTime(context, comment.getTime()));

                View itemView = helper.getItemView();
                // The comment travels in the tag so the shared click and context-menu listeners
                // can tell which row fired.
                itemView.setTag(comment);
                // With no listener set, a reused view keeps whatever listener it was given before.
                if (itemClickListener != null) {
                    itemView.setOnClickListener(itemClickListener);
                }
                if (contextMenuListener != null)
                    itemView.setOnCreateContextMenuListener(contextMenuListener);

                break;
            case TYPE_SUB_ITEM:
                Spanned content = null;

                String nickName1 = comment.getNickName();
                String toNickName = comment.getToNickName();

                View subCommentView = helper.getView(R.id.sub_item_comment_content);
                // With no reply target the one-name format is used; otherwise the format names
                // both author and target. Each skin picks its own variant, and every inserted
                // value is escaped first so user text appears literally.
                if (TextUtils.isEmpty(toNickName)) {
                    int strId = SkinManager.getInstance(context).isDefaultSkin() ? R.string.comment_reply_tonickname : R.string.comment_reply_tonickname_black;
                    content = Html.fromHtml(context.getResources().getString(strId, htmlText(nickName1), htmlText(comment.getComment())));
                } else {
                    int strId = SkinManager.getInstance(context).isDefaultSkin() ? R.string.comment_reply_nickname : R.string.comment_reply_nickname_black;
                    content = Html.fromHtml(context.getResources().getString(strId, htmlText(nickName1), htmlText(toNickName), htmlText(comment.getComment())));
                }

                if (subCommentView instanceof ExpandableTextView) {
                    ((ExpandableTextView) subCommentView).bindText(content, expandedStates, helper.getAdapterPosition());
                } else {
                    ((TextView) subCommentView).setText(content);
                }

                // For replies, the tag and listeners go on the text view rather than on the whole
                // row.
                subCommentView.setTag(comment);
                if (itemClickListener != null)
                    subCommentView.setOnClickListener(itemClickListener);
                if (contextMenuListener != null)
                    subCommentView.setOnCreateContextMenuListener(contextMenuListener);

                break;
            case TYPE_SHOW_MORE:
                TextView moreTv = (TextView) helper.getView(R.id.comment_sub_item_more_tv);
                // Hidden first so a reused view never shows stale text when no replies remain.
                helper.setVisible(R.id.comment_sub_item_more_view, false);
                // Remaining replies are the total reply count minus flag. For example, 12 replies
                // with flag 3 shows 9, while 3 with flag 3 keeps the row hidden.
                int replyCount = comment.getReplyCount() - comment.getFlag();
                if (replyCount > 0) {
                    helper.setVisible(R.id.comment_sub_item_more_view, true);

                    moreTv.setText(context.getString(R.string.comment_show_reply, replyCount + ""));
                }

                // The tag and listener are set even while the row is hidden.
                moreTv.setTag(comment);
                if (moreClickListener != null) {
                    moreTv.setOnClickListener(moreClickListener);
                }
                break;
        }
    }

    /**
     * Set on a praise tap and cleared when the animation ends; every row of this adapter shares
     * it.
     */
    boolean praising;

    /**
     * Escapes HTML special characters before the text goes into Html.fromHtml; a null input
     * returns null.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
