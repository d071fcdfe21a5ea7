/*
 * Turns server replies into HttpResult and sends both success and failure to a single onBack call
 * that subclasses implement. parseNetworkResponse reads the body and parses JSON into HttpResult.
 * When code is 1 it converts data to the subclass's type argument, found by getGenericType. Read
 * and parse exceptions become result codes rather than being thrown. onError builds a failed
 * HttpResult and passes it through onResponse, so onBack sees both paths.
 */
package com.tormeria.http;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.BaseApplication;
import com.tormeria.util.Log;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallBackListener<T> extends Callback<HttpResult<T>> {

	@Override
	public void inProgress(float progress, long total, int id) {
		Log.d(progress + "  " + total + " " + id);
		super.inProgress(progress, total, id);
	}

	/**
	 * Reads the type argument declared by the direct subclass, e.g. new
	 * HttpCallBackListener<User>(){} gives User for index 0. A raw subclass or a nested argument
	 * such as List<User> gives Object.class, and an index outside the argument list throws.
	 */
	public Class getGenericType(int index) {
		Type genType = getClass().getGenericSuperclass();
		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		if (index >= params.length || index < 0) {
			throw new RuntimeException("Index outof bounds");
		}
		if (!(params[index] instanceof Class)) {
			return Object.class;
		}
		return (Class) params[index];
	}

	@Override
	public HttpResult<T> parseNetworkResponse(Response response, int id)
			throws Exception {
		HttpResult result = new HttpResult();
		try {
			result.text = response.body().string();
			Log.i("http",
					response.request().url() + "\n result = " + result.text);

			if (result.text == null) {
				return result;
			}
			// Only bodies starting with { or [ are parsed; any other body is returned with default
			// code and msg, and text holds the raw body.
			if (result.text.startsWith("{") || result.text.startsWith("[")) {
				result = JSON.parseObject(result.text, HttpResult.class);
				// text is replaced by the data part's JSON, so the typed parse below reads only
				// data and not the whole envelope.
				if (result.data != null)
					result.text = result.data.toString();
				// Only code 1 converts data: an object such as {"id":1} with T as User becomes a
				// User, and an array becomes a List of that type; other codes keep the parsed JSON
				// object.
				if (result.code == 1) {
					if (result.data instanceof JSONObject) {
						result.data = JSON.parseObject(result.text,
								getGenericType(0));
					} else if (result.data instanceof JSONArray) {
						result.data = JSON.parseArray(result.text,
								getGenericType(0));
					}
				}
				Log.i("http", " errmsg = " + result.msg);
			}
		} catch (UnknownHostException uhe) {
			// Failures while reading or parsing become a coded result instead of an exception, so
			// onResponse still runs.
			result.code = 10013;
			result.msg = "不能连接到服务器,请检测网络.";
		} catch (SocketTimeoutException ste) {
			result.code = 10010;
			result.msg = "请求超时,请检测网络.";
		} catch (Exception e) {
			Log.e("http_parseNetworkResponse", e);
			result.code = 10011;
			result.msg = e.getMessage();
		}
		return result;
	}

	@Override
	public void onResponse(HttpResult<T> httpResult, int id) {
		// Exceptions from onBack are caught here and never reach the HTTP library; a non-empty
		// message is shown as a long toast on the application context.
		try {
			onBack(httpResult);
		} catch (Exception e) {
			Log.e("http_onResponse", e);
			if (!TextUtils.isEmpty(e.getMessage())) {
				Toast.makeText(BaseApplication.appContext, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onError(Call call, Exception e, int id) {
		e.fillInStackTrace();
		Log.e("http_onError", e, call.request().url().toString());

		HttpResult result = new HttpResult();
		// A timeout and an unknown host share one code here, while parseNetworkResponse gives them
		// different codes; other IOExceptions get their own code.
		if (e instanceof SocketTimeoutException
				|| e instanceof UnknownHostException) {
			result.code = 10010;
			result.msg = "请求超时, 请检测网络.";
		} else if (e instanceof IOException) {
			result.code = 10007;
			result.msg = "网络请求异常, 请检测网络.";
		} else {
			result.code = 10011;
			// Other errors are matched on the end of the message: one ending in 500 or 404 gets a
			// fixed text, and any other uses the message itself.
			if (e.getMessage() != null && e.getMessage().endsWith("500")) {
				result.msg = "服务端发生错误.";
			} else if (e.getMessage() != null
					&& e.getMessage().endsWith("404")) {
				result.msg = "访问接口不存在.";
			} else {
				result.msg = e.getMessage();
			}
		}
		// Sent through onResponse so the subclass's onBack handles failures the same way it
		// handles replies.
		onResponse(result, id);
	}

	public abstract void onBack(HttpResult<T> res);

}
