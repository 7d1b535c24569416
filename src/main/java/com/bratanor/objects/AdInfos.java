/*
 * Bundles the four parser results for one ad and serves their fields through getters that fall
 * back to an empty string or -1 when the owning parser is null. isParsingProblemOccured judges
 * whether the parsed ad is usable and does not look at the extension info; getExtension hands that
 * parser through as it is.
 */
package com.bratanor.objects;

import com.bratanor.http.parser.BasicInfoParser;
import com.bratanor.http.parser.ExtensionInfoParser;
import com.bratanor.http.parser.MediaFileInfoParser;
import com.bratanor.http.parser.TrackingInfoParser;

public class AdInfos {
	private BasicInfoParser mBasicInfo;
	private TrackingInfoParser mTrackingInfo;
	private MediaFileInfoParser mMediaFileInfo;
	private ExtensionInfoParser mExtensionInfo;

	public AdInfos(BasicInfoParser basicInfo, TrackingInfoParser trackingInfo,
                   MediaFileInfoParser mediaFileInfo, ExtensionInfoParser extensionInfo) {
		mBasicInfo = basicInfo;
		mTrackingInfo = trackingInfo;
		mMediaFileInfo = mediaFileInfo;
		mExtensionInfo = extensionInfo;
	}
	
	/**
	 * An ad id of "-1" returns no problem before any other check, so such an ad passes even with
	 * tracking or media info missing. Otherwise basic, tracking and media info must all be present
	 * and each must report no problem of its own.
	 */
	public boolean isParsingProblemOccured() {
		if(mBasicInfo != null && mBasicInfo.mAdId.equals("-1")) {
			return false;
		} else if(mBasicInfo == null || mTrackingInfo == null || mMediaFileInfo == null) {
			return true;
		} else if(mBasicInfo.isParsingProblemOccured() 
				|| mTrackingInfo.isParsingProblemOccured()
				|| mMediaFileInfo.isParsingProblemOccured()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Basic-info getters return "" when no basic info was parsed, so callers need no null check on
	 * the parser itself.
	 */
	public String getAdId() {
		if (mBasicInfo == null)
			return "";
		return mBasicInfo.mAdId;
	}

	public String getErrorUrl() {
		if (mBasicInfo == null)
			return "";
		return mBasicInfo.mErrorUrl;
	}

	public String getAdDuration() {
		if (mBasicInfo == null)
			return "";
		return mBasicInfo.mAdDuration;
	}

	public String getVideoclickThrough() {
		if (mBasicInfo == null)
			return "";
		return mBasicInfo.mVideoClickThrough;
	}

	public String getVideoClickTracking() {
		if (mBasicInfo == null)
			return "";
		return mBasicInfo.mVideoClickTracking;
	}

	public String getMediaFileUrl() {
		if (mMediaFileInfo == null)
			return "";
		return mMediaFileInfo.mMediaFileUrl;
	}

	public String getImpressionTag() {
		if (mBasicInfo == null)
			return "";
		return mBasicInfo.mImpression;
	}

	public String getStartTag() {
		if (mTrackingInfo == null)
			return "";
		return mTrackingInfo.mStartTag;
	}

	/**
	 * @param idx - quarter:1, half:2, threeQuarter:3
	 */
	public String getQuarterTag(int idx) {
		if (mTrackingInfo == null)
			return "";
		// Any index other than 1, 2 or 3, such as 0 or 4, falls through and returns the empty
		// string.
		String result = "";
		if(idx == 1) {
			result = mTrackingInfo.mQuarterTag;
		} else if(idx == 2) {
			result = mTrackingInfo.mHalfTag;
		} else if(idx == 3) {
			result = mTrackingInfo.mQuarter3Tag;
		}
		return result;
	}

	/**
	 * @param idx - quarter:1, half:2, threeQuarter:3
	 */
	public int getQuarterTime(int idx) {
		if (mTrackingInfo == null)
			return -1;
		// -1 comes back both for an unknown index and when tracking info is missing, so callers
		// cannot tell those cases apart.
		int result = -1;
		if(idx == 1) {
			result = mTrackingInfo.mQuarterTime;
		} else if(idx == 2) {
			result = mTrackingInfo.mHalfTime;
		} else if(idx == 3) {
			result = mTrackingInfo.mQuarter3Time;
		}
		return result;
	}

	public String getEndTag() {
		if (mTrackingInfo == null)
			return "";
		return mTrackingInfo.mEndTag;
	}

	public String getSkipTag() {
		if (mTrackingInfo == null)
			return "";
		return mTrackingInfo.mSkipTag;
	}
	
	public String getChargeTag() {
		if (mTrackingInfo == null)
			return "";
		return mTrackingInfo.mChargeTag;
	}
	
	public int getChargeTime() {
		if (mTrackingInfo == null)
			return -1;
		return mTrackingInfo.mChargeTime;
	}

    public ExtensionInfoParser getExtension() {
        return mExtensionInfo;
    }

    /**
     * Unlike the other basic-info getters this reads mBasicInfo directly, so basic info must be
     * present before calling it.
     */
    public String getSessionKey() {
        return mBasicInfo.mSessionKey;
    }

}
