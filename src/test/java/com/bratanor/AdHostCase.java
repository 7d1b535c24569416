package com.bratanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;
import com.bratanor.objects.ExtensionView;
import com.bratanor.stub.AdServer;
import com.bratanor.video.VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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

	/** The example's initAd JSON for slot-1 on the stand-in, with more keys (",\"key\":\"value\"") appended; a repeated key wins. */
	protected String json(String more) {
		return "{\"protocol\":\"http\",\"host\":\"" + server.host() + "\",\"path\":\"req\",\"adslotid\":\"slot-1\""
				+ ",\"videotimeout\":\"10000\",\"resumetoplay\":\"true\"" + more + "}";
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

	/** Drives the device until the server received count requests on path (or 10 s passed). */
	protected void awaitServer(String path, int count) throws InterruptedException {
		Device.runUntil(() -> server.received(path).size() >= count, 10000);
	}

	/** Drives the device until the host got count events in all (or 10 s passed). */
	protected static void awaitEvents(ExampleActivity host, int count) throws InterruptedException {
		Device.runUntil(() -> host.events.size() >= count, 10000);
	}

	/** The events without onAdSkippableStateChange, whose place depends on the skip offset alone. */
	protected static List<String> playEvents(ExampleActivity host) {
		List<String> events = new ArrayList<>(host.events);
		events.remove("onAdSkippableStateChange");
		return events;
	}

	/** Lets the library's Timer threads tick at the current simulated time, then runs what they posted. */
	protected static void settle() throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** slot-1's VAST with one text replaced, served under the slot id "variant". */
	protected String variant(String text, String replacement) {
		String vast = server.slots.get("slot-1");
		if (!vast.contains(text)) {
			throw new IllegalArgumentException(text);
		}
		server.slots.put("variant", vast.replace(text, replacement));
		return json(",\"adslotid\":\"variant\"");
	}

	/** The overlay of the given extension kind in the view tree, or null. */
	protected static ExtensionView extension(View view, int kind) {
		return find(view, ExtensionView.class, extension -> extension.extensionInfo.kind == kind);
	}

	protected static VideoPlayer videoPlayer(View view) {
		return find(view, VideoPlayer.class, player -> true);
	}

	private static <T extends View> T find(View view, Class<T> type, Predicate<T> wanted) {
		if (type.isInstance(view) && wanted.test(type.cast(view))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static MediaPlayer mediaPlayer(ExampleActivity host) {
		return ReflectionHelpers.getField(videoPlayer(host.ad), "mediaPlayer");
	}
}
