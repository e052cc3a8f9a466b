package com.netease.framework.ui.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface ActivityHooks{
	
	/** Implement this method to intercept key events. */
	boolean onKeyEvent(KeyEvent event);
	
	void onDestroy();
	
	/** Implement this method to save any state that has to be kept during a configuration
	 * change.
	 * */
	Bundle saveState();

	/** Do something during a configuration change */
	void onConfigChanged(Configuration newConfig);

}
