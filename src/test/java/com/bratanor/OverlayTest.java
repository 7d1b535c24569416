/*
 * Plays the slot-1 ad and reads the overlays by their extension kind while the simulated position
 * moves. The description overlay counts down to the skip, the countdown overlay shows the
 * remaining time, and the brand overlay is visible only between its start and end times. The skip
 * icon is downloaded once and cached, and a sprite sheet replaces the description's digits with
 * image tiles. An element that fails to build adds no view, and the views after it keep their own
 * text.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.example.Device;
import com.bratanor.example.ExampleActivity;
import com.bratanor.objects.ExtensionView;

import java.io.File;

import org.junit.Test;

/** Job 5: the description, countdown, brand and image overlays. */
public class OverlayTest extends AdHostCase {
	/**
	 * These values are ExtensionInfo's landing, skip, skipwait and time actions.
	 */
	private static final int BRAND = 20000;
	private static final int SKIP = 30000;
	private static final int DESCRIPTION = 40000;
	private static final int COUNTDOWN = 50000;

	@Test
	public void countdownsFollowThePositionAndBrandShowsInItsWindow() throws Exception {
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdVideoStarted"));
		ExtensionView brand = extension(host.ad, BRAND);
		// The brand overlay is hidden at the start of the video.
		assertEquals(View.GONE, brand.getVisibility());

		Device.runUntil(() -> mediaPlayer(host).getCurrentPosition() >= 1500, 5000);
		// The position is waited on first, then settle lets the Timer threads post their updates
		// for that moment.
		settle();
		// Whole seconds played: at 1700 ms this is 1, so the description shows 2 and the countdown
		// shows "0:07" for the 8000 ms video.
		int seconds = mediaPlayer(host).getCurrentPosition() / 1000;
		ExtensionView description = extension(host.ad, DESCRIPTION);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals(String.valueOf(3 - seconds), ((TextView) description.getChildAt(0)).getText().toString());
		assertEquals("초 후 건너뛰기", ((TextView) description.getChildAt(1)).getText().toString());
		assertEquals("0:0" + (8 - seconds), ((TextView) extension(host.ad, COUNTDOWN).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, brand.getVisibility());

		// By 6200 ms the brand overlay must be hidden again.
		Device.runUntil(() -> mediaPlayer(host).getCurrentPosition() >= 6200, 6000);
		settle();
		assertEquals(View.GONE, brand.getVisibility());
	}

	@Test
	public void countdownUpdatesItsOwnTextWhenAnotherElementFailed() throws Exception {
		// 앞 요소가 잘못된 색으로 빠져도 카운트다운은 자기 TextView에 표시된다
		ExampleActivity host = launch(variant("<Text color=\"#FFFFFF\" size=\"12\" format=\"s\"",
				"<Text color=\"bad\">x</Text><Text color=\"#FFFFFF\" size=\"12\" format=\"s\"")).get();
		assertTrue(await(host, "onAdVideoStarted"));
		Device.runUntil(() -> mediaPlayer(host).getCurrentPosition() >= 1500, 5000);
		settle();
		int seconds = mediaPlayer(host).getCurrentPosition() / 1000;
		ExtensionView description = extension(host.ad, DESCRIPTION);
		// The failed element added no view, so the countdown is still the first child.
		assertEquals(String.valueOf(3 - seconds), ((TextView) description.getChildAt(0)).getText().toString());
		assertEquals("초 후 건너뛰기", ((TextView) description.getChildAt(1)).getText().toString());

		// 카운트다운 요소 자체가 실패하면 남은 TextView는 그대로
		ExampleActivity broken = launch(variant("left=\"6\" top=\"8\">3</Text>", "left=\"xpx\" top=\"8\">3</Text>")).get();
		assertTrue(await(broken, "onAdVideoStarted"));
		Device.runUntil(() -> mediaPlayer(broken).getCurrentPosition() >= 1500, 5000);
		settle();
		description = extension(broken.ad, DESCRIPTION);
		assertEquals(1, description.getChildCount());
		assertEquals("초 후 건너뛰기", ((TextView) description.getChildAt(0)).getText().toString());
	}

	@Test
	public void imageIconIsDownloadedCachedAndSetOnItsButton() throws Exception {
		ExampleActivity host = launch(json("")).get();
		assertTrue(await(host, "onAdLoaded"));
		// The skip overlay's first child is its image button.
		ImageButton button = (ImageButton) extension(host.ad, SKIP).getChildAt(0);
		// The icon is downloaded in the background, so the test steps until a bitmap background is
		// set.
		Device.runUntil(() -> button.getBackground() instanceof BitmapDrawable, 10000);

		Bitmap icon = ((BitmapDrawable) button.getBackground()).getBitmap();
		assertEquals(120, icon.getWidth());
		assertEquals(60, icon.getHeight());
		// The downloaded icon is cached as icon/skip.png under the cache directory.
		assertTrue(new File(host.getCacheDir(), "icon/skip.png").isFile());
		assertEquals(1, server.received("/skip.png").size());

		ExampleActivity second = launch(json("")).get();
		assertTrue(await(second, "onAdLoaded"));
		assertNotNull(((ImageButton) extension(second.ad, SKIP).getChildAt(0)).getBackground());
		// The second host takes the icon from the cache, so the server still has one request.
		assertEquals(1, server.received("/skip.png").size());
	}

	@Test
	public void spriteSheetShowsTheCountdownAsDigitImages() throws Exception {
		// A src attribute on the skipwait overlay makes it draw from the sprite sheet.
		ExampleActivity host = launch(variant("action=\"skipwait\">", "action=\"skipwait\" src=\"{base}/sprite.png\">")).get();
		assertTrue(await(host, "onAdVideoStarted"));
		Device.runUntil(() -> mediaPlayer(host).getCurrentPosition() >= 1500, 5000);
		settle();

		ExtensionView description = extension(host.ad, DESCRIPTION);
		// The first child holds the digit image and the second the frame image.
		Bitmap digits = ((BitmapDrawable) ((ImageView) description.getChildAt(0)).getDrawable()).getBitmap();
		Bitmap frame = ((BitmapDrawable) ((ImageView) description.getChildAt(1)).getDrawable()).getBitmap();
		// 한 자리 숫자 타일 14x28, 프레임 3은 96x28, 밀도 1에서 절반 크기
		assertEquals(7, digits.getWidth());
		assertEquals(14, digits.getHeight());
		assertEquals(48, frame.getWidth());
		// The sprite sheet is fetched only once.
		assertEquals(1, server.received("/sprite.png").size());
	}
}
