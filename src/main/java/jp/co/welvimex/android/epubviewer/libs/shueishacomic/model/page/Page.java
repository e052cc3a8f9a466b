/*
 * Holds one comic page as filled in by the parsers: an image path relative to a reference
 * directory, the page number, the size and an image ID. getImageFullPath joins the directory and
 * the image path, canonicalizes the result and drops its first character. getEpubPageNum returns
 * an explicitly set EPUB page number if there is one, and otherwise pageNum.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page;

import android.graphics.Color;

import java.io.File;
import java.io.IOException;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Size;

public class Page {

	private String imagePath;
	private Color backgroundColor;
	private int pageNum;
	private Size size;
	private String referenceDirectory;
	/**
	 * -1 marks the value as unset, so getEpubPageNum falls back to pageNum.
	 */
	private int epubPageNum = -1;
	private String imageID;

	//setter and getter
	public String getImagePath() {
		return imagePath;
	}
	
	public void setImagePath(final String imagePath) {
		this.imagePath = imagePath;

	}
	
	public String getImageFullPath() {
		// Example: "/OPS/xhtml" and "../image/p1.jpg" give "/OPS/xhtml/../image/p1.jpg", which is
		// canonicalized to "/OPS/image/p1.jpg", and dropping the first character returns
		// "OPS/image/p1.jpg"; an IOException returns null.
		String path = referenceDirectory + File.separator + imagePath;
		
		String ret = null;
		try {
			File file = new File(path);
			ret = file.getCanonicalPath().substring(1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(final Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(final int pageNum) {
		this.pageNum = pageNum;
	}

	public Size getSize() {
		return size;
	}

	public void setSize(final Size size) {
		this.size = size;
	}

	public String getReferenceDirectory() {
		return referenceDirectory;
	}

	public void setReferenceDirectory(final String referenceDirectory) {
		this.referenceDirectory = referenceDirectory;
	}

	public int getEpubPageNum() {
		if (epubPageNum != -1) {
			return epubPageNum;
		}
		return pageNum;
	}

	public void setEpubPageNum(final int epubPageNum) {
		this.epubPageNum = epubPageNum;
	}

	@Override
	public String toString() {
		// -1 is reported for both dimensions when no size has been set.
		float width = -1, height = -1;
		if (size != null) {
			width = size.getWidth();
			height = size.getHeight();
		}
		return String.format("imagePath=%s pageNum=%d width=%f height=%f", imagePath, pageNum, width, height);
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(final String imageID) {
		this.imageID = imageID;
	}

}
