/*
 * Hosts one BratanorVideoAd as the whole content view, starts its load in onCreate, forwards
 * pause, resume and destroy to it, and starts playback as soon as onAdLoaded arrives. Every
 * listener callback goes through event(), which prints it, keeps its session key and appends its
 * name to events, so a caller can poll that list to learn how far the ad got.
 */
package com.bratanor.example;

import android.app.Activity;
import android.os.Bundle;

import com.bratanor.BratanorVideoAd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 예제 호스트 Activity. BratanorVideoAd를 화면에 두고 광고를 요청하며, 광고가 준비되면 재생한다.
 * 리스너 콜백은 출력하고 events에 순서대로, 마지막 세션 키는 sessionKey에 남긴다.
 * Intent extra "host"는 광고 서버(host:port), "json"이 있으면 그 JSON으로 initAd를 호출한다.
 */
public class ExampleActivity extends Activity implements BratanorVideoAd.BratanorVideoAdListener {

	/**
	 * Set only in onCreate, so it is null until the activity has been created.
	 */
	public BratanorVideoAd ad;
	/**
	 * A copy-on-write list lets readers stream, copy or take a subList of the events while
	 * callbacks keep appending.
	 */
	public final List<String> events = new CopyOnWriteArrayList<>();
	/**
	 * Volatile so that a thread other than the one running the callback reads the latest key.
	 */
	public volatile String sessionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ad = new BratanorVideoAd(this);
		setContentView(ad);

		String json = getIntent().getStringExtra("json");
		// An explicit "json" extra wins; otherwise the config is built from the "host" extra, and
		// a missing host is concatenated as the text "null".
		if (json == null) {
			json = "{\"protocol\":\"http\",\"host\":\"" + getIntent().getStringExtra("host") + "\",\"path\":\"req\","
					+ "\"adslotid\":\"slot-1\",\"videotimeout\":\"10000\",\"resumetoplay\":\"true\"}";
		}
		ad.initAd(json, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ad.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ad.onResume();
	}

	@Override
	protected void onDestroy() {
		// The ad is torn down before the activity's own destroy runs.
		ad.onDestroy();
		super.onDestroy();
	}

	private void event(String name, String sessionKey) {
		System.out.println("listener: " + name + " (" + sessionKey + ")");
		// The key is stored before the name is added, so a poller that sees a new event name also
		// sees that callback's key in sessionKey.
		this.sessionKey = sessionKey;
		events.add(name);
	}

	public void onAdLoaded(String sessionKey) {
		event("onAdLoaded", sessionKey);
		// Starting from the load callback means each loaded ad plays at once, which is why
		// onAdVideoStarted follows onAdLoaded.
		ad.startAd();
	}

	public void onAdVideoStarted(String sessionKey) { event("onAdVideoStarted", sessionKey); }
	public void onAdVideoFirstQuartile(String sessionKey) { event("onAdVideoFirstQuartile", sessionKey); }
	public void onAdVideoMidpoint(String sessionKey) { event("onAdVideoMidpoint", sessionKey); }
	public void onAdVideoThirdQuartile(String sessionKey) { event("onAdVideoThirdQuartile", sessionKey); }
	public void onAdVideoComplete(String sessionKey) { event("onAdVideoComplete", sessionKey); }
	public void onAdVideoProgress(String sessionKey) { event("onAdVideoProgress", sessionKey); }
	/**
	 * The click type and the error message are appended after a space, so callers match
	 * "onAdClickThru Action" exactly or "onAdError" as a prefix.
	 */
	public void onAdClickThru(String clickType, String sessionKey) { event("onAdClickThru " + clickType, sessionKey); }
	public void onAdSkiped(String sessionKey) { event("onAdSkiped", sessionKey); }
	public void onAdStoped(String sessionKey) { event("onAdStoped", sessionKey); }
	public void onAdError(String errorMessage, String sessionKey) { event("onAdError " + errorMessage, sessionKey); }
	public void onAdSkippableStateChange(String sessionKey) { event("onAdSkippableStateChange", sessionKey); }
}
