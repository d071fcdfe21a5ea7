/*
 * Hook that lets HttpRequest rewrite each request's params and headers.
 */
package com.tormeria.http;

import java.util.Map;

public interface IHttpParams {
	Map<String, String> getParams(Map<String, String> params);

	Map<String, String> getHeaders(Map<String, String> headers);
}
