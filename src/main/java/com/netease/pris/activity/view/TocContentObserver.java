/*
 * When the observed data changes, requeries the list's cursor if it is still open and then
 * refreshes the list's views. Notifications arrive through the handler passed to the constructor.
 */
package com.netease.pris.activity.view;

import android.database.ContentObserver;
import android.os.Handler;

class TocContentObserver extends ContentObserver{

    final CustomListView listView;
    
    public TocContentObserver(CustomListView listView,Handler handler) {
        super(handler);
        this.listView = listView;
    }
    
    @Override
    public void onChange(boolean selfChange) {
        // A missing or closed cursor skips only the requery. refreshViews still runs after it.
        if (listView.cursor != null && !listView.cursor.isClosed()) {
            listView.cursor.requery();
        }
        listView.refreshViews();
        super.onChange(selfChange);
    }

}
