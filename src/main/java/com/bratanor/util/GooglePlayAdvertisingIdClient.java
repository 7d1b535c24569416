package com.bratanor.util;

import android.content.Context;

/**
 * Google Play 서비스의 광고 ID 정보를 리플렉션으로 가져온다. Play 서비스가 없으면 예외를 던진다.
 */
public class GooglePlayAdvertisingIdClient {

	public static Object getAdvertisingIdInfo(Context context) throws Exception {
		return Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
				.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
	}
}
