/*
 * Renders the large widget layout for one message-center row. bindCursorItem moves the cursor to
 * the saved index. A placeholder row switches to a two-item layout that also uses the next row
 * when that row is a placeholder. A message row shows its text with a position counter and starts
 * an image load. A missing or invalid row shows the empty text. The news badge and the icon and
 * news clicks are bound in every case, then the cursor is closed and the views are pushed to all
 * instances of the component. Image loads finish in WidgetImageCallback, which pushes the same
 * views again.
 */
package com.netease.pris.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.image.BitmapUtils;

import java.util.Date;
import java.util.HashSet;

public class AppWidgetReceiverLarge extends AppWidgetReceiver {

    public static final ComponentName componentName = new ComponentName("com.netease.juvpris", "com.netease.pris.appwidget.AppWidgetReceiverLarge");

    private final String previousAction = "com.netease.pris.appwidget.action.previous_4_2";
    private final String nextAction = "com.netease.pris.appwidget.action.next_4_2";
    private final String indexKey = "appwidget_4_2_index";

    @Override
    protected String getPreviousAction() {
        return previousAction;
    }
    
    @Override
    protected String getNextAction() {
        return nextAction;
    }
    
    @Override
    protected ComponentName getComponent() {
        return componentName;
    }
    
    protected String getIndexKey() {
        return indexKey;
    }
    
    /**
     * Holds each pending image callback until its bitmap arrives, at which point the callback
     * removes itself.
     */
    HashSet<WidgetImageCallback> imageCallbacks = new HashSet<WidgetImageCallback>();
    
    @Override
    protected void bindCursorItem(Context context, Cursor cursor, int index) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_large);

        if (cursor != null && cursor.moveToPosition(index)) {
            WidgetItem item = new WidgetItem(this, cursor);
            // A row whose type is neither msg nor empty has null data and falls through to
            // showEmpty.
            if (item != null && item.data != null) {
                if (item.isPlaceholder()) {
                    // 设置双列视图
                    views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_large_double_item);
                    // moveToNext advances the shared cursor. When there is no next row, or the
                    // next row is a message, the second slot is hidden.
                    if (cursor.moveToNext()) {
                        WidgetItem next = new WidgetItem(this, cursor);
                        if (next.isPlaceholder()) {
                            bindDoubleItems(context, item, next, views);
                        }
                        else {
                            bindDoubleItems(context, item, null, views);
                        }
                    }
                    else {
                        bindDoubleItems(context, item, null, views);
                    }
                }
                
                else {
                    bindSingleMessage(context, views, item);
                    
                    bindItemClick(context, views, R.id.middle_layout, item);
                    
                    // Positions are shown 1-based, so index 0 of 5 rows reads "1/5". The
                    // placeholder branch sets no counter and no item click.
                    final int current_num = index + 1;
                    final int total_num = cursor.getCount();
                    views.setTextViewText(R.id.count_indicator, "" +  current_num + "/" + total_num);
                }
                
                setEmptyState(false, views);

                views.setViewVisibility(R.id.previous, View.VISIBLE);
                views.setViewVisibility(R.id.next, View.VISIBLE);
                
                bindPreviousClick(context, views, getPreviousAction());
                bindNextClick(context, views, getNextAction());
            }
            
            else {
                showEmpty(context, views);
            }
        }
        
        else {
            showEmpty(context, views);
        }
        
        // This runs after setEmptyState, so a positive count shows the badge again even on the
        // empty layout, where setEmptyState(true) had hidden it.
        final int settingValue = getSettingValue(context);
        setNewsBadge(views, settingValue);
        
        bindIconClick(context, views);
        bindNewsClick(context, views, settingValue);

        // The cursor is closed here on every path, including the one from showNext, which hands it
        // over open.
        if (cursor != null) {
            cursor.close();
        }

        updateWidget(context, views);
    }
    
    /**
     * The first row always fills the first slot. The second argument is null or a placeholder, and
     * null hides the divider and the second slot.
     */
    private void bindDoubleItems(Context context, WidgetItem first, WidgetItem second, RemoteViews views) {
        NewsItem item1 = (NewsItem) first.data;
        views.setTextViewText(R.id.content1, item1.title);
        views.setTextViewText(R.id.time1, DateTimeUtils.getFriendlyDateText(context, new Date(item1.time)));

        if (second != null && second.data != null) {
            views.setViewVisibility(R.id.item_divider, View.VISIBLE);
            views.setViewVisibility(R.id.message_item2, View.VISIBLE);

            NewsItem item2 = (NewsItem)second.data;
            views.setTextViewText(R.id.content2, item2.title);
            views.setTextViewText(R.id.time2, DateTimeUtils.getFriendlyDateText(context, new Date(item2.time)));
        }

        else {
            views.setViewVisibility(R.id.item_divider, View.GONE);
            views.setViewVisibility(R.id.message_item2, View.GONE);
        }
    }
    
    /**
     * Icon and image start hidden, and the image appears only if the async load succeeds for the
     * same row. The requested size is 50 dp square, converted to pixels.
     */
    private void bindSingleMessage(Context context, RemoteViews views, WidgetItem item) {
        if (views != null) {
            if (item.isMessage()) {
                UIPushMessage message = (UIPushMessage) item.data;
                views.setTextViewText(R.id.title, message.getTitle());
                views.setTextViewText(R.id.time, DateTimeUtils.getFriendlyDateText(context, new Date(message.getTime())));
                views.setTextViewText(R.id.content, message.getContent());

                views.setViewVisibility(R.id.icon, View.GONE);
                views.setViewVisibility(R.id.image, View.GONE);

                String imageUrl = message.getImage();
                int width = BitmapUtils.dpToPx(context, 50.0F);
                int height = width;
                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    // The callback compares this builder's contents with the delivered URL before
                    // applying a bitmap.
                    StringBuilder urlBuilder = new StringBuilder();
                    // The callback keeps these same RemoteViews and pushes them again once the
                    // image loads, unless the saved index has moved to another row meanwhile.
                    WidgetImageCallback callback = new WidgetImageCallback(this, context, views, urlBuilder);
                    imageCallbacks.add(callback);
                    ImageLoader.getInstance().loadImageWithSize(urlBuilder, 0, imageUrl, callback,
                            width, height, 1);
                }
            }
        }
    }
    
    /**
     * The empty state also hides the news badge container, while the non-empty state leaves the
     * badge for setNewsBadge to set.
     */
    private void setEmptyState(final boolean isEmpty, RemoteViews views) {
        if (isEmpty) {
            views.setViewVisibility(R.id.empty, View.VISIBLE);
            
            views.setViewVisibility(R.id.relativeLayout_news, View.GONE);
            views.setViewVisibility(R.id.middle_layout, View.GONE);
            views.setViewVisibility(R.id.bottom_layout, View.GONE);
        }
        
        else {
            views.setViewVisibility(R.id.empty, View.GONE);
            views.setViewVisibility(R.id.middle_layout, View.VISIBLE);
            views.setViewVisibility(R.id.bottom_layout, View.VISIBLE);
        }
    }
    
    private void showEmpty(Context context, RemoteViews views) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_large);
        }
        
        setEmptyState(true, views);
        views.setTextViewText(R.id.empty, context.getText(R.string.appwidget_empty));
    }
}
