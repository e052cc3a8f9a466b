package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a PDF page patch is rendered from and into: the target bitmap, the view size it was made
 * for, the patch rectangle with its origin in the page, and the scaled page size.
 */
class PageRenderParams {
    final Bitmap bitmap;
    final Point size;
    final Rect patchRect;
    final Point patchOrigin;
    final Point pageSize;

    PageRenderParams(Bitmap bitmap, Point size, Rect patchRect, Point patchOrigin, Point pageSize) {
        this.bitmap = bitmap;
        this.size = size;
        this.patchRect = patchRect;
        this.patchOrigin = patchOrigin;
        this.pageSize = pageSize;
    }
}
