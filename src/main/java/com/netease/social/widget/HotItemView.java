/*
 * Renders one ranked hot item as either an article (itemType 0) or a book (any other value),
 * chosen once in the constructor. initViews inflates a shared layout, shows only the matching
 * container and looks up only that type's child views. The other type's fields therefore stay
 * null, and setNews or setBook must match the construction type. bind colours the rank label by
 * list position, fills the type's views and starts a cover load keyed by imageKey, which
 * HotItemImageCallback checks to drop stale bitmaps. A click on the middle area opens the article
 * or book page and records tracking events.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.b.subscribe.BookTagHelper;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.task.TaskManager;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.ArticleInfo;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.data.HotInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.DensityUtil;
import com.netease.service.task.ServiceFacade;
import com.netease.social.utils.SocialUtils;

public class HotItemView extends LinearLayout implements View.OnClickListener {

    TextView topText;

    TextView hotCountText;

    LinearLayout picLayout;

    ShadowImageView picImage;

    TextView contentText;

    TextView fromText;

    ShadowImageView bookPicImage;

    LinearLayout uploadNameLayout;

    MultiLineEllipsisTextView uploadBookNameText;

    ImageView bookTagImage;

    TextView bookNameText;

    TextView bookAuthorText;

    TextView bookTypeText;

    TextView bookSizeAndDownloadText;

    TextView bookShareNameText;

    ImageView commentIconImage;

    TextView commentCountText;

    RatingBar ratingBar;

    LinearLayout middleLayout;

    private Context context;

    /**
     * 0 means article and anything else means book. It is fixed at construction and read by
     * HotItemImageCallback to pick the target image view.
     */
    int itemType;

    /**
     * Set by bind and read by onClick.
     */
    HotInfo hotInfo;

    /**
     * Passed unchanged to ActionTracker on click; it stays null unless setStatisticInterface is
     * called.
     */
    String statisticInterface;

    /**
     * Tag of the current cover request, shared with HotItemImageCallback. Both load methods clear
     * it before loading.
     */
    StringBuilder imageKey = new StringBuilder();

    /**
     * One serial from TaskManager per view, passed with every cover load.
     */
    private int imageLoadFlag = TaskManager.nextSerial();

    private ImageCallback imageCallback = new HotItemImageCallback(this);

    /**
     * Article cover size computed in initViews; book covers are requested with -1 instead.
     */
    int imageWidth;

    int imageHeight;

    int bookIconWidth;

    int bookIconHeight;

    /**
     * Rank label colours are resolved from the skin once in initViews; bind only applies them.
     */
    int topColor;

    int secondTopColor;

    int thirdTopColor;

    /**
     * itemType must be set before initViews, which branches on it.
     */
    public HotItemView(Context context, int itemType) {
        super(context);
        this.context = context;
        this.itemType = itemType;
        initViews();
    }

    private void initViews() {
        Resources res = context.getResources();

        // 计算大小
        int iconLeftRightPadding = res
                .getDimensionPixelSize(R.dimen.sub_default_icon_image_multi_margin);
        int imageLeftRightPadding = res
                .getDimensionPixelSize(R.dimen.sub_default_multi_images_leftright);
        int imageCount = 3;
        // Three images in a row have two gaps between them.
        int imageMargin = iconLeftRightPadding * (imageCount - 1);

        DisplayMetrics dm = res.getDisplayMetrics();
        // Takes the screen width, subtracts both outer paddings and the two gaps, and splits the
        // rest three ways. Every operand is an int, so the division truncates before the float is
        // stored. With a width of 1080, outer padding 30 and gap 10, (1080 - 60 - 20) / 3 gives
        // 333, and the height below becomes (int)(333 * 0.8) = 266.
        float imageRealWidth = (dm.widthPixels - 2 * imageLeftRightPadding - imageMargin)
                / imageCount;

        topColor = SkinManager.getInstance(context).getSkinColor(
                R.color.social_square_first_top_text_color);
        secondTopColor = SkinManager.getInstance(context).getSkinColor(
                R.color.social_square_second_top_text_color);
        thirdTopColor = SkinManager.getInstance(context).getSkinColor(
                R.color.social_square_third_top_text_color);

        imageWidth = (int) imageRealWidth;
        imageHeight = (int) (imageRealWidth * 0.8f);
        bookIconWidth = res.getDimensionPixelSize(R.dimen.trends_square_item_book_icon_width);
        bookIconHeight = context.getResources().getDimensionPixelSize(
                R.dimen.trends_square_item_book_icon_height);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout params are not applied; explicit
        // MATCH_PARENT params are given when it is added.
        LinearLayout hotNewsLayout = (LinearLayout) mInflater.inflate(
                R.layout.social_hot_news_item, null);
        LinearLayout.LayoutParams hotNewsLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(hotNewsLayout, hotNewsLayoutParams);

        RelativeLayout newsContainer = (RelativeLayout) hotNewsLayout
                .findViewById(R.id.relativeLayout_news);
        RelativeLayout bookContainer = (RelativeLayout) hotNewsLayout
                .findViewById(R.id.relativeLayout_book);

        // 类型 0 为资讯，其余为书籍
        if (itemType == 0) {
            newsContainer.setVisibility(View.VISIBLE);
            bookContainer.setVisibility(View.GONE);

            picLayout = (LinearLayout) hotNewsLayout.findViewById(R.id.linearLayout_pic);
            picImage = (ShadowImageView) hotNewsLayout.findViewById(R.id.imageView_pic);
            // The cast assumes picImage sits in a LinearLayout. Setting the size here applies the
            // computed cover size before the first layout.
            LinearLayout.LayoutParams picImageLayoutParams = (LinearLayout.LayoutParams) picImage
                    .getLayoutParams();
            picImageLayoutParams.width = imageWidth;
            picImageLayoutParams.height = imageHeight;
            contentText = (TextView) hotNewsLayout.findViewById(R.id.textView_content);
            fromText = (TextView) hotNewsLayout.findViewById(R.id.textView_from);

        } else {
            newsContainer.setVisibility(View.GONE);
            bookContainer.setVisibility(View.VISIBLE);

            bookPicImage = (ShadowImageView) hotNewsLayout.findViewById(R.id.imageView_book_pic);
            uploadNameLayout = (LinearLayout) hotNewsLayout
                    .findViewById(R.id.linearLayout_upload_name_region);
            uploadBookNameText = (MultiLineEllipsisTextView) hotNewsLayout
                    .findViewById(R.id.multiLineEllipsisTextView_upload_book_name);
            // Names of uploaded books wrap to at most two lines.
            uploadBookNameText.setMaxLines(2);
            bookTagImage = (ImageView) hotNewsLayout.findViewById(R.id.book_item_tag);
            bookNameText = (TextView) hotNewsLayout.findViewById(R.id.textView_book_name);
            bookAuthorText = (TextView) hotNewsLayout.findViewById(R.id.textView_book_author);
            bookTypeText = (TextView) hotNewsLayout.findViewById(R.id.textView_book_type);
            bookSizeAndDownloadText = (TextView) hotNewsLayout
                    .findViewById(R.id.textView_upload_book_size_and_download_count);
            bookShareNameText = (TextView) hotNewsLayout
                    .findViewById(R.id.textView_upload_book_share_name);
            commentIconImage = (ImageView) hotNewsLayout.findViewById(R.id.imageView_comment_icon);
            commentCountText = (TextView) hotNewsLayout.findViewById(R.id.textView_comment_count);
            ratingBar = (RatingBar) hotNewsLayout.findViewById(R.id.ratingBar_book);
        }

        // Only the middle area is clickable. It and the rank and hot-count labels exist for both
        // item types.
        middleLayout = (LinearLayout) hotNewsLayout.findViewById(R.id.linearLayout_middle);
        middleLayout.setOnClickListener(this);
        topText = (TextView) hotNewsLayout.findViewById(R.id.textView_top);
        hotCountText = (TextView) hotNewsLayout.findViewById(R.id.textView_hot_count);

    }

    public void bind(HotInfo info, int position) {
        hotInfo = info;
        topText.setText(info.getPrimaryDesc());
        // Position 0 gets topColor, positions 1 to 3 get secondTopColor, and 4 and above get
        // thirdTopColor. A negative position also falls into the second branch.
        if (position == 0) {
            topText.setTextColor(topColor);
        } else if (position < 4) {
            topText.setTextColor(secondTopColor);
        } else {
            topText.setTextColor(thirdTopColor);
        }

        String hotCountStr = info.getSecondaryDesc();
        if (hotCountStr == null) {
            hotCountStr = "";
        }
        hotCountText.setText(hotCountStr);

        if (itemType == 0) {
            setNews(info);
        } else {
            setBook(info);
        }
    }

    public void setStatisticInterface(String statisticInterface) {
        this.statisticInterface = statisticInterface;
    }

    /**
     * info.getArticle() is dereferenced three times, so it must not be null, and the view must
     * have been built with itemType 0 or contentText is null.
     */
    public void setNews(HotInfo info) {
        loadNewsImage(info.getArticle());
        contentText.setText(info.getArticle().getTitle());
        fromText.setText(info.getArticle().getSource());
    }

    public void setBook(HotInfo info) {
        loadBookImage(info.getBook());
        bookNameText.setText(info.getBook().getTitle());

        // Uploaded books show the size, the download count and possibly the sharer in place of
        // author and category.
        if (info.getBook().isUpload()) {
            bookAuthorText.setVisibility(View.GONE);
            bookTypeText.setVisibility(View.GONE);

            bookSizeAndDownloadText.setVisibility(View.VISIBLE);
            // The formatted size, a slash, then the download count formatted into
            // book_download_counts.
            bookSizeAndDownloadText.setText(DensityUtil.formatSize(info.getBook().getSize()) + "/"
                    + context.getString(R.string.book_download_counts,
                            Long.valueOf(info.getBook().getDownloadTimes())));
            // Private or deleted uploads hide the sharer line.
            if (info.getBook().isPrivacy() || info.getBook().isDeleted()) {
                bookShareNameText.setVisibility(View.GONE);
            } else {
                bookShareNameText.setVisibility(View.VISIBLE);

                // When ServiceFacade's display name equals the sharer's user id, the book is
                // labelled as the user's own share; otherwise the sharer's name is formatted into
                // book_other_share.
                if (ServiceFacade.getInstance()
                        .getDisplayName().equals(info.getBook().getSharerUserId())) { // 我
                    bookShareNameText.setText(R.string.book_my_share);
                } else {
                    bookShareNameText.setText(context
                            .getString(R.string.book_other_share, info.getBook().getSharerName()));
                }
            }
        } else { // 非上传用户的书籍
            bookAuthorText.setVisibility(View.VISIBLE);
            bookTypeText.setVisibility(View.VISIBLE);
            bookSizeAndDownloadText.setVisibility(View.GONE);
            bookShareNameText.setVisibility(View.GONE);

            bookAuthorText.setText(info.getBook().getAuthor());
            bookTypeText.setText(info.getBook().getCategory());
        }

        // The count badge uses getAccessTimes; a count of zero or less hides both the icon and the
        // number.
        int commentCount = info.getBook().getAccessTimes();
        if (commentCount > 0) {
            commentIconImage.setVisibility(View.VISIBLE);
            commentCountText.setVisibility(View.VISIBLE);
            String cc = SocialUtils.formatCount(commentCount);
            commentCountText.setText(cc);
        } else {
            commentIconImage.setVisibility(View.GONE);
            commentCountText.setVisibility(View.GONE);
        }
        // The rating is set for every book, uploaded or not.
        ratingBar.setRating(info.getBook().getRank());
    }

    @Override
    public void onClick(View v) {
        // Relies on bind having stored hotInfo. Articles are logged with a last argument of 2 and
        // books with 1, each with the statistic interface and the item's id.
        switch (v.getId()) {
            case R.id.linearLayout_middle:
                if (itemType == 0) {
                    Article article = hotInfo.getArticle().toArticle();
                    ArticleContentActivity.start(context, article);
                    ActionTracker.logEvent(4132, statisticInterface,
                            article.getId(), 2);
                    EventTracker.trackSelfHotArticleItemClick();
                } else {
                    Subscribe subscribe = hotInfo.getBook().toSubscribe();
                    SubsInfoActivity.start(context, subscribe);
                    ActionTracker.logEvent(4132, statisticInterface,
                            subscribe.getId(), 1);
                    EventTracker.trackSelfHotBookItemClick();
                }
                break;
        }
    }

    private void loadNewsImage(ArticleInfo info) {
        // Clears the previous cover first so a reused view never shows a stale image.
        picImage.setImageBitmap(null);
        imageKey.delete(0, imageKey.length());
        String url = info.getCoverImageUrl();

        // A null or blank URL hides the whole picture area and returns with the key already
        // cleared.
        if (url == null || url.trim().length() == 0) {
            picLayout.setVisibility(View.GONE);
            picImage.setVisibility(View.GONE);
            return;
        }
        picLayout.setVisibility(View.VISIBLE);
        picImage.setVisibility(View.VISIBLE);
        // Requested at the computed imageWidth by imageHeight.
        ImageLoader.getInstance().loadImageWithTag(imageKey,
                ImageLoader.withLocalFlag(2, true),
                url, imageCallback, imageWidth, imageHeight,
                1, imageLoadFlag);
    }

    private void loadBookImage(BookInfo info) {
        // The placeholder cover stays if the URL is blank or the load yields no bitmap.
        bookPicImage.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(
                R.drawable.book_cover_default));
        imageKey.delete(0, imageKey.length());
        String url = info.getCoverUrl();

        if (url != null && url.trim().length() > 0) {
            // Book covers are requested with -1 for both sizes, unlike article covers.
            ImageLoader.getInstance().loadImageWithTag(imageKey,
                    ImageLoader.withLocalFlag(2, true),
                    url, imageCallback, -1, -1, 1, imageLoadFlag);
        }

        int tagIcon = BookTagHelper.getBookTagIcon(false, info.isReduce(),
                info.isSales(), false, info.isShare());
        // BookTagHelper returns -1 when there is no tag icon to show.
        if (tagIcon == -1) {
            bookTagImage.setVisibility(View.GONE);
        } else {
            bookTagImage.setVisibility(View.VISIBLE);
            bookTagImage.setImageResource(tagIcon);
        }

        if (info.isDefaultPic()) { // 显示默认的占位图，这时要显示书名
            uploadNameLayout.setVisibility(View.VISIBLE);
            uploadBookNameText.setText(info.getTitle());
        } else { // 显示来自网络的图片
            // The title is cleared so a reused view does not keep the previous book's name under a
            // network cover.
            uploadNameLayout.setVisibility(View.GONE);
            uploadBookNameText.setText("");
        }
    }
}
