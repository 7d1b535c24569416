/*
 * Plays an ad through the example host against the local ad server and checks what playback
 * reports. It covers the order of host events, one hit per tracking tag, the video container's
 * height before and after the video's own size is known, and a second video on one player. It also
 * covers a start timeout, a player error, and an error pair that must not end the ad. Most tests
 * wait on named host events and only run Device further where an event's absence is what is
 * checked.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;
import com.bratanor.video.VideoPlayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: startAd plays the video, sends its tags and reports each step. */
public class PlayAdTest extends AdHostCase {

	@Test
	public void playsToTheEndSendingEachTagOnce() throws Exception {
		// Counted before launch so the final check compares against this baseline rather than
		// zero, since other executors' threads may already be alive.
		long threadsBefore = requestThreads();
		ExampleActivity host = launch(json("")).get();

		assertTrue(await(host, "onAdVideoMidpoint"));
		assertTrue(host.ad.isBratanorAdPlaying());
		assertTrue(await(host, "onAdVideoComplete"));
		// The extra run after completion lets the playing flag and any late tag requests settle,
		// so a tag sent twice shows up as a count of 2 below.
		Device.run(500);

		assertFalse(host.ad.isBratanorAdPlaying());
		// onAdVideoProgress sits between midpoint and third quartile, so this list also pins where
		// progress is reported relative to the quartiles.
		assertEquals(Arrays.asList("onAdLoaded", "onAdVideoStarted", "onAdVideoFirstQuartile", "onAdVideoMidpoint",
				"onAdVideoProgress", "onAdVideoThirdQuartile", "onAdVideoComplete"), playEvents(host));
		for (String tag : Arrays.asList("/impression", "/start", "/firstQuartile", "/midpoint", "/thirdQuartile",
				"/charge", "/complete")) {
			// The tag is the assertion message, so a failure names the path whose count was off.
			assertEquals(tag, 1, server.received(tag).size());
		}
		// 끝난 요청은 콜백 스레드를 남기지 않는다
		Device.runUntil(() -> requestThreads() <= threadsBefore, 2000);
		// The runUntil above gives callback threads up to 2000 to end after their requests; this
		// assert fails only if they never do.
		assertTrue(requestThreads() <= threadsBefore);
	}

	/** Executors' threads alive now (the requests' callback threads among them). */
	private static long requestThreads() {
		// Matches the names given by Executors' default thread factory, pool-N-thread-M; threads
		// named any other way are not counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("pool-\\d+-thread-\\d+")).count();
	}

	@Test
	public void sizesTheVideoTo16by9UntilItIsKnownThenToItsOwnRatio() throws Exception {
		// Every new shadow player reports a 640x480 video, and the file's media info gives a
		// duration of 8000 and a preparation delay of 1000, leaving a window where the ad is
		// loaded but the size is not yet known.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/ad.mp4"),
				new ShadowMediaPlayer.MediaInfo(8000, 1000));
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdLoaded"));
		Device.run(300);
		// Before the start the container takes the ad's full width and a 16:9 height; a width of
		// 1280, for example, gives 720.
		ViewGroup.LayoutParams container = ((View) videoPlayer(host.ad).getParent()).getLayoutParams();
		assertEquals(host.ad.getWidth(), container.width);
		assertEquals(host.ad.getWidth() * 9 / 16, container.height);

		assertTrue(await(host, "onAdVideoStarted"));
		container = ((View) videoPlayer(host.ad).getParent()).getLayoutParams();
		assertEquals(host.ad.getWidth(), container.width);
		// Once started, the height follows the video's 640x480 ratio, width * 3 / 4, so 1280 gives
		// 960.
		assertEquals(host.ad.getWidth() * 3 / 4, container.height);

		// 가로 크기를 아직 모를 때는 측정 spec의 크기만 쓴다(모드 비트 없이)
		VideoPlayer player = videoPlayer(host.ad);
		player.setCurrentOrientation(Configuration.ORIENTATION_LANDSCAPE);
		// Idling the main looper runs the layout pass that the orientation change requests before
		// the sizes are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Equal values mean no state bits such as MEASURED_STATE_TOO_SMALL were set above the
		// measured size.
		assertEquals(player.getMeasuredWidth(), player.getMeasuredWidthAndState());
		assertEquals(player.getMeasuredHeight(), player.getMeasuredHeightAndState());
	}

	@Test
	public void aPlayerGivenASecondVideoReportsItsStartAgain() throws Exception {
		// Built directly rather than through the host, so only the player's listener contract is
		// tested; the prepared listener starts playback so each prepare can lead to
		// onVideoStarted.
		VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication());
		AtomicInteger started = new AtomicInteger();
		player.setOnPreparedListener(mp -> player.start());
		player.setOnVideoPlayerListener(new VideoPlayer.VideoPlayerListener() {
			public void onCompletion(MediaPlayer mp) {}
			public void onVideoStarted() { started.incrementAndGet(); }
			public void onError(MediaPlayer mp, int what) {}
			public void onFixedSizeSet() {}
		});

		player.setVideoURI(server.base() + "/ad.mp4");
		Device.runUntil(() -> started.get() == 1, 3000);
		// Loading the same URL again on the same instance must raise the count to 2; otherwise the
		// run stops at its 3000 limit and the assert below fails.
		player.setVideoURI(server.base() + "/ad.mp4");
		Device.runUntil(() -> started.get() == 2, 3000);

		assertEquals(2, started.get());
	}

	@Test
	public void reportsAVideoThatDoesNotStartInTime() throws Exception {
		// A preparation delay of 60000 keeps the video from becoming ready within the 2000 given
		// by the videotimeout key, so the timeout path is taken.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/ad.mp4"),
				new ShadowMediaPlayer.MediaInfo(8000, 60000));
		ExampleActivity host = launch(json(",\"videotimeout\":\"2000\"")).get();

		assertTrue(await(host, "onAdError 동영상 수신 지연"));
		// An ad whose video never started sends no impression.
		assertEquals(0, server.received("/impression").size());
	}

	@Test
	public void reportsAPlayerError() throws Exception {
		// setDataSource on this source throws the IOException; the host must report it as an ad
		// error ending in 1 and stop playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(server.base() + "/ad.mp4"), new IOException("no media"));
		ExampleActivity host = launch(json("")).get();

		assertTrue(await(host, "onAdError 비디오 오류 : 1"));
		assertFalse(host.ad.isBratanorAdPlaying());
	}

	@Test
	public void theSkippedErrorPairDoesNotEndTheAd() throws Exception {
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdVideoStarted"));

		// Fires the (-38, 0) pair on the live player; after a further run the ad must neither
		// complete nor send its complete tag.
		shadowOf(mediaPlayer(host)).invokeErrorListener(-38, 0);
		Device.run(500);

		assertFalse(host.events.contains("onAdVideoComplete"));
		assertEquals(0, server.received("/complete").size());
	}
}
