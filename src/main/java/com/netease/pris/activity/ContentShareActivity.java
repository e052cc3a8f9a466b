package com.netease.pris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.framework.BaseActivity;
import com.netease.pris.atom.EntryStatusElement;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.image.DensityUtil;
import com.netease.service.task.ServiceFacade;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentShareActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null) {
			String uriStr = intent.getDataString();
			if(uriStr != null && uriStr.startsWith("neteasereaderuri://") ) {
				handleUri(this,uriStr);
			}
		}
		// finish runs whether or not a link was handled, so this trampoline never stays on screen.
		finish();
	}

	/**
	 * Callers must pass a string that begins with the prefix, since the method cuts that many
	 * characters off without checking.
	 */
	public static void handleUri(Context c, String uriStr) {
		String protocolPrefix = "neteasereaderuri://";

		String substring = uriStr.substring(protocolPrefix.length());
		if (substring.length() > 0) {
			Map<String, String> keyvalues = DensityUtil.parseParams(substring);
			int type;

			String typeStr = keyvalues.get("type");
			String entryId = keyvalues.get("entryid");
			try {
				// A missing type returns at once; a non-numeric one throws NumberFormatException,
				// which the outer catch turns into a return, so neither opens anything.
				if (typeStr != null)
					type = Integer.parseInt(typeStr);
				else
					return;
				switch (type) {
				case 0:
					if (!TextUtils.isEmpty(entryId)) {
						Article item = new Article(entryId);
						// The entry id is URL-encoded into the query of the article's alternate
						// link.
						final String href = "/article/inf.atom?id=" + URLEncoder.encode(entryId); 
						item.setLink_Alernate(href);
						item.setTemplate(keyvalues.get("temurl"));
						ArticleContentActivity.start(c, item);
					}
					break;
				case 1:
					if (!TextUtils.isEmpty(entryId)){
						String entryData = keyvalues.get("data");
						// With a data JSON, the subscription is built from its fields and the
						// source page opens. Without one, the subscription is looked up in the
						// local database for the current user and its info page opens.
						if (!TextUtils.isEmpty(entryData)){
							try {
								JSONObject object = new JSONObject(entryData);
								String entryUrl = object.optString("");
								String entryName = object.optString("name");
								Subscribe subscribe = new Subscribe(entryUrl, entryName);
								String entryStatus = object.optString("entry_status");
								subscribe.setEntryState(EntryStatusElement
										.getFirstStyleCode(entryStatus));
								subscribe.setLink_Alernate(object.optString("url"));
								SubsSourceActivity.open(c, subscribe);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}else{
							Subscribe subscribe = new Subscribe(entryId);
							Subscribe newSubs = SubscribeDbManager.findSubscribe(c, ServiceFacade
			    					.getInstance().getUserName(),
			    					subscribe);
							SubsInfoActivity.start(c, newSubs);
						}
					}
					break;
				case 2:
					if (!TextUtils.isEmpty(entryId)) {
						Subscribe subscribe = new Subscribe(entryId, null, 8);
						Subscribe newSubs = SubscribeDbManager.findSubscribe(c, ServiceFacade
		    					.getInstance().getUserName(),
		    					subscribe);
						SubscribeNavigator.openSubsInfoWithFlagAndSource(c, newSubs, "".equals(keyvalues.get("autodl")), "");
					}
					break;
				case 3:
					String url = keyvalues.get("url");
					String action = keyvalues.get("action");
					// An action JSON wins over url. If parsing, the Activity cast of c or routing
					// throws, the exception is swallowed and the url is not tried.
					if (!TextUtils.isEmpty(action)) {
						try {
							JSONObject object = new JSONObject(action);
							SubCenterCategory category = new SubCenterCategory(object);
							CategoryRouter.handleCategoryClick((Activity)c, category);
						} catch (Exception e) {
							
						}
					} else if (!TextUtils.isEmpty(url)) {
						BrowserActivity.startForUrl(c, url, 0, 40);
					}
					break;
				case 4:
					if (!TextUtils.isEmpty(entryId)) {
						BaoyuePackageDetailActivity.start(c, entryId);
					}
					break;
				case 5:
					BaoyueSpecialActivity.start(c, "");
					break;
				// Types 6 to 9 pick main-grid tabs 0 to 3, i.e. tab = type - 6; type 8 opens tab
				// 2.
				case 6:
					MainGridActivity.startMainGridWithTab(c, 0);
					break;
				case 7:
					MainGridActivity.startMainGridWithTab(c, 1);
					break;
				case 8:
					MainGridActivity.startMainGridWithTab(c, 2);
					break;
				case 9:
					MainGridActivity.startMainGridWithTab(c, 3);
					break;
				case 10:
					// Receives the whole parameter string after the prefix, not a single value.
					DuibaActivity.startWithCurrentUrl(c, substring);
					break;
				default:
					break;
				}
			} catch (NumberFormatException e) {
				return;
			}
		}
	}

}
