/*
 * Image view that takes only the first drawable after each reset and stops drawing once a new
 * image matrix is set. setImageDrawable turns drawing on and makes the view visible.
 * setImageMatrix turns drawing off, so draw skips everything until the next accepted drawable,
 * which reset must come before.
 */
package com.netease.comic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ComicImage extends ImageView {
    private boolean shouldDraw;
    private boolean hasDrawable;
    protected Matrix matrix = new Matrix();

    public ComicImage(Context context) {
        super(context);
        initScaleType();
    }

    public ComicImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    private void initScaleType() {
        setScaleType(ScaleType.MATRIX);
    }

    public void reset() {
        hasDrawable = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any further drawable, null included, is ignored until reset clears hasDrawable.
        if (!hasDrawable) {
            hasDrawable = true;
            shouldDraw = true;
            super.setImageDrawable(drawable);
            if (this.getVisibility() != View.VISIBLE)
                this.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        shouldDraw = false;
        super.setImageMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shouldDraw) {
            super.draw(canvas);
        }
    }
}
