/*
 * Stand-in for Google Play services' advertising-id client, which no registry here serves. It is
 * on the test class path only: the library reaches it by reflection through
 * com.bratanor.util.GooglePlayAdvertisingIdClient. The id is made once per process and ad tracking
 * is never limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info();
	}

	public static class Info {
		public String getId() {
			return ID;
		}

		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}
}
