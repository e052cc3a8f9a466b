/*
 * Holds the image chosen for an ad. imageUrl is the picture to show; when showLarge is false,
 * buildAdImage has also set thumbUrl.
 */
package com.netease.pris.a;

/********************************
 * 广告图片数据模型
 ********************************/
public class AdImageInfo {
	/**
	 * 是否展示大图
	 */
	private boolean     showLarge;
	
	private String      imageUrl;
	
	private String      thumbUrl;
	
	/**
	 * Selection flag; it stays false until setSelected is called.
	 */
	private boolean     selected = false;

	public boolean getShowLarge() {
		return showLarge;
	}

	public void setShowLarge(boolean largeImage) {
		this.showLarge = largeImage;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String smallUrl) {
		this.thumbUrl = smallUrl;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
}
