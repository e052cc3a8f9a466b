/*
 * Rates the device 1 to 3 from DeviceMetrics memory size, density and max size: 3 only when all
 * three reach the upper thresholds, 1 only when all three fall below the lower ones, otherwise 2.
 */
package com.netease.pris.image;

import android.content.Context;

public class PerformanceLevel {
	
	/**
	 * 得到设备性能级别
	 */
	public static int getPerformanceLevel(Context context)
	{
		int level = 2;
		long memSize = DeviceMetrics.getMemorySize();
		int density = DeviceMetrics.getDensity(context);
		int max = DeviceMetrics.getMaxSize(context);
		if (memSize >= 1536 * 1024 && density >= 96 && max >= 24)
		{
			level = 3; 
		} else if (memSize < 512 * 1024 && density < 48 && max < 24)
		{
			level = 1;
		}
		return level;
	}

}
