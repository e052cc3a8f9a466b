/*
 * Builds a shareable image off the UI thread. The source bitmap is drawn at the top of a new
 * bitmap, and the watermark resource is centered below it with padding above and below. The
 * activity's saveImage then writes the result. Whatever happens, the bitmaps are recycled in
 * finally and the outcome is posted back to the handler.
 */
package com.netease.pris.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.netease.juvpris.R;

class ArticleContentActivity$6 extends Thread {
    final ArticleContentActivity this$0;
    final Bitmap val$bitmap;
    final Dialog val$dialog;
    final int val$position;

    ArticleContentActivity$6(ArticleContentActivity this$0, Bitmap bitmap, Dialog dialog, int position) {
        this.this$0 = this$0;
        this.val$bitmap = bitmap;
        this.val$dialog = dialog;
        this.val$position = position;
    }

    @Override
    public void run() {
        Bitmap resultBitmap = null;
        Bitmap bitmapSrc = null;
        Bitmap bitmapMark = null;
        String result = null;
        try {
            bitmapSrc = this.val$bitmap;
            bitmapMark = BitmapFactory.decodeResource(this.this$0.getResources(), R.drawable.shuiyin);
            int padding = this.this$0.getResources().getDimensionPixelSize(R.dimen.shuiyin_padding_top_bottom);
            int heightMark = bitmapMark.getHeight();
            int widthMark = bitmapMark.getWidth();
            int heightSrc = bitmapSrc.getHeight();
            int widthSrc = bitmapSrc.getWidth();
            Paint localPaint = new Paint();
            localPaint.setAntiAlias(true);
            // Height is source height plus mark height plus two paddings: a 600x400 source, a
            // 60-pixel mark and 10-pixel padding give 600x480. The width stays the source width,
            // so a mark wider than the source is cut off at both edges.
            resultBitmap = Bitmap.createBitmap(widthSrc, heightMark + heightSrc + padding * 2, bitmapSrc.getConfig());
            // Source image on top, watermark centered below it
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(-1579033);
            canvas.drawBitmap(bitmapSrc, 0.0f, 0.0f, localPaint);
            bitmapSrc.recycle();
            // Integer division centers the mark: with widths 600 and 200 it starts at x=200, at y
            // equal to padding plus the source height.
            canvas.drawBitmap(bitmapMark, (widthSrc - widthMark) / 2, padding + heightSrc, localPaint);
            bitmapMark.recycle();
            // The finally block recycles resultBitmap, so anything saveImage needs from it has to
            // be done before saveImage returns.
            result = this.this$0.saveImage(resultBitmap);
        } catch (OutOfMemoryError e) {
            // Out of memory: finish without a result
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmapSrc != null) {
                bitmapSrc.recycle();
            }
            if (bitmapMark != null) {
                bitmapMark.recycle();
            }
            if (resultBitmap != null) {
                resultBitmap.recycle();
            }
            System.gc();
            if (this.this$0.mHandler != null) {
                // Posting from finally closes the dialog even after OutOfMemoryError or another
                // exception; in those cases result is null.
                this.this$0.mHandler.post(new ArticleContentActivity$6$1(this, result));
            }
        }
    }
}
