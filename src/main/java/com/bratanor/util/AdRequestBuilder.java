/*
 * Assembles an ad request URL from device details, an advertising ID lookup and per-slot user
 * data. The constructor writes the device parameters and starts the ad ID lookup, whose callback
 * adds the ad ID and tracking flag to the same parameter builder and then marks the builder ready.
 * setAdParams fills a second builder that buildUrl appends after the device parameters, and
 * setEndpoint sets the scheme, host and path. userParams exists only once setAdParams has run, so
 * that call must come before buildUrl.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.bratanor.video.BratanorConfig;

public class AdRequestBuilder {

	private Context context;
	/**
	 * Stays true until the first device parameter is written, so that parameter gets no leading
	 * ampersand.
	 */
	private boolean first;
	private StringBuilder params;
	/**
	 * Each entry here starts with an ampersand because buildUrl always places it after the device
	 * parameters.
	 */
	private StringBuilder userParams;

	/**
	 * Set only by the ad info callback, after it has appended its parameters.
	 */
	private Boolean ready = false;
	public String adId = ""; 
    public String adUser = "";

	public AdRequestBuilder(Context context) {
		this.context = context;
		this.first = true;
		this.ready = false;
		this.params = new StringBuilder();
		addDeviceParams();
	}

    public void setAdParams(String adSlotId, String userdata, String category, String age, String gender) {
        this.userParams = new StringBuilder();
        append("sid", adSlotId);
        append("ud", userdata);
        append("cat", category);
        append("ag", age);
        append("ge", gender);
        // Also stores the slot ID in a static config field, shared beyond this instance.
        BratanorConfig.extraAgent = adSlotId;
    }

    private String protocol = "", host = "", path = "";

    /**
     * A null or empty argument falls back to a built-in default; until this runs, all three parts
     * are empty strings.
     */
    public void setEndpoint(String protocol, String host, String path) {
        if(protocol == null || protocol.equals("")) {
            this.protocol = "https";
        } else {
            this.protocol = protocol;
        }
        if(host == null || host.equals("")) {
            this.host = "ss.bratanor.tv";
        } else {
            this.host = host;
        }
        if(path == null || path.equals("")) {
            this.path = "req";
        } else {
            this.path = path;
        }
    }

	private void append(String key, String value) {
		// Null or empty values add nothing, not even a bare key.
		if (TextUtils.isEmpty(value)) {
			return;
		}
        // Slot and user parameters go to their own builder; everything else to the device parameters.
        if(key.equals("sid") || key.equals("ud") || key.equals("cat") || key.equals("ag") || key.equals("ge")) {
            this.userParams.append("&");
            this.userParams.append(key);
            this.userParams.append("=");
            this.userParams.append(Uri.encode(value));
        } else {
            this.params.append(separator());
            this.params.append(key);
            this.params.append("=");
            this.params.append(Uri.encode(value));
        }
	}

	private String separator() {
		if (first) {
			this.first = false;
			return "";
		}
		return "&";
	}

	private Point getScreenSize() {
		if (ArgChecks.ContextCheck.isValid(this.context)) {
			return CommonUtils.getScreenSize(this.context);
		}
		// Without a valid context the size is 0 by 0, and append still writes w=0 and h=0 because
		// "0" is not empty.
		return new Point(0, 0);
	}

	private void addDeviceParams() {
		append("os", String.valueOf(Build.VERSION.SDK_INT));
		append("rel", String.valueOf(Build.VERSION.RELEASE));
		append("w", String.valueOf(getScreenSize().x));
		append("h", String.valueOf(getScreenSize().y));
		append("dp", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
		append("mn", ""+Build.MODEL);
		append("uid", ""+CommonUtils.getUid(this.context));
		
		AdIdFetcher.fetchAdInfo(this.context, adInfoCallback);
	}

	private AdIdFetcher.AdInfoListener adInfoCallback = new AdIdFetcher.AdInfoListener() {
		@Override
		public void onAdInfo(AdIdFetcher.AdInfo adinfo) {
			if(adinfo != null) {
				if(adinfo.adId != null && !adinfo.adId.equals("")) {
					append("aid", adinfo.adId);
					append("au", adinfo.limitAdTracking);
					adId = adinfo.adId;
					adUser = adinfo.limitAdTracking;
				} else {
					// With no usable ad ID only au=N is sent and no aid key appears.
					append("au", "N");
				}
			} else {
				append("au", "N");
			}
			ready = true;
		}
	};

	public boolean isReady() {
		return ready;
	}

	public String buildUrl() {
        return this.protocol + "://" + this.host + "/" + this.path + "?" + params.toString() + userParams.toString();
	}
}
