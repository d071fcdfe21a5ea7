/*
 * Bundles the device, screen and app-info helper singletons into one shared object, so callers
 * reach all three through a single getInstance call.
 */
package com.tormeria.data;

import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.DeviceUtil;
import com.tormeria.util.ScreenUtility;

public class GlobalData {

	public DeviceUtil deviceData;
	public ScreenUtility screenData;
	public AppInfoUtil appInfoUtil;


	public static GlobalData getInstance() {
		// 单例
		return InstanceHolder.instance;
	}

	/**
	 * The JVM loads this holder only on the first getInstance call, so the three helpers are
	 * fetched at that point and only once.
	 */
	private static final class InstanceHolder {
		public static GlobalData instance = new GlobalData();
	}

	private GlobalData() {
		deviceData = DeviceUtil.getInstance();
		screenData = ScreenUtility.getInstance();
		appInfoUtil = AppInfoUtil.getInstance();
	}
}
