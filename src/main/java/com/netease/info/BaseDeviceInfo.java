package com.netease.info;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.DeviceInfo2;

public abstract class BaseDeviceInfo implements DatabaseHelper {

	private String appId;


	@Override
	public String getAppId() {
		return appId;
	}

	public void setAppId(String rpmmsId) {
		this.appId = rpmmsId;
	}

	@Override
	public String getDeviceToken() {

		return DeviceUtils.getDeviceIdOrMac(ShareTextHelper
				.getContext());

	}

	@Override
	public String getOsName() {
		return "Android";
	}

	@Override
	public String getSystemVersion() {
		return DeviceInfo2.getSystemVersion();
	}

	@Override
	public String getAndroidId() {

		return DeviceInfo2.getAndroidId(ShareTextHelper
				.getContext());
	}

}
