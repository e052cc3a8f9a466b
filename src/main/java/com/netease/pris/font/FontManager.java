/*
 * Holds the app-wide font choice in a lazily created singleton. The chosen name is persisted in
 * AppPrefs, a Typeface built from it through FontLoader is cached, and registered
 * FontChangeListeners are told when the choice changes. applyFont and applyFontIfChanged set a
 * reload flag that makes the next getTypeface call rebuild the cache. release drops the listeners
 * and the singleton, so the next getInstance builds a fresh manager from the saved preference.
 */
package com.netease.pris.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 字体管理接口
 */
public class FontManager {
	static FontManager instance;
	private Context context;
	private LinkedList<FontChangeListener> listeners = new LinkedList<FontChangeListener>();
	/**
	 * 字体名称，需要与文件名称相同，例如“default”、"yahei"等
	 */
	private String fontName = "default";
	private ArrayList<Object> pendingItems = new ArrayList<Object>();
	private boolean needReload = false;
	private Typeface typeface = null;
	
	private FontManager(Context context) {
		this.context = context;
		fontName = AppPrefs.getAppFontName();
	}

	/**
	 * 刷新字体名称
	 */
	public void refreshFontName() {
		fontName = AppPrefs.getAppFontName();
	}
		
	public String getFontUri() {
		return isDefaultFont()?null:"file://"+FontLoader.getFontPath(fontName);
	}
	
	public String getFontName() {
		return isDefaultFont()?"default":fontName;
	}
	
	/**
	 * 根据字体名称得到显示名称
	 */
	public String getDisplayName() {
		// fontName must be non-null here; any name other than "default" or "HYQH" shows the formal
		// name stored by applyFont.
		if (fontName.equals("default")) {
			return context.getString(R.string.system_default_font_text);
		} else if (fontName.equals("HYQH")) {
			return context.getString(R.string.fzlth_default_font_text);
		}
		return AppPrefs.getFontFormalName();
	}
	
	/**
	 * 清除已加载的字体
	 */
	public void clearTypeface() {
		typeface = null;
	}

	/**
	 * 获得应用字体
	 */
	public Typeface getTypeface() {
		// The flag is read once and cleared before loading, so one change triggers one rebuild.
		// Until FontLoader.init has run, or when the file is missing or fails to load, the cached
		// result is Typeface.DEFAULT; init clears the cache so that it is rebuilt afterwards.
		boolean reload = needReload;
		if (null==typeface || reload) {
			if (reload) {
				clearReloadFlag();
			}
			if (!isDefaultFont() && FontLoader.isInitialized()) {
				try {
					if (TextUtils.isEmpty(fontName)) {
						fontName = AppPrefs.getAppFontName();
					}
					typeface = FontLoader.loadTypeface(fontName);
				} catch (Exception e) {
					e.printStackTrace();
					typeface = Typeface.DEFAULT;
				}
				if (null==typeface) {
					typeface = Typeface.DEFAULT;
				}
			} else {
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}
	
	/**
	 * 是否为系统默认字体
	 * @return true-系统字体
	 */
	public boolean isDefaultFont() {
		// A null name counts as not default.
		return fontName!=null&&fontName.equals("default");
	}
	
	public void applyFont(String name,String formalName) {
		// Persists the choice and notifies listeners with true even when name equals the current
		// font; applyFontIfChanged does nothing in that case.
		if (!TextUtils.isEmpty(name)) {
			needReload = true;
			fontName = name;
			AppPrefs.setAppFontName(fontName);
			AppPrefs.setFontFormalName(formalName);
			notifyListeners(needReload);
		}
	}
	
	public void applyFontIfChanged(String name,String formalName) {
		if (!TextUtils.isEmpty(name)&&!fontName.equals(name)) {
			needReload = true;
			fontName = name;
			AppPrefs.setAppFontName(fontName);
			AppPrefs.setFontFormalName(formalName);
			notifyListeners(needReload);
		}
	}
	
	public void clearReloadFlag() {
		needReload = false;
	}
	
	public synchronized static FontManager getInstance() {
		if(null == instance)
			instance = new FontManager(ShareTextHelper.getContext());
		return instance;
	}
	
	public synchronized void addListener(FontChangeListener listener) {
		if(null != listeners)
			listeners.add(listener);
	}
	
	public synchronized void removeListener(FontChangeListener listener) {
		if(null != listeners)
			listeners.remove(listener);
	}
	
	/**
	 * 通知监听程序
	 * @param reload 是否需要重新加载字体
	 */
	public synchronized void notifyListeners(boolean reload) {
		if(null == listeners || listeners.size() == 0)
			return;
		// Iterating over a copy lets a listener add or remove listeners from inside onFontChanged
		// without disturbing this loop.
		LinkedList<FontChangeListener> tmpListeners = new LinkedList<FontChangeListener>();
		tmpListeners.addAll(listeners);
		for (FontChangeListener listerner : tmpListeners) {
			listerner.onFontChanged(reload);
		}
		tmpListeners.clear();
	}
	
	public synchronized void release() {
		if(null != listeners) {
			listeners.clear();
			listeners = null;
		}
		if (null != pendingItems) {
			pendingItems.clear();
			pendingItems = null;
		}
		context = null;
		instance = null;
	}
}
