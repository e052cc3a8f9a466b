/*
 * Overlay drawn above a BasePdfPageView that paints the page's search boxes and, when link
 * highlighting is on, its link rectangles. It reads the page view's fields on each draw and maps
 * page units to pixels by subtracting the crop origin and multiplying by the current scale.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.netease.pris.book.formats.pdf.LinkInfo;

class HighlightOverlayView extends View {

	final BasePdfPageView view;

	HighlightOverlayView(BasePdfPageView view, Context context) {
		super(context);
		this.view = view;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The base fit scale is stretched by the ratio of the current width to the fitted width,
		// so a scale of 2.25 with width 2160 and pageSize.x 1080 gives 4.5.
		float scale = this.view.scale * getWidth()
				/ this.view.pageSize.x;
		Paint fill = new Paint();
		if ((!this.view.contentHidden) && (this.view.searchBoxes != null)) {
			fill.setColor(-2141891073);
			RectF[] boxes = this.view.searchBoxes;
			int boxCount = boxes.length;
			for (int j = 0; j < boxCount; ++j) {
				RectF rectF = boxes[j];
				float left = (rectF.left - this.view.cropRect.left) * scale;
				float top = (rectF.top - this.view.cropRect.top) * scale;
				float right = (rectF.right - this.view.cropRect.left) * scale;
				float bottom = (rectF.bottom - this.view.cropRect.top) * scale;
				canvas.drawRect(left, top, right, bottom, fill);
			}
		}
		// Links are drawn only while content is shown, links have loaded and highlighting is
		// enabled.
		if ((this.view.contentHidden) || (this.view.linkInfos == null)
				|| (!this.view.linkHighlighting))
			return;
		fill.setColor(-2130719608);
		LinkInfo[] links;
		links = this.view.linkInfos;
		int linkCount = links.length;
		for (int m = 0; m < linkCount; ++m) {
			RectF rectF = links[m];
			float left = (rectF.left - this.view.cropRect.left) * scale;
			float top = (rectF.top - this.view.cropRect.top) * scale;
			float right = (rectF.right - this.view.cropRect.left) * scale;
			float bottom = (rectF.bottom - this.view.cropRect.top) * scale;
			canvas.drawRect(left, top, right, bottom, fill);
		}
	}
}
