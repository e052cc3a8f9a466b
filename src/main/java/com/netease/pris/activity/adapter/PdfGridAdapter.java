/*
 * Supplies the views of a PDF page grid: one item per page from the core, plus a final buy item
 * when hasBuyPage is set. Each page item is an ImageView whose tag holds its PdfPageView wrapper.
 * The wrapper renders in the background, reading scale and the pageSizes cache that its tasks
 * fill. The buy item shows the title and sends clicks through PdfGridBuyListener to buyListener.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.book.manager.PDFCore;

/**
 * PDF阅读Grid页面的Adapter
 * 
 * 
 */
public class PdfGridAdapter extends BaseAdapter {
    private Context context;

    private PDFCore pdfCore;

    private boolean hasBuyPage;

    private String title;

    private int pageCount;

    PdfBuyListener buyListener;

    /**
     * Zoom factor that PdfPageView reads when it works out its bitmap width. setScale only stores
     * the value; pages already shown aren't redrawn.
     */
    float scale = 1;

    /**
     * Page sizes keyed by page index. The render tasks fill it, and getView reads it to size rows
     * before rendering finishes.
     */
    final SparseArray<PointF> pageSizes = new SparseArray<PointF>();

    public PdfGridAdapter(Context context, PDFCore core, boolean hasBuyPage,
            PdfBuyListener buyListener, String title) {
        this.context = context;
        this.hasBuyPage = hasBuyPage;
        pdfCore = core;
        if (this.hasBuyPage) {
            // Example: 10 pages plus a buy page give 11 items, and the buy page sits at position
            // 10.
            pageCount = pdfCore.countPages() + 1;
        } else {
            pageCount = pdfCore.countPages();
        }
        this.buyListener = buyListener;
        this.title = title;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // the last item is the buy page when one is shown
        if (hasBuyPage && position == (pageCount - 1)) {
            // The buy page is inflated anew on every call instead of being recycled.
            LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pdf_buy, null);
            view = linearLayout;
            linearLayout.setBackgroundColor(Color.WHITE);
            TextView textView = (TextView) linearLayout
                    .findViewById(R.id.textView_book_name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView
                    .getLayoutParams();
            params.width = parent.getWidth();
            textView.setLayoutParams(params);
            textView.setText(title);
            Button buy = (Button) linearLayout.findViewById(R.id.button_buy);
            buy.setOnClickListener(new PdfGridBuyListener(this));
        } else {
            PdfPageView pdfPageView;
            // Only a recycled ImageView carries a PdfPageView in its tag. Anything else, such as a
            // recycled buy layout, gets a new wrapper.
            if (convertView == null || !(convertView instanceof ImageView)) {
                pdfPageView = new PdfPageView(this, context, pdfCore,
                        parent.getWidth());
                pdfPageView.imageView.setTag(pdfPageView);
            } else {
                pdfPageView = (PdfPageView) convertView.getTag();
            }
            PointF pointF = pageSizes.get(position);
            AbsListView.LayoutParams params;
            // Until the size is known, the row takes the grid's full height as a placeholder.
            if (pointF == null) {
                params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight());
            } else {
                // This local ratio fits the page to the grid width and is separate from the zoom
                // field. A 300x400 page in a 600-pixel grid gives a ratio of 2 and a row height of
                // 800.
                float scale = parent.getWidth() / pointF.x;
                params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (scale * pointF.y));
            }
            pdfPageView.imageView.setLayoutParams(params);
            // showPage starts rendering in the background, and the render task sets the row height
            // again when it finishes.
            pdfPageView.showPage(position);
            view = pdfPageView.imageView;
        }
        return view;
    }

}
