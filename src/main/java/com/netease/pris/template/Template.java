/*
 * One article page template. The constructor reads the image scale, layout, version and optional
 * head-picture limits from JSON, and loadTemplate then stores the page html with three offsets
 * into it: bodyStart, bodyEnd and holderIndex. The scale and head-size methods turn stored
 * percentages into pixels against ArticleTemplate's screen width and height. compareTo orders
 * templates by construction time, newest first.
 */
package com.netease.pris.template;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Template implements Comparable
{
	/**
	 * html and the three offsets below are package-visible and set by loadTemplate; until it runs
	 * they stay null and 0.
	 */
	String html;
	int bodyStart;
	int bodyEnd;
	int holderIndex;
	String baseUrl;

	private long createdTime;
	private int version;
	private int imageScale;
	private int layout;

	private boolean headPic;
	private int headMinWidth;
	private int headMinHeight;

	@Override
	public int compareTo(Object another)
	{
		Template o = (Template) another;
		return compareByTime(o);
	}

	public Template(JSONObject json, String baseUrl)
	{
		this.baseUrl = baseUrl;
		// A missing or non-positive imageScale becomes 100, the full screen width.
		imageScale = json.optInt("imageScale");
		if (imageScale <= 0)
			imageScale = 100;
		layout = json.optInt("layout");
		version = json.optInt("ver");
		// Construction time is the only key compareTo uses, so construction order fixes sort
		// order.
		createdTime = System.currentTimeMillis();

		JSONObject headPic = json.optJSONObject("headPic");
		if (headPic != null)
		{
			// Min width and height are kept as raw percentages; without a headPic object the flag
			// stays false and both stay 0.
			this.headPic = true;
			headMinWidth = headPic.optInt("minWidth");
			headMinHeight = headPic.optInt("minHeight");
		}
	}

	public void loadTemplate(String s) throws Exception
	{
		// Interning lets the default-template test below compare by identity with ==; a null s
		// throws here.
		s = s.intern();
		// Any text not ending in </html> is replaced by the built-in default page.
		if (!s.endsWith("</html>"))
			s = "<!DOCTYPE html><html><head>\t<meta charset=\"utf-8\"/>  <link href=\"css/template.css\" rel=\"stylesheet\" type=\"text/css\"/>\t<script src=\"js/template.js\" type=\"text/javascript\"></script></head><body><div id=\"holder\"></div></body></html>";

		// 默认模板（已 intern）直接使用预先计算好的位置
		if (s.length() == 229 && s == "<!DOCTYPE html><html><head>\t<meta charset=\"utf-8\"/>  <link href=\"css/template.css\" rel=\"stylesheet\" type=\"text/css\"/>\t<script src=\"js/template.js\" type=\"text/javascript\"></script></head><body><div id=\"holder\"></div></body></html>")
		{
			html = "<!DOCTYPE html><html><head>\t<meta charset=\"utf-8\"/>  <link href=\"css/template.css\" rel=\"stylesheet\" type=\"text/css\"/>\t<script src=\"js/template.js\" type=\"text/javascript\"></script></head><body><div id=\"holder\"></div></body></html>";
			// Precomputed offsets for the 229-character default: 27 is just past "<head>" (15 + 6
			// + 6 characters), 179 is where "</head>" begins, and 192 is where the holder div
			// begins, right after "</head><body>".
			bodyStart = 27;
			bodyEnd = 179;
			holderIndex = 192;
		} else
		{
			html = s;
			// bodyStart comes from the end of the head-open match and bodyEnd from the start of
			// the head-close match; holderIndex is -1 when the holder div is absent, which makes
			// the check throw.
			Matcher matcher = ArticleTemplate.headOpenPattern.matcher(s);
			if (matcher.find())
				bodyStart = matcher.end();
			matcher = ArticleTemplate.headClosePattern.matcher(s);
			if (matcher.find())
				bodyEnd = matcher.start();
			holderIndex = s.indexOf("<div id=\"holder\"></div>");
			if (bodyStart < 0 || bodyEnd < 0 || holderIndex < 0)
				throw new Exception("illegal template");

		}
	}

	/**
	 * 是否是单图模板
	 */
	public boolean isSingleLayout()
	{
		return layout == 1;
	}

	public int getImageScale()
	{
		return imageScale;
	}

	public int getVersion()
	{
		return version;
	}

	/**
	 * 比较创建时间，越早约大
	 */
	public int compareByTime(Template another)
	{
		// Earlier creation compares greater, so an ascending sort of templates created at 100 and
		// 200 gives [200, 100].
		if (createdTime < another.createdTime)
			return 1;
		else if (createdTime > another.createdTime)
			return -1;
		return 0;
	}

	public String scaleWithDefault(String html)
	{
		// Multiplying before dividing keeps integer precision: imageScale 80 on a 720-pixel
		// screenWidth gives 576.
		int space = getImageScale() * ArticleTemplate.screenWidth / 100;
		return ArticleTemplate.resizeWidth(html, space);
	}

	public String scaleTo(String html, int percent)
	{
		int space = ArticleTemplate.screenWidth;
		// 100 uses the full width with no arithmetic; 50 on 720 gives 360.
		if (percent != 100)
			space = ArticleTemplate.screenWidth * percent / 100;
		return ArticleTemplate.resizeWidth(html, space);
	}

	/**
	 * Only double-quoted src or href values are captured.
	 */
	private static final Pattern resourcePattern = Pattern.compile("(?i)(?:src|href)\\s*=\\s*\"([^\"]+)\"");

	/**
	 * The files the template page loads (its script src and link href values, as written).
	 */
	public List<String> getResourceUrls()
	{
		// For the default page this yields "css/template.css" and then "js/template.js".
		List<String> urls = new ArrayList<String>();
		if (html != null)
		{
			Matcher matcher = resourcePattern.matcher(html);
			while (matcher.find())
				urls.add(matcher.group(1));
		}
		return urls;
	}

	public boolean isHeadPic()
	{
		return headPic;
	}

	public int getHeadMinWidth()
	{
		// minWidth is a percentage of screen width: 50 on 720 gives 360.
		return headMinWidth * ArticleTemplate.screenWidth / 100;
	}

	public int getHeadMinHeight()
	{
		// minHeight is a percentage of screen height, so 25 on 1280 gives 320.
		return headMinHeight * ArticleTemplate.screenHeight / 100;
	}
}
