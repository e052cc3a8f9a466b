/*
 * Binds one AppMyComment to a comment row. The constructor looks up the row's child views once and
 * registers itself as their click listener, so one holder can be reused for many items; bind then
 * fills those views for a given comment and list position. bind loads the avatar through
 * ImageLoader, keyed by imageKey, which CommentImageCallback reads to drop stale bitmaps. The
 * original comment's deleted state is applied before the source-type switch, and that switch only
 * adjusts the rating bar when nothing was deleted. Clicks become action codes 0, 1 or 2 and go to
 * the listener along with the bound comment and position.
 */
package com.netease.social.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TaskManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppMyComment;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.pris.social.data.ZhuantiInfo;

public class CommentItemHolder implements View.OnClickListener {

    private Context context;

    /** 评论条目布局view */
    private View itemView;

    /** 整个block分割线 */
    private View line;

    /** 头像 */
    ShadowImageView avatarImage;

    /** vip用户小图标 */
    private ImageView vipIcon;

    /** 用户名称 */
    private TextView nameText;

    /** 时间 */
    private TextView praiseCountText;

    /** 内容 */
    private TextView contentText;

    /** 时间 */
    private TextView timeText;

    /** 星级 */
    private RatingBar ratingBar;

    /** 评论原文 */
    private TextView origContentText;

    /** 分割虚线 */
    private View dashLine;

    /** 来自： 图标 */
    private ImageView fromIcon;

    /** 来自： 文本 */
    private TextView fromText;

    /**
     * Visible only when the original comment reports itself deleted; applyDeletedState sets its
     * visibility on every bind.
     */
    private View origDeleteStatus;

    /**
     * Null until setListener is called; onClick skips the callback while it is null.
     */
    private CommentClickListener listener;

    /**
     * The comment and position last passed to bind. onClick forwards these two values to the
     * listener.
     */
    AppMyComment comment;

    int position;

    /**
     * Tag of the current avatar request, shared with CommentImageCallback. bind clears it before
     * each load, so a bitmap still arriving for the previously bound comment no longer matches and
     * is dropped.
     */
    StringBuilder imageKey = new StringBuilder();

    /**
     * One serial taken from TaskManager per holder and passed as the last argument of every avatar
     * load this holder makes.
     */
    private int imageLoadFlag = TaskManager.nextSerial();

    private ImageCallback imageCallback = new CommentImageCallback(this);

    int imageWidth;

    int imageHeight;

    /**
     * 绑定控件
     *
     * @param view
     */
    public CommentItemHolder(View view) {
        // The view must contain every id looked up in bindViews. A missing id yields null from
        // findViewById, and the setOnClickListener calls there then throw.
        itemView = view;
        context = view.getContext();
        bindViews();

    }

    /**
     * Resolves every child view once. The icon container, comment head container, name text and
     * comment container each get this holder as their click listener, and onClick tells them apart
     * by id.
     */
    private void bindViews() {

        View view = itemView;

        View iconContainer = view.findViewById(R.id.icon_container);
        iconContainer.setOnClickListener(this);

        avatarImage = (ShadowImageView) view.findViewById(R.id.article_comment_image);
        vipIcon = (ImageView) view.findViewById(R.id.icon_vip_icon);

        View commentHeadContainer = view.findViewById(R.id.comment_head_container);
        commentHeadContainer.setOnClickListener(this);
        nameText = (TextView) view.findViewById(R.id.article_comment_name);
        nameText.setOnClickListener(this);
        praiseCountText = (TextView) view.findViewById(R.id.article_comment_praise_count_text);

        contentText = (TextView) view.findViewById(R.id.article_comment_content);
        timeText = (TextView) view.findViewById(R.id.article_comment_time);

        View container = view.findViewById(R.id.comment_container);
        container.setOnClickListener(this);

        ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        origContentText = (TextView) view.findViewById(R.id.orig_comment_content);
        dashLine = view.findViewById(R.id.view_dashLine);
        fromIcon = (ImageView) view.findViewById(R.id.imageView_from_icon);
        fromText = (TextView) view.findViewById(R.id.textView_from);
        origDeleteStatus = view.findViewById(R.id.orig_delete_status);
        line = view.findViewById(R.id.line);

    }

    /**
     * 绑定数据
     *
     */
    public void bind(AppMyComment comment, boolean showLine, int position) {
        this.comment = comment;
        this.position = position;

          // The placeholder is set before any load so a reused holder never shows the previous
          // comment's avatar while the new one is fetched. With a null or blank URL the
          // placeholder stays and no request is made.
          String avatarUrl = getAvatarUrl();
         // 加载头像
          avatarImage.setImageResource(R.drawable.no_avatar);
          imageKey.delete(0, imageKey.length());
          if (avatarUrl != null && avatarUrl.trim().length() > 0) {
        	  ImageLoader.getInstance().loadImageWithTag(imageKey, 1, avatarUrl,
                          imageCallback,imageWidth, imageHeight,1, imageLoadFlag);
              }
          // The VIP badge shows only for high-rank commenters; without comment info it is hidden.
          if(comment.getCommentInfo() != null && comment.getCommentInfo().isHighRank()) {
              vipIcon.setVisibility(View.VISIBLE);
          } else {
              vipIcon.setVisibility(View.GONE);
          }
          line.setVisibility( showLine ?View.VISIBLE :View.GONE); //分块的分割线
          // The divider colour is read from the skin again on each bind.
          line.setBackgroundColor(SkinManager.getInstance(context).getSkinColor(
  				R.color.article_comment_group_item_divider_line_color));
          nameText.setText(getName());
          // Relative time of the comment. getTime falls back to the current time when comment info
          // is missing.
          praiseCountText.setText( DateTimeUtils.
          getRelativeTimeText(context, Long.valueOf(getTime())));

          {

              // Praised items show the content in timeText and hide contentText. The two views
              // swap roles, so exactly one of them carries the text.
              if(comment.getCommentInfo() != null && comment.getCommentInfo().isPraised()) {
                  contentText.setVisibility(View.GONE);
                  timeText.setVisibility(View.VISIBLE);
                  timeText.setText(getContent());
              } else {
                  contentText.setVisibility(View.VISIBLE);
                  timeText.setVisibility(View.GONE);
                  contentText.setText(getContent());
              }
          }

          origContentText.setText(getOriginalText());

          // getActionInfo must not return null; its type selects the source icon and label below.
          AppActionInfo actionInfo = this.comment.getActionInfo();

          int actionType = actionInfo.getActionInfoType();

          // Must run before the switch. It resets the rating bar, the original text and the
          // deleted marker for this row, and the switch only touches the rating bar when
          // hasDeleted is false.
          boolean hasDeleted =  applyDeletedState(comment); // 是否已经删除 显示删除的文案
          // Only the types 0, 1, 2 and 4 are handled. For any other value the source icon and text
          // keep what the row showed before.
          switch (actionType) {

              case 0: // 文章
                  // Articles never show a rating, even though applyDeletedState may have just made
                  // the bar visible.
                  ratingBar.setVisibility(View.GONE);
                  fromIcon.setImageDrawable(SkinManager.getInstance(context).
                          getSkinDrawable(R.drawable.message_comment_icon_text));
                  fromText.setText(context.getString(R.string.my_comment_original_text) + ": "
                          + getArticleTitle(actionInfo));
                  break;
              case 1: // 刊物
                  if(!hasDeleted) {
                      // A grade of 0 hides the bar; getOriginalRating also returns 0 when there is
                      // no original comment. A grade of 3.5, for example, shows three and a half
                      // stars.
                      float grade = getOriginalRating();
                          if(grade == 0) {
                              ratingBar.setVisibility(View.GONE);
                          } else {
                          ratingBar.setVisibility(View.VISIBLE);
                                      ratingBar.setRating(grade);
                        }
                  }
                  fromIcon.setImageDrawable(SkinManager.getInstance(context).
                          getSkinDrawable(R.drawable.message_comment_icon_rss));
                  fromText.setText(context.getString(R.string.my_comment_subscribe) +
                          ": " + getSourceName(actionInfo));
                  break;
              case 2: // 书籍
                  // Same rating rule as for sources: hidden at 0, otherwise shown with the grade.
                  if(!hasDeleted) {
                      float grade = getOriginalRating();
                          if(grade == 0) {
                              ratingBar.setVisibility(View.GONE);
                          } else {
                              ratingBar.setVisibility(View.VISIBLE);
                                      ratingBar.setRating(grade);
                          }
                  }
                  fromIcon.setImageDrawable(SkinManager.getInstance(context).
                          getSkinDrawable(R.drawable.message_comment_icon_book));
                  fromText.setText(context.getString(R.string.my_comment_book) +
                          ": " + getBookName(actionInfo));
                  break;
              case 4: // 专题
                  // Same rating rule as for sources and books.
                  if(!hasDeleted) {
                      float grade = getOriginalRating();
                      if(grade == 0) {
                              ratingBar.setVisibility(View.GONE);
                      } else {
                              ratingBar.setVisibility(View.VISIBLE);
                                      ratingBar.setRating(grade);
                         }
                  }
                  fromIcon.setImageDrawable(SkinManager.getInstance(context).
                          getSkinDrawable(R.drawable.message_comment_icon_special));
                  fromText.setText(context.getString(R.string.my_comment_topic)+ ": " + getTopicName(actionInfo));
                  break;


          }

    }

    /**
     * 用户名称
     *
     * @return
     */
    private String getName() {
        AppUserCommentInfo info = comment.getCommentInfo();
        String name = "";
        if (info != null) {
            name = info.getName();
        }
        name = name.trim();
        return name;
    }

    /**
     * 获取评论时间
     *
     * @return
     */
    private long getTime() {
        AppUserCommentInfo info = comment.getCommentInfo();
        // Defaults to the current time, so a comment without info is shown with the relative time
        // for now.
        long time = System.currentTimeMillis();
        if (info != null) {
            time = info.getTime();
        }
        return time;
    }

    /**
     * 获取用户头像
     *
     * @return
     */
    private String getAvatarUrl() {
        AppUserCommentInfo info = comment.getCommentInfo();
        // Null without comment info, which makes bind skip the avatar load.
        String url = null;
        if (info != null) {
            url = info.getAvatarUrl();
        }
        return url;
    }

    /**
     * 获取评论内容
     *
     * @return
     */
    private String getContent() {
        AppUserCommentInfo info = comment.getCommentInfo();
        String content = null;
        if (info != null) {
            content = info.getComment();
        }
        // Null comment text becomes an empty string before trimming, so callers get a non-null
        // value.
        if (content == null) {
            content = "";
        }
        content = content.trim();
        return content;
    }

    /**
     * 评论原文标题
     *
     * @return
     */
    private String getOriginalText() {
        // Builds the original-comment line from the my_comment_ori label. Missing info, a missing
        // original or null text give the label plus ":" alone, and a deleted original appends the
        // deleted text. Otherwise the trimmed text follows ": ", so " nice " becomes the label
        // plus ": nice".
        AppUserCommentInfo info = comment.getCommentInfo();
        String str = null;
        if (info == null) {
            str = context.getString(R.string.my_comment_ori) +":" ;
        } else {
            AppUserCommentInfo original = info.getOriginalComment();
            if (original == null) { // 可能原始评论被删除
                str = context.getString(R.string.my_comment_ori) +":" ;
            } else {
                if(original.isDeleted()) {
                    str = context.getString(R.string.my_comment_ori) +
                            ":" + context.getString(R.string.my_comment_already_deleted);

                 } else {
                    str = original.getComment();
                    if (str == null) {
                        str = context.getString(R.string.my_comment_ori) +":" ;
                    } else {
                        str = context.getString(R.string.my_comment_ori) + ": " + str.trim();
                    }
                }
            }
        }
        return str;
    }

    /**
     * 评论原文星级
     *
     * @return
     */
    private float getOriginalRating() {
        AppUserCommentInfo info = comment.getCommentInfo();
        // 0 means no rating, and bind hides the bar for it.
        float star = 0;
        if (info != null) {
            AppUserCommentInfo original = info.getOriginalComment();
            if (original != null) {
                star = original.getGrade();
            }
        }
        return star;
    }

    /**
     * 获取来自 文章的名字
     *
     * @return
     */
    private String getArticleTitle(AppActionInfo actionInfo) {
        // Empty string when the article info or its title is missing; the result is trimmed either
        // way.
        String name = null;
        ArticleInfo info = actionInfo.getArticleInfo();
        if (info == null) {
            name = "";
        } else {
            name = info.getTitle();
            if (name == null) {
                name = "";
            }
        }
        name = name.trim();
        return name;
    }

    /**
     * 获取来自 刊物的名字
     *
     * @return
     */
    private String getSourceName(AppActionInfo actionInfo) {
        // Same fallback as getArticleTitle, applied to the source info.
        String name = null;
        SourceInfo info = actionInfo.getSourceInfo();
        if (info == null) {
            name = "";
        } else {
            name = info.getTitle();
            if (name == null) {
                name = "";
            }
        }
        name = name.trim();
        return name;
    }

    /**
     * 获取来自 book的名字
     *
     * @return
     */
    private String getBookName(AppActionInfo actionInfo) {
        // Same fallback as getArticleTitle, applied to the book info.
        String name = null;
        BookInfo info = actionInfo.getBookInfo();
        if (info == null) {
            name = "";
        } else {
            name = info.getTitle();
            if (name == null) {
                name = "";
            }
        }
        name = name.trim();
        return name;
    }

    /**
     * 获取来自 专题的名字
     *
     * @return
     */
    private String getTopicName(AppActionInfo actionInfo) {
        // Same fallback as getArticleTitle, applied to the topic info.
        String name = null;
        ZhuantiInfo info = actionInfo.getZhuantiInfo();
        if (info == null) {
            name = "";
        } else {
            name = info.getTitle();
            if (name == null) {
                name = "";
            }
        }
        name = name.trim();
        return name;
    }

    /**
     * 根据用户删除状态做处理
     * @param myComment
     * @return
     */
    private boolean applyDeletedState(AppMyComment myComment) {
        // Sets all three views in both outcomes, so a reused holder never keeps the previous
        // comment's deleted state. Returns true only when an original comment exists and reports
        // itself deleted; missing info or a missing original counts as not deleted.
        boolean deleted = false;
        AppUserCommentInfo info = myComment.getCommentInfo();
        if (info != null) {
            AppUserCommentInfo originInfo = info.getOriginalComment();
            if(originInfo != null) {
                if(originInfo.isDeleted()) {
                    origDeleteStatus.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    origContentText.setVisibility(View.GONE);
                    deleted = true;
                }
            }
        }
        if(!deleted) { // 未发现删除  还原
            origDeleteStatus.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            origContentText.setVisibility(View.VISIBLE);
        }
        return deleted;
    }
    @Override
    public void onClick(View v) {
        // The icon area and the nickname both map to action 0, the head container to 1 and the
        // rest of the comment area to 2, matching the codes documented on CommentClickListener.
        switch (v.getId()) {
            case R.id.icon_container: // 整个图标区域点击
            case R.id.article_comment_name: // 昵称点击
                if(listener != null) {
                    listener.onCommentAction(0,
                            this.comment, position);
                }
                break;
            case R.id.comment_head_container: // 评论头点击
                if(listener != null) {
                    listener.onCommentAction(1,
                            this.comment, position);
                }
                break;
            case R.id.comment_container: // 点击图标以外其他地方
                if(listener != null) {
                    listener.onCommentAction(2,
                            this.comment, position);
                }
                break;
        }

    }

    public View getItemView() {
        return itemView;
    }

    /**
     * May be set at any time; clicks that happen before it is set are dropped.
     */
    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }




}
