/*
 * Delivery step for the captcha-image reply. A successful result holding raw bytes is decoded with
 * BitmapFactory, and the delivered data is replaced by the resulting Bitmap. Any other result ends
 * in update(1, 0). The creating LoginTask is kept alongside the base delivery state.
 */
package com.netease.pris.social.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

import java.util.Vector;

class BitmapLoadTask extends DeliveryTask {
    final LoginTask owner;
    public BitmapLoadTask(LoginTask owner, CallbackTask target, Object message,
            int statusCode, int id) {
        super(target, message, statusCode, id);
        this.owner = owner;
    }

    public BitmapLoadTask(LoginTask owner, Vector<CallbackTask> list, Object data, int error, int next) {
        super(list, data, error, next); 
        this.owner = owner;
    }

    @Override
    public void toText() {
        // Decoding is tried only for a successful result whose data is a byte array.
        // decodeByteArray returns null for bytes it cannot decode, so such data also falls through
        // to update(1, 0).
        if (isSuccess()) {
            // extract the bitmap
            Object data = getData();
            if (data instanceof byte[]) {
                Bitmap bitmap = null;
                try {
                    byte[] rawData = (byte[]) data;
                    bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                    if (bitmap != null) {
                        setData(bitmap);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    // After an exception the stack trace is printed and a collection is requested
                    // before falling through to update(1, 0).
                    System.gc();
                }
            }
        }
        update(1, 0);
    }
}
