package com.bratanor.example;

import android.content.Intent;

import com.bratanor.stub.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example under Robolectric: starts the ad-server stand-in, does the device's part, launches
 * ExampleActivity and prints the listener's callbacks as they come, then the requests the server got.
 * Run it alone: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void playOneAd() throws Exception {
		AdServer server = new AdServer();
		Device.grantNetworkPermissions();
		Device.addVideo(server.base() + "/ad.mp4", 8000);

		ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class,
				new Intent().putExtra("host", server.host())).setup();
		Device.runUntil(() -> host.get().events.contains("onAdVideoComplete")
				|| host.get().events.stream().anyMatch(e -> e.startsWith("onAdError")), 30000);
		host.pause().stop().destroy();
		server.stop();

		System.out.println("server received:");
		for (AdServer.Request request : server.requests) {
			System.out.println("  " + request);
		}
	}
}
