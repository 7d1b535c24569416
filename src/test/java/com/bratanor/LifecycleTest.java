/*
 * Drives hosts through pause, resume and destroy, a ringing call, stopAd and setVolume, and checks
 * the MediaPlayer the library keeps in its VideoPlayer. Pausing freezes the position and resuming
 * continues it to the end, unless resumetoplay is false or skipdisplaystop applies once the skip
 * is shown. Stopping or destroying must release the player and leave no later callback or
 * completion request.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: the host's lifecycle calls, a ringing call, stopAd, setVolume and onDestroy. */
public class LifecycleTest extends AdHostCase {

	@Test
	public void pauseThenResumeContinuesTheAdToItsEnd() throws Exception {
		ActivityController<ExampleActivity> controller = launch(json(""));
		ExampleActivity host = controller.get();
		assertTrue(await(host, "onAdVideoStarted"));

		controller.pause();
		// The position is read after the pause so it can be compared with the position one
		// simulated second later.
		int position = mediaPlayer(host).getCurrentPosition();
		Device.run(1000);
		assertFalse(mediaPlayer(host).isPlaying());
		assertEquals(position, mediaPlayer(host).getCurrentPosition());

		controller.resume();
		// Playback restarts inside resume itself, with no stepping of the looper.
		assertTrue(mediaPlayer(host).isPlaying());
		assertTrue(await(host, "onAdVideoComplete"));
	}

	@Test
	public void resumeStopsTheAdWithoutResumeToPlayOrAfterSkipShownWithSkipDisplayStop() throws Exception {
		ActivityController<ExampleActivity> noResume = launch(json(",\"resumetoplay\":\"false\""));
		assertTrue(await(noResume.get(), "onAdVideoStarted"));
		// With resumetoplay false, a pause followed by a resume stops the ad and reports
		// onAdStoped.
		noResume.pause().resume();
		assertTrue(noResume.get().events.contains("onAdStoped"));
		assertFalse(noResume.get().ad.isBratanorAdPlaying());

		ActivityController<ExampleActivity> skipStop = launch(json(",\"skipdisplaystop\":\"true\""));
		assertTrue(await(skipStop.get(), "onAdVideoStarted"));
		// With skipdisplaystop true, a resume before the skip is shown keeps playing.
		skipStop.pause().resume();
		assertFalse(skipStop.get().events.contains("onAdStoped"));
		assertTrue(await(skipStop.get(), "onAdSkippableStateChange"));
		// Once onAdSkippableStateChange has arrived, the same pause and resume stop the ad.
		skipStop.pause().resume();
		assertTrue(skipStop.get().events.contains("onAdStoped"));
		// Six more seconds exceed what is left of the 8000 ms video, so a completion would have
		// been reported had the stop not held.
		Device.run(6000);
		assertFalse(skipStop.get().events.contains("onAdVideoComplete"));
	}

	@Test
	public void aRingingCallPausesAndItsEndResumes() throws Exception {
		// The call tests run with READ_PHONE_STATE granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<ExampleActivity> controller = launch(json(""));
		ExampleActivity host = controller.get();
		assertTrue(await(host, "onAdVideoStarted"));
		TelephonyManager telephony = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);

		// The shadow tells registered phone-state listeners; one step runs whatever they posted.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0212345678");
		Device.run(100);
		assertFalse(mediaPlayer(host).isPlaying());

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		Device.run(100);
		assertTrue(mediaPlayer(host).isPlaying());
		assertTrue(await(host, "onAdVideoComplete"));

		// onDestroy에서 전화 상태 리스너를 해제한다
		controller.pause().stop().destroy();
		// An empty registration map shows destroy removed the library's phone-state listener.
		assertTrue(ReflectionHelpers.<Map<?, ?>>getField(shadowOf(telephony), "phoneStateRegistrations").isEmpty());
	}

	@Test
	public void setVolumeSetsThePlayersVolume() throws Exception {
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdVideoStarted"));

		host.ad.setVolume(50);

		// A volume of 50 becomes 0.5f on both channels.
		assertEquals(0.5f, shadowOf(mediaPlayer(host)).getLeftVolume(), 0f);
		assertEquals(0.5f, shadowOf(mediaPlayer(host)).getRightVolume(), 0f);
	}

	@Test
	public void stopAdAndOnDestroyEndTheAdWithNoLaterCallbacks() throws Exception {
		ExampleActivity stopped = launch(json("")).get();
		assertTrue(await(stopped, "onAdVideoStarted"));
		stopped.ad.stopAd();
		// A snapshot taken right after stopAd; any later callback would make the lists differ.
		List<String> stoppedEvents = new ArrayList<>(stopped.events);

		ActivityController<ExampleActivity> destroyed = launch(json(""));
		assertTrue(await(destroyed.get(), "onAdVideoStarted"));
		MediaPlayer player = mediaPlayer(destroyed.get());
		destroyed.pause().stop().destroy();
		List<String> destroyedEvents = new ArrayList<>(destroyed.get().events);
		// Nine seconds exceed the 8000 ms video, so any timer still running would have reported
		// completion.
		Device.run(9000);

		assertEquals(stoppedEvents, stopped.events);
		assertFalse(stopped.ad.isBratanorAdPlaying());
		assertEquals(destroyedEvents, destroyed.get().events);
		// END is the shadow's state after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(0, destroyed.get().ad.getChildCount());
		assertEquals(0, server.received("/complete").size());
	}

	@Test
	public void onDestroyReleasesAPlayerThatIsStillPreparing() throws Exception {
		// The second MediaInfo argument is the preparation delay; 60000 ms keeps the player
		// preparing during the whole test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "/ad.mp4"),
				new ShadowMediaPlayer.MediaInfo(8000, 60000));
		ActivityController<ExampleActivity> controller = launch(json(""));
		// onAdLoaded arrives while the player is still preparing.
		assertTrue(await(controller.get(), "onAdLoaded"));
		MediaPlayer player = mediaPlayer(controller.get());

		controller.pause().stop().destroy();

		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
