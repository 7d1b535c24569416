/*
 * Stand-in for Cronet's CronetEngine (org.chromium.net), which Maven Central serves with no
 * implementation that runs on a JVM. Only the members that com.bratanor.http.CronetRequest calls.
 * The engine hands each request to UrlRequest, which does the real GET over HttpURLConnection.
 */
package org.chromium.net;

import android.content.Context;

import java.util.concurrent.Executor;

public class CronetEngine {
	private final String userAgent;

	private CronetEngine(String userAgent) {
		this.userAgent = userAgent;
	}

	public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
		return new UrlRequest.Builder(url, callback, executor, userAgent);
	}

	public static class Builder {
		public static final int HTTP_CACHE_DISABLED = 0;

		private String userAgent;

		public Builder(Context context) {
		}

		// HTTP/2 and the cache have no meaning over HttpURLConnection here.
		public Builder enableHttp2(boolean value) {
			return this;
		}

		public Builder enableHttpCache(int cacheMode, long maxSize) {
			return this;
		}

		public Builder setUserAgent(String userAgent) {
			this.userAgent = userAgent;
			return this;
		}

		public CronetEngine build() {
			return new CronetEngine(userAgent);
		}
	}
}
