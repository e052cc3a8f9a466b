/*
 * Parses a JSON object of server switches and config, and writes the results into AppPrefs as a
 * side effect of construction. The constructor builds a name-to-result map from the switchPublic
 * array, derives the red-dot flag from that map, pushes the flag to prefs and then handles the tab
 * theme config.
 */
package com.netease.pris.atom.data;

import android.text.TextUtils;

import com.netease.settings.AppPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSwitchCategory {
	private boolean sTabRedPoint;
    
    public AppSwitchCategory(JSONObject jsonObj) {
    	JSONArray swithcesArr = jsonObj.optJSONArray("switchPublic");
    	Map<String, Integer> swithces = new HashMap<String, Integer>();
    	// A missing switchPublic array skips the loop. Duplicate names keep the last result read.
    	for (int i = 0; swithcesArr != null && i < swithcesArr.length(); ++i) {
    	    JSONObject subObj = swithcesArr.optJSONObject(i);
    	    swithces.put(subObj.optString("name"), subObj.optInt("result"));
    	}
    	// A missing name and a result of 0 both give false. Any other integer gives true.
    	sTabRedPoint = (swithces.get("sTabRedPoint") != null && swithces.get("sTabRedPoint") != 0);
    	setPrefValue();
    	optTabTheme(jsonObj.optJSONObject("config"));
    }
    
    private void optTabTheme(JSONObject jsonObj) {
    	JSONObject tabThemeObj = null;
    	if (jsonObj != null) {
    		tabThemeObj = jsonObj.optJSONObject("tabTheme");
    	}
    	// With no config or no tabTheme, the stored update time resets to 0 and the download flag
    	// clears, so a later theme with any positive update time counts as newer.
    	if (tabThemeObj == null) {
            AppPrefs.setHomeTabThemeUpdateTime(0);
            AppPrefs.setHomeTabThemeNeedDown(false);
        } else {
        	String url = tabThemeObj.optString("url");
        	if (!TextUtils.isEmpty(url)) {
	        	long updateTime = tabThemeObj.optLong("update");
	        	// Download is flagged only when the server time is strictly greater than the
	        	// stored one. For example, stored 100 and received 150 gives true, while received
	        	// 100 gives false. The new time is stored only after this comparison.
	        	boolean needDown = updateTime > AppPrefs.getHomeTabThemeUpdateTime() ? true : false;
	        	AppPrefs.setHomeTabThemeNeedDown(needDown);
	        	AppPrefs.setHomeTabThemeUpdateTime(updateTime);
	        	AppPrefs.setHomeTabThemeUrl(url);
	        } else {
	        	AppPrefs.setHomeTabThemeUpdateTime(0);
	        	AppPrefs.setHomeTabThemeNeedDown(false);
	        }
        }
    }
    
    public void setPrefValue() {
    	AppPrefs.setMainActivityShowRedDot(sTabRedPoint);
    }
}
