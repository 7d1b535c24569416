package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratanor.example.ExampleActivity;
import com.bratanor.stub.AdServer;

import java.util.List;

import org.junit.Test;

/** Job 8: the ad server's cookie is kept, sent back, and its uid becomes the uid request parameter. */
public class CookieTest extends AdHostCase {

	@Test
	public void sendsTheUidCookieBackAndAsTheUidParameter() throws Exception {
		ExampleActivity first = launch(json("")).get();
		assertTrue(await(first, "onAdVideoStarted"));

		List<AdServer.Request> requests = server.requests;
		assertNull(requests.get(0).cookie);
		assertEquals("uid=" + server.uid, server.received("/impression").get(0).cookie);
		assertEquals("uid=" + server.uid, server.received("/start").get(0).cookie);

		ExampleActivity second = launch(json("")).get();
		assertTrue(await(second, "onAdLoaded"));
		String request = server.received(server.adPath).get(1).target;
		assertTrue(request, request.contains("&uid=" + server.uid + "&"));
		assertEquals("uid=" + server.uid, server.received(server.adPath).get(1).cookie);
	}
}
