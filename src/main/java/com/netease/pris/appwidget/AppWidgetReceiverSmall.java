/*
 * Renders the small one-row widget layout. bindCursorItem binds the news badge and the icon and
 * news clicks first. It then shows the row at the saved index with previous and next buttons, or
 * the empty text when the row is missing or invalid. Only message rows fill in title, time and
 * content and get a click target. A non-null cursor is closed before the views are pushed.
 */
package com.netease.pris.appwidget;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.UIPushMessage;

import java.util.Date;

public class AppWidgetReceiverSmall extends AppWidgetReceiver {

    public static final ComponentName componentName = new ComponentName("com.netease.juvpris", "com.netease.pris.appwidget.AppWidgetReceiverSmall");

    private final String previousAction = "com.netease.pris.appwidget.action.previous_4_1";
    private final String nextAction = "com.netease.pris.appwidget.action.next_4_1";
    private final String indexKey = "appwidget_4_1_index";
    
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
    
    @Override
    protected void bindCursorItem(Context context, Cursor cursor, int index) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_small);

        // The badge is set before the empty state, so an empty widget keeps the badge hidden even
        // when the count is positive.
        final int settingValue = getSettingValue(context);
        setNewsBadge(views, settingValue);
        
        bindIconClick(context, views);
        bindNewsClick(context, views, settingValue);
        
        if (cursor != null && cursor.moveToPosition(index)) {
            WidgetItem item = new WidgetItem(this, cursor);
            // A placeholder row passes this check, but bindMessage and bindItemClick act only on
            // messages, so it gets neither text nor a click target.
            if (item != null && item.data != null) {
                setEmptyState(false, views);
                bindMessage(context, views, item);
                bindItemClick(context, views, R.id.content_layout, item);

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

        if (cursor != null) {
            cursor.close();
        }
        
        updateWidget(context, views);
    }
    
    /**
     * Leaves the views untouched for non-message rows; for messages the icon is hidden.
     */
    private void bindMessage(Context context, RemoteViews views, WidgetItem item) {
        if (views != null) {
            if (item.isMessage()) {
                UIPushMessage message = (UIPushMessage) item.data;
                views.setTextViewText(R.id.title, message.getTitle());
                views.setTextViewText(R.id.time, DateTimeUtils.getFriendlyDateText(context, new Date(message.getTime())));
                views.setTextViewText(R.id.content, message.getContent());
                views.setViewVisibility(R.id.icon, View.GONE);
            }
        }
    }
    
    /**
     * Unlike the large layout there is no bottom area; the empty state hides the badge container
     * and the content area.
     */
    protected void setEmptyState(final boolean isEmpty, RemoteViews views) {
        if (isEmpty) {
            views.setViewVisibility(R.id.empty, View.VISIBLE);
            
            views.setViewVisibility(R.id.relativeLayout_news, View.GONE);
            views.setViewVisibility(R.id.middle_layout, View.GONE);
        }
        
        else {
            views.setViewVisibility(R.id.empty, View.GONE);
            views.setViewVisibility(R.id.middle_layout, View.VISIBLE);
        }
    }
    
    protected void showEmpty(Context context, RemoteViews views) {
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_small);
        }
        
        setEmptyState(true, views);
        views.setTextViewText(R.id.empty, context.getText(R.string.appwidget_empty));
    }
}
