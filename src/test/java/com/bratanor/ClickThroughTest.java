/*
 * Plays the slot-1 ad, clicks overlays found by their kind, then checks the listener's events, the
 * tracking requests the server logged and the intent the host started. The action overlay tracks
 * to /click and opens the landing page. The brand overlay uses its own click and impression URLs.
 * A tel: ClickThrough pauses the video and asks in a dialog before anything is sent.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: action and brand overlays open their ClickThrough and send their ClickTracking. */
public class ClickThroughTest extends AdHostCase {
	/**
	 * These kind values are ExtensionInfo's click and landing actions.
	 */
	private static final int ACTION = 10001;
	private static final int BRAND = 20000;

	@Test
	public void actionClickOpensTheVideoClickThroughWithQuartileAndPay() throws Exception {
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdVideoStarted"));

		extension(host.ad, ACTION).performClick();
		// Nothing advances the simulated clock between the click and this read, so the position is
		// the pt the click sent.
		int early = mediaPlayer(host).getCurrentPosition();
		// Waiting for a progress event before the second click makes its tracking report a later
		// stage: lq goes from 0 to 2 and pay from 0 to 1.
		assertTrue(await(host, "onAdVideoProgress"));
		extension(host.ad, ACTION).performClick();
		int late = mediaPlayer(host).getCurrentPosition();
		// Tracking is sent off the main thread, so the test waits until both requests reach the
		// server before reading its log.
		awaitServer("/click", 2);

		assertEquals(Arrays.asList("onAdClickThru Action", "onAdClickThru Action"),
				host.events.stream().filter(e -> e.startsWith("onAdClickThru")).toList());
		assertEquals("/click?ad=1&lq=0&pay=0&pt=" + early + "&bratanor=A01", server.received("/click").get(0).target);
		assertEquals("/click?ad=1&lq=2&pay=1&pt=" + late + "&bratanor=A01", server.received("/click").get(1).target);
		// This takes the earliest intent the host started, which comes from the first click.
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.base() + "/landing", view.getDataString());
	}

	@Test
	public void brandClickUsesItsOwnUrls() throws Exception {
		ExampleActivity host = launch(json("")).get();
		// Waiting for the first quartile is what makes the brand tracking carry lq=1.
		assertTrue(await(host, "onAdVideoFirstQuartile"));

		extension(host.ad, BRAND).performClick();
		int position = mediaPlayer(host).getCurrentPosition();
		awaitServer("/brand-click", 1);
		awaitServer("/brand-impression", 1);

		assertTrue(host.events.contains("onAdClickThru Brand"));
		assertEquals("/brand-click?ad=1&lq=1&pay=0&pt=" + position + "&bratanor=A01",
				server.received("/brand-click").get(0).target);
		// The brand impression carries pt but neither lq nor pay.
		assertEquals("/brand-impression?ad=1&pt=" + position + "&bratanor=A01",
				server.received("/brand-impression").get(0).target);
		assertEquals(0, server.received("/click").size());
		assertEquals(server.base() + "/brand", shadowOf(host).getNextStartedActivity().getDataString());
	}

	@Test
	public void telClickAsksFirstThenDialsOrResumes() throws Exception {
		// The variant serves slot-1 with its ClickThrough replaced by a tel: URI.
		ExampleActivity host = launch(variant("<ClickThrough>{base}/landing</ClickThrough>",
				"<ClickThrough>tel:0212345678</ClickThrough>")).get();
		assertTrue(await(host, "onAdVideoStarted"));

		extension(host.ad, ACTION).performClick();
		// The click alone pauses the player, before either dialog button is pressed.
		assertFalse(mediaPlayer(host).isPlaying());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0212345678", shadowOf(ask).getMessage().toString());
		// In this dialog the positive button resumes playback and sends no tracking; one step lets
		// the resume run on the main looper.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.run(100);
		assertTrue(mediaPlayer(host).isPlaying());
		assertEquals(0, server.received("/click").size());

		extension(host.ad, ACTION).performClick();
		// The negative button dials, and only then is the click tracked and onAdClickThru
		// reported.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitServer("/click", 1);

		assertTrue(host.events.contains("onAdClickThru Action"));
		assertTrue(server.received("/click").get(0).target.startsWith("/click?ad=1&lq=0&pay=0&pt="));
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());
	}
}
