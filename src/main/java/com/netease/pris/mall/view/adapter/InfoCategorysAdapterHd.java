/*
 * Binds cursor rows of Subscribe entries into list entries of three shapes: a sub-category card, a
 * label row that shows only the favor column, and a subscribable item with cover, title, rating or
 * read count and an add button. The add button swaps to a progress bar while the item's id is in
 * subscribingIds. A separate "more" entry, flagged by the base class, is sized to the measured
 * height of the entry layout. Covers load through ImageLoader only when the list is not scrolling.
 * A whole-entry click goes to itemClickListener, and an add-button click goes to
 * subscribeClickListener.
 */
package com.netease.pris.mall.view.adapter;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.ExtendedCursorAdapter;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.image.ImageLoader;
import com.netease.image.RequestCallback;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ResourceUtils;

import java.util.HashSet;

public class InfoCategorysAdapterHd extends ExtendedCursorAdapter {

    /**
     * When null, bindViewHolder installs no whole-entry click listener.
     */
    SubscribeClickListener itemClickListener;
    
    protected SubscribeActionListener subscribeClickListener;
    
    /**
     * Must be non-null before any plain item is bound, because contains is called on it without a
     * check.
     */
    protected HashSet<String> subscribingIds;
    
    /**
     * Moves the shared cursor to the position and builds a Subscribe from that row. It returns
     * null when there is no cursor or any exception occurs, and it leaves the cursor at the new
     * position.
     */
    @Override
    public Object getItem(int position) {
        Subscribe subscribe = null;
        try {
            
            if (cursor != null) {
                cursor.moveToPosition(position);
                subscribe = new Subscribe(cursor, 1);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return subscribe;
    }

    @Override
    protected void bindViewHolder(Cursor cursor, int subIndex, int index,
            ViewHolder holder, boolean isMoreViewItem) {
        
        // This cast requires the base class to create MyViewHodler holders for this adapter.
        final InfoCategorysAdapterHd.MyViewHodler mHolder = (InfoCategorysAdapterHd.MyViewHodler)holder;
        
        if (isMoreViewItem) {
            
            mHolder.itemLayout.setVisibility(View.VISIBLE);
            mHolder.favorColumnView.setVisibility(View.GONE);
            // A spec value of 0 means UNSPECIFIED with size 0, so the layout reports its natural
            // height. The "more" view then gets that same height, so it lines up with the real
            // entries.
            mHolder.layout.measure(0, 0);
            int height = mHolder.layout.getMeasuredHeight();
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            
            mHolder.moreView.setLayoutParams(lp);
                
            mHolder.subItemView.setVisibility(View.GONE);
            mHolder.categoryView.setVisibility(View.GONE);
            mHolder.moreView.setVisibility(View.VISIBLE);
            
        } else {
            
            // Every shape resets the visibility of the parts it uses, because a recycled entry may
            // last have shown another shape.
            mHolder.moreView.setVisibility(View.GONE);
            mHolder.itemLayout.setVisibility(View.VISIBLE);
            mHolder.favorColumnView.setVisibility(View.GONE);
            
            final Subscribe subscribe = new Subscribe(cursor, 1);
            if (subscribe.isSubCategory()) {
                mHolder.subItemView.setVisibility(View.GONE);
                mHolder.categoryView.setVisibility(View.VISIBLE);
                mHolder.titleView.setText(subscribe.getTitle());
                mHolder.descView.setText(subscribe.getContent());
                
                StringBuilder builder = new StringBuilder();
                final ImageView imageView = mHolder.coverImage;
                // The placeholder is set before any request, so a recycled view does not keep the
                // previous cover while a load is pending or while the list scrolls.
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
                // While scrolling, no request is made and the placeholder stays until the entry is
                // bound again.
                if (!scrolling) {
                    // The view is tagged with the same builder passed to the loader. The callback
                    // applies a bitmap only when that tag still reads equal to the callback's key,
                    // so a late result for a view rebound to another request is dropped.
                    imageView.setTag(builder);
                    ImageLoader.getInstance().loadImage(
                            builder, 1, subscribe.getSourceListCoverImage(), new RequestCallback() {
                                @Override
                                public void onBitmapLoaded(String key, Bitmap value) {
                                    if (null != value) {
                                        StringBuilder tag = (StringBuilder) imageView.getTag();
                                        if (tag != null) {
                                            if (tag.toString().equals(key)) {
                                                imageView.setImageBitmap(value);
                                            }
                                        } else {
                                            imageView.setImageBitmap(value);
                                        }
                                    }
                                }
                            }, 2, 0);
                }
                
            } else if (subscribe.isLabel()) {
                // A label shows only the favor column. Its listener is cleared here, but the
                // shared step after the branches sets one again whenever itemClickListener is
                // non-null.
                mHolder.itemLayout.setVisibility(View.GONE);
                mHolder.favorColumnView.setVisibility(View.VISIBLE);
                mHolder.layout.setOnClickListener(null);
            } else {
                mHolder.subItemView.setVisibility(View.VISIBLE);
                mHolder.categoryView.setVisibility(View.GONE);
                final Subscribe item = new Subscribe(cursor, 1);
                // ItemTag.equals compares only itemId, so a tag lookup by id finds this button.
                // The "wait" suffix gives the progress bar a distinct id.
                ItemTag tag = new ItemTag();
                tag.itemId = item.getId();
                tag.cursorPosition = cursor.getPosition();
                mHolder.addButton.setTag(tag);
                
                ItemTag waitTag = new ItemTag();
                waitTag.itemId = item.getId() + "wait";
                mHolder.progressBar.setTag(waitTag);
                
                //马上要进行一个订阅操作
                if (subscribingIds.contains(item.getId())) {
                    mHolder.addButton.setVisibility(View.GONE);
                    mHolder.progressBar.setVisibility(View.VISIBLE);
                }else {
                    mHolder.addButton.setVisibility(View.VISIBLE);
                    mHolder.progressBar.setVisibility(View.GONE);
                }
                // setClickable(false) stops taps from reaching a listener left on this recycled
                // button by an earlier bind.
                if (item.isSubscribed()) {
                    mHolder.addButton.setBackgroundResource(SkinManager.getInstance(
                            context).resolveSkinId(ResourceUtils.getDrawableId(context,  "but_icon_subscribed")));
                    mHolder.addButton.setClickable(false);
                }else{
                    mHolder.addButton.setBackgroundResource(SkinManager.getInstance(
                            context).resolveSkinId(ResourceUtils.getDrawableId(context,  "but_icon_add_bg")));
                    mHolder.addButton.setClickable(true);
                    // The listener captures this bind's item, so the callback gets the Subscribe
                    // shown at the moment of the tap.
                    mHolder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( null != subscribeClickListener ) {
                                subscribeClickListener.onSubscribeAction(v, item);                                                                                 
                            }                     
                        }
                    });
                }
                
                mHolder.subTitleView.setText(item.getTitle());

                if (item.hasCustomization()) {
                    //有客制化信息就不展示评分和阅读数
                    mHolder.readCountView.setVisibility(View.GONE);
                } else {
                    // 设置评分和阅读数信息
                    mHolder.ratingBar.setNumStars(5);
                    // The rank is shown on a 5-star bar.
                    mHolder.ratingBar.setRating(item.getRank());
                    mHolder.readCountView.setVisibility(View.VISIBLE);
                    // 点击量
                    int clickCount = item.getSubscribe_Times() > 0 ? item.getSubscribe_Times() : 0;

                    // Negative subscribe counts have already been clamped to 0. The count is
                    // shortened by DensityUtil.formatCount and placed into a format string
                    // resource.
                    String bookClickCount = ResourceUtils.getFormattedString(context,
                            "subscribe_people_count_format_text",
                            new Object[] {
                            DensityUtil.formatCount(clickCount)});
                    mHolder.readCountView.setText(bookClickCount);
                }
                
                StringBuilder builder = new StringBuilder();
                final ImageView imageView = mHolder.subImageView;
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
                if (!scrolling) {
                    imageView.setTag(builder);
                    ImageLoader.getInstance().loadImage(
                            builder, 1, item.getSourceListCoverImage(), new RequestCallback() {
                                @Override
                                public void onBitmapLoaded(String key, Bitmap value) {
                                    if (null != value) {
                                        StringBuilder tag = (StringBuilder) imageView.getTag();
                                        if (tag != null) {
                                            if (tag.toString().equals(key)) {
                                                imageView.setImageBitmap(value);
                                            }
                                        } else {
                                            imageView.setImageBitmap(value);
                                        }
                                    }
                                }
                            }, 2, 0);
                }
            }
            // Runs for every non-"more" shape and hands the Subscribe built at the start of this
            // bind to the listener.
            if (itemClickListener != null) {
                mHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onSubscribeClick(v, subscribe);
                    }
                });
            }
        }
    }
    
    /**
     * 
     * 列表项视图
     * 
     */
    public static class MyViewHodler extends ViewHolder {
        
        public View categoryView;

        public View subItemView;

        public ShadowImageView coverImage;

        public TextView titleView;

        public TextView descView;

        public ImageView subImageView;

        public TextView subTitleView;

        public RatingBar ratingBar;

        public TextView readCountView;

        public Button addButton;

        public ProgressBar progressBar;

        public View moreView;

        public View itemLayout;

        public View favorColumnView;
        
        /**
         * The category and sub_item groups are looked up first, and their children are searched
         * only inside them, so both groups must exist in the entry layout. The more, item_layout
         * and favor column views are searched across the whole entry.
         */
        @Override
        public void bind(View entry){
            categoryView = ResourceUtils.findViewByName(entry.getContext(), "category", entry);
            subItemView = ResourceUtils.findViewByName(entry.getContext(), "sub_item", entry);
            coverImage = (ShadowImageView) ResourceUtils.findViewByName(categoryView.getContext(), "image", categoryView);
            titleView = (TextView) ResourceUtils.findViewByName(categoryView.getContext(), "title", categoryView);
            descView = (TextView) ResourceUtils.findViewByName(categoryView.getContext(), "desc", categoryView);

            subImageView = (ImageView) ResourceUtils.findViewByName(subItemView.getContext(), "sub_image", subItemView);
            subTitleView = (TextView) ResourceUtils.findViewByName(subItemView.getContext(), "sub_title", subItemView);
            ratingBar = (RatingBar) ResourceUtils.findViewByName(subItemView.getContext(), "sub_item_rating", subItemView);
            readCountView = (TextView) ResourceUtils.findViewByName(subItemView.getContext(), "sub_readcount", subItemView);
            addButton = (Button) ResourceUtils.findViewByName(subItemView.getContext(), "sub_addsubs", subItemView);
            progressBar = (ProgressBar) ResourceUtils.findViewByName(subItemView.getContext(), "sub_progress_wait", subItemView);
            
            moreView = ResourceUtils.findViewByName(entry.getContext(), "more", entry);
            itemLayout = ResourceUtils.findViewByName(entry.getContext(), "item_layout", entry);
            favorColumnView = ResourceUtils.findViewByName(entry.getContext(), "introduce_favor_column", entry);
        }
    }
}
