package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: startAd plays the video, sends its tags and reports each step. */
public class PlayAdTest extends AdHostCase {

	@Test
	public void playsToTheEndSendingEachTagOnce() throws Exception {
		ExampleActivity host = launch(json("")).get();

		assertTrue(await(host, "onAdVideoMidpoint"));
		assertTrue(host.ad.isBratanorAdPlaying());
		assertTrue(await(host, "onAdVideoComplete"));
		Device.run(500);

		assertFalse(host.ad.isBratanorAdPlaying());
		assertEquals(Arrays.asList("onAdLoaded", "onAdVideoStarted", "onAdVideoFirstQuartile", "onAdVideoMidpoint",
				"onAdVideoProgress", "onAdVideoThirdQuartile", "onAdVideoComplete"), playEvents(host));
		for (String tag : Arrays.asList("/impression", "/start", "/firstQuartile", "/midpoint", "/thirdQuartile",
				"/charge", "/complete")) {
			assertEquals(tag, 1, server.received(tag).size());
		}
	}

	@Test
	public void sizesTheVideoTo16by9UntilItIsKnownThenToItsOwnRatio() throws Exception {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/ad.mp4"),
				new ShadowMediaPlayer.MediaInfo(8000, 1000));
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdLoaded"));
		Device.run(300);
		ViewGroup.LayoutParams container = ((View) videoPlayer(host.ad).getParent()).getLayoutParams();
		assertEquals(host.ad.getWidth(), container.width);
		assertEquals(host.ad.getWidth() * 9 / 16, container.height);

		assertTrue(await(host, "onAdVideoStarted"));
		container = ((View) videoPlayer(host.ad).getParent()).getLayoutParams();
		assertEquals(host.ad.getWidth(), container.width);
		assertEquals(host.ad.getWidth() * 3 / 4, container.height);
	}

	@Test
	public void reportsAVideoThatDoesNotStartInTime() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/ad.mp4"),
				new ShadowMediaPlayer.MediaInfo(8000, 60000));
		ExampleActivity host = launch(json(",\"videotimeout\":\"2000\"")).get();

		assertTrue(await(host, "onAdError 동영상 수신 지연"));
		assertEquals(0, server.received("/impression").size());
	}

	@Test
	public void reportsAPlayerError() throws Exception {
		ShadowMediaPlayer.addException(DataSource.toDataSource(server.base() + "/ad.mp4"), new IOException("no media"));
		ExampleActivity host = launch(json("")).get();

		assertTrue(await(host, "onAdError 비디오 오류 : 1"));
		assertFalse(host.ad.isBratanorAdPlaying());
	}
}
