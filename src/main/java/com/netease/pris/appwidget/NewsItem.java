/*
 * Holds a title and time for placeholder widget rows, tied to its receiver.
 */
package com.netease.pris.appwidget;

public class NewsItem {
    final AppWidgetReceiver owner;

    public String title;
    public long time;

    public NewsItem(AppWidgetReceiver owner) {
        this.owner = owner;
    }
}
