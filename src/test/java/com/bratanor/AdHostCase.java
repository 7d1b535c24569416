package com.bratanor;

import android.content.Intent;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;
import com.bratanor.stub.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared setup of the job tests: the ad-server stand-in, the device's part, and hosts (ExampleActivity)
 * launched as a host app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdHostCase {
	protected AdServer server;
	private final List<ActivityController<ExampleActivity>> hosts = new ArrayList<>();

	@Before
	public void startDevice() throws Exception {
		server = new AdServer();
		Device.grantNetworkPermissions();
		Device.addVideo(server.base() + "/ad.mp4", 8000);
	}

	@After
	public void stopDevice() {
		for (ActivityController<ExampleActivity> host : hosts) {
			if (!host.get().isDestroyed()) {
				host.pause().stop().destroy();
			}
		}
		server.stop();
	}

	/** initAd's JSON for slot-1 on the stand-in, with more keys appended (",\"key\":\"value\""). */
	protected String json(String more) {
		return "{\"protocol\":\"http\",\"host\":\"" + server.host() + "\",\"path\":\"req\",\"adslotid\":\"slot-1\""
				+ ",\"videotimeout\":\"10000\"" + more + "}";
	}

	protected ActivityController<ExampleActivity> launch(String json) {
		ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class,
				new Intent().putExtra("json", json)).setup();
		hosts.add(host);
		return host;
	}

	/** Drives the device until the host gets the event (or an error, or 20 s passed); tells whether it got it. */
	protected boolean await(ExampleActivity host, String event) throws InterruptedException {
		int from = host.events.size();
		Device.runUntil(() -> host.events.subList(from, host.events.size()).stream()
				.anyMatch(e -> e.equals(event) || e.startsWith("onAdError")), 20000);
		return host.events.subList(from, host.events.size()).contains(event);
	}

	/** The events without onAdSkippableStateChange, whose place depends on the skip offset alone. */
	protected static List<String> playEvents(ExampleActivity host) {
		List<String> events = new ArrayList<>(host.events);
		events.remove("onAdSkippableStateChange");
		return events;
	}
}
