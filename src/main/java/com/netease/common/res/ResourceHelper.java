/*
 * Turns small integer codes and strings into display text or resource ids: network type names,
 * gender labels and raw sound resources. Unrecognised codes give an empty string or -1.
 */
package com.netease.common.res;

import android.content.Context;
import android.text.TextUtils;

import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;

public class ResourceHelper {

	public static final String getNetworkName(int flag) {
		String networkName = "";
		switch (flag) {
		case 3: {
			networkName = "WAP";
		}
			break;
		case 1: {
			networkName = PrisApp.getInstance().getString(R.string.mobile_network_text);
		}
			break;
		case 0: {
			networkName = "WIFI";
		}
			break;
		case 2: {
			networkName = PrisApp.getInstance().getString(R.string.no_network_text);
		}
			break;
		default:
			break;
		}
		return networkName;
	}
	
	public static String getGenderText(Context context, String genderStr){
		String gender;
		// A null or empty gender counts as male; any other value than exactly "male", including
		// "Male", yields the female label.
		if(TextUtils.isEmpty(genderStr)){
			gender = context.getString(R.string.male_gender_text);
		}else{
			if(genderStr.equals("male")){
				gender = context.getString(R.string.male_gender_text);
			}else{
				gender = context.getString(R.string.female_gender_text);
			}
		}
		return gender;
	}
	
	public static int getRawResourceId(int sound_index) {
		// Only index 1 maps to a sound; every other index returns -1, which callers must treat as
		// no resource.
		int resId = -1;
		switch (sound_index) {
		case 1: {
			resId = R.raw.setup;
		}
			break;
		default:
			break;
		}
		return resId;
	}
}
