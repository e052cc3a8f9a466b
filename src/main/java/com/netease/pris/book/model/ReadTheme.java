/*
 * Turns a JSON theme description into day and night colors for titles and text, plus a list of
 * FontSize entries. parse is the only way to build one, since the constructor is private. A
 * missing key, bad color, short size array or invalid size makes parse return null instead of a
 * partial theme. Sizes are multiplied by the app's display density, so they come out in pixels.
 */
package com.netease.pris.book.model;

import android.graphics.Color;

import com.netease.pris.app.PrisApp;
import com.netease.pris.book.formats.html2.CssValues;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadTheme {
	private int titleDayColor;
	private int titleNightColor;
	private int textDayColor;
	private int textNightColor;
	private FontSize[] fontSizes;

	private ReadTheme() {

	}

	public static ReadTheme parse(String fontSizeStr) {
		ReadTheme ret = null;
		try {
			// Null or blank input returns null without an exception.
			if (fontSizeStr != null && fontSizeStr.trim().length() != 0) {
				ReadTheme temp = new ReadTheme();
				JSONObject tempObj = new JSONObject(fontSizeStr);

				int[] temp1 = CssValues.parseColor(tempObj.getString("titleDayColor"), 16);
				// The first slot of parseColor's result is read as a success flag and the second
				// as the color. Any flag other than 1 aborts with null.
				if (temp1[0] == 1) {
					temp.titleDayColor = argbToColor(temp1[1]);
				} else {
					return ret;
				}

				int[] temp2 = CssValues.parseColor(tempObj.getString("titleNightColor"), 16);
				if (temp2[0] == 1) {
					temp.titleNightColor = argbToColor(temp2[1]);
				} else {
					return ret;
				}

				int[] temp3 = CssValues.parseColor(tempObj.getString("textDayColor"), 16);
				if (temp3[0] == 1) {
					temp.textDayColor = argbToColor(temp3[1]);
				} else {
					return ret;
				}

				int[] temp4 = CssValues.parseColor(tempObj.getString("textNightColor"), 16);
				if (temp4[0] == 1) {
					temp.textNightColor = argbToColor(temp4[1]);
				} else {
					return ret;
				}

				JSONArray tempJA = tempObj.getJSONArray("size");
				// Fewer than 12 entries rejects the theme; more are accepted.
				if (tempJA.length() < 12) {
					return ret;
				}

				FontSize fontSizes[] = new FontSize[tempJA.length()];
				float density = PrisApp.getInstance().getResources().getDisplayMetrics().density;
				for (int i = 0; i < tempJA.length(); i++) {
					JSONObject fontSizeObj = tempJA.getJSONObject(i);
					fontSizes[i] = new FontSize(temp);
					fontSizes[i].type = fontSizeObj.getString("type");
					// Each value is a JSON string holding an integer, scaled by density: "16" at
					// density 2.0 gives 32.0. A non-integer string throws NumberFormatException,
					// which is caught below and leads to null.
					fontSizes[i].textSize = Integer.parseInt(fontSizeObj.getString("textSize")) * density;
					fontSizes[i].titleSize = Integer.parseInt(fontSizeObj.getString("titleSize")) * density;
					fontSizes[i].lineGap = Integer.parseInt(fontSizeObj.getString("lineGap")) * density;
					fontSizes[i].titleGap = Integer.parseInt(fontSizeObj.getString("titleGap")) * density;
					fontSizes[i].paragraphGap = Integer.parseInt(fontSizeObj.getString("paragraphGap"))
							* density;
					fontSizes[i].changeSpace = Integer.parseInt(fontSizeObj.getString("changeSpace"))
							* density;
					// One invalid entry rejects the whole theme.
					if (!fontSizes[i].isValid()) {
						return ret;
					}
				}

				temp.fontSizes = fontSizes;
				ret = temp;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}

	public int getTitleDayColor() {
		return titleDayColor;
	}

	public int getTitleNightColor() {
		return titleNightColor;
	}

	public int getTextDayColor() {
		return textDayColor;
	}

	public int getTextNightColor() {
		return textNightColor;
	}

	/**
	 * Returns the first entry whose type equals fontType, or null if none does.
	 */
	public FontSize getFontSize(String fontType){
		for (int i = 0; i < fontSizes.length; i++) {
			if (fontSizes[i].type.equals(fontType)) {
				return fontSizes[i];
			}
		}
		
		return null;
	}

	@Override
	public String toString() {
		String ret = "titleDayColor:" + titleDayColor + "  titleNightColor:" + titleNightColor
				+ "  textDayColor:" + textDayColor + "  textNightColor:" + textNightColor;
		for (int i = 0; i < fontSizes.length; i++) {
			ret += " " + fontSizes[i].toString();
		}

		return ret;
	}

	/**
	 * Keeps only the low 24 bits. The alpha byte is dropped and Color.rgb makes the result fully
	 * opaque, so 0x80FF0000 becomes 0xFFFF0000.
	 */
	private static int argbToColor(int color) {
		int blue = color & 0xff;
		int green = (color & 0xff00) >> 8;
		int red = (color & 0xff0000) >> 16;
		return Color.rgb(red, green, blue);
	}
}
