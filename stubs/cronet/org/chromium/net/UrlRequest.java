/*
 * Stand-in for Cronet's UrlRequest (org.chromium.net). It does the real request over
 * HttpURLConnection on the executor it is given, and calls back in Cronet's order:
 * onRedirectReceived (then followRedirect) for each 3xx, onResponseStarted, one onReadCompleted per
 * read until the body ends, then onSucceeded; onFailed on an I/O error; onCanceled once after
 * cancel(). Only one of onSucceeded, onFailed and onCanceled is ever called.
 */
package org.chromium.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class UrlRequest {

	public abstract static class Callback {
		public abstract void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) throws Exception;

		public abstract void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

		public abstract void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) throws Exception;

		public abstract void onSucceeded(UrlRequest request, UrlResponseInfo info);

		public abstract void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);

		public void onCanceled(UrlRequest request, UrlResponseInfo info) {
		}
	}

	public static class Builder {
		private final String url;
		private final Callback callback;
		private final Executor executor;
		private final String userAgent;
		private String method = "GET";
		private boolean useCaches = true;
		private final List<String[]> headers = new ArrayList<>();

		Builder(String url, Callback callback, Executor executor, String userAgent) {
			this.url = url;
			this.callback = callback;
			this.executor = executor;
			this.userAgent = userAgent;
		}

		public Builder disableCache() {
			useCaches = false;
			return this;
		}

		public Builder setHttpMethod(String method) {
			this.method = method;
			return this;
		}

		public Builder addHeader(String name, String value) {
			headers.add(new String[] {name, value});
			return this;
		}

		public UrlRequest build() {
			return new UrlRequest(this);
		}
	}

	private final Builder request;
	private final AtomicBoolean finished = new AtomicBoolean();
	private String url;
	private HttpURLConnection connection;
	private InputStream body;
	private UrlResponseInfo info;

	private UrlRequest(Builder request) {
		this.request = request;
		this.url = request.url;
	}

	public void start() {
		request.executor.execute(this::connect);
	}

	public void followRedirect() {
		request.executor.execute(this::connect);
	}

	/**
	 * Any buffer is accepted here, whereas Cronet throws IllegalArgumentException for a buffer
	 * that is not direct or has no room left. In this stub an empty buffer just gives an
	 * onReadCompleted with nothing read.
	 */
	public void read(ByteBuffer buffer) {
		request.executor.execute(() -> readInto(buffer));
	}

	public void cancel() {
		if (finished.compareAndSet(false, true)) {
			if (connection != null) {
				connection.disconnect();
			}
			request.executor.execute(() -> request.callback.onCanceled(this, info));
		}
	}

	private void connect() {
		if (finished.get()) {
			return;
		}
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod(request.method);
			connection.setUseCaches(request.useCaches);
			if (request.userAgent != null) {
				connection.setRequestProperty("User-Agent", request.userAgent);
			}
			for (String[] header : request.headers) {
				connection.addRequestProperty(header[0], header[1]);
			}
			int status = connection.getResponseCode();
			info = new UrlResponseInfo(status, connection.getHeaderFields());
			String location = connection.getHeaderField("Location");
			if (status >= 300 && status < 400 && location != null) {
				url = new URL(new URL(url), location).toString();
				connection.disconnect();
				request.callback.onRedirectReceived(this, info, url);
			} else {
				body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
				request.callback.onResponseStarted(this, info);
			}
		} catch (Exception e) {
			fail(e);
		}
	}

	private void readInto(ByteBuffer buffer) {
		if (finished.get()) {
			return;
		}
		try {
			byte[] chunk = new byte[buffer.remaining()];
			int count = body == null ? -1 : body.read(chunk);
			if (count == -1) {
				if (body != null) {
					body.close();
				}
				if (finished.compareAndSet(false, true)) {
					request.callback.onSucceeded(this, info);
				}
				return;
			}
			buffer.put(chunk, 0, count);
			request.callback.onReadCompleted(this, info, buffer);
		} catch (Exception e) {
			fail(e);
		}
	}

	private void fail(Exception e) {
		if (finished.compareAndSet(false, true)) {
			request.callback.onFailed(this, info, new CronetException(String.valueOf(e.getMessage()), e));
		}
	}
}
