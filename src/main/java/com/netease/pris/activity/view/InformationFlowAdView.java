/*
 * Shows one advertisement row of an article feed by inflating one layout with five alternative
 * sub-layouts: full banner, banner, block (or block-for-album), three-picture and video. setData
 * takes an Article, keeps its AdItem, and setAdView reports the item, records the style number
 * and, for the styles it knows, shows the matching sub-layout, hides the rest and fills in the
 * image and title. Every image load is skipped when the same URL already has a drawable, so
 * binding the same ad again does not reload it. For style 13 a locally cached video plays once per
 * article id, tracked by VideoCacheManager's auto-played flag; otherwise the cover image shows,
 * and updateAd, onError and setVisibility move between these two states.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.Log.Logger;
import com.netease.framework.SkinManager;
import com.netease.image.video.VideoCacheManager;
import com.netease.juvpris.R;
import com.netease.pris.a.AdActionHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.image.BitmapUtils;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.stat.EventTracker;

/**
 * Listens for MediaPlayer errors so a failed video falls back to its cover image, and for clicks
 * on the three video views registered in initViews.
 */
public class InformationFlowAdView extends FrameLayout
        implements MediaPlayer.OnErrorListener, View.OnClickListener {

    private Context context;
    private AdItem adItem;
    private Article article;
    /**
     * Style number of the last successful bind; setAdView assigns it only after the image-URL
     * check passes, and setAdTitle and setVisibility read it.
     */
    private int adStyle;
    /**
     * Row position passed to setProperty on every image load.
     */
    private int position;
    /**
     * Size of each picture in the three-picture style; read only by loadImageView and 0 until
     * setImageSize runs.
     */
    private int imageWidth, imageHeight;
    /**
     * Chooses the album block layout and the one-line title format; must be set before setData
     * because setAdView and setAdTitle read it during the bind.
     */
    private boolean fromAlbum = false;
    /**
     * Background of the volume icon, started in playVideo and stopped when this view is hidden.
     */
    private AnimationDrawable volumeAnimation;

    private RelativeLayout bannerFullLayout, videoLayout, bannerLayout, blockLayout, blockAlbumLayout;
    private LinearLayout multiLayout;

    private TextView bannerAdLabel, bannerTitle, videoTitle, videoPrompt, multiTitle;
    // for block ad style;
    private TextView blockAdLabel, blockTitle, blockAlbumTitle, blockAlbumAdLabel;
    private UrlGifImageView bannerImage, multiImage1, multiImage2, multiImage3, videoCoverImage, bannerFullImage, blockImage,
            blockAlbumImage;
    private ImageView videoIcon, videoVolumeIcon;
    private AdVideoView videoView;

    // video url
    private String videoUrl;


    public InformationFlowAdView(Context context) {
        super(context);
        initViews(context);
    }

    public InformationFlowAdView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews(context);
    }

    public InformationFlowAdView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initViews(context);
    }

    /**
     * Inflates the layout attached to this frame, so every sub-layout is a child of this view and
     * their visibility decides which one shows. Each image except the full banner gets a
     * placeholder background, and only the video title, cover and player get this view as click
     * listener.
     */
    private void initViews(final Context context) {
        this.context = context;
        LayoutInflater infater = LayoutInflater.from(context);
        View v = infater.inflate(R.layout.information_flow_ad, this, true);
        // banner full view
        bannerFullLayout = (RelativeLayout) v.findViewById(R.id.ad_banner_full);
        bannerFullImage = (UrlGifImageView) v.findViewById(R.id.ad_banner_image_full);
        bannerAdLabel = (TextView) v.findViewById(R.id.tv_ad);
        // banner layout
        bannerLayout = (RelativeLayout) v.findViewById(R.id.ad_banner_rl);
        bannerTitle = (TextView) v.findViewById(R.id.ad_banner_title);
        bannerImage = (UrlGifImageView) v.findViewById(R.id.ad_banner_image);

        // video layout
        videoLayout = (RelativeLayout) v.findViewById(R.id.ad_video_rl);
        videoTitle = (TextView) v.findViewById(R.id.ad_video_title);
        videoPrompt = (TextView) v.findViewById(R.id.ad_video_prompt);
        videoCoverImage = (UrlGifImageView) v.findViewById(R.id.ad_video_image);
        videoView = (AdVideoView) v.findViewById(R.id.ad_video_video);
        videoIcon = (ImageView) v.findViewById(R.id.ad_video_icon);
        videoVolumeIcon = (ImageView) v.findViewById(R.id.ad_video_volume);

        // multi picture layout
        multiLayout = (LinearLayout) v.findViewById(R.id.ad_multi_ll);
        multiTitle = (TextView) v.findViewById(R.id.ad_multi_title);
        multiImage1 = (UrlGifImageView) v.findViewById(R.id.ad_multi_image1);
        multiImage2 = (UrlGifImageView) v.findViewById(R.id.ad_multi_image2);
        multiImage3 = (UrlGifImageView) v.findViewById(R.id.ad_multi_image3);

        // block layout
        blockLayout = (RelativeLayout) v.findViewById(R.id.ad_block_rl);
        blockTitle = (TextView) v.findViewById(R.id.ad_block_title);
        blockImage = (UrlGifImageView) v.findViewById(R.id.ad_block_image);
        blockAdLabel = (TextView) v.findViewById(R.id.tv_block_ad);

        // block album layout
        blockAlbumLayout = (RelativeLayout) v.findViewById(R.id.ad_block_album_rl);
        blockAlbumImage = (UrlGifImageView) v.findViewById(R.id.ad_block_album_image);
        blockAlbumTitle = (TextView) v.findViewById(R.id.ad_block_album_title);
        blockAlbumAdLabel = (TextView) v.findViewById(R.id.tv_block_album_ad);

        bannerImage.setBackgroundResource(R.drawable.contents_nopic);
        blockAlbumImage.setBackgroundResource(R.drawable.contents_nopic);
        blockImage.setBackgroundResource(R.drawable.contents_nopic);
        videoCoverImage.setBackgroundResource(R.drawable.contents_nopic);
        multiImage1.setBackgroundResource(R.drawable.contents_nopic);
        multiImage2.setBackgroundResource(R.drawable.contents_nopic);
        multiImage3.setBackgroundResource(R.drawable.contents_nopic);

        videoTitle.setOnClickListener(this);
        videoCoverImage.setOnClickListener(this);
        videoView.setOnClickListener(this);

    }

    public Article getArticle() {
        return article;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setFromAlbum(boolean fromAlbum) {
        this.fromAlbum = fromAlbum;
    }

    /**
     * Arguments are height first, then width. Passing -1 for both computes a three-across size:
     * for a 1080 px screen, sideMargin 30 and imageMargin 15 outside an album, width is (1080 - 60
     * - 30) / 3 = 330 and height is (int)(330 * 0.74) = 244. Any other pair is stored as given.
     */
    public void setImageSize(int height, int width) {
        if (height == -1 && width == -1) {
            int imageMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.sub_default_icon_image_multi_margin);
            int sideMargin = context.getResources().
                    getDimensionPixelSize(R.dimen.sub_default_multi_images_leftright);
            // three images in a row; the side margins are left out inside an album
            imageWidth = (context.getResources().getDisplayMetrics().widthPixels - (fromAlbum ? 0 : sideMargin) * 2
                    - imageMargin * 2) / 3;
            imageHeight = (int) ((float) imageWidth * 0.74f);
        } else {
            imageHeight = height;
            imageWidth = width;
        }
    }

    /**
     * A null article returns with nothing changed. The article and position are stored before the
     * AdItem check, so an article without an ad replaces the article but keeps the earlier adItem
     * and leaves the views untouched.
     */
    public void setData(Article article, int position) {
        if (article == null)
            return;
        this.article = article;
        this.position = position;

        AdItem adItem = article.getAdItem();
        if (adItem == null)
            return;
        this.adItem = adItem;
        setAdView(adItem.getStyle());
    }

    /**
     * Reports the item on every bind, before the image check. When the ad has no image URLs the
     * method returns with no visibility changes, so the row keeps whatever it last showed. Style
     * 11 reads the first three URLs and so expects at least three. Unknown style numbers only
     * update adStyle.
     */
    private void setAdView(final int adStyle) {
        if (adItem == null)
            return;
        AdActionHandler.reportAdItem(adItem);
        String[] imageUrls = adItem.getAllImageUrl();
        int urlNum = imageUrls != null ? imageUrls.length : 0;
        if (urlNum <= 0)
            return;

        this.adStyle = adStyle;
        switch (adStyle) {
            case 1:
                // full banner view;
                bannerFullLayout.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                blockLayout.setVisibility(View.GONE);
                blockAlbumLayout.setVisibility(View.GONE);
                multiLayout.setVisibility(View.GONE);
                // Same URL with a drawable already present returns early, leaving the label text
                // set by the earlier bind.
                if (bannerFullImage.isSameUrl(imageUrls[0]) && bannerFullImage.getDrawable() != null)
                    return;
                // Clears the old drawable before the new URL is requested, so the previous ad's
                // picture is not left in place.
                bannerFullImage.setImageURI(null);
                bannerFullImage.setProperty(2, -1, -1, 2, position);
                bannerFullImage.setImageUrl(imageUrls[0]);
                // The ad's subtitle is used as the label when present, else the default string
                // resource.
                if (!TextUtils.isEmpty(adItem.getSubTitle()))
                    bannerAdLabel.setText("" + adItem.getSubTitle());
                else
                    bannerAdLabel.setText(context.getResources().getString(R.string.ad_tuiguang));
                break;
            case 3:
                // block view;
                bannerFullLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                multiLayout.setVisibility(View.GONE);
                // Unlike styles 1 and 10, the block style does not return when the image matches;
                // the flag only skips reloading the image and resetting the label.
                boolean setImage = true;
                if (fromAlbum) {
                    // album view
                    blockLayout.setVisibility(View.GONE);
                    blockAlbumLayout.setVisibility(View.VISIBLE);
                    BitmapUtils.applyDominantColor(blockAlbumImage, blockAlbumTitle);
                    // The title is set before the URL check, so it is refreshed even when the
                    // image is reused.
                    setAdTitle(blockAlbumTitle);
                    if (blockAlbumImage.isSameUrl(imageUrls[0]) && blockAlbumImage.getDrawable() != null)
                        setImage = false;
                    if (setImage) {
                        blockAlbumImage.setImageURI(null);
                        blockAlbumImage.setProperty(2, -1, -1, 2, position);
                        blockAlbumImage.setImageUrl(imageUrls[0]);
                        if (!TextUtils.isEmpty(adItem.getSubTitle()))
                            blockAlbumAdLabel.setText("" + adItem.getSubTitle());
                        else
                            blockAlbumAdLabel.setText(context.getResources().getString(R.string.ad_tuiguang));
                    }
                } else {
                    // other block view
                    blockAlbumLayout.setVisibility(View.GONE);
                    blockLayout.setVisibility(View.VISIBLE);
                    setAdTitle(blockTitle);
                    if (blockImage.isSameUrl(imageUrls[0]) && blockImage.getDrawable() != null)
                        setImage = false;
                    if (setImage) {
                        blockImage.setImageURI(null);
                        blockImage.setProperty(2, -1, -1, 2, position);
                        blockImage.setImageUrl(imageUrls[0]);
                        if (!TextUtils.isEmpty(adItem.getSubTitle()))
                            blockAdLabel.setText("" + adItem.getSubTitle());
                        else
                            blockAdLabel.setText(context.getResources().getString(R.string.ad_tuiguang));
                    }
                }
                break;
            case 11:
                // multi-picture consists three pictures
                bannerFullLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                blockLayout.setVisibility(View.GONE);
                blockAlbumLayout.setVisibility(View.GONE);
                multiLayout.setVisibility(View.VISIBLE);
                // Each call also resizes its view to imageWidth by imageHeight, so setImageSize
                // must have run first.
                loadImageView(multiImage1, imageUrls[0]);
                loadImageView(multiImage2, imageUrls[1]);
                loadImageView(multiImage3, imageUrls[2]);
                setAdTitle(multiTitle);
                break;
            case 10:
                // banner view;
                bannerFullLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                multiLayout.setVisibility(View.GONE);
                blockLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
                blockAlbumLayout.setVisibility(View.GONE);
                // The title is set before the early return below, so only the image reload is
                // skipped on a match.
                setAdTitle(bannerTitle);
                if (bannerImage.isSameUrl(imageUrls[0]) && bannerImage.getDrawable() != null)
                    return;
                bannerImage.setImageURI(null);
                bannerImage.setProperty(2, -1, -1, 2, position);
                bannerImage.setImageUrl(imageUrls[0]);
                break;
            case 13:
                // video view
                bannerFullLayout.setVisibility(View.GONE);
                multiLayout.setVisibility(View.GONE);
                blockLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.GONE);
                blockAlbumLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);

                // The remote video URL is only played once it is in the local cache.
                videoUrl = VideoCacheManager.getInstance().getCachedVideoPath(adItem.getVideoURL());
                // Auto-play happens once per article id; playVideo sets the flag, so later binds
                // of the same article show the cover instead.
                if (videoUrl != null && !VideoCacheManager.getInstance().isAutoPlayed(article.getId())) {
                    playVideo();
                } else {
                    showCoverImage(imageUrls);
                }

                setAdTitle(videoTitle);
                break;
        }
    }

    /**
     * Swaps cover, play icon and prompt for the player and the animated volume icon; the icon's
     * background must be an AnimationDrawable or the cast fails. The prompt is shown again only
     * when DeviceUtils reports an active mobile connection. The error listener is set so a failing
     * video falls back to the cover, and the auto-played flag is recorded last.
     */
    private void playVideo() {
        videoIcon.setVisibility(View.GONE);
        videoCoverImage.setVisibility(View.GONE);
        videoPrompt.setVisibility(View.GONE);
        videoVolumeIcon.setVisibility(View.VISIBLE);
        volumeAnimation = (AnimationDrawable) videoVolumeIcon.getBackground();
        if (volumeAnimation != null)
            volumeAnimation.start();

        if (DeviceUtils.isActiveMobile(PrisApp.getInstance()))
            videoPrompt.setVisibility(VISIBLE);

        videoView.setVisibility(View.VISIBLE);
        videoView.setFocusable(false);
        videoView.setVideoUrl(videoUrl);
        videoView.setOnErrorListener(this);
        VideoCacheManager.getInstance().setAutoPlayed(article.getId(), true);
    }

    /**
     * Stops playback, hides the player pieces and shows the play icon over the cover, reloading
     * the cover only when its URL differs or it has no drawable.
     */
    private void showCoverImage(String[] imageUrls) {
        videoView.setVisibility(View.GONE);
        videoVolumeIcon.setVisibility(View.GONE);
        videoPrompt.setVisibility(View.GONE);
        videoView.stopVideo();
        videoIcon.setVisibility(View.VISIBLE);
        videoCoverImage.setVisibility(View.VISIBLE);

        if (!videoCoverImage.isSameUrl(imageUrls[0]) || videoCoverImage.getDrawable() == null) {
            videoCoverImage.setImageURI(null);
            videoCoverImage.setProperty(2, -1, -1, 2, position);
            videoCoverImage.setImageUrl(imageUrls[0]);
        }
    }

    /**
     * The image's layout params must be LinearLayout.LayoutParams, matching its LinearLayout
     * parent in the three-picture row.
     */
    private void loadImageView(UrlGifImageView imageView, String urlStr) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imageView.setLayoutParams(params);

        if (!imageView.isSameUrl(urlStr) || imageView.getDrawable() == null) {
            imageView.setImageURI(null);
            imageView.setProperty(2, -1, -1, 2, position);
            imageView.setImageUrl(urlStr);
        }
    }

    /**
     * Picks the title format from adStyle, which setAdView assigns before calling this. Style 3
     * gets plain text; in an album the title is one line with left padding and the ad tag drawn
     * after it as a compound drawable; otherwise it is up to two lines with the tag placed inline
     * before the text. Read articles get the lighter skin colour.
     */
    private void setAdTitle(TextView adTitleView) {
        SpannableString spanString = null;
        if (adStyle != 3) {
            if (fromAlbum) {
                adTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.list_item_album_article_title_word_size));
                adTitleView.setMaxLines(1);
                int adTitle2TitleLeft1 = (int) (context.getResources().
                        getDimension(R.dimen.list_item_aritcle_title1_left_margin));
                adTitleView.setPadding(adTitle2TitleLeft1, 0, 0, 0);
                adTitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getAdDrawable(), null);
                adTitleView.setText(article.getTitle());
            } else {
                adTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.list_item_aritcle_title_word_size));
                adTitleView.setMaxLines(2);
                adTitleView.setPadding(0, 0, 0, 0);
                Drawable adDrawable = getAdDrawable();
                if (adDrawable != null) {
                    // An ImageSpan-based span needs bounds set on its drawable; intrinsic size
                    // keeps the tag at its natural size.
                    adDrawable.setBounds(0, 0, adDrawable.getIntrinsicWidth(), adDrawable.getIntrinsicHeight());
                    CenteredImageSpan span = new CenteredImageSpan(adDrawable);
                    // The span replaces only the first of the two leading spaces; the second one
                    // separates the tag from the title.
                    spanString = new SpannableString("  " + article.getTitle());
                    spanString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    adTitleView.setText(spanString);
                } else {
                    adTitleView.setText(article.getTitle());
                }
            }
        } else {
            adTitleView.setText(article.getTitle());
        }
        if (article.isRead()) {
            adTitleView.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.color_666461));
        } else {
            adTitleView.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.color_24221f));
        }
    }

    /**
     * A subtitle containing the page_start_ad_text string gets the advertisement tag; every other
     * subtitle, including null, gets the recommend tag. Returns null when no adItem is bound,
     * apart from whatever SkinManager itself returns.
     */
    private Drawable getAdDrawable() {
        if (adItem == null)
            return null;
        return adItem.getSubTitle() != null && adItem.getSubTitle().contains(context.getResources().getString(R.string.page_start_ad_text)) ?
                SkinManager.getInstance(context).getSkinDrawable(R.drawable.advertisement_tag_pop) :
                (adItem.getSubTitle() != null && adItem.getSubTitle().contains(context.getResources().getString(R.string.ad_tuiguang))) ?
                        SkinManager.getInstance(context).getSkinDrawable(R.drawable.recommend_tag_pop) :
                        SkinManager.getInstance(context).getSkinDrawable(R.drawable.recommend_tag_pop);
    }

    /**
     * On Wi-Fi, a cached video that has not yet auto-played for this article starts and nothing
     * else changes. Otherwise the bound adItem is kept and updateItem is used only when none is
     * bound, then the cover image is shown if the item has any image URLs.
     */
    public void updateAd(boolean isWifi, AdItem updateItem) {
        if (videoUrl != null && isWifi && !VideoCacheManager.getInstance().isAutoPlayed(article.getId())) {
            playVideo();
            return;
        }

        adItem = adItem != null ? adItem : updateItem;
        if (adItem == null)
            return;
        String[] imageUrls = adItem.getAllImageUrl();
        int urlNum = imageUrls != null ? imageUrls.length : 0;
        if (urlNum <= 0)
            return;
        showCoverImage(imageUrls);
    }

    public void startExternalVideo() {
        try {
            Uri uri = Uri.parse(adItem.getVideoURL());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MessageDialog.showAlert(context,
                    -1,
                    R.string.info_ad_video_none_player, R.string.bt_ok);
        }
    }

    /**
     * Hiding this view also hides the player and stops the volume animation. Showing it shows the
     * player again only for style 13 with a cached video path, so other styles keep the player
     * gone.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE && videoView != null) {
            videoView.setVisibility(visibility);
            if (volumeAnimation != null) {
                volumeAnimation.stop();
            }
        } else if (videoView != null && videoUrl != null && adStyle == 13) {
            videoView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    /**
     * The title click casts the context to Activity, so this view must live in an Activity
     * context. A click on the playing video clears the auto-played flag, so the next bind of this
     * article can auto-play again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ad_video_title:
                EventTracker.trackAdArticle(adItem.getMainTitle(), true);
                CategoryRouter.handleCategoryClick((Activity) context, new SubCenterCategory(adItem));
                break;
            case R.id.ad_video_image:
                startExternalVideo();
                break;
            case R.id.ad_video_video:
                startExternalVideo();
                VideoCacheManager.getInstance().setAutoPlayed(article.getId(), false);
                break;
        }
    }

    /**
     * Any playback error with image URLs available switches back to the cover; returning false
     * tells MediaPlayer the error was not handled here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.d(InformationFlowAdView.class.getSimpleName(), "onError what = " + what + ", extra = " + extra);
        if (adItem != null) {
            String[] imageUrls = adItem.getAllImageUrl();
            int urlNum = imageUrls != null ? imageUrls.length : 0;
            if (urlNum > 0) {
                showCoverImage(imageUrls);
            }
        }
        return false;
    }
}
