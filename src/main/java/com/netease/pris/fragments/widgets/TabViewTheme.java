/*
 * A tab whose icon comes from downloaded theme files instead of resources. The icon array holds
 * file names picked by selection state and offline mode. updateIcon loads the chosen file from the
 * theme cache directory into the icon view whenever the array is set or refresh is called.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.settings.AppPrefs;
import com.netease.net.cache.CacheManager;

import java.io.File;

public class TabViewTheme extends RelativeLayout {

	private ImageView iconView;
	private ImageView hotImage;
	/**
	 * Theme file names: indexes 0 and 1 for online unselected and selected, 2 and 3 for offline
	 * unselected and selected.
	 */
	private String[] iconResIds;
	private boolean newMessageFlag = false;
	private int index;
	private Context context;

	public TabViewTheme(Context context) {
		this(context, null, 0);
		this.context = context;
	}

	public TabViewTheme(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	public TabViewTheme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.iv_icon);
		hotImage = (ImageView) this.findViewById(R.id.hot_image);
	}

	public void refresh() {
		updateIcon();
	}

	public void setIconResId(final String[] iconResIds) {
		this.iconResIds = iconResIds;
		updateIcon();
	}

	public void updateIcon() {
		// Nothing loads until a theme update time has been recorded and names are set. The offline
		// case reads index 2 or 3, so the array needs four entries to cover it.
		if (AppPrefs.getHomeTabThemeUpdateTime() > 0 && iconResIds != null && iconResIds.length > 0) {
			int drawableId = 0;
			if (PRISActivitySetting.isOfflineMode(context)) {
				drawableId = isSelected() ? 3 : 2;
			} else {
				drawableId = isSelected() ? 1 : 0;
			}
			// The path is the theme directory string followed directly by the file name.
			File file = new File(CacheManager.getThemeDir() + iconResIds[drawableId]);
			ImageLoader.loadFile(context, iconView, file);
		}
	}

	public void showHotImage() {
		hotImage.setVisibility(View.VISIBLE);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Ignored before inflation; otherwise shows or hides the hot badge only when the flag changes.
	 */
	public void setNewMessageFlage(boolean newMessageFlag) {
		if (hotImage == null) {
			return;
		}
		if (this.newMessageFlag != newMessageFlag) {
			this.newMessageFlag = newMessageFlag;
			hotImage.setVisibility(this.newMessageFlag ? View.VISIBLE
					: View.GONE);
		}
	}
}
