/*
 * Shows a push notification for a message, with an image when one can be fetched. execute turns
 * the message's image URL into a square cut sized for the screen, and starts an ImageLoadTask with
 * this object as its callback only when connected over wifi. Every path (no image, no connection,
 * no wifi, a message to onMessage, load failure or load success) goes through finish(Bitmap). That
 * method shows the notification with the current push count and a bitmap or null, so the
 * notification appears whether or not an image was loaded.
 */
package com.netease.service.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.service.task.ImageLoadTask;
import com.netease.service.task.ProtocolRequest;
import com.netease.service.task.TaskItem;
import com.netease.settings.AppPrefs;

public class PushImageTransaction extends ProtocolRequest implements TaskCallback {

    UIPushMessage message;

    public PushImageTransaction(UIPushMessage message) {
        // Uses task id 5.
        super(5);
        this.message = message;
    }

    @Override
    public void execute() {

        final String image = message.getImage();
        String url = image;
        if (!TextUtils.isEmpty(url)) {
            // The side is 72 times the screen density, truncated to an int. At a density of 2.0, a
            // 144 by 144 cut is requested.
            int imageSize = (int)(72.0f * ArticleTemplate.getDensity());
            url = ImageUrls.cutText(image, imageSize, imageSize);
        }
        Context ctx = ShareTextHelper.getContext();
        // With no image URL or no connection, the notification is shown without an image and the
        // task ends.
        if (TextUtils.isEmpty(url) || !DeviceUtils.isConnected(ctx)) {
            finish((Bitmap) null);
            return;
        }
        // the image is only loaded over wifi
        if (!DeviceUtils.isActiveWifi(ctx)) {
            finish((Bitmap) null);
            return;
        }
        ImageLoadTask task = ImageLoadTask.createNetwork(url, true, true,
                true);
        task.setCallback(this);
        // The load is submitted to this task's manager, and this task stays open until one of the
        // callbacks below runs.
        getManager().submit(task);
    }

    @Override
    protected void onMessage(int msgCode, Object userMsg) {
        finish((Bitmap) null);
    }

    @Override
    public void onTaskSuccess(int taskId, int seq, int priority, Object payload) {
        // Only a TaskItem payload yields a bitmap. Any other payload, including null, shows the
        // notification without an image.
        finish(payload != null && payload instanceof TaskItem ? ((TaskItem) payload).bitmap
                : null);
    }

    @Override
    public void onTaskFailure(int taskId, int seq, int priority, Object payload) {
        finish((Bitmap) null);
    }

    /**
     * This is the single exit for every path: it shows the notification, then calls the inherited
     * no-argument finish.
     */
    private void finish(Bitmap bitmap) {
        Context context = ShareTextHelper.getContext();
        int pushCount = AppPrefs.getNewPushCount();
        NotificationHelper.showPushMessage(context, message, pushCount, false,
                bitmap);
        finish();
    }
}
