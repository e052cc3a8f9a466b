/*
 * Supplies the device and app details that DatabaseHelper asks for, and leaves the product name to
 * a subclass such as PlatformInfo. App id and user name are plain values that callers store.
 * Version, device token and Android id are looked up on each call through the context held by
 * ShareTextHelper. The OS name is fixed and the system version comes from PrisDeviceInfo.
 */
package com.netease.info;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.PrisDeviceInfo;

public abstract class BaseDeviceInfo implements DatabaseHelper {

	private String appId;
	private String userName;


	@Override
	public String getAppId() {
		return appId;
	}

	public void setAppId(String rpmmsId) {
		this.appId = rpmmsId;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * The app's version name, or "" when it can't be read.
	 */
	@Override
	public String getVersion() {
		try {
			android.content.Context context = ShareTextHelper.getContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public String getDeviceToken() {

		// The token is looked up again on every call; it is not kept in a field.
		return DeviceUtils.getDeviceIdOrMac(ShareTextHelper
				.getContext());

	}

	@Override
	public String getOsName() {
		return "Android";
	}

	@Override
	public String getSystemVersion() {
		return PrisDeviceInfo.getSystemVersion();
	}

	@Override
	public String getAndroidId() {

		return PrisDeviceInfo.getAndroidId(ShareTextHelper
				.getContext());
	}

}
