/*
 * Bundles a WebView, an AtomEntry data source, an Article and a Subscribe in one mutable holder.
 * Each field is null until its setter runs. Setters only store the reference they are given, and
 * nothing checks that the four values belong together.
 */
package com.netease.pris.activity.view.model;

import android.webkit.WebView;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;

public class ReaderContext {

	private WebView webView;
	private AtomEntry dataSource;
	private Article article;
	private Subscribe subscribe;
	
	public void setWebView(WebView value)
	{
		webView=value;
	}
	
	public void setDataSource(AtomEntry value)
	{
		dataSource=value;
	}
	
	public void setArticle(Article value)
	{
		article=value;
	}
	
	public void setSubscribe(Subscribe value)
	{
		subscribe=value;
	}
	
	public WebView getWebView()
	{
		return webView;
	}
	
	public AtomEntry getDataSource()
	{
		return dataSource;
	}
	
	public Article getArticle()
	{
		return article;
	}
	
	public Subscribe getSubscribe()
	{
		return subscribe;
	}
}
