/*
 * Sends form GET and POST requests through OkHttpUtils from one lazily created instance. Creating
 * that instance installs the client shared by OkHttpUtils, with 10-second connect and read
 * timeouts. get, post and the file methods resolve relative paths against the host from
 * AppInfoUtil. They pass params and headers through the installed IHttpParams hook before building
 * the request. All methods run through a callback except postFileSync, which blocks and returns
 * the Response.
 */
package com.tormeria.http;

import android.content.Context;

import com.tormeria.BaseApplication;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public final class HttpRequest {
	/**
	 * Created on the first getInstance call; building it replaces the client that every later
	 * OkHttpUtils call uses.
	 */
	private static HttpRequest instance = null;
	private static Context mContext = null;
	/**
	 * Applied by get, post, postFile and postFileSync; the default returns params and headers
	 * unchanged.
	 */
	IHttpParams requestParams = new EmptyHttpBaseParams();

    public static HttpRequest getInstance(){
        if (null == instance) {
            instance = new HttpRequest(BaseApplication.appContext);
        }
        return instance;
    }

	private HttpRequest(Context context) {
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();

		OkHttpUtils.initClient(okHttpClient);
		mContext = context;
	}

	public String getApiDomain() {
		return AppInfoUtil.getInstance().getHostUrl();
	}

    public void setHttpBaseParams(IHttpParams httpBaseParams){
		// A null argument is ignored, so the previous hook stays in place.
		if (httpBaseParams != null) {
			requestParams = httpBaseParams;
		}
	}

	public void get(String path, Map<String, String> params,
                    HttpCallBackListener<?> handler) {
		String absolutePath = getAbsoluteUrl(path);

		// Headers start from null on every call, so only the hook can supply them; with the
		// default hook the builder receives null.
		Map<String, String> headers = requestParams.getHeaders(null);
		Map<String, String> paramsTmp = requestParams.getParams(params);

		Log.d("http", path + "\n" + params);

		GetBuilder getBuilder = OkHttpUtils.get().url(absolutePath).headers(headers)
				.params(paramsTmp);
		getBuilder.build().execute(handler);
	}

	public void post(String path, Map<String, String> params,
                     HttpCallBackListener<?> handler) {
		String absolutePath = getAbsoluteUrl(path);
		Map<String, String> headers = requestParams.getHeaders(null);
		Map<String, String> paramsTmp = requestParams.getParams(params);
		// the form builder does not accept null values
		for (String key : paramsTmp.keySet()) {
			// Values are replaced in place without adding keys, so with the default hook the
			// caller's own map is changed.
			if (paramsTmp.get(key) == null) {
				paramsTmp.put(key, "");
			}
		}

		Log.d("http", path + "\n" + params);

		PostFormBuilder postBuilder = OkHttpUtils.post().url(absolutePath)
				.headers(headers).params(paramsTmp);
		postBuilder.build().execute(handler);
	}

	/**
	 * The simplePost overloads use path as given and bypass the IHttpParams hook, so callers
	 * supply full URLs and their own headers.
	 */
	public void simplePost(String path, Map<String, String> headers,
                           Map<String, String> params, HttpCallBackListener<?> handler) {
		Log.d("http", path + "\n" + params);

		PostFormBuilder postBuilder = OkHttpUtils.post().url(path).headers(headers)
				.params(params);
		postBuilder.build().execute(handler);
	}

	public void simplePost(String path, Map<String, String> headers,
                           Map<String, String> params, Callback<?> callback) {
		Log.d("http", path + "\n" + params);

		PostFormBuilder postBuilder = OkHttpUtils.post().url(path).headers(headers)
				.params(params);
		postBuilder.build().execute(callback);
	}

	public void simplePost(String path, Map<String, String> params,
                           HttpCallBackListener<?> handler) {
		Log.d("http", path + "\n" + params);

		// Delegates with null headers.
		simplePost(path, null, params, handler);
	}

	public void postFile(String path, Map<String, String> params,
                         Map<String, File> files, HttpCallBackListener<?> handler) {
		path = getAbsoluteUrl(path);
		Map<String, String> headers = requestParams.getHeaders(null);
		Map<String, String> paramsTmp = requestParams.getParams(params);

		// Every file in the map is added under the form field name file.
		PostFormBuilder postBuilder = OkHttpUtils.post().files("file", files)
				.url(path).headers(headers).params(paramsTmp);
		postBuilder.build().execute(handler);
	}

	/**
	 * Runs the request on the calling thread and returns the raw Response; on Android this must
	 * stay off the main thread.
	 */
	public Response postFileSync(String path, Map<String, String> params,
                         String fileKey, File file) throws IOException {
		path = getAbsoluteUrl(path);
		Map<String, String> headers = requestParams.getHeaders(null);
		Map<String, String> paramsTmp = requestParams.getParams(params);

		// The part name is always file, and fileKey is passed as addFile's second argument.
		PostFormBuilder postBuilder = OkHttpUtils.post().addFile("file", fileKey, file)
				.url(path).headers(headers)
				.params(paramsTmp);

		return postBuilder.build().execute();
	}

    public void cancelRequest(String flag){
    }

	private String getAbsoluteUrl(String relativeUrl) {
		// Paths starting with http: or https: are kept as they are; e.g. /user/info becomes
		// getApiDomain() followed by /user/info.
		if (!relativeUrl.startsWith("http:") && !relativeUrl.startsWith("https:")) {
			relativeUrl = getApiDomain() + relativeUrl;
		}
		return relativeUrl;
	}

}
