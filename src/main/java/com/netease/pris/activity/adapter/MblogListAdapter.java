/*
 * Binds a list of posts from a cursor, each row showing either an information-flow ad or a post
 * with author, time, avatar, optional cover and HTML content. newView inflates a row and caches
 * its views in a MblogItemHolder tagged on the row; bindView reads an Article from the cursor and
 * fills that holder. Long content is split by a ContentEllipsizeListener created on each bind,
 * which reads the holder back from the content view's tag. Icon sizes come from dimension
 * resources read once in the constructor, and onRelease drops the context and inflater.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.a.AdProvider;
import com.netease.pris.activity.view.InformationFlowAdView;
import com.netease.pris.activity.view.TextViewEx;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.service.task.ServiceFacade;

import java.util.Date;

public class MblogListAdapter extends RefreshCursorAdapter {
    public static final String TAG = MblogListAdapter.class.getSimpleName();

    private Context context;

    private LayoutInflater inflater;

    public MblogListAdapter(final Context context, final Cursor cursor, final boolean requery) {
        super(context, cursor, requery);
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Width and height of each icon come from the same dimension, so avatars and covers are
        // loaded square.
        profileSize = this.profileWidth = this.context.getResources()
                .getDimensionPixelSize(R.dimen.sub_mblog_item_profile_width_size);

        coverSize = this.coverWidth = this.context.getResources()
                .getDimensionPixelSize(R.dimen.sub_mblog_item_cover_width_size);

    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        final MblogItemHolder holder = (MblogItemHolder) view.getTag();

        final Article bean = new Article(cursor);

        try {
            holder.divider
                    .setBackgroundDrawable(SkinManager.getInstance(this.context).getSkinDrawable(
                            R.drawable.line_2px_neirongzhongxin));
            // An ad row needs both the ad flag and a valid ad and hides the normal post container;
            // an ad that fails the validity check is shown as a regular post row.
            if (bean.isAD() && AdProvider.isArticleAdValid(bean)) {
                addAdItem(bean.getAdItem());
                holder.adView.setImageSize(-1, -1);
                holder.adView.setVisibility(View.VISIBLE);
                holder.adView.setData(bean, holder.imageCacheId);
                holder.container.setVisibility(View.GONE);
            } else {
                holder.adView.setVisibility(View.GONE);
                holder.container.setVisibility(View.VISIBLE);

                holder.userName.setText(bean.getMBlogUserName());
                if (bean.isRetweeted()) {
                    // Two leading spaces separate the label from the user name; non-retweets clear
                    // it so a recycled row shows no stale label.
                    holder.retweetLabel.setText("  " + this.context.getString(R.string.sub_mblog_retweet));
                } else {
                    holder.retweetLabel.setText(null);
                }

                // Only a positive timestamp is formatted; otherwise the time view is not updated.
                if (bean.getUpdateTime() > 0) {
                    final Date date = new Date(bean.getUpdateTime());
                    holder.commentTime.setText(DateTimeUtils.getFriendlyDateText(this.context, date));
                }

                // Every non-ad bind passes the holder's previous id, if any, to the ImageLoader
                // and takes a fresh one from the pending task count, which both icons then use.
                if (holder.imageCacheId > 0) {
                    ImageLoader.getInstance().enqueueTask(holder.imageCacheId, 1);
                }
                holder.imageCacheId = ServiceFacade.getPendingTaskCount();

                final String profileUrl = bean.getMBlogUserProfileUrl();
                // Reloading is skipped when the same URL is already drawn, so rebinding an
                // unchanged row keeps its bitmap.
                if (!holder.profileIcon.isSameUrl(profileUrl)
                        || (holder.profileIcon.getDrawable() == null)) {
                    holder.profileIcon.setShadowBitmap((Drawable) null, true);
                    holder.profileIcon.setProperty(1, profileWidth, profileSize,
                            2, holder.imageCacheId);
                    holder.profileIcon.setIconUrl(profileUrl);
                }

                final String coverImage = bean.getNormalFormatCoverImage();
                if (!TextUtils.isEmpty(coverImage)) {
                    holder.coverIcon.setVisibility(View.VISIBLE);
                    if (!holder.coverIcon.isSameUrl(coverImage)
                            || (holder.coverIcon.getDrawable() == null)) {
                        holder.coverIcon.setShadowBitmap((Drawable) null, true);
                        holder.coverIcon.setProperty(2,
                                coverWidth, coverSize, 2,
                                holder.imageCacheId);
                        holder.coverIcon
                                .setIconUrlWithMode(coverImage, true);
                    }
                } else {
                    holder.coverIcon.setVisibility(View.GONE);
                }

                String content = bean.getContent();
                // Set before the listener is created so that the listener's check against
                // holder.article matches this bind.
                holder.article = bean;
                if (TextUtils.isEmpty(content)) {

                    // The listener and tag are cleared and the second view hidden, so no part of a
                    // previous post's text remains.
                    holder.contentView.setVisibility(View.GONE);
                    holder.contentView.setTextOnMeasure(null);
                    holder.contentView.setText(null);
                    holder.contentView.setTag(null);
                    holder.secondContent.setVisibility(View.GONE);
                } else {
                    int color;
                    // Read and unread posts use different skin colors, applied to both content
                    // views.
                    if (bean.isRead()) {
                        color = SkinManager.getInstance(this.context).getSkinColor(R.color.mblog_item_content_read_color);
                    } else {
                        color = SkinManager.getInstance(this.context).getSkinColor(R.color.mblog_item_content_unread_color);
                    }

                    if (bean.isRetweeted() && (bean.getMBlogRetweetName() != null)) {
                        // A retweet gets its source name prepended in bold, in the content color
                        // and followed by a colon, before the text is parsed as HTML.
                        content = String.format(
                                "<font color='#%06x'><b>%s: </b></font>", color,
                                bean.getMBlogRetweetName()) + content;
                    }

                    holder.contentView.setVisibility(View.VISIBLE);
                    // The tag must be the holder before the text is set, because the listener
                    // finds the holder through this tag.
                    holder.contentView.setTag(holder);
                    holder.contentView.setTextOnMeasure(new ContentEllipsizeListener(this, bean));
                    holder.contentView.setTextColor(color);
                    holder.secondContent.setTextColor(color);
                    holder.contentView.setText(Html.fromHtml(content));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * profileSize equals profileWidth and coverSize equals coverWidth; all four are set once in
     * the constructor.
     */
    private int profileSize;

    private int coverSize;

    private int profileWidth;

    private int coverWidth;

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // Inflated against the parent without attaching, so the list itself adds the row.
        final View view = inflater.inflate(R.layout.ui_subssource_mblog, parent, false);

        final MblogItemHolder holder = new MblogItemHolder(this);
        // Zero means no previous image id, so the first bind enqueues nothing.
        holder.imageCacheId = 0;

        holder.profileIcon = (UrlImageView) view.findViewById(R.id.mblog_profile);
        holder.profileIcon.setImageNeedBackground(true);
        holder.profileIcon.setNeedAlphaAnimation(true);

        holder.userName = (TextView) view.findViewById(R.id.mblog_user_name);
        holder.retweetLabel = (TextView) view.findViewById(R.id.mblog_zhuanfa);

        holder.commentTime = (TextView) view.findViewById(R.id.mblog_comment_time);
        holder.contentView = (TextViewEx) view.findViewById(R.id.mblog_content1);

        holder.coverIcon = (UrlImageView) view.findViewById(R.id.mblog_cover);
        holder.coverIcon.setImageNeedBackground(true);
        holder.coverIcon.setNeedAlphaAnimation(true);

        holder.secondContent = (TextView) view.findViewById(R.id.mblog_content2);
        holder.articleTitle = (TextView) view.findViewById(R.id.mblog_article_title);

        holder.divider = view.findViewById(R.id.line);

        holder.adView = (InformationFlowAdView) view.findViewById(R.id.information_flow_ad_view);
        holder.container = (RelativeLayout) view.findViewById(R.id.mblog_relative);

        view.setTag(holder);
        return view;
    }

    @Override
    public Object getItem(final int position) {
        Object lastItem = null;
        // Positions outside 0 to getCount() - 1 give null instead of reaching the cursor.
        if (position < getCount() && position >= 0) {
            final Cursor cursor = (Cursor) super.getItem(position);
            lastItem = new Article(cursor);
        }

        return lastItem;
    }

    @Override
    public void onRelease() {
        this.inflater = null;
        this.context = null;
    }

}
