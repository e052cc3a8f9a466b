/*
 * Base app widget provider that pages through message-center rows, with one widget size per
 * subclass. Subclasses supply the previous and next actions, the widget component, the preferences
 * key that holds the current row index, and bindCursorItem, which renders one row. The index lives
 * in default SharedPreferences. Previous and next broadcasts move it by one within the row count
 * and rebind. Enabling resets it to 0, and system updates and the update broadcast reset it and
 * rebind row 0. Each rebind queries MsgCenterHelper afresh and hands the cursor to bindCursorItem.
 * The protected helpers fill the news badge and attach the click PendingIntents a subclass needs.
 */
package com.netease.pris.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.image.PrefsCompat;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.pris.stat.ActionTracker;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.MessageActivity;

public abstract class AppWidgetReceiver extends AppWidgetProvider {

    /**
     * onReceive treats this action as a reset: the saved index goes back to 0 and row 0 is bound
     * again.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.netease.pris.appwidget.action.update");
        context.sendBroadcast(intent);
    }

    protected abstract String getPreviousAction();

    protected abstract String getNextAction();

    protected abstract ComponentName getComponent();

    protected abstract String getIndexKey();

    /**
     * Implementations render the row at index into RemoteViews and push them; both implementations
     * shown here also close the cursor.
     */
    protected abstract void bindCursorItem(Context context, Cursor cursor, int index);

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        resetIndex(context);

        reportWidgetEnabled();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        reportWidgetDeleted();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // A system update ignores the given ids and rebuilds from the first message.
        resetWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Broadcasts are handled only while at least one instance of this subclass's widget
        // exists, so each size ignores navigation until it is placed. Actions are matched
        // case-insensitively.
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(getComponent());
        if (ids != null && ids.length > 0) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && !TextUtils.isEmpty(action)) {
                    if (action.equalsIgnoreCase(getPreviousAction())) {
                        showPrevious(context);
                    }

                    else if (action.equalsIgnoreCase(getNextAction())) {
                        showNext(context);
                    }

                    else if (action.equalsIgnoreCase("com.netease.pris.appwidget.action.update")) {
                        resetWidget(context);
                    }
                }
            }
        }
    }

    protected void saveInt(Context context, String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit().putInt(key, value);
        PrefsCompat.saveEditor(editor);
    }

    /**
     * A key that was never saved reads as 0, the first row.
     */
    protected int readInt(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, 0);
    }

    /**
     * Uses the new push count from app preferences; the context argument is not read.
     */
    protected int getSettingValue(Context context) {
        return AppPrefs.getNewPushCount();
    }

    protected void updateWidget(Context context, RemoteViews views) {
        if (views != null) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(getComponent(), views);
        }
    }

    protected void setNewsBadge(RemoteViews views, int settingValue) {
        // Example: 35 shows "20" and 7 shows "7". Zero or less hides the badge with INVISIBLE,
        // which keeps its layout space.
        if (settingValue > 0) {
            views.setViewVisibility(R.id.relativeLayout_news, View.VISIBLE);

            final int count = settingValue;
            if (count > 20) {
                views.setTextViewText(R.id.textView_news_count, "20");
            }

            else {
                views.setTextViewText(R.id.textView_news_count, "" + count);
            }

            views.setImageViewResource(R.id.btn_news, R.drawable.appwidget_news_bg_selector);
        }

        else {
            views.setViewVisibility(R.id.relativeLayout_news, View.INVISIBLE);
        }
    }

    private void resetWidget(Context context) {
        resetIndex(context);

        Cursor cursor = MsgCenterHelper.queryRawMessages(context);
        bindCursorItem(context, cursor, 0);
    }

    /**
     * Example: a saved index of 3 becomes 2 and row 2 is bound; at 0 nothing happens and no query
     * is made.
     */
    private void showPrevious(Context context) {
        final String key = getIndexKey();
        int previousIndex = readInt(context, key);
        if (previousIndex > 0) {
            previousIndex--;
            saveInt(context, key, previousIndex);

            Cursor cursor = MsgCenterHelper.queryRawMessages(context);
            bindCursorItem(context, cursor, previousIndex);
        }
    }

    protected void showNext(Context context) {
        Cursor cursor = MsgCenterHelper.queryRawMessages(context);
        if (cursor != null) {
            final String key = getIndexKey();
            int previousIndex = readInt(context, key);

            // The upper bound is count - 1. With 5 rows and index 4, the cursor is closed and
            // nothing changes. With index 2, the index becomes 3 and bindCursorItem, which closes
            // the cursor, shows row 3. A null cursor does nothing.
            if (previousIndex < cursor.getCount() - 1) {
                previousIndex++;
                saveInt(context, key, previousIndex);

                bindCursorItem(context, cursor, previousIndex);
            }

            else {
                cursor.close();
            }
        }
    }

    private void resetIndex(Context context) {
        final String key = getIndexKey();
        saveInt(context, key, 0);
    }

    protected void bindIconClick(Context context, RemoteViews views) {
        Intent startupIntent = new Intent(context, PRISActivityFlasScreen.class);
        PendingIntent startupPendingIntent = PendingIntent.getActivity(context, 0, startupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_icon, startupPendingIntent);
    }

    /**
     * Only message rows get a click target; placeholder and invalid rows are left without one.
     */
    protected void bindItemClick(Context context, RemoteViews views, int contentId, WidgetItem item) {
        if (item.isMessage()) {
            Intent intent = MessageActivity.createPushIntent(context, ((UIPushMessage) item.data).getId(), 1);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(contentId, contentIntent);
        }
    }

    protected void bindPreviousClick(Context context, RemoteViews views, final String intentAction) {
        Intent intent = new Intent();
        intent.setAction(intentAction);
        // FLAG_CANCEL_CURRENT cancels any earlier broadcast PendingIntent for the same action
        // before creating a new one.
        final PendingIntent intentPrevious = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.previous, intentPrevious);
    }

    protected void bindNextClick(Context context, RemoteViews views, final String intentAction) {
        Intent intent = new Intent();
        intent.setAction(intentAction);
        final PendingIntent intentNext = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.next, intentNext);
    }

    /**
     * A count of 1 cancels notification 259 and uses createSingleMessageIntent, a count above 1
     * uses createNewTaskIntent, and 0 or less opens MainGridActivity.
     */
    protected void bindNewsClick(Context context, RemoteViews views, int settingValue) {
        Intent goToNewsIntent;
        if (settingValue > 0) {
            if (settingValue == 1) {
                NotificationHelper.cancelNotification(context, 259);
                goToNewsIntent = MessageActivity.createSingleMessageIntent(context);
            }
            else {
                goToNewsIntent = MessageActivity.createNewTaskIntent(context);
            }
        }
        else {
            goToNewsIntent = new Intent(context, MainGridActivity.class);
        }

        final PendingIntent click = PendingIntent.getActivity(context, 0, goToNewsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.relativeLayout_news, click);
    }

    private void reportWidgetEnabled() {
        ActionTracker.logEvent(4117);
    }

    private void reportWidgetDeleted() {
        ActionTracker.logEvent(4118);
    }
}
