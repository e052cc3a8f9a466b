package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The picture attached to a post being forwarded. It shows while an image is set; a tap takes the
 * attachment off (or puts it back), and the post carries the image only while it shows.
 */
public class AttachmentImageView extends ImageView implements View.OnClickListener {

    private boolean overlayVisible;

    public AttachmentImageView(Context context) {
        this(context, null);
    }

    public AttachmentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        overlayVisible = bm != null;
        setAlpha(1f);
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    @Override
    public void onClick(View v) {
        if (getDrawable() != null) {
            overlayVisible = !overlayVisible;
            setAlpha(overlayVisible ? 1f : 0.3f);
        }
    }

    /** Drops the click handling and the attachment, when the screen goes away. */
    public void clearCallbacks() {
        setOnClickListener(null);
        overlayVisible = false;
    }
}
