/*
 * Logs a guide-page share to ActionTracker with the label "guide", zeros in both numeric fields,
 * and the given id and version.
 */
package com.netease.pris.image;

import com.netease.pris.stat.ActionTracker;

/**
 * 引导页分享的统计
 */
public class GuideShareTracker {

	public static void reportShare(String id, String text, String imageUrl, String version) {
		ActionTracker.logShare(id, "guide", 0, 0, version);
	}
}
