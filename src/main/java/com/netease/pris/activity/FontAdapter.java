/*
 * Shows the font list, one row per PrisFont in the list shared with the activity, and turns taps
 * into applying or downloading a font. getView binds the name, size and preview, and bindFontState
 * chooses the row's controls from the font's state and the activity's currentPath. onClick finds
 * the font from the position stored as the tapped view's tag. refreshFontView redraws one visible
 * row without rebinding the whole list, finding it through FontViewHolder equality on the font
 * name.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 字体adapter
 */
class FontAdapter extends BaseAdapter implements View.OnClickListener {

	final FontManagerActivity activity;
	private LayoutInflater inflater;
	/**
	 * The same list object the activity fills in FontLoadTask, so changes to it show here after
	 * notifyDataSetChanged.
	 */
	private ArrayList<PrisFont> fonts;
	private Context context;

	public FontAdapter(FontManagerActivity activity, Context context, ArrayList fonts) {
		this.activity = activity;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fonts = fonts;
	}

	@Override
	public int getCount() {
		return fonts != null ? fonts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fonts != null ? fonts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View.findViewWithTag compares tags with equals, so a throwaway holder that carries only the
	 * font name matches the row whose stored holder has that name. A row not on screen is not
	 * found, and getView binds it when it scrolls into view.
	 */
	public void refreshFontView(AdapterView view, PrisFont font) {
		if (font != null) {
			FontViewHolder holder = new FontViewHolder(this);
			holder.fontName = font.getName();
			View tagView = view.findViewWithTag(holder);
			if (tagView != null) {
				holder = (FontViewHolder) tagView.getTag();
				bindFontState(holder, font);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets a holder that caches its child views and sets this adapter as click
		// listener for both the button and the progress panel; recycled rows keep theirs.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.font_list_item_layout, parent, false);
			FontViewHolder holder = new FontViewHolder(this);
			holder.previewImage = (UrlImageView) convertView.findViewById(R.id.font_image);
			// 仅默认皮肤下显示阴影
			if (!SkinManager.getInstance(context).isDefaultSkin()) {
				holder.previewImage.setNeedShadow(false);
			} else {
				holder.previewImage.setNeedShadow(true);
			}
			holder.description = (TextView) convertView.findViewById(R.id.font_des);
			holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
			holder.usedLabel = (TextView) convertView.findViewById(R.id.already_use);
			holder.progressPanel = (RelativeLayout) convertView.findViewById(R.id.progress_panel);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.defaultLabel = (TextView) convertView.findViewById(R.id.font_default);
			holder.actionButton.setOnClickListener(this);
			holder.progressPanel.setOnClickListener(this);
			convertView.setTag(holder);
		}
		if (fonts != null) {
			FontViewHolder holder = (FontViewHolder) convertView.getTag();
			PrisFont font = fonts.get(position);
			holder.fontName = font.getName();
			// Positions are stored as tags so onClick can find the font for the tapped control.
			holder.actionButton.setTag(Integer.valueOf(position));
			holder.progressPanel.setTag(Integer.valueOf(position));
			String path = font.getPath();
			// The "HYQH" path uses a bundled preview drawable, "default" shows a text label in the
			// default typeface, and any other font loads its preview image from its URL when it
			// has image info.
			if (path != null && !path.startsWith(File.separator) && path.equals("HYQH")) {
				holder.defaultLabel.setVisibility(View.GONE);
				holder.previewImage.setVisibility(View.VISIBLE);
				holder.previewImage.setImageResource(R.drawable.fonts_hanyiqihei);
			} else if (path != null && path.equals("default")) {
				holder.defaultLabel.setVisibility(View.VISIBLE);
				holder.defaultLabel.setTypeface(Typeface.DEFAULT);
				holder.previewImage.setVisibility(View.GONE);
			} else {
				holder.defaultLabel.setVisibility(View.GONE);
				holder.previewImage.setVisibility(View.VISIBLE);
				holder.previewImage.setImageDrawable(null);
				holder.previewImage.setProperty(2, -1, -1,
						2, 0);
				if (font.getImageInfo() != null) {
					holder.previewImage.setIconUrlCorpWithListener(font.getImageInfo().getUrl(),
							null);
				}
			}
			// For example, a font with a positive length shows its name followed by the formatted
			// file size, while a length of zero shows only the name.
			if (font.getLength() > 0) {
				holder.description.setText(font.getName() + " "
						+ DensityUtil.formatFileSize(font.getLength()));
			} else {
				holder.description.setText(font.getName());
			}
			bindFontState(holder, font);
		}
		return convertView;
	}

	/**
	 * Three states: downloaded, showing an in-use label when its path equals the activity's
	 * currentPath and a use button otherwise; downloading, showing the progress panel at the
	 * font's percent; and any other state, showing a download button.
	 */
	private void bindFontState(FontViewHolder holder, PrisFont font) {
		if (font.isDownloaded()) {
			// 使用中
			if (this.activity.currentPath != null && this.activity.currentPath.equals(font.getPath())) {
				holder.usedLabel.setVisibility(View.VISIBLE);
				holder.actionButton.setVisibility(View.GONE);
				holder.progressPanel.setVisibility(View.GONE);
			} else {
				holder.usedLabel.setVisibility(View.GONE);
				holder.actionButton.setVisibility(View.VISIBLE);
				holder.progressPanel.setVisibility(View.GONE);
				holder.actionButton.setText(context.getString(R.string.font_is_to_use_text));
			}
		} else if (font.isDownloading()) {
			holder.usedLabel.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.GONE);
			holder.progressBar.setProgress(font.getPercent());
			holder.progressPanel.setVisibility(View.VISIBLE);
		} else {
			holder.usedLabel.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.progressPanel.setVisibility(View.GONE);
			holder.actionButton.setText(context.getString(R.string.font_download_text));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_button: {
			int position = (Integer) v.getTag();
			if(this.activity.fontAdapter != null) {
				PrisFont font;
				if (getItem(position) == null) {
				} else {
					font = (PrisFont) getItem(position);
					if (font.isDownloaded()) {
						// 字体已安装，设置为当前字体
						FontManager.getInstance().applyFont(font.getPath(), font.getName());
						FontLoader.applyTypeface(this.activity.getWindow().getDecorView(), FontManager
								.getInstance().getTypeface());
						// Updating currentPath and then rebinding every row moves the in-use label
						// from the old font to the new one.
						this.activity.currentPath = font.getPath();
						this.activity.fontAdapter.notifyDataSetChanged();
					} else {
						// A font not yet downloaded is marked downloading at 0 percent and its row
						// redrawn before the download task is queued.
						font.setDownloading();
						font.setPercent(0);
						this.activity.fontAdapter.refreshFontView(this.activity.fontsListView, font);
						PrisTaskManager.getInstance().queueFontTask(font);
					}
				}
			}
			break;
		}
		case R.id.progress_panel: {// 取消下载
			int position = (Integer) v.getTag();
			if(this.activity.fontAdapter != null) {
				PrisFont font;
				if (getItem(position) == null) {
				} else {
					font = (PrisFont) getItem(position);
					// Passes the font to PrisTaskManager.installFont, then resets it to its
					// initial status at 0 percent and rebinds its row from that state.
					PrisTaskManager.getInstance().installFont(font);
					font.setInitStatus();
					font.setPercent(0);
					this.activity.fontAdapter.refreshFontView(this.activity.fontsListView, font);
				}
			}
			break;
		}
		}
	}

}
