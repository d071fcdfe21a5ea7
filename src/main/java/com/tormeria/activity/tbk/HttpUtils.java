package com.tormeria.activity.tbk;

import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.util.AppInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 推广平台的http访问工具类
 */
public class HttpUtils {

	/**
	 * A URL that starts with "http" is used as is; anything else is appended to the shop_domain setting. A null map
	 * is replaced with a new one. A caller's map is modified: the four ecall* keys are added and
	 * overwrite any entries of the same name.
	 */
	public static void post(String url, Map<String, String> params, HttpCallBackListener<?> listener) {
		if (!url.startsWith("http")) {
			url = AppInfoUtil.getInstance().getSetting("shop_domain") + url;
		}

		if (params == null) {
			params = new HashMap<>();
		}
		params.put("ecallDomain", AppInfoUtil.getInstance().getHostUrl());
		params.put("ecallAgentId", AppInfoUtil.getInstance().getAppId());
		params.put("ecallOemId", AppInfoUtil.getInstance().getOemId());
		params.put("ecallUser", UserDataCache.getInstance().getAccount());

		HttpRequest.getInstance().simplePost(url, params, listener);
	}
}
