/*
 * Rebuilds the activity's fonts list off the UI thread. The system default entry comes first, then
 * the bundled HYQH entry when FontLoader reports it present, then installed fonts from FontDao,
 * leaving out that entry's name when it was added. Fonts queued in PrisTaskManager then replace
 * entries with the same URL so their progress shows, and onPostExecute creates the adapter on the
 * first run.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.cache.FontDao;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

import java.util.List;

/**
 * 异步加载字体列表
 */
class FontLoadTask extends AsyncTask<Void, Void, Void> {

	final FontManagerActivity activity;
	private Context context;

	public FontLoadTask(FontManagerActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return loadFonts();
	}

	@Override
	protected void onPostExecute(Void result) {
		onFontsLoaded(result);
	}

	protected Void loadFonts() {
		// The default and HYQH entries are created once and kept in the activity, so later runs
		// add the same objects again.
		if (this.activity.currentFont == null) {
			this.activity.currentFont = PrisFont.getSystemDefaultFont(
					this.activity.getString(R.string.system_default_font_text), "default");
		}
		// FontAdapter.bindFontState compares this value with each font's path.
		this.activity.currentPath = FontManager.getInstance().getFontName();
		List<PrisFont> fonts = this.activity.fonts;
		// If the activity has no list, nothing is built.
		if (fonts == null) {
			return null;
		}
		fonts.clear();
		// 系统默认字体
		fonts.add(this.activity.currentFont);
		if (FontLoader.hasHyqhFont()) {
			if (this.activity.downloadingFont == null) {
				// 方正兰亭黑
				this.activity.downloadingFont = PrisFont.getFzlthFont(
						this.activity.getString(R.string.fzlth_default_font_text), "HYQH");
			}
			fonts.add(this.activity.downloadingFont);
			// 已安装字体列表
			List<PrisFont> list = FontDao.getFontsExcept(context,
					this.activity.getString(R.string.fzlth_default_font_text));
			if (list != null) {
				fonts.addAll(list);
			}
		} else {
			// 已安装字体列表
			List<PrisFont> list = FontDao.getFontsExcept(context, null);
			if (list != null) {
				fonts.addAll(list);
			}
		}
		// check downloading fonts
		List<PrisFont> downloadingFonts = PrisTaskManager.getInstance().getFonts();

		if (downloadingFonts != null && this.activity.fonts != null) {
			for (PrisFont downloadingFont : downloadingFonts) {
				int preIndex = 0;
				for (PrisFont f : fonts) {
					preIndex++;
					if (f.getURL() != null && f.getURL().equals(downloadingFont.getURL())) {
						// first remove it
						fonts.remove(f);
						// then insert it to previous place
						if (preIndex >= fonts.size()) {
							fonts.add(downloadingFont);
						} else {
							fonts.add(preIndex, downloadingFont);
						}
						// Stopping at the first match is required: the list has just been changed,
						// and continuing the for-each loop would throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
		}
		return null;
	}

	protected void onFontsLoaded(Void result) {
		// The adapter and list view are set only once; later runs change the same list in place.
		if(this.activity.fontAdapter == null) {
			this.activity.fontAdapter = new FontAdapter(this.activity, context, this.activity.fonts);
			this.activity.fontsListView.setAdapter(this.activity.fontAdapter);
			context = null;
		}
		this.activity.hideLoadingDialog();
	}

}
