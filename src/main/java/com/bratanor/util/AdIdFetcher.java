/*
 * Looks up the device advertising ID off the main thread and hands it to a caller-supplied
 * listener. fetchAdInfo starts an AdInfoTask, whose background step asks
 * GooglePlayAdvertisingIdClient for an info object. onPostExecute then reads the ID and the
 * limit-tracking flag from that object through Reflect.MethodCall and wraps them in an AdInfo. A
 * failure in either read falls back to an empty ID and a "not limited" flag rather than throwing.
 */
package com.bratanor.util;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AdIdFetcher {
	public interface AdInfoListener {
		public void onAdInfo(AdInfo adInfo);
	}
	/**
	 * Returns defaultValue whenever calling getId through Reflect.MethodCall throws.
	 */
	static String getAdId(Object adInfo, String defaultValue) {
		try {
			return (String) new Reflect.MethodCall(adInfo, "getId").invoke();
		} catch (Exception exception) {
			return defaultValue;
		}
	}

	/**
	 * A null result is treated like a failure and also yields defaultValue.
	 */
	static boolean getLimitAdTracking(Object adInfo, boolean defaultValue) {
		try {
			Boolean result =  (Boolean) new Reflect.MethodCall(adInfo, "isLimitAdTrackingEnabled").invoke();
			return result != null ? result.booleanValue() : defaultValue;
		} catch (Exception exception) {
			return defaultValue;
		}
	}

	/**
	 * If the task cannot be started, the listener is told at once with null. Callers must
	 * therefore handle a null AdInfo as well as one with an empty ID.
	 */
	public static void fetchAdInfo(Context context, AdInfoListener adInfoListener){
		try {
			new AdInfoTask(context, adInfoListener).execute();
		} catch (Exception exception) {
			exception.printStackTrace();
			if(adInfoListener != null)
				adInfoListener.onAdInfo(null);
		}
	}
	
	private static class AdInfoTask extends AsyncTask<Void, Void, Object> {
		/**
		 * Weak references let the context and listener be collected if the task outlives them. A
		 * collected listener simply receives nothing.
		 */
		private WeakReference<AdInfoListener> listenerRef;
		private WeakReference<Context> contextRef;

		public AdInfoTask(Context context, AdInfoListener adInfoListener) {
			contextRef = new WeakReference<>(context);
			listenerRef = new WeakReference<>(adInfoListener);
		}

		protected Object loadAdvertisingInfo(Void... params) {
			try {
				return GooglePlayAdvertisingIdClient.getAdvertisingIdInfo(contextRef.get());
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object adInfo) {
			String advertisingId = AdIdFetcher.getAdId(adInfo, "");
			boolean isLimitAdTrackingEnabled = AdIdFetcher.getLimitAdTracking(adInfo, false);
			Logger.logInfo("onPostExecute : " + advertisingId + " / " + isLimitAdTrackingEnabled);
			AdInfoListener adInfoListener = listenerRef.get();
			if (adInfoListener != null) {
				adInfoListener.onAdInfo(new AdInfo(advertisingId,
						isLimitAdTrackingEnabled ? "n" : "y"));
			}
		}

		@Override
		protected Object doInBackground(Void... voids) {
			return loadAdvertisingInfo(voids);
		}
	}

	public static class AdInfo {
		public final String adId;
		public final String limitAdTracking;
		public AdInfo(String adId, String limitAdTrackingEnabled ) {
			this.adId = adId;
			this.limitAdTracking = limitAdTrackingEnabled;
		}
	}
}
