/*
 * Stand-in for Cronet's UrlResponseInfo (org.chromium.net): the status and headers of a response.
 * Header names are looked up without regard to case, as HTTP names are.
 */
package org.chromium.net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UrlResponseInfo {
	private final int httpStatusCode;
	private final Map<String, List<String>> allHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	UrlResponseInfo(int httpStatusCode, Map<String, List<String>> headers) {
		this.httpStatusCode = httpStatusCode;
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			// HttpURLConnection keeps the status line under the null key.
			if (header.getKey() != null) {
				allHeaders.put(header.getKey(), header.getValue());
			}
		}
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	public Map<String, List<String>> getAllHeaders() {
		return allHeaders;
	}
}
