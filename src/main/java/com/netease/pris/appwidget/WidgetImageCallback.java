package com.netease.pris.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.image.ImageCallback;
import com.netease.juvpris.R;

public class WidgetImageCallback implements ImageCallback {

    final AppWidgetReceiverLarge owner;
    RemoteViews views;
    StringBuilder urlBuilder;
    Context context;
    int index;
    
    public WidgetImageCallback(AppWidgetReceiverLarge owner, Context context, RemoteViews views, StringBuilder urlBuilder) {
        this.owner = owner;
        this.context = context;
        this.views = views;
        this.urlBuilder = urlBuilder;
        this.index = owner.readInt(context, owner.getIndexKey());
    }
    
    @Override
    public void onBitmapLoaded(String url, Bitmap bmp) {
        // The bitmap is applied only when the URL matches the one the load recorded in urlBuilder
        // and the saved index is still the row these views show. Either way the callback removes
        // itself from the owner's set.
        if (urlBuilder.toString().equals(url) && bmp != null && owner.readInt(context, owner.getIndexKey()) == index) {
            views.setViewVisibility(R.id.image, View.VISIBLE);
            views.setImageViewBitmap(R.id.image, bmp);
            
            owner.updateWidget(context, views);
        }

        owner.imageCallbacks.remove(this);
    }

    @Override
    public boolean checkRequest(String url, int imgType) {
        return true;
    }
}
