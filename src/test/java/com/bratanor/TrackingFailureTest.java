/*
 * Makes every tracking path answer 500 and checks that the ad still plays to completion.
 * Impression and charge must each be requested three times while start gets one try, and seven
 * error pings must arrive, one per failed tag with its own ecd code.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratanor.example.ExampleActivity;
import com.bratanor.stub.AdServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 7: a failed tag pings the VAST Error URL with its ecd code; impression and charge are tried three times. */
public class TrackingFailureTest extends AdHostCase {

	@Test
	public void failedTagsPingTheErrorUrlAfterTheirRetries() throws Exception {
		for (String tag : Arrays.asList("/impression", "/start", "/firstQuartile", "/midpoint", "/thirdQuartile",
				"/charge", "/complete")) {
			server.statuses.put(tag, 500);
		}
		ExampleActivity host = launch(json("")).get();

		assertTrue(await(host, "onAdVideoComplete"));
		// Waiting for all seven pings first means the retry counts below are read only after the
		// last retry has been sent.
		awaitServer("/error", 7);

		assertEquals(3, server.received("/impression").size());
		assertEquals(3, server.received("/charge").size());
		assertEquals(1, server.received("/start").size());
		List<String> errors = new ArrayList<>();
		for (AdServer.Request request : server.received("/error")) {
			errors.add(request.target);
		}
		assertEquals(7, errors.size());
		for (String ecd : Arrays.asList("21", "20", "30", "40", "50", "70", "60")) {
			assertTrue(ecd, errors.contains("/error?ad=1&ecd=" + ecd + "&dawin=A01"));
		}
	}
}
