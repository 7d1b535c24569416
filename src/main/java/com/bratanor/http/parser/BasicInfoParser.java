/*
 * Reads the ad-level values from a VAST DOM element: the Ad ID, the last Error and Duration texts,
 * the Linear skip offset, the VideoClicks URLs, and the InLine impression URL together with its
 * key query parameter. An ID of "-1" marks an ad that cannot be used and stops parsing, with the
 * problem flag left false. A null element, or any exception outside the inner try blocks, sets the
 * flag read through isParsingProblemOccured. Callers check mAdId before handing mAdDuration on to
 * the tracking parser.
 */
package com.bratanor.http.parser;

import android.net.Uri;

import com.bratanor.util.CommonUtils;
import com.bratanor.util.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 광고 기본정보 파싱 클래스
 */
public class BasicInfoParser {
    public String mAdId = ""; // 광고 ID
    public String mErrorUrl = ""; // 오류 URL
    public String mAdDuration = ""; // ms 단위의 광고 재생시간
    public String mSkipOffset = ""; // 광고 Skip 시간 형식은 xx:xx:xx
    public String mVideoClickThrough = ""; // 영상 클릭 시 이동할 URL
    public String mVideoClickTracking = ""; // 영상 클릭 트래킹 URL
    public String mImpression = ""; // 세션 키를 추출할 노출 URL
    public String mSessionKey = ""; // 세션 Key

    private boolean problemOccurred = false; // 파싱 오류 여부

    /**
     * 생성자
     * 
     * @param xmlObject 파싱할 XML 객체
     */
    public BasicInfoParser(Element xmlObject) {
        if (xmlObject != null) {
            try {
                try {
                    // The ID is the value of the first attribute of the first Ad element. When
                    // there is no Ad element, item(0) returns null and the resulting
                    // NullPointerException lands in the catch below.
                    mAdId = xmlObject.getElementsByTagName("Ad").item(0).getAttributes().item(0).getNodeValue();
                } catch (Exception e) {
                    mAdId = "-1"; // Ad 태그가 없으면 적용 불가능한 광고로 처리
                }

                // 광고 ID를 가져올 수 없으면 광고 적용 불가능
                if (mAdId == null || mAdId.equals("")) {
                    mAdId = "-1";
                }

                // 적용할 수 있는 광고가 없으면 더 이상 파싱 진행하지 않음
                if (mAdId.equals("-1")) {
                    Logger.logWarn("Not applicable ad");
                } else {
                    NodeList error = xmlObject.getElementsByTagName("Error");
                    NodeList adDuration = xmlObject.getElementsByTagName("Duration");
                    // With no VideoClicks or InLine element, item(0) is null, so these lines
                    // throw. The outer catch then sets problemOccurred and leaves the later fields
                    // at their defaults.
                    NodeList videoClick = xmlObject.getElementsByTagName("VideoClicks").item(0).getChildNodes();
                    NodeList impression = xmlObject.getElementsByTagName("InLine").item(0).getChildNodes();

                    // Each of these loops keeps the value of the last matching element that has
                    // text, so with two Error elements the second one's URL wins.
                    for (int i = 0; i < error.getLength(); i++) {
                        if (error.item(i).getFirstChild() != null) {
                            mErrorUrl = error.item(i).getFirstChild().getNodeValue();
                        }
                    }
                    
                    for (int i = 0; i < adDuration.getLength(); i++) {
                        if (adDuration.item(i).getFirstChild() != null) {
                            // Stays "" when no Duration element has text, and the tracking parser
                            // later feeds this string to Integer.parseInt.
                            mAdDuration = CommonUtils.convertTimeToMs(adDuration.item(i).getFirstChild().getNodeValue());
                        }
                    }

                    try {
                        // Uses the first attribute of the first Linear element, whatever its name.
                        // An empty value becomes "00:00:05", while a missing Linear element or
                        // attribute is swallowed and leaves mSkipOffset as "".
                        if (xmlObject.getElementsByTagName("Linear").item(0).getAttributes().item(0).getNodeValue() != null) {
                            mSkipOffset = xmlObject.getElementsByTagName("Linear").item(0).getAttributes().item(0).getNodeValue();
                            if (mSkipOffset == null || mSkipOffset.equals("")) {
                                mSkipOffset = "00:00:05";
                            }
                        }
                    } catch (Exception e) {
                    }

                    for (int i = 0; i < videoClick.getLength(); i++) {
                        // Whitespace text nodes between child elements have no first child, so
                        // this check skips them along with empty elements.
                        if (videoClick.item(i).getFirstChild() != null) {
                            String attrName = videoClick.item(i).getNodeName();
                            String value = videoClick.item(i).getFirstChild().getNodeValue();

                            if (attrName.equals("ClickThrough")) {
                                mVideoClickThrough = value;
                            } else if (attrName.equals("ClickTracking")) {
                                mVideoClickTracking = value;
                            }
                        }
                    }

                    for (int i = 0; i < impression.getLength(); i++) {
                        if (impression.item(i).getFirstChild() != null) {
                            String attrName = impression.item(i).getNodeName();
                            String value = impression.item(i).getFirstChild().getNodeValue();

                            if (attrName.equals("Impression")) {
                                mImpression = value;

                                try {
                                    if (!mImpression.equals("")) {
                                        Uri impressionUri = Uri.parse(mImpression);
                                        // getQueryParameter gives null when the URL has no key
                                        // parameter; an impression whose query is key=abc yields
                                        // the session key abc. A failure here is only printed and
                                        // does not set problemOccurred.
                                        mSessionKey = impressionUri.getQueryParameter("key");
                                        Logger.logInfo("Session Key : " + mSessionKey);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                problemOccurred = true;
            }
        } else {
            problemOccurred = true;
        }
    }

    public boolean isParsingProblemOccured() {
        return problemOccurred;
    }
}
