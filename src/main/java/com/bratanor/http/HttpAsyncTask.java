/*
 * Runs HttpFetcher.fetch on an AsyncTask background thread and delivers the outcome to a Handler
 * from onPostExecute. doInBackground calls doFetch, and onPostExecute passes its result to
 * handleResponse. That sends what 1 with the body for status 200, what 0 with the status for any
 * other status, and what 0 with -300 when there is no URL or no response.
 */
package com.bratanor.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bratanor.util.Logger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class HttpAsyncTask extends AsyncTask<String, Void, HttpResponse> {

	/**
	 * Held weakly. If the Context has been collected, fetch receives null.
	 */
	private WeakReference<Context> contextRef;
	private int requestId;
	private Handler handler;
	private String url;

	public HttpAsyncTask(Context context, int request, String url, Handler handler) {
		contextRef = new WeakReference<Context>(context);
		this.requestId = request;
		this.handler = handler;
		this.url = url;
	}

	// 전처리 스레드
	protected void onPreExecute() {
		Logger.logDebug("onPreExecute() - " + requestId);
	}

	// 네트워크 작업 스레드
	protected HttpResponse doFetch(String... params) {
		Logger.logDebug("doin background Start " + requestId);
		HttpResponse result = null;

		if (url != null && !url.equals("")) {
			Logger.logInfo("url : " + url);
			result = HttpFetcher.fetch(url, contextRef.get(), requestId);

			Logger.logDebug("doin background End " + requestId);
			return result;
		} else {
			Logger.logError("url null or empty!!");
			return null;
		}
	}

	// 후처리 UI 스레드
	// 콜백함수 호출
	protected void handleResponse(HttpResponse response) {
		Logger.logInfo("onPostExecute - " + requestId);

		if (response != null) {
			Logger.logInfo("Response code : " + response.status);
			if (response.status == HttpURLConnection.HTTP_OK) {
				notifyResult(1, 0, response.content);
			} else {
				notifyResult(0, response.status, "");
			}
		} else
			notifyResult(0, -300, "");
	}

	private void notifyResult(int what, int arg2, String obj) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = requestId;
			if (what == 1)
				msg.obj = obj;
			else
				msg.arg2 = arg2;

			handler.sendMessage(msg);
		}

		// Clearing handler lets only the first result through.
		handler = null;
	}

	//callbacks
	@Override
	protected void onPostExecute(HttpResponse response) {
		handleResponse(response);
	}

	@Override
	protected HttpResponse doInBackground(String... params) {
		return doFetch(params);
	}

}
