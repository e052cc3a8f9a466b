/*
 * Text view whose glyphs are painted with a grey, light grey, grey horizontal gradient that slides
 * across the text. The shader is built once, the first time a positive width is measured. Each
 * draw then shifts the gradient and schedules another draw 100 ms later, so the motion continues
 * as long as the view keeps drawing.
 */
package com.netease.library.ui.readbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class FlickerTextView extends AppCompatTextView {
    private int offset;
    private int width;
    private Paint paint;
    private Matrix matrix;
    private LinearGradient gradient;

    public FlickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // width stays 0 until a positive measurement arrives, so later size changes do not rebuild
        // the gradient.
        if (width == 0) {
            width = getMeasuredWidth();
            if (width > 0) {
                paint = getPaint();
                gradient = new LinearGradient(0, 0, width, 0,
                        new int[]{0xffaaaaaa, 0xfff2f2f2, 0xffaaaaaa}, null,
                        Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                matrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null) {
            // Steps by a fifth of the width and wraps to -width once past width; e.g. with width
            // 500 the offset runs 100 to 500, then -500 up to 500 again.
            offset += width / 5;
            if (offset > width) {
                offset = -width;
            }
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(100);
        }
    }
}
