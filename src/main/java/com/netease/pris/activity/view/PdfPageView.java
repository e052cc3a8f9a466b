/*
 * Draws pages and reports link areas through a PDFCore, passing the inherited page index along
 * with the requested size and patch geometry.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.manager.PDFCore;

/**
 * Page view that renders through PDFCore for the page index held by BasePdfPageView.
 */
public class PdfPageView extends BasePdfPageView {

    /**
     * One PDFCore, set once in the constructor, serves both drawing and link lookup.
     */
    private final PDFCore pdfCore;

    public PdfPageView(Context ctx, PDFCore pdfCore, Point imageSize) {
        super(ctx, imageSize);
        this.pdfCore = pdfCore;
    }

    @Override
    protected void renderPage(Bitmap bm, int pageW, int pageH, int patchX, int patchY,
            int patchW, int patchH) {
        // Every argument goes to drawPage unchanged, together with the inherited page field.
        pdfCore.drawPage(page, bm, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        return pdfCore.getPageLinks(page);
    }
}
