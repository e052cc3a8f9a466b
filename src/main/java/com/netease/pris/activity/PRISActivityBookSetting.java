/*
 * Stores reader and plugin settings as strings in the default SharedPreferences and parses them
 * back on read. Each getter returns a fixed default when its key is missing or empty. All writes
 * go through writeSetting and PrefsCompat.saveEditor. Int getters use Integer.parseInt, so a
 * stored non-numeric string throws NumberFormatException.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.pris.image.PrefsCompat;

public class PRISActivityBookSetting {
	
	/**
	 * A missing key reads as the empty string, which every getter treats as a signal to use its
	 * default.
	 */
	private static String readSetting(Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(key, "");
	}
	
	private static void writeSetting(Context context, String key, String value) {		
		PrefsCompat.saveEditor(PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value));
	}
	
	public static int getTurnPageMode(Context context) {
		String mode = readSetting(context, "system_setting_turn_page");
		// With nothing stored this returns 2; with "1" stored it returns 1.
		return mode == null || mode.length() == 0 ? 2 : Integer.parseInt(mode);
	}
	
	public static void setTurnPageMode(Context context, int mode) {
		writeSetting(context, "system_setting_turn_page", String.valueOf(mode));
	}

	public static int getBackground(Context context) {
		String mode = readSetting(context, "system_setting_background");
		return mode == null || mode.length() == 0 ? 4 : Integer.parseInt(mode);
	}
	
	public static void setBackground(Context context, int background) {
		writeSetting(context, "system_setting_background", String.valueOf(background));
	}

	public static int getHighLight(Context context) {
		String mode = readSetting(context, "system_setting_high_light");
		// The default is -1 when no highlight value has been stored.
		return mode == null || mode.length() == 0 ? -1 : Integer.parseInt(mode);
	}

	public static void setHighLight(Context context, int highLight) {
		writeSetting(context, "system_setting_high_light", String.valueOf(highLight));
	}

	/**
	 * The default is true. Boolean.valueOf is true only for "true" in any letter case, so any
	 * other non-empty stored text reads as false.
	 */
	public static boolean isSystemLight(Context context) {
		boolean systemLight = true;
		String ret = readSetting(context, "system_setting_system_light");
		if (ret != null && ret.length() != 0) {
			systemLight = Boolean.valueOf(ret);
		}
		return systemLight;
	}
	
	public static void setSystemLight(Context context, boolean isSystemLight) {
		writeSetting(context, "system_setting_system_light", String.valueOf(isSystemLight));
	}

	public static int getFontSize(Context context) {
		String mode = readSetting(context, "system_setting_font_size");
		return mode == null || mode.length() == 0 ? 3 : Integer.parseInt(mode);
	}
	
	public static void setFontSize(Context context, int fontSize) {
		writeSetting(context, "system_setting_font_size", String.valueOf(fontSize));
	}
	
	/**
	 * Returns 0 when no plugin version has been saved.
	 */
	public static int getPdfPluginVersion(Context context) {
		String version = readSetting(context, "system_setting_pdf_plugin_version");
		return version == null || version.length() == 0 ? 0 : Integer.parseInt(version);
	}
	
	public static void setPdfPluginVersion(Context context, int version) {
		writeSetting(context, "system_setting_pdf_plugin_version", String.valueOf(version));
	}
	
	/**
	 * Returns 0 when no plugin version has been saved.
	 */
	public static int getCmccPluginVersion(Context context) {
		String version = readSetting(context, "system_setting_cmcc_plugin_version");
		return version == null || version.length() == 0 ? 0 : Integer.parseInt(version);
	}
	
	public static void setCmccPluginVersion(Context context, int version) {
		writeSetting(context, "system_setting_cmcc_plugin_version", String.valueOf(version));
	}
	
	public static int getSpeechSpeed(Context context) {
		String speed = readSetting(context, "system_setting_speech_speed");
		return speed == null || speed.length() == 0 ? 2 : Integer.parseInt(speed);
	}

	public static void setSpeechSpeed(Context context, int speed) {
		writeSetting(context, "system_setting_speech_speed", String.valueOf(speed));
	}

	/**
	 * Falls back to a fixed voice name; any stored text is returned unchanged.
	 */
	public static String getSpeechVoice(Context context) {
		String speed = readSetting(context, "system_setting_speech_voice");
		return speed == null || speed.length() == 0 ? "xiaoyan" : speed;
	}

	public static void setSpeechVoice(Context context, String speed) {
		writeSetting(context, "system_setting_speech_voice", speed);
	}
}
