/*
 * Turns a tapped ad into navigation and records its shows. handleAction reads the ad's action code
 * and sends it to one private opener. Each opener reads the params under keys that start with that
 * code, for example 201_id for action 201. It records a click through AdProvider.recordClick only
 * when its required value is non-empty, and only then starts the target screen. reportAdItem
 * records a show for plain AdItem objects.
 */
package com.netease.pris.a;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.library.ui.game.GameActivity;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.IntentUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.mall.view.activity.MallCommonListActivity;

import java.util.Hashtable;

/***
 * 广告点击行为处理器
 ***/
public class AdActionHandler {
	
	/***
	 * 打开网页链接
     */
	@SuppressWarnings("unchecked")
	private static void openLink(Context context, AdItem item) {
		// Records the click and opens the in-app browser only when link_url is a non-empty string.
		// A value that is not a String throws ClassCastException, which the catch prints and
		// drops.
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String url = (String) data.get("link_url");
				
			if(!TextUtils.isEmpty(url)) {
				AdProvider.recordClick(item, 1);
				BrowserActivity.startForUrl(context, url, 0, 40);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 打开订阅对应的详情页
     */
	@SuppressWarnings("unchecked")
	private static void openSubscribeById(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			// Only the id decides whether anything opens; without 199_id, no click is recorded and
			// no screen starts.
			String id = (String) data.get("199_id");
			String url = (String) data.get("199_url");
			
			if(!TextUtils.isEmpty(id)) {
				AdProvider.recordClick(item, 1);
				SubsInfoActivity.start(context, new Subscribe(id, ""));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 打开订阅的详情页
     */
	@SuppressWarnings("unchecked")
	private static void openSubscribeCard(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String id = (String) data.get("200_id");
			String url = (String) data.get("200_url");
			
			// Same guard as action 199, but it reads the 200_ keys and builds the Subscribe
			// through its three-argument constructor.
			if(!TextUtils.isEmpty(id)) {
				AdProvider.recordClick(item, 1);
				SubsInfoActivity.start(context, new Subscribe(id, null, 8));
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/***
	 * 打开文章详情
     */
	@SuppressWarnings("unchecked")
	private static void openArticle(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String id = (String) data.get("201_id");
			String url = (String) data.get("201_url");
			String template = (String) data.get("201_template");
			
			// The id alone gates the open. url and template may be null and are copied onto the
			// Article as they are.
			if(!TextUtils.isEmpty(id)) {
				AdProvider.recordClick(item, 1);
				Article article = new Article(id);
				article.setLink_Alernate(url);
				article.setTemplate(template);
				ArticleContentActivity.start(context, article);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/***
	 * 打开专题
     */
	@SuppressWarnings("unchecked")
	private static void openSpecialTopic(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String url = (String) data.get("202_url");
			
			if(!TextUtils.isEmpty(url)) {
				AdProvider.recordClick(item, 1);
				// A topic ad carries no id, so the current time in milliseconds is used as the
				// Subscribe id. The URL travels as its alternate link, with the special-topic flag
				// set, into BookShelfHelper.openSubscribe.
				String id = String.valueOf(System.currentTimeMillis());
				Subscribe subs = new Subscribe(id, null);
				subs.setLink_Alernate(url);
				subs.setSpeicalTopic(true);
				BookShelfHelper.openSubscribe(context, subs);
			}
			
		}
		catch (Exception e) {
			
		}
	}
	
	/***
	 * 打开商城商品列表116
     */
	@SuppressWarnings("unchecked")
	private static void openMallList116(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String url = (String) data.get("116_url");
			if(!TextUtils.isEmpty(url)) {
				AdProvider.recordClick(item, 1);
				// Actions 116 and 117 differ only in the key they read. Both pass the ad's main
				// title as the list title.
				MallCommonListActivity.start(context, item.getMainTitle(), url, true);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/***
	 * 打开商城商品列表117
     */
	@SuppressWarnings("unchecked")
	private static void openMallList117(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String url = (String) data.get("117_url");
			if(!TextUtils.isEmpty(url)) {
				AdProvider.recordClick(item, 1);
				MallCommonListActivity.start(context, item.getMainTitle(), url, true);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/***
	 * 打开客户端跳转链接
     */
	@SuppressWarnings("unchecked")
	private static void openJumpUrl(Context context, AdItem item) {
		Hashtable<String, Object> data = item.getActionParams();
		
		try {
			String url = (String) data.get("300_url");
			if(!TextUtils.isEmpty(url)) {
				AdProvider.recordClick(item, 1);
				// The raw 300_url string goes to IntentUtils.handleUrl, which decides where it
				// leads.
				IntentUtils.handleUrl(context, url);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/***
	 * 根据广告的行为类型打开相应的页面
     */
	public static boolean handleAction(Context context, AdItem item) {
		
		// Becomes true for every listed action code, even when the opener finds its value empty
		// and does nothing. It stays false for a null item, null params or an unlisted code such
		// as 5.
		boolean handled = false;
		
		if(item != null) {
			Hashtable<String, Object> data = item.getActionParams();
			
			if(data != null) {
				int id = item.getAction();
				
				switch(id) {
					case 1:
						openLink(context, item);
						handled = true;
						break;
						
					// Action 6 counts as handled without opening anything or recording a click.
					case 6:
						handled = true;
						break;
						
					case 199:
						openSubscribeById(context, item);
						handled = true;
						break;
					
					case 200:
						openSubscribeCard(context, item);
						handled = true;
						break;
						
					case 201:
						openArticle(context, item);
						handled = true;
						break;
						
					case 202:
						openSpecialTopic(context, item);
						handled = true;
						break;
						
					case 300:
						openJumpUrl(context, item);
						handled = true;
						break;

					case 220:
						// Unlike the other cases, this one records no click. A missing packageName
						// passes null to GameActivity.start.
						Hashtable<String, Object> ht = item.getActionParams();
						if (ht != null) {
                            GameActivity.start(context, (String) ht.get("packageName"));
						}
						handled = true;
						break;
						
					case 116:
						openMallList116(context, item);
						handled = true;
						break;
						
					case 117:
						openMallList117(context, item);
						handled = true;
						break;

					default:
						break;
				}
			}
		}
		return handled;
	}
	
	/***
	 * 上报广告展示
     */
	public static void reportAdItem(AdItem item) {
		// AdItemEx instances are skipped, so only plain AdItem objects have a show recorded here.
		if(item != null && !(item instanceof AdItemEx)) {
			AdProvider.recordShow(item, 1);
		}
	}
}
