/*
 * Click handler that switches between system and custom brightness. It writes the inverted setting
 * and then reads it back. It gives the brightness and contrast labels and seek bars either the
 * disabled style or the normal style. Last, it applies the brightness.
 */
package com.netease.pris.activity;

import android.graphics.Rect;
import android.view.View;

import com.netease.juvpris.R;

class PDFActivity$28 implements android.view.View.OnClickListener {
	final PDFActivity this$0;

	PDFActivity$28(PDFActivity pdfactivity) {
		super();
		this$0 = pdfactivity;
	}

	@Override
	public void onClick(View view) {
		PRISActivityBookSetting.setSystemLight(this$0,
				!this$0.useSystemLight);
		// The field is taken from isSystemLight() rather than from the negated value, so it
		// follows whatever the setting store reports after the write.
		this$0.useSystemLight = PRISActivityBookSetting.isSystemLight(this$0);
		// Both track bounds are saved before the drawables are replaced. The new drawables from
		// getDrawable() do not carry the old bars' bounds, so the saved ones are put back below to
		// keep each track's size and position.
		Rect rect = this$0.brightnessSeekBar.getProgressDrawable()
				.getBounds();
		Rect rect1 = this$0.contrastSeekBar.getProgressDrawable()
				.getBounds();
		// With system light on, the labels get the select colour and the bars get the disable
		// drawable; otherwise both return to the normal colour and drawable.
		if (this$0.useSystemLight) {
			this$0.brightnessLabel
					.setTextColor(
							this$0.getResources().getColor(
									R.color.book_sub_menu_txt_select_color_black));
			this$0.brightnessSeekBar
					.setProgressDrawable(
							this$0.getResources()
									.getDrawable(
											R.drawable.book_setting_brightness_seek_bar_disable_black));
			this$0.contrastLabel
					.setTextColor(
							this$0.getResources().getColor(
									R.color.book_sub_menu_txt_select_color_black));
			this$0.contrastSeekBar
					.setProgressDrawable(
							this$0.getResources()
									.getDrawable(
											R.drawable.book_setting_brightness_seek_bar_disable_black));
		} else {
			this$0.brightnessLabel
					.setTextColor(
							this$0.getResources().getColor(
									R.color.book_sub_menu_txt_color_black));
			this$0.brightnessSeekBar
					.setProgressDrawable(
							this$0.getResources()
									.getDrawable(
											R.drawable.book_setting_brightness_seek_bar_black));
			this$0.contrastLabel
					.setTextColor(
							this$0.getResources().getColor(
									R.color.book_sub_menu_txt_color_black));
			this$0.contrastSeekBar
					.setProgressDrawable(
							this$0.getResources()
									.getDrawable(
											R.drawable.book_setting_brightness_seek_bar_black));
		}
		this$0.brightnessSeekBar.getProgressDrawable().setBounds(rect);
		this$0.contrastSeekBar.getProgressDrawable()
				.setBounds(rect1);
		// Brightness is applied only after the field and styling match the new mode.
		this$0.applyBrightnessSetting();
	}
}
