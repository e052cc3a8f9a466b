/*
 * Shows one subscription source from a cursor row as a list cell: its title, its rating and
 * subscriber count or, for customized entries, an account status line, its cover image, and a
 * three-state subscribe control made of an add button, a progress spinner and an added marker.
 * bind() fills the views and picks which control is visible. Tapping add switches to the spinner
 * and passes the subscription to the listener set through setOnViewClickListener. While attached,
 * the cell listens to the shared PrisTaskManager and switches the control to added or not added
 * when a result names its subscription id. Cover requests are skipped while the list scrolls and
 * retried from setScrolling once it stops, and urlBuilder ties each returned bitmap to the current
 * binding.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.FeedViewHelper;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ResourceUtils;
import com.netease.pris.mall.view.adapter.ItemTag;
import com.netease.pris.protocol.FeedResponse;

import java.util.HashSet;

public class InfoSubCell extends BuckedEntryLayout {

    public ImageView coverImage;

    public TextView titleView;

    public RatingBar mRatingBar;

    public TextView readCountView;

    public View mAddSubsButton;

    public ProgressBar progressBar;

    public TextView weiboUsernameView;

    public View addedView;

    /**
     * Passed to ImageLoader on every cover request and compared by imageCallback with each
     * returned URL; a result is used only while its URL equals the builder's contents.
     */
    StringBuilder urlBuilder = new StringBuilder();

    /**
     * Serial taken from TaskManager once per cell and passed with every cover request this cell
     * makes.
     */
    private int mLoadFlags = TaskManager.nextSerial();

    /**
     * Becomes true only when a matching bitmap is shown; while it is false, setScrolling(false)
     * calls loadCover again.
     */
    boolean coverLoaded = false;
    
    private Context context5;
    
    /**
     * Row from the last bind(); null before the first bind, and loadCover and updateSubscribeState
     * do nothing while it is null.
     */
    Subscribe subscribe = null;

    /**
     * Cover URL of the current binding; bind() reloads only when the new URL differs, so rebinding
     * the same row keeps the bitmap already shown.
     */
    private String mCoverUrl;

    /**
     * Requested cover width and height; nothing in this class assigns them, so both stay -1.
     */
    private static int coverWidth = -1;

    private static int coverHeight = -1;
    
    /**
     * Receives subscribe taps; when it is null a tap only switches the control to the spinner.
     */
    protected SubscribeActionListener viewClickListener;

    public InfoSubCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        context5 = context;
    }

    public InfoSubCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        context5 = context;
    }

    public InfoSubCell(Context context) {
        super(context);
        context5 = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so only cells currently attached
        // receive subscribe results.
        PrisTaskManager.getInstance().addListener(subscribeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PrisTaskManager.getInstance().removeListener(subscribeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up by resource name through the inherited context, so the inflated
        // layout must contain views with these names.
        coverImage = (ImageView) ResourceUtils.findViewByName(context, "sub_image", this);
        titleView = (TextView) ResourceUtils.findViewByName(context, "sub_title", this);
        mRatingBar = (RatingBar) ResourceUtils.findViewByName(context, "sub_item_rating", this);
        readCountView = (TextView) ResourceUtils.findViewByName(context, "sub_readcount", this);
        mAddSubsButton = ResourceUtils.findViewByName(context, "sub_addsubs", this);
        addedView = ResourceUtils.findViewByName(context, "sub_added", this);
        progressBar = (ProgressBar) ResourceUtils.findViewByName(context,  "sub_progress_wait", this);
        weiboUsernameView = (TextView) ResourceUtils.findViewByName(context,  "weibo_username", this);
    }// end onFinishInflate

    /**
     * Rebuilds the Subscribe from the cursor's current row, so the cursor must already be
     * positioned. observingSubIds holds the ids whose subscribe request is still pending; null is
     * treated like an empty set.
     */
    public void bind(Cursor cursor, HashSet<String> observingSubIds) {
        subscribe = new Subscribe(cursor, 1);
        // Each control gets its own tag: the add button carries the plain id plus the cursor
        // position, and the spinner and added marker get suffixed ids, so id "42" yields "42",
        // "42wait" and "42added".
        ItemTag tag = new ItemTag();
        tag.itemId = subscribe.getId();
        tag.cursorPosition = cursor.getPosition();
        mAddSubsButton.setTag(tag);
        
        tag = new ItemTag();
        tag.itemId = subscribe.getId() + "wait";
        progressBar.setTag(tag);
        
        tag = new ItemTag();
        tag.itemId = subscribe.getId() + "added";
        addedView.setTag(tag);
        
        // A pending request takes precedence over the stored subscribed flag, so the spinner stays
        // visible across rebinds until a result arrives.
        if( null != observingSubIds && observingSubIds.contains(subscribe.getId())) {
            mAddSubsButton.setVisibility(View.GONE);
            addedView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            if (subscribe.isSubscribed()) {
                mAddSubsButton.setVisibility(View.GONE);
                addedView.setVisibility(View.VISIBLE);
            } else {
                addedView.setVisibility(View.GONE);
                mAddSubsButton.setVisibility(View.VISIBLE);
                mAddSubsButton.setClickable(true);
                // A new listener is installed on each bind, so a tap always reports the currently
                // bound subscription.
                mAddSubsButton.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The spinner appears at once; updateSubscribeState replaces it when the task
                     // manager reports back.
                     mAddSubsButton.setVisibility(View.GONE);
                     addedView.setVisibility(View.GONE);
                     progressBar.setVisibility(View.VISIBLE);
                     if (viewClickListener != null) {
                         viewClickListener.onSubscribeClick(v, subscribe);
                     }
                 }
                });
            }
        }

        titleView.setText(subscribe.getTitle());
        // type is an inherited field; only customized entries with type 4 show the account line in
        // place of the rating and count.
        if (subscribe.hasCustomization() && type == 4) {
            readCountView.setVisibility(View.GONE);
            mRatingBar.setVisibility(View.GONE);
            weiboUsernameView.setVisibility(View.VISIBLE);
            // Bound accounts keep the controls chosen above, while unbound and expired accounts
            // hide both the add button and the added marker.
            if (subscribe.needAccountBind()) {
                switch (subscribe.getAccountStatus()) {
                    case STATUS_UNBOUND:
                        mAddSubsButton.setVisibility(View.GONE);
                        addedView.setVisibility(View.GONE);
                        weiboUsernameView.setText(ResourceUtils.getString(context,
                                "weibo_un_setting_text"));
                        // The color id is resolved by name at run time and then mapped through
                        // SkinManager; for unbound accounts the title and the username share this
                        // one color.
                        int colorContent = context.getResources().getIdentifier("weibo_setting_item_username_unbound_text_color", "color", context.getPackageName());
                        titleView.setTextColor(SkinManager.getInstance(context).getSkinColor(colorContent));
                        weiboUsernameView.setTextColor(SkinManager.getInstance(context).getSkinColor(
                                colorContent));
                        break;
                    case STATUS_BOUND:
                        int colortitle = context.getResources().getIdentifier("weibo_setting_item_thirdpart_text_color", "color",  context.getPackageName());
                        titleView.setTextColor(SkinManager.getInstance(context).getSkinColor(
                                colortitle));
                        int colorname = context.getResources().getIdentifier("weibo_setting_item_username_bound_text_color", "color",  context.getPackageName());
                        weiboUsernameView.setTextColor(SkinManager.getInstance(context).getSkinColor( colorname));
                        weiboUsernameView.setText(subscribe.getContent());
                        break;
                    case STATUS_EXPIRED:
                        mAddSubsButton.setVisibility(View.GONE);
                        addedView.setVisibility(View.GONE);
                        int colortitle1 = context.getResources().getIdentifier("weibo_setting_item_thirdpart_text_color", "color",  context.getPackageName());
                        titleView.setTextColor(SkinManager.getInstance(context).getSkinColor(
                                colortitle1));
                        weiboUsernameView.setText(ResourceUtils.getString(context,
                                "weibo_token_expired"));
                        int color =context.getResources().getIdentifier("weibo_setting_expire_item_color", "color",  context.getPackageName());
                        weiboUsernameView.setTextColor(SkinManager.getInstance(context).getSkinColor( color));
                        break;

                    default:
                        break;
                }
            } else {
                // TextUtils.isEmpty also covers null, so missing content is shown as an empty
                // line.
                String contentDesc = subscribe.getContent();
                if (TextUtils.isEmpty(contentDesc)) {
                    contentDesc = "";
                }
                weiboUsernameView.setText(contentDesc);
            }
        } else {
            mRatingBar.setVisibility(View.VISIBLE);
            weiboUsernameView.setVisibility(View.GONE);
            mRatingBar.setNumStars(5);
            mRatingBar.setRating(subscribe.getRank());
            readCountView.setVisibility(View.VISIBLE);
            // Counts of zero or below are shown as 0, so -1 becomes 0 while 1234 is passed to
            // DensityUtil.formatCount unchanged.
            int rssCount = 0;
            if (subscribe.getSubscribe_Times() > 0) {
                rssCount = subscribe.getSubscribe_Times();
            }
            readCountView.setText(ResourceUtils.getFormattedString(context,
                    "subscribe_people_count_format_text", DensityUtil.formatCount(rssCount)));
        }
        
        // Skipping equal URLs stops a recycled cell that is rebound to the same cover from showing
        // the placeholder again and making a new request.
        if (null == mCoverUrl || !mCoverUrl.equals(subscribe.getSourceListCoverImage())) {
            mCoverUrl = subscribe.getSourceListCoverImage();
            coverLoaded = false;
            loadCover();
        }
        
    } // end bind
    
    private void loadCover() {
        if (subscribe != null) {
            // The callbacks compare against this builder, so it is emptied on each load, whether a
            // request follows or not. Results for an earlier binding then no longer match.
            urlBuilder.delete(0, urlBuilder.length());
            // Recent and offline entries show fixed skin icons and make no request, so coverLoaded
            // stays false and every scroll stop comes back through this branch.
            if (subscribe.isRecentSubscribe()) {
                coverImage.setImageDrawable(SkinManager.getInstance(context5)
                        .getSkinDrawable(R.drawable.source_icon_recently));
            } else if (subscribe.isOfflineSubscribe()) {
                coverImage.setImageDrawable(SkinManager.getInstance(context5)
                        .getSkinDrawable(R.drawable.home_icon_offline));
            } else {
                // The placeholder stays until imageCallback receives a bitmap whose URL matches
                // urlBuilder.
                coverImage.setImageDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(
                        ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
                
                // No request is made during scrolling; setScrolling(false) calls loadCover again
                // because coverLoaded is still false.
                if (!super.scrolling) {
                    ImageLoader.getInstance().loadImageWithTag(urlBuilder, 2, mCoverUrl, imageCallback,
                            coverWidth, coverHeight, 1, mLoadFlags);
                }
            }
        
        }
    
    }

    /**
     * checkRequest reports whether a URL is still the current one, and onBitmapLoaded ignores
     * stale URLs and null bitmaps.
     */
    private ImageCallback imageCallback = new ImageCallback() {

        @Override
        public void onBitmapLoaded(final String url, final Bitmap bitmap) {
            if (url.equals(urlBuilder.toString()) && bitmap != null) {
                coverImage.setImageBitmap(bitmap);
                coverLoaded = true;
            }
        }

        @Override
        public boolean checkRequest(String url, int type) {
            return url.equals(urlBuilder.toString());
        }
    };

    
    @Override
    public void setScrolling(boolean scrolling) {
        super.setScrolling(scrolling);
        // Only the end of scrolling, with no cover shown yet, starts a load; starting to scroll
        // does nothing here.
        if (!scrolling && !coverLoaded) {
            loadCover();
        }
    }

    public void setOnViewClickListener(SubscribeActionListener listener) {
        viewClickListener = listener;
    }

    //用于订阅/退订之后的视觉反馈及订阅列表内容的刷新触发
    private ResultHandler subscribeListener = new ResultHandler() {

        @Override
        public void notifyFeedDetail(int type, FeedResponse entries) {
            // A detail response is treated as a completed subscribe, after which FeedViewHelper is
            // told that subscriptions changed.
            updateSubscribeState(entries, true);
            FeedViewHelper.notifySubscribeChanged();
        }

        @Override
        public void notifyFeedList(int type, FeedResponse feed) {
            // A list response puts a matching cell back into the not-subscribed state.
            updateSubscribeState(feed, false);
        }

    };

    /**
     * Every attached cell receives each result, so only the first entry's id is compared with this
     * cell's subscription. A null or empty response, or one for another id, leaves the cell
     * unchanged.
     */
    private void updateSubscribeState(FeedResponse response, boolean subscribed) {
        if(response != null && response.entries != null && subscribe != null
                && response.entries.size() > 0) {
            String subId = response.entries.getFirst().getEntryId();
            if(subId != null && subId.equals(subscribe.getId())) {
                if(subscribed){
                    // 设置成已订阅状态
                    mAddSubsButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    addedView.setVisibility(View.VISIBLE);
                    
                } else {
                    // 设置成未订阅状态
                    addedView.setVisibility(View.GONE);
                    mAddSubsButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    mAddSubsButton.setClickable(true);
                    // This listener only forwards the tap to viewClickListener and does not switch
                    // the controls itself.
                    mAddSubsButton.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if (viewClickListener != null) {
                             viewClickListener.onSubscribeClick(v, subscribe);
                         }
                     }
                    });
                }
            }
        }
    }

}// end class
