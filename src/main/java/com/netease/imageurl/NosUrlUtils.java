/*
 * Decides whether a URL points at the image storage hosts by checking whether its lowercased host
 * contains either configured name, and hands out ThumbnailUrlBuilder instances.
 */
package com.netease.imageurl;

import java.net.MalformedURLException;
import java.net.URL;

public class NosUrlUtils {
	private static String nosDomainSuffix = ".imagecdn.example";
	private static String nosDomain = "objects.storage.example";

	public static boolean isNosUrl(String url) {
		try {
			URL nosUrl = new URL(url);
			String host = nosUrl.getHost().toLowerCase();
			return host.contains(nosDomainSuffix) || host.contains(nosDomain);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static ThumbnailUrlBuilder createBuilder(String url) {
		return new ThumbnailUrlBuilder(url);
	}
}
