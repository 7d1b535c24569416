/*
 * Checks the uid cookie the ad server sets on its first answer. The first test expects the cookie
 * on later tracking requests and on a second host's ad request, and its value as the uid query
 * parameter. The second expects a copy in a file under the app's files directory when
 * external-storage writing is granted, which survives clearing the WebView cookie store.
 */
package com.bratanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.CookieManager;

import com.bratanor.example.ExampleActivity;
import com.bratanor.stub.AdServer;
import com.bratanor.util.CommonUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 8: the ad server's cookie is kept, sent back, and its uid becomes the uid request parameter. */
public class CookieTest extends AdHostCase {

	@Test
	public void sendsTheUidCookieBackAndAsTheUidParameter() throws Exception {
		ExampleActivity first = launch(json("")).get();
		assertTrue(await(first, "onAdVideoStarted"));

		List<AdServer.Request> requests = server.requests;
		// Index 0 is the first ad request, sent before any cookie exists.
		assertNull(requests.get(0).cookie);
		assertEquals("uid=" + server.uid, server.received("/impression").get(0).cookie);
		assertEquals("uid=" + server.uid, server.received("/start").get(0).cookie);

		ExampleActivity second = launch(json("")).get();
		assertTrue(await(second, "onAdLoaded"));
		// Index 1 is the second host's ad request; the first host's is index 0.
		String request = server.received(server.adPath).get(1).target;
		// Matching with the surrounding ampersands checks the whole uid parameter, not a prefix.
		assertTrue(request, request.contains("&uid=" + server.uid + "&"));
		assertEquals("uid=" + server.uid, server.received(server.adPath).get(1).cookie);
	}

	@Test
	public void keepsTheCookieInAFileWhenExternalStorageMayBeWritten() throws Exception {
		// The file copy is expected only once this permission is granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ExampleActivity first = launch(json("")).get();
		assertTrue(await(first, "onAdLoaded"));

		// 앱 전용 폴더에만, 공유 외부 저장소에는 두지 않는다
		File file = new File(first.getFilesDir(), "acme_app_uid.txt");
		assertEquals("uid=" + server.uid, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The uid file must not appear under CommonUtils.appDataDir.
		assertFalse(new File(CommonUtils.appDataDir + "acme_app_uid.txt").exists());
		// With the cookie store emptied, the second host's uid can only come from the file.
		CookieManager.getInstance().removeAllCookies(null);

		ExampleActivity second = launch(json("")).get();
		assertTrue(await(second, "onAdLoaded"));
		assertTrue(server.received(server.adPath).get(1).target.contains("&uid=" + server.uid + "&"));
		assertEquals("uid=" + server.uid, server.received(server.adPath).get(1).cookie);
	}
}
