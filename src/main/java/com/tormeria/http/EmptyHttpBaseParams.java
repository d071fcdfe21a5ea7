/*
 * Leaves request params and headers as passed, acting as the default hook for HttpRequest.
 */
package com.tormeria.http;

import java.util.Map;

public class EmptyHttpBaseParams implements IHttpParams {
	@Override
	public Map<String, String> getParams(Map<String, String> params) {
		return params;
	}

	@Override
	public Map<String, String> getHeaders(Map<String, String> headers) {
		return headers;
	}

}
