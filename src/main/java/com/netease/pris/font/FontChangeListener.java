/*
 * Callback FontManager invokes on each registered listener when the font changes.
 */
package com.netease.pris.font;

public interface FontChangeListener {
	public void onFontChanged(boolean changed);
}
