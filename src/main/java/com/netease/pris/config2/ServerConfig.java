/*
 * Holds the app's fixed service host URLs and rewrites image and note URLs before they are
 * requested. The static block sets every host once, and the static getters read them. signNoteUrl
 * adds an OAuth signature to note-resource URLs when a login with a token and token secret exists.
 * Otherwise it can swap the note-upload prefix for cdnOverride. appendImageParams adds quality and
 * format query parameters. Both methods pick their branch by prefix tests against noteResourceUrl,
 * noteUploadUrl and cdnOverride, so changing those fields changes which branch a URL takes.
 */
package com.netease.pris.config2;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.image.DensityUtil;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.youdaonote.YdNoteService;
import com.netease.util.StringUtil;
import com.netease.util.oauth.BaseOAuthRequest;
import com.netease.util.oauth.RequestCallback;

public class ServerConfig
{

	private static String cdnHost;

	private static String noteUploadUrl;

	/**
	 * Optional replacement for the noteUploadUrl prefix, null as initialized; while it is empty,
	 * signNoteUrl leaves upload URLs alone and appendImageParams tests only the noteUploadUrl
	 * prefix.
	 */
	private static String cdnOverride;

	private static String feedbackHost;
	
	private static String analyticsUrl;
	
	private static String noteResourceUrl;
	
	private static String uploadHost;
	
	private static String mailHost;
	
	private static String pushHost;
	
	private static String[] pushClientHosts;
	
	private static Object[] emptyArgs = new Object[0];	
	
	private static long lastUpdate = 0;
	
	static
	{
		cdnHost = "http://cdn.example";
		noteUploadUrl = "http://images.example";
		cdnOverride = null;
		feedbackHost = "http://feedback.example";
		analyticsUrl = "http://upload.example/analytics";
		noteResourceUrl = "http://note.example/yws/open/resource/";
		uploadHost = "http://upload.example";
		mailHost = "http://mail.example";
		pushHost = "http://push.example";
		pushClientHosts = new String[] {"pushclient2.example","pushclient4.example"};
	}
	
	public static String getCdnHost()
	{
		return cdnHost;
	}

	public static String getNoteUploadUrl()
	{
		return noteUploadUrl;
	}

	public static String getFeedbackHost()
	{
		return feedbackHost;
	}

	public static String getAnalyticsUrl()
	{
		return analyticsUrl;
	}

	public static String getUploadHost()
	{
		return uploadHost;
	}

	public static String getPushHost()
	{
		return pushHost;
	}

	public static String[] getPushClientHosts()
	{
		return pushClientHosts;
	}	

	/**
	 * 签名阅读笔记url
	 */
	public static String signNoteUrl(String url)
	{
		// url must be non-null; note-resource URLs are only ever signed and never reach the
		// cdnOverride rewrite in the else branch.
		if (url.startsWith(noteResourceUrl))
		{
			LoginResult loginInfo = WeiboAccountStore.getLoginAnyState(-1);
			// Without a login, or with an empty token or token secret, the URL comes back
			// unsigned.
			if (null != loginInfo && !DensityUtil.isEmpty(loginInfo.getToken())
					&& !DensityUtil.isEmpty(loginInfo.getTokenSecret()))
			{
				RequestCallback requestCloudCallback = new RequestCallback();
				requestCloudCallback.setConsumer(YdNoteService.TOKEN_KEY, YdNoteService.TOKEN_SECRET);
				requestCloudCallback.setToken(loginInfo.getToken(), loginInfo.getTokenSecret());
				// The signing key is the encoded consumer secret and the encoded token secret
				// joined by '&', the OAuth 1.0 key form; it reads the fields the two setters just
				// filled, so it must follow them.
				requestCloudCallback.setSigningKey(StringUtil.encode(requestCloudCallback.consumerSecret) + '&'
						+ StringUtil.encode(requestCloudCallback.tokenSecret));
				BaseOAuthRequest request = requestCloudCallback.createRequest(HttpMethod.GET, url, null);
				request.sign();
				// The signed request's URL carries the OAuth parameters and replaces the input.
				url = request.getUrl();
			}
		} else if (!TextUtils.isEmpty(cdnOverride) && !TextUtils.isEmpty(noteUploadUrl)
				&& url.startsWith(noteUploadUrl))
		{
			url = cdnOverride + url.substring(noteUploadUrl.length());
		}
		return url;
	}

	/**
	 * 为图片url 统一加入质量,格式化参数
	 */
	public static String appendImageParams(String url, int quality, boolean useJpg)
	{
		// A null or empty url is returned as given.
		if (!TextUtils.isEmpty(url))
		{
			String postfix = null;
			if (quality > 0)
				postfix = "quality=" + quality;
			// Note-resource URLs are returned unchanged, whatever quality and useJpg are.
			if (!url.startsWith(noteResourceUrl))
			{
				// Image-server URLs (cdnOverride or noteUploadUrl prefix) ask for format=jpg, and
				// any other URL gets gif=1 instead; with useJpg false neither is added.
				if (((!TextUtils.isEmpty(cdnOverride) && url.startsWith(cdnOverride)) || url
						.startsWith(noteUploadUrl)))
				{
					if (postfix == null && useJpg)
						postfix = "format=jpg";
					else if (useJpg)
						postfix += "&format=jpg";
				} else
				{
					if (postfix == null && useJpg)
						postfix = "gif=1";
					else if (useJpg)
						postfix += "&gif=1";
				}
				if (postfix != null)
				{
					url += (url.indexOf('?') < 0 ? '?' : '&') + postfix;
				}
			}
		}
		return url;
	}

	public static void initSdk()
	{
		if(ShareTextHelper.getContext() != null)
		{
		}
	}
	
}
