/*
 * Gives data classes key/value access to values held by SocialTaskManager; the instance is not
 * passed, so the key alone picks the value.
 */
package com.netease.pris.social.data;

import com.netease.pris.social.SocialTaskManager;

public abstract class SocialDataBase {

	public void putValue(String key, String value) {
		SocialTaskManager.putExtra(key, value);
	}
	
	public String getValue(String key) {
		return SocialTaskManager.getExtra(key);
	}
}
