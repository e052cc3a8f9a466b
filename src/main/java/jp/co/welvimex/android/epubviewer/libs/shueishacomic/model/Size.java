/*
 * Holds a page's width and height; the constructor and setters take ints, which are stored as
 * floats.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model;

public class Size {
	private float width;
	private float height;

	public Size(final int width, final int height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

}
