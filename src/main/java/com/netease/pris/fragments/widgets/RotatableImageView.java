/*
 * ImageView that draws its drawable rotated about the drawable's centre and keeps itself square.
 * setOrientation builds a rotation matrix in degrees and installs it as the image matrix.
 * onMeasure grows the smaller side to match the larger. onDraw shifts the canvas so that the
 * drawable's intrinsic size sits centred. A drawable must be set before setOrientation or onDraw
 * runs, since both read it without a check.
 */
package com.netease.pris.fragments.widgets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;

public class RotatableImageView extends ImageView {

    // Orientation.

    private int orientation;

    // Rotate matrix.

    private Matrix rotateMatrix = new Matrix();

    /**
     * Set rotate orientation.
     */
    public void setOrientation(int orientation) {
        if (orientation != this.orientation) {
            rotateMatrix.setRotate(orientation,
                    getDrawable().getBounds().width() / 2, getDrawable()
                            .getBounds().height() / 2);
            this.orientation = orientation;
            setImageMatrix(rotateMatrix);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dy = getMeasuredHeight() - getDrawable().getIntrinsicHeight();
        int dx = getMeasuredWidth() - getDrawable().getIntrinsicWidth();
        // Example: a 200-pixel square holding a 120-pixel drawable translates by 40 on each axis,
        // which leaves equal margins.
        canvas.translate(dx / 2, dy / 2);

        super.onDraw(canvas);
    }

    protected RotatableImageView() {
        super(null);
    }
}
