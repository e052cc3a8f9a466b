/*
 * Each method forwards a non-empty string to one ArticleTemplate URL helper and returns that
 * helper's result. The method names do not match what happens here: no encryption or encoding is
 * done in this class, and decryptAes, for instance, gives getLargeUrl while encryptHex gives
 * getAvatarUrl. The helpers run only on non-empty input.
 */
package com.netease.pris.template;

import android.text.TextUtils;

/**
 * 图片地址转换，空地址原样返回
 */
public class ImageUrls
{

	public static String decryptAes(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getLargeUrl(str);
	}

	public static String encryptAes(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getThumbUrl(str);
	}

	public static String decryptHex(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getMediumUrl(str);
	}

	public static String encryptHex(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getAvatarUrl(str);
	}
	
	public static String decodeUrlSafe(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getSmallUrl(str);
	}
	
	public static String encodeUrlSafe(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getCoverUrl(str);
	}

	public static String decryptRsa(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getListUrl(str);
	}

	public static String encryptRsa(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.getPosterUrl(str);
	}

	/**
	 * width and height are passed straight to ArticleTemplate.resize.
	 */
	public static String cutText(String str, int width, int height)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.resize(str, width, height);
	}

	/**
	 * Returns the user-icon-sized URL from resizeToUserIcon.
	 */
	public static String decodeBase64(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.resizeToUserIcon(str);
	}

	/**
	 * Returns the screen-sized URL from resizeToScreen.
	 */
	public static String encodeBase64(String str)
	{
		if(TextUtils.isEmpty(str))
			return str;
		return ArticleTemplate.resizeToScreen(str);
	}

}
