/*
 * Image span whose line metrics and drawing place the drawable vertically centred on the text line
 * instead of on the baseline.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable){
        super(drawable);
    }

    public CenteredImageSpan(Context context, int resourceId){
        super(context,resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {


        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // For example, a font height of 40 and a drawable height of 30 give a quarter of 10, an
        // ascent of -25 and a descent of 5. That reserves 30 px split around the baseline. The
        // width returned is the drawable's right bound.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            int centeredDescent = fontHeight / 4;

            int top = drHeight/2 +centeredDescent ;



            int centeredAscent = drHeight / 2 - centeredDescent;



            fontMetricsInt.ascent = -top ;
            fontMetricsInt.top = fontMetricsInt.ascent ;
            fontMetricsInt.bottom = centeredAscent ;
            fontMetricsInt.descent = centeredAscent ;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {


        Drawable b = getDrawable();
        canvas.save();


        // Centres the drawable within the line box. For example, top 0, bottom 50 and a drawable
        // bottom of 30 give a shift of 10.
        int transY = top  + (bottom - top -b.getBounds().bottom) /2 ;
        canvas.translate(x, transY );
        b.draw(canvas);
        canvas.restore();
    }
}
