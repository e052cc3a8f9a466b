/*
 * Supplies the views of a single-column PDF page list: one item per page from the core, plus a
 * trailing buy item when hasBuyPage is set. Page items are PdfPageView widgets from the view
 * package, reused through convertView. A page whose size is already in pageSizes loads straight
 * away. Otherwise the view shows its loading state and getView calls loadPageSize on a new
 * PageSizeTask. PageSizeTask reads pdfCore and writes pageSizes directly, which is why both are
 * package-visible.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.PdfPageView;
import com.netease.pris.book.manager.PDFCore;

/**
 * PDF单一阅读列表的Adapter
 * 
 * 
 */
public class PdfPagesAdapter extends BaseAdapter {
    private final Context context;

    final PDFCore pdfCore;

    private final boolean hasBuyPage;

    private String title;

    private int pageCount;

    BookBuyListener buyListener;

    final SparseArray<PointF> pageSizes = new SparseArray<PointF>();

    public PdfPagesAdapter(Context context, PDFCore pdfCore,
            boolean hasBuyPage, String name, BookBuyListener buyListener) {
        this.context = context;
        this.pdfCore = pdfCore;
        this.hasBuyPage = hasBuyPage;
        this.title = name;
        if (this.hasBuyPage) {
            // Example: a 5-page PDF plus a buy page has 6 items, with the buy page at position 5.
            pageCount = this.pdfCore.countPages() + 1;
        } else {
            pageCount = this.pdfCore.countPages();
        }
        this.buyListener = buyListener;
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
            // The buy layout is inflated fresh on each call, and its title is stretched to the
            // list width.
            LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pdf_buy, null);
            view = linearLayout;
            TextView textView = (TextView) linearLayout
                    .findViewById(R.id.textView_book_name);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView
                    .getLayoutParams();
            params.width = parent.getWidth();
            textView.setLayoutParams(params);
            textView.setText(title);
            Button buy = (Button) linearLayout.findViewById(R.id.button_buy);
            buy.setOnClickListener(new PdfPagesBuyListener(this));
        } else {
            PdfPageView pdfPageView;
            // Any convertView that isn't a PdfPageView, such as a recycled buy layout, is replaced
            // by a new view bounded by the list's width and height.
            if (convertView == null
                    || !(convertView instanceof PdfPageView)) {
                pdfPageView = new PdfPageView(context, pdfCore,
                        new Point(parent.getWidth(), parent.getHeight()));
            } else {
                pdfPageView = (PdfPageView) convertView;
            }
            PointF pointF = pageSizes.get(position);
            // A cached size lets the page load at once, without asking the core.
            if (pointF != null) {
                pdfPageView.loadPage(position, pointF);
            } else {
                pdfPageView.showLoading(position);
                new PageSizeTask(this, position, pdfPageView)
                        .loadPageSize((Void) null);
            }
            view = pdfPageView;
        }
        return view;
    }

}
