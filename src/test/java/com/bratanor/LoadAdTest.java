/*
 * Checks how initAd asks the ad server for VAST and what it reports. A good load gives onAdLoaded
 * with a session key and a request carrying the device, the ad id, the slot and the optional user
 * keys. Each kind of failure gives one onAdError with its own message, and a later initAd still
 * loads. A second initAd during a request is ignored, and a missing permission or network sends no
 * request at all.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: initAd asks the ad server for VAST and reports onAdLoaded or the error. */
public class LoadAdTest extends AdHostCase {

	@Test
	public void loadsTheAdWithTheSessionKeyFromTheRequestItBuilt() throws Exception {
		// The extra keys userdata, category, age and gender appear as ud, cat, ag and ge in the
		// request.
		ExampleActivity host = launch(json(",\"userdata\":\"u1\",\"category\":\"c1\",\"age\":\"30\",\"gender\":\"F\"")).get();

		assertTrue(await(host, "onAdLoaded"));
		assertEquals("SESSION1", host.sessionKey);
		// The aid parameter must equal the advertising id reported by the Play services client.
		String id = AdvertisingIdClient.getAdvertisingIdInfo(host).getId();
		String request = server.received(server.adPath).get(0).target;
		// Width, height and density vary with the emulated screen, so only digits are required; mn
		// is any text without an ampersand.
		assertTrue(request, request.matches("/req\\?os=35&rel=15&w=\\d+&h=\\d+&dp=\\d+&mn=[^&]+&aid=" + id
				+ "&au=y&sid=slot-1&ud=u1&cat=c1&ag=30&ge=F&bratanor=A01"));
	}

	@Test
	public void reportsEachLoadErrorAndTakesANewInitAdAfterIt() throws Exception {
		// One slot answers with a VAST holding no ad, the other with truncated XML.
		server.slots.put("no-ad", "<VAST version=\"3.0\"></VAST>");
		server.slots.put("broken", "<VAST><Ad");
		ExampleActivity host = launch(json(",\"adslotid\":\"unknown\"")).get();
		awaitEvents(host, 1);
		host.ad.initAd(json(",\"adslotid\":\"no-ad\""), host);
		awaitEvents(host, 2);
		host.ad.initAd(json(",\"adslotid\":\"broken\""), host);
		awaitEvents(host, 3);
		// The ad path now answers with status 500.
		server.statuses.put(server.adPath, 500);
		host.ad.initAd(json(""), host);
		awaitEvents(host, 4);
		// These three fail before any request is made, so their errors are already in events when
		// the assertion below runs.
		host.ad.initAd("{not json", host);
		host.ad.initAd("{}", host);
		host.ad.initAd("{\"age\":\"30\"}", host);

		// An unknown slot and a VAST with no ad give the same message, and a config without
		// adslotid has its own error.
		assertEquals(Arrays.asList("onAdError 광고 없음", "onAdError 광고 없음", "onAdError 광고 수신 오류",
				"onAdError 서버 연결 오류", "onAdError JSON 파싱 오류", "onAdError JSON 파싱 오류", "onAdError adslotid 오류"),
				host.events);

		server.statuses.clear();
		// After all those failures, initAd still loads once the server answers again.
		host.ad.initAd(json(""), host);
		assertTrue(await(host, "onAdLoaded"));
	}

	@Test
	public void ignoresAnInitAdWhileARequestIsUnderWay() throws Exception {
		ExampleActivity host = launch(json("")).get();
		// The second call comes while the first request is still under way.
		host.ad.initAd(json(""), host);

		assertTrue(await(host, "onAdLoaded"));
		// Half a second more gives a second request time to show up.
		Device.run(500);
		assertEquals(1, server.received(server.adPath).size());
		assertEquals(1, host.events.stream().filter("onAdLoaded"::equals).count());
	}

	@Test
	public void reportsMissingPermissionAndNoNetwork() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		ExampleActivity host = launch(json("")).get();
		awaitEvents(host, 1);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.ad.initAd(json(""), host);
		awaitEvents(host, 2);

		assertEquals(Arrays.asList("onAdError 인터넷 연결 퍼미션 오류", "onAdError 인터넷 연결 오류"), host.events);
		// Neither failure sends an ad request.
		assertEquals(0, server.received(server.adPath).size());
	}
}
