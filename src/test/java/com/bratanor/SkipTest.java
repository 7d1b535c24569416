/*
 * Checks the skip overlay across an ad's life. It stays hidden past the first quartile and becomes
 * visible with the skippable-state event once playback is past 3000. A click then reports the
 * skip, sends the skip tag with the play position, and stops the ad short of completion. Two
 * variants cover a VAST with no skip tracking and a skip tag that answers 500.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;
import com.bratanor.objects.ExtensionView;

import org.junit.Test;

/** Job 3: the skip overlay shows after the skipoffset, and a click skips the ad. */
public class SkipTest extends AdHostCase {
	private static final int SKIP = 30000;

	@Test
	public void showsSkipAfterTheOffsetAndSkipsOnClick() throws Exception {
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdVideoFirstQuartile"));
		ExtensionView skip = extension(host.ad, SKIP);
		assertEquals(View.GONE, skip.getVisibility());
		assertFalse(host.events.contains("onAdSkippableStateChange"));

		assertTrue(await(host, "onAdSkippableStateChange"));
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertTrue(mediaPlayer(host).getCurrentPosition() > 3000);

		// Read just before the click because the skip tag's pt parameter must carry this same
		// position.
		int position = mediaPlayer(host).getCurrentPosition();
		skip.performClick();
		assertTrue(await(host, "onAdSkiped"));
		assertEquals("/skip?ad=1&pt=" + position + "&bratanor=A01", server.received("/skip").get(0).target);
		// A run of 6000 gives a video that was not stopped time to reach its end, so the missing
		// complete event shows playback really ended.
		Device.run(6000);
		assertFalse(host.events.contains("onAdVideoComplete"));
		assertEquals(0, server.received("/complete").size());
	}

	@Test
	public void skipsAtOnceWithoutASkipTag() throws Exception {
		// Renaming the skip Tracking element leaves the ad without a skip tag, so the click
		// reports onAdSkiped at once and sends no request.
		ExampleActivity host = launch(variant("<Tracking event=\"skip\">", "<Tracking event=\"unused\">")).get();
		assertTrue(await(host, "onAdSkippableStateChange"));

		extension(host.ad, SKIP).performClick();

		assertTrue(host.events.contains("onAdSkiped"));
		assertEquals(0, server.received("/skip").size());
	}

	@Test
	public void aFailedSkipTagStillSkipsAndPingsTheErrorUrl() throws Exception {
		server.statuses.put("/skip", 500);
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdSkippableStateChange"));

		extension(host.ad, SKIP).performClick();

		assertTrue(await(host, "onAdSkiped"));
		awaitServer("/error", 1);
		// The failed skip tag is reported with ecd=90 while the skip itself still went ahead.
		assertEquals("/error?ad=1&ecd=90&dawin=A01", server.received("/error").get(0).target);
	}
}
