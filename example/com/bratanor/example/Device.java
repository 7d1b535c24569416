package com.bratanor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part of a run under Robolectric: the permissions granted at install, the media the
 * player finds, and the main looper driven in 100 ms simulated steps while real time passes (the
 * library's Timer threads tick in real time).
 */
public class Device {

	public static void grantNetworkPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/** The video at url lasts durationMs and is 640x360. */
	public static void addVideo(String url, int durationMs) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 360);
		});
	}

	/** Runs 100 ms steps until done holds or maxMs of simulated time passed; tells whether done held. */
	public static boolean runUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
		for (long ms = 0; ms < maxMs; ms += 100) {
			if (done.getAsBoolean()) {
				return true;
			}
			step();
		}
		return done.getAsBoolean();
	}

	public static void run(long ms) throws InterruptedException {
		for (long passed = 0; passed < ms; passed += 100) {
			step();
		}
	}

	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}
}
