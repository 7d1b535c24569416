/*
 * Feeds VastParser a hand-written VAST 3.0 document and checks the AdInfos it builds. The checks
 * cover ids and URLs, the entity-decoded impression and its session key, clock times turned into
 * milliseconds, quartile times, the charge tag taken from the progress event, and both Extensions
 * in document order. Two shorter cases cover times written as minutes and seconds and a VAST with
 * no Ad.
 */
package com.bratanor.http.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratanor.objects.AdInfos;
import com.bratanor.objects.ExtensionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {

	/**
	 * The impression escapes its ampersand as &amp;, midpoint has a bare seconds offset, progress
	 * a clock offset and the other quartiles none, so each form and the fallback are exercised.
	 */
	private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"ad-7\"><InLine>"
			+ "<Error>http://t.example/err?x=1</Error>"
			+ "<Impression>http://t.example/imp?key=SESSION42&amp;x=1</Impression>"
			+ "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:20</Duration>"
			+ "<TrackingEvents>"
			+ "<Tracking event=\"start\">http://t.example/start?x=1</Tracking>"
			+ "<Tracking event=\"firstQuartile\">http://t.example/q1?x=1</Tracking>"
			+ "<Tracking event=\"midpoint\" offset=\"9\">http://t.example/q2?x=1</Tracking>"
			+ "<Tracking event=\"thirdQuartile\">http://t.example/q3?x=1</Tracking>"
			+ "<Tracking event=\"complete\">http://t.example/end?x=1</Tracking>"
			+ "<Tracking event=\"skip\">http://t.example/skip?x=1</Tracking>"
			+ "<Tracking event=\"progress\" offset=\"00:00:12\">http://t.example/pay?x=1</Tracking>"
			+ "</TrackingEvents>"
			+ "<VideoClicks><ClickThrough>http://site.example/</ClickThrough>"
			+ "<ClickTracking>http://t.example/click?x=1</ClickTracking></VideoClicks>"
			+ "<MediaFiles><MediaFile>http://media.example/ad.mp4</MediaFile></MediaFiles>"
			+ "</Linear></Creative></Creatives>"
			+ "<Extensions>"
			+ "<Extension type=\"banner\" action=\"skipwait\" viewstart=\"00:00:01\" viewend=\"00:00:04\" src=\"http://media.example/sprite.png\">"
			+ "<Text font=\"serif\" format=\"ss\" counter=\"down\" size=\"12px\" color=\"#FFFFFF\" style=\"bold\""
			+ " edgecolor=\"#000000\" edgesize=\"1\" left=\"2\" top=\"3\" right=\"4\" bottom=\"5\">5</Text>"
			+ "<Background color=\"#80000000\" edgecolor=\"#FF0000\" edgesize=\"2\" radius=\"6\" width=\"50%\" height=\"40\" right=\"7\" bottom=\"8\"/>"
			+ "</Extension>"
			+ "<Extension type=\"button\" action=\"landing\">"
			+ "<Image width=\"60\" height=\"30\" left=\"9\" top=\"10\">http://media.example/icon.png</Image>"
			+ "<Impression>http://t.example/bimp?x=1</Impression>"
			+ "<ClickThrough>http://brand.example/</ClickThrough>"
			+ "<ClickTracking>http://t.example/bclick?x=1</ClickTracking>"
			+ "</Extension>"
			+ "</Extensions></InLine></Ad></VAST>";

	@Test
	public void parsesEveryPartOfTheAd() {
		AdInfos ad = new VastParser(VAST).getAdInfos();

		assertFalse(ad.isParsingProblemOccured());
		assertEquals("ad-7", ad.getAdId());
		assertEquals("http://t.example/err?x=1", ad.getErrorUrl());
		// Duration 00:00:20 comes back as the string 20000, in milliseconds.
		assertEquals("20000", ad.getAdDuration());
		assertEquals("http://site.example/", ad.getVideoclickThrough());
		assertEquals("http://t.example/click?x=1", ad.getVideoClickTracking());
		assertEquals("http://media.example/ad.mp4", ad.getMediaFileUrl());
		// The &amp; entity is decoded back to a plain &.
		assertEquals("http://t.example/imp?key=SESSION42&x=1", ad.getImpressionTag());
		// The session key is the value of the impression URL's key parameter.
		assertEquals("SESSION42", ad.getSessionKey());
		assertEquals("http://t.example/start?x=1", ad.getStartTag());
		assertEquals("http://t.example/q1?x=1", ad.getQuarterTag(1));
		assertEquals("http://t.example/q2?x=1", ad.getQuarterTag(2));
		assertEquals("http://t.example/q3?x=1", ad.getQuarterTag(3));
		// 오프셋 없는 분기는 재생시간에서, midpoint는 초 단위 오프셋에서
		assertEquals(5000, ad.getQuarterTime(1));
		// Midpoint takes its offset of 9 seconds, 9000, not half of 20000; quarters one and three
		// come from the duration as 20000 / 4 = 5000 and 20000 * 3 / 4 = 15000.
		assertEquals(9000, ad.getQuarterTime(2));
		assertEquals(15000, ad.getQuarterTime(3));
		assertEquals("http://t.example/end?x=1", ad.getEndTag());
		assertEquals("http://t.example/skip?x=1", ad.getSkipTag());
		assertEquals("http://t.example/pay?x=1", ad.getChargeTag());
		// The progress event's 00:00:12 offset becomes 12000.
		assertEquals(12000, ad.getChargeTime());

		assertTrue(ad.getExtension().getIsAvailable());
		// Comes from the Linear skipoffset 00:00:05, while the Extension's viewstart and viewend
		// stay raw strings in the entry below.
		assertEquals(5000, ad.getExtension().getSkipShowTime());
		assertTrue(ad.getExtension().getExtensionBitmap().hasUrl());
		// Two entries in document order: the banner Extension, then the button Extension.
		assertEquals(2, ad.getExtension().getExtensionInfo().size());

		ExtensionInfo description = ad.getExtension().getExtensionInfo().get(0);
		assertEquals(2000, description.viewType);
		assertEquals(40000, description.kind);
		assertEquals(100, description.type);
		assertEquals("00:00:01", description.startTime);
		assertEquals("00:00:04", description.endTime);
		// The banner, which has a src attribute, reports useImages true; the button has none and
		// reports false, with its Image URL in iconUrl instead.
		assertTrue(description.useImages);
		assertEquals("#80000000", description.backgroundColor);
		assertEquals("#FF0000", description.borderColor);
		assertEquals("2", description.borderWidth);
		assertEquals("6", description.cornerRadius);
		// Sizes and margins keep the attribute text as written, 50% included, with no unit
		// conversion.
		assertEquals("50%", description.width);
		assertEquals("40", description.height);
		assertEquals("7", description.marginRight);
		assertEquals("8", description.marginBottom);
		assertEquals(1, description.elements.size());
		ExtensionInfo.TextExtension text = description.elements.get(0);
		assertEquals("5", text.text);
		assertEquals("serif", text.fontFamily);
		assertEquals("bold", text.fontStyle);
		assertEquals("12px", text.textSize);
		assertEquals("#FFFFFF", text.textColor);
		// The Text element's edgecolor and edgesize land in shadowColor and shadowSize.
		assertEquals("#000000", text.shadowColor);
		assertEquals("1", text.shadowSize);
		// format and counter are kept as countdownFormat and countdownDirection.
		assertEquals("ss", text.countdownFormat);
		assertEquals("down", text.countdownDirection);
		assertEquals("2", text.marginLeft);
		assertEquals("3", text.marginTop);
		assertEquals("4", text.marginRight);
		assertEquals("5", text.marginBottom);

		ExtensionInfo brand = ad.getExtension().getExtensionInfo().get(1);
		assertEquals(1000, brand.viewType);
		assertEquals(20000, brand.kind);
		assertEquals(200, brand.type);
		assertFalse(brand.useImages);
		assertEquals("http://media.example/icon.png", brand.iconUrl);
		assertEquals("60", brand.width);
		assertEquals("30", brand.height);
		assertEquals("9", brand.marginLeft);
		assertEquals("10", brand.marginTop);
		// The button's own Impression, ClickThrough and ClickTracking stay on its entry, apart
		// from the ad-level values checked above.
		assertEquals("http://t.example/bimp?x=1", brand.impressionUrl);
		assertEquals("http://brand.example/", brand.clickThroughUrl);
		assertEquals("http://t.example/bclick?x=1", brand.clickTrackingUrl);
	}

	@Test
	public void readsTimesGivenAsMinutesAndSeconds() {
		// Rewrites both clock times in a minutes:seconds form, so 00:20 must still give 20000 and
		// skipoffset 00:07 gives 7000.
		AdInfos ad = new VastParser(VAST.replace("skipoffset=\"00:00:05\"", "skipoffset=\"00:07\"")
				.replace("<Duration>00:00:20</Duration>", "<Duration>00:20</Duration>")).getAdInfos();

		assertFalse(ad.isParsingProblemOccured());
		assertEquals("20000", ad.getAdDuration());
		assertEquals(7000, ad.getExtension().getSkipShowTime());
	}

	@Test
	public void vastWithoutAdIsNoAdAndNoProblem() {
		// With no Ad element the id is -1 and the problem flag stays false, so a missing ad is
		// told apart from a parse failure.
		AdInfos ad = new VastParser("<VAST version=\"3.0\"></VAST>").getAdInfos();

		assertEquals("-1", ad.getAdId());
		assertFalse(ad.isParsingProblemOccured());
		assertNull(ad.getExtension());
	}
}
