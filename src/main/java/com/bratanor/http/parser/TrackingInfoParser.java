package com.bratanor.http.parser;

import com.bratanor.util.CommonUtils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 트래킹 정보 파싱 클래스
 */
public class TrackingInfoParser {
    public String mStartTag = ""; // 광고 시작 일때 트래커 객체
    public String mQuarterTag = ""; // 광고 25% 재생일때 트래커 객체
    public String mHalfTag = ""; // 광고 50% 재생일때 트래커 객체
    public String mQuarter3Tag = ""; // 광고 75% 재생일때 트래커 객체
    public String mEndTag = ""; // 광고 끝 일때 트래커 객체
    public String mSkipTag = ""; // 광고 SKIP 일때 트래커 객체

    public String mChargeTag = ""; // 과금 트래커 객체
    public int mQuarterTime = -1; // 광고 25% 재생일때 트래커 작동 시간
    public int mHalfTime = -1; // 광고 50% 재생일때 트래커 작동 시간
    public int mQuarter3Time = -1; // 광고 75% 재생일때 트래커 작동 시간
    public int mChargeTime = -1; // 과금 트래커 작동 시간
    private boolean problemOccurred = false; // 파싱 오류 여부

    /**
     * 생성자
     * 
     * @param nodeLists 파싱할 XML 노드 객체
     * @param mAdDuration 광고 전체 재생시간
     */
    public TrackingInfoParser(NodeList nodeLists, String mAdDuration) {
        // These run outside the try block, so an empty or non-numeric duration throws out of the
        // constructor. Integer division is used: for "30000", the values are 7500, 15000 and
        // 22500.
        mQuarterTime = Integer.parseInt(mAdDuration) / 4;
        mHalfTime = Integer.parseInt(mAdDuration) / 2;
        // The multiplication by 3 overflows int for durations above 715827882 ms.
        mQuarter3Time = Integer.parseInt(mAdDuration) * 3 / 4;

        if (nodeLists != null) {
            try {
                // Only the first TrackingEvents element is read. If that list is empty, item(0) is
                // null and the exception sets problemOccurred.
                NodeList node = nodeLists.item(0).getChildNodes();
                for (int i = 0; i < node.getLength(); i++) {
                    // A Tracking element without text has no URL and is skipped.
                    if (node.item(i).getNodeName().equals("Tracking") && node.item(i).getFirstChild() != null) {
                        NamedNodeMap attributes = node.item(i).getAttributes();
                        // One without an event attribute throws below. Parsing then stops at that
                        // element and the remaining trackers keep their defaults.
                        String value = node.item(i).getFirstChild().getNodeValue();

                        TrackingAttribute attr = new TrackingAttribute();

                        for (int j = 0; j < attributes.getLength(); j++) {
                            String nodeValue = attributes.item(j).getNodeValue();
                            String nodeName = attributes.item(j).getNodeName();

                            // "rt" and "offset" both fill the same offset. Whichever comes later
                            // in attribute order wins.
                            if (nodeName.equals("rt")) {
                                attr.setOffset(nodeValue);
                            } else if (nodeName.equals("event")) {
                                attr.setEvent(nodeValue);
                            } else if (nodeName.equals("offset")) {
                                attr.setOffset(nodeValue);
                            }
                        }

                        if (attr.getEvent().equals("start")) {
                            mStartTag = value;
                        } else if (attr.getEvent().equals("skip")) {
                            mSkipTag = value;
                        } else if (attr.getEvent().equals("complete")) {
                            mEndTag = value;
                        } else if (attr.getEvent().equals("firstQuartile")) {
                            mQuarterTag = value;

                            if (attr.getOffset() != null) {
                                if (!attr.getOffset().equals("")) {
                                    // Quartile offsets are read as whole seconds: "10" becomes
                                    // 10000 ms. An absent or empty offset keeps the value computed
                                    // from the duration.
                                    mQuarterTime = Integer.parseInt(attr.getOffset()) * 1000;
                                }
                            }
                        } else if (attr.getEvent().equals("midpoint")) {
                            mHalfTag = value;

                            if (attr.getOffset() != null) {
                                if (!attr.getOffset().equals("")) {
                                    mHalfTime = Integer.parseInt(attr.getOffset()) * 1000;
                                }
                            }
                        } else if (attr.getEvent().equals("thirdQuartile")) {
                            mQuarter3Tag = value;

                            if (attr.getOffset() != null) {
                                if (!attr.getOffset().equals("")) {
                                    mQuarter3Time = Integer.parseInt(attr.getOffset()) * 1000;
                                }
                            }
                        } else if (attr.getEvent().equals("paytime")) {
                            mChargeTag = value;
                            // A paytime tracker without an offset throws, and this ends the loop.
                            mChargeTime = Integer.parseInt(attr.getOffset()) * 1000;
                        } else if (attr.getEvent().equals("progress")) {
                            // paytime and progress share the charge fields. Whichever appears
                            // later in the document wins.
                            mChargeTag = value;
                            mChargeTime = Integer.parseInt(CommonUtils.convertTimeToMs(attr.getOffset()));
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

    /**
     * 트래킹 정보와 관련된 속성값 셋팅을 위한 클래스
     */
    private class TrackingAttribute {
        private String offset;
        private String event;

        /**
         * 광고 재생 중 트래커 작동 시점
         * 
         * @param value 트래커 작동 시점
         */
        public void setOffset(String value) {
            offset = value;
        }

        /**
         * 광고 재생 중 트래커 작동 시점
         * 
         * @return 트래커 작동 시점
         */
        public String getOffset() {
            return offset;
        }

        /**
         * 트래커 타입
         * 
         * @param value 트래커 타입
         */
        public void setEvent(String value) {
            event = value;
        }

        /**
         * 트래커 타입
         * 
         * @return 트래커 타입
         */
        public String getEvent() {
            return event;
        }
    }
}
