/*
 * Re-renders the page a PdfPageView already shows, for refresh. In the background it fills the
 * shared size cache if needed. It then works out the display height from the view width and the
 * bitmap height from targetWidth, reuses or allocates the bitmap, and draws the page into it. On
 * completion it puts the bitmap in the image view and resizes the row.
 */
package com.netease.pris.activity.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.netease.pris.book.formats.pdf.PdfAsyncTask;

@SuppressWarnings("unchecked")
class PdfPageReloadTask extends PdfAsyncTask {

    final PdfPageView view;

    PdfPageReloadTask(PdfPageView view) {
        super();
        this.view = view;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doRender((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Void) result);
    }

    protected Void doRender(Void... params) {
        PointF pageSize = view.adapter.pageSizes.get(view.page);
        if (pageSize == null) {
            pageSize = view.pdfCore.getPageSize(view.page);
            view.adapter.pageSizes.put(view.page, pageSize);
        }
        // Example: width 600, targetWidth 400 and a 300x400 page give a pageHeight of 800 and a
        // 400x533 bitmap.
        float scale = view.width / pageSize.x;
        view.pageHeight = (int) (scale * pageSize.y);
        scale = view.targetWidth / pageSize.x;
        int height = (int) (scale * pageSize.y);
        // A bitmap of the right size is kept and redrawn. If allocation fails, including from out
        // of memory, the field keeps whatever it held before.
        if (view.bitmap == null
                || view.bitmap.getWidth() != view.targetWidth
                || view.bitmap.getHeight() != height) {
            try {
                view.bitmap = Bitmap.createBitmap(view.targetWidth, height,
                        Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if (view.bitmap != null) {
            view.pdfCore.drawPage(view.page, view.bitmap, view.targetWidth,
                    height, 0, 0, view.targetWidth, height);
        }
        return null;
    }

    protected void showResult(Void params) {
        super.onPostExecute(params);
        view.imageView.setImageBitmap(view.bitmap);
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, view.pageHeight);
        view.imageView.setLayoutParams(params1);
    }
}
