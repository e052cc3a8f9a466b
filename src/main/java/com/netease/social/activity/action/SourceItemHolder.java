/*
 * Builds and fills one card for a source, showing the cover, a two-line title, subscriber and
 * comment counts and a rating. getView must run first because it inflates the layout once and
 * finds the widgets; until then bind does nothing. The cover comes from the ImageLoader cache at
 * the card's fixed pixel size, or is otherwise requested asynchronously. imageListener applies the
 * result only when its URL matches urlBuffer.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.SourceInfo;
import com.netease.social.widget.MultiLineEllipsisTextView;

public class SourceItemHolder {
    private final int layoutId = R.layout.social_action_source_item;

    private View rootView;

    private Context context;
    private int coverWidth;
    private int coverHeight;
    public ShadowImageView cover;
    public FrameLayout coverLayout;
    public MultiLineEllipsisTextView title;
    public TextView subscribeCount;
    public TextView commentCount;
    public RatingBar ratingBar;

    private SourceInfo sourceInfo;
    public AppActionInfo actionInfo;

    public SourceItemHolder(Context context){
        this.context = context;
        // The cover size is read in pixels from dimension resources and used for both the cached
        // lookup and the async request, so both ask for the same scale.
        this.coverWidth = context.getResources().getDimensionPixelSize(R.dimen.social_image_action_source_cover_width);
        this.coverHeight = context.getResources().getDimensionPixelSize(R.dimen.social_image_action_source_cover_height);
    }

    public View getView(){
        if (rootView == null){
            rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
            cover = (ShadowImageView)rootView.findViewById(R.id.source_cover);
            coverLayout = (FrameLayout)rootView.findViewById(R.id.source_cover_layout);
            title = (MultiLineEllipsisTextView)rootView.findViewById(R.id.source_title);
            title.setMaxLines(2);
            subscribeCount = (TextView)rootView.findViewById(R.id.source_subscribe_count);
            commentCount = (TextView)rootView.findViewById(R.id.source_comment_count);
            ratingBar = (RatingBar)rootView.findViewById(R.id.source_ratingbar);
            // Tagging the root with this holder lets code that has only the view get the holder
            // back.
            rootView.setTag(this);
        }
        return  rootView;
    }

    public void bind(SourceInfo sourceInfo, AppActionInfo appInfo){
        if (sourceInfo == null || rootView == null){
            return;
        }

        this.sourceInfo = sourceInfo;
        this.actionInfo = appInfo;

        //封面图
        loadCover(sourceInfo.getCoverUrl());
        //title
        title.setText(sourceInfo.getTitle());
        //订阅数
        subscribeCount.setText(context.getString(R.string.subscribe_count, sourceInfo.getSubscribeCount()));
        //评论数
        updateCommentCount(sourceInfo.getCommentCount());
        //评分
        ratingBar.setRating(sourceInfo.getGrade());
    }

    private void loadCover(String url){
        // Clearing the buffer first means a pending callback for an earlier cover no longer
        // matches an empty buffer.
        urlBuffer.setLength(0);
        if (url == null || TextUtils.isEmpty(url)){
            // A null or empty URL hides the whole cover frame and frees its space in the layout.
            coverLayout.setVisibility(View.GONE);
            return;
        }

        coverLayout.setVisibility(View.VISIBLE);

        int loadingFlag = ImageLoader.withLocalFlag(2, true);
        Bitmap bitmap = ImageLoader.getInstance().getScaledBitmap(url, loadingFlag, coverWidth, coverHeight);
        if (bitmap != null){
            cover.setVisibility(View.VISIBLE);
            cover.setBitmap(bitmap, false);
        }
        else{
            // INVISIBLE rather than GONE keeps the cover's space reserved while the image loads.
            cover.setVisibility(View.INVISIBLE);
            // A new request is sent only while loading is false.
            if (!loading) {
                loadingFlag = ImageLoader.withLocalFlag(2, true);
                ImageLoader.getInstance().loadImageWithSize(urlBuffer, loadingFlag, url,
                        imageListener, coverWidth, coverHeight, 1);
            }

        }
    }

    public boolean loading = false;
    StringBuilder urlBuffer = new StringBuilder();
    ImageCallback imageListener = new ImageCallback() {

        @Override
        public boolean checkRequest(String url, int requestId) {
            return true;
        }

        @Override
        public void onBitmapLoaded(String url, Bitmap bitmap) {
            // A result is shown only if its URL equals the buffer's text and the bitmap is
            // non-null.
            if (urlBuffer.toString().equals(url) && bitmap != null) {
                cover.setVisibility(View.VISIBLE);
                cover.setBitmap(bitmap, false);
            }
        }
    };


    private void updateCommentCount(int count) {
        // A count of zero or less hides the label; a count of 12 is shown as "12".
        if(count > 0) {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(String.valueOf(count));
        } else {
            commentCount.setVisibility(View.GONE);
        }
    }
}
