/*
 * Supplies the common headers and parameters installed into HttpRequest at startup. Headers pass
 * through unchanged, or as a new empty map when null. Parameters get app, device, location and
 * screen fields plus a timestamp, and are then signed.
 */
package com.tormeria;

import com.tormeria.http.IHttpParams;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.DeviceUtil;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.LocationUtil;
import com.tormeria.util.ScreenUtility;

import java.util.HashMap;
import java.util.Map;

public class HttpBaseParams implements IHttpParams {
	@Override
	public Map<String, String> getHeaders(Map<String, String> headers) {
		if(headers == null){
			headers = new HashMap<>();
		}
		return headers;
	}

	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		// The caller's map is filled in place, so any keys it already holds are kept and signed.
		if(params == null){
			params = new HashMap<>();
		}
		// Unix time in seconds. For example, 1700000000123 ms becomes "1700000000".
		String time = String.valueOf(System.currentTimeMillis()/1000);
		params.put("agentId", AppInfoUtil.getInstance().getAppId());
		params.put("deviceId", DeviceUtil.getInstance().getUniqueSign());
		params.put("appver",AppInfoUtil.getInstance().getVersionCode()+"");
		params.put("apppackage", AppInfoUtil.getInstance().getPackageName());
		params.put("location", LocationUtil.getInstance().getLocation());
		params.put("deviceType", "ANDROID");
		params.put("osver", DeviceUtil.getInstance().getOSversion());
		params.put("device_type", DeviceUtil.getInstance().getOSDevice());
		params.put("network", "WIFI");
		params.put("sc_size", ScreenUtility.getInstance().getScreenWidth()+","+ScreenUtility.getInstance().getScreenHeight());
		params.put("timeline", time);
		// Added last, so the sign covers every entry above. Keys added after this call are not
		// covered.
		params.put("sign", EncryptionUtil.getParamSign(params));
		return params;
	}
}
