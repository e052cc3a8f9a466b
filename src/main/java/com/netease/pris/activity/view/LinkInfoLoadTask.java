/*
 * Background task started by loadPage that renders the current crop into the page bitmap, then
 * fetches the page's links and installs both on the page view. The spinner it adds stays hidden
 * for 200 ms, and ShowProgressRunnable reveals it only if loading is still running.
 */
package com.netease.pris.activity.view;

import android.graphics.Point;
import android.view.View;
import android.widget.ProgressBar;

import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.formats.pdf.PdfAsyncTask;

class LinkInfoLoadTask extends PdfAsyncTask<Void, Void, LinkInfo[]> {

	final BasePdfPageView view;
	final int offsetX;
	final int offsetY;
	final Point size;

	LinkInfoLoadTask(BasePdfPageView view, int offsetX, int offsetY,
			Point size) {
		this.view = view;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.size = size;
	}

	@Override
	protected LinkInfo[] doInBackground(Void... args) {
		return loadLinks(args);
	}

	@Override
	protected void onPostExecute(LinkInfo[] infos) {
		applyLinks(infos);
	}

	protected LinkInfo[] loadLinks(Void... args)
	{
		// If the bitmap could not be allocated, rendering is skipped but links are still fetched.
		if (view.pageBitmap != null)
		{
			view.renderPage(view.pageBitmap, view.scaledPageSize.x, view.scaledPageSize.y,
					offsetX, offsetY, size.x, size.y);
		}
		return view.getLinkInfo();
	}

	@Override
	protected void onPreExecute() {
		// A spinner added here starts invisible and is revealed after 200 ms, so fast loads never
		// show it.
		view.pageImage.setImageBitmap(null);

		if (view.progressBar == null) {
			view.progressBar = new ProgressBar(view.context);
			view.progressBar.setIndeterminate(true);
			view.addView(view.progressBar);
			view.progressBar.setVisibility(View.INVISIBLE);
			view.handler.postDelayed(new ShowProgressRunnable(
					this), 200L);
		}
	}

	protected void applyLinks(LinkInfo[] infos)
	{
		// Removes whichever spinner is present, whether added here or by showLoading, before
		// showing the rendered bitmap.
		view.removeView(view.progressBar);
		view.progressBar = null;
		view.pageImage.setImageBitmap(view.pageBitmap);
		view.linkInfos = infos;
		view.invalidate();
	}
}
