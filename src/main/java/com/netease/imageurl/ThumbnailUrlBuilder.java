/*
 * Builds thumbnail URLs for storage-host images by appending an ?imageView marker followed by
 * thumbnail parameters. Other URLs, including null or empty ones, pass through build unchanged,
 * and thumbnail calls with non-positive sizes add nothing.
 */
package com.netease.imageurl;

import android.text.TextUtils;

public final class ThumbnailUrlBuilder {
	private String originalUrl;
	private boolean isNosUrl;

	private StringBuilder urlBuilder = new StringBuilder();

	ThumbnailUrlBuilder(String originalUrl) {
		this.originalUrl = originalUrl;
		if (!TextUtils.isEmpty(originalUrl) && NosUrlUtils.isNosUrl(originalUrl)) {
			isNosUrl = true;
		} else {
			isNosUrl = false;
		}
		if (isNosUrl) {
			urlBuilder.append(originalUrl);
			// A URL that already carries the marker is not given a second one, and its existing
			// parameters are kept.
			if (!originalUrl.contains("?imageView")) {
				urlBuilder.append("?imageView");
			}
		}
	}

	/**
	 * Each call appends its own parameter, so repeated calls stack. Example: thumbnail(100, 200)
	 * on a matching URL ending in a.jpg yields a.jpg?imageView&thumbnail=100x200.
	 */
	public ThumbnailUrlBuilder thumbnail(int width, int height) {
		if (isNosUrl) {
			if (width > 0 && height > 0) {
				urlBuilder.append("&thumbnail=").append(width).append("x").append(height);
			}
		}
		return this;
	}

	public ThumbnailUrlBuilder thumbnailWidth(int width) {
		if (isNosUrl) {
			if (width > 0) {
				urlBuilder.append("&thumbnail=").append(width).append("x").append(0);
			}
		}
		return this;
	}

	public ThumbnailUrlBuilder thumbnailHeight(int height) {
		if (isNosUrl) {
			if (height > 0) {
				urlBuilder.append("&thumbnail=").append(0).append("x").append(height);
			}
		}
		return this;
	}

	public String build() {
		String result;
		if (!isNosUrl) {
			result = originalUrl;
		} else {
			String urlBuilderStr = urlBuilder.toString();
			// 表示?imageView在字符串结尾，即只有?imageView，没有其它参数，则使用原图地址
			if (urlBuilderStr.indexOf("?imageView")
					== urlBuilderStr.length() - "?imageView".length()) {
				result = originalUrl;
			} else {
				result = urlBuilderStr;
			}
		}

		return result;
	}
}
