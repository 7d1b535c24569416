/*
 * Turns each Extension child of the first Extensions element into an ExtensionInfo holding its
 * view type, action kind, display window, text, image, background and tracking URLs. The skip
 * offset read earlier by BasicInfoParser is converted once into skipShowTime. Every src attribute
 * across all extensions is passed to one shared ExtensionBitmaps, and useImages marks which
 * entries had one. An extension that throws while being read is dropped and the rest continue, and
 * isAvailable is true only when at least one entry was added.
 */
package com.bratanor.http.parser;

import com.bratanor.objects.ExtensionBitmaps;
import com.bratanor.objects.ExtensionInfo;
import com.bratanor.util.CommonUtils;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 확장 옵션 정보 파싱 클래스
 */
public class ExtensionInfoParser {
    private ArrayList<ExtensionInfo> extensionInfos; // 확장 옵션 정보
    private ExtensionBitmaps extensionBitmap = null; // 확장 옵션 이미지
    private boolean isAvailable = false; // 확장 옵션 설정 여부
    private int skipShowTime = -1; // skip 버튼이 나타나는 시간

    /**
     * 생성자
     * 
     * @param nodeLists 파싱할 XML 노드 객체
     * @param mBasicInfoParser 기본 정보 파서 클래스
     * @param mTrackingInfos 트래킹 정보 파서 클래스
     */
    public ExtensionInfoParser(NodeList nodeLists, BasicInfoParser mBasicInfoParser, TrackingInfoParser mTrackingInfos) {

        NodeList nodeList = null;
        // Reassigned for each Extension, so every list entry is a separate object.
        ExtensionInfo mExtensionInfo;

        try {
            // An empty or unconvertible mSkipOffset throws here, and the catch leaves skipShowTime
            // at -1. The value is the int parsed from what CommonUtils.convertTimeToMs returns, so
            // its unit follows that method.
            skipShowTime = Integer.parseInt(CommonUtils.convertTimeToMs(mBasicInfoParser.mSkipOffset));
        } catch (Exception e) {
        }

        extensionInfos = new ArrayList<ExtensionInfo>();
        // Created before the null check, so getExtensionBitmap and getExtensionInfo never return
        // null, even when there are no extensions.
        extensionBitmap = new ExtensionBitmaps();

        if (nodeLists != null && nodeLists.getLength() > 0) {
            // Only the first Extensions element is read. Its child list also holds whitespace text
            // nodes, which the name check below passes over.
            nodeList = nodeLists.item(0).getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                if (nodeList.item(i).getNodeName().equals("Extension")) {
                    // The try wraps a single extension. If any step throws, for example because an
                    // Image, Text, Impression, ClickThrough or ClickTracking element has no text
                    // and getFirstChild returns null, that extension is not added and the loop
                    // moves on to the next one.
                    try {
                        mExtensionInfo = new ExtensionInfo();
                        NamedNodeMap attributes = nodeList.item(i).getAttributes();

                        // Attribute names other than type, action, viewstart, viewend and src are
                        // ignored.
                        for (int j = 0; j < attributes.getLength(); j++) {
                            String nodeValue = attributes.item(j).getNodeValue();
                            String nodeName = attributes.item(j).getNodeName();

                            // Values not listed here leave viewType or kind unchanged.
                            if (nodeName.equals("type")) {
                                if (nodeValue.equals("button")) {
                                    // The numeric codes are stored as given; an Extension with
                                    // type="banner" and action="skip" ends with viewType 2000 and
                                    // kind 30000.
                                    mExtensionInfo.viewType = 1000;
                                } else if (nodeValue.equals("banner")) {
                                    mExtensionInfo.viewType = 2000;
                                }
                            } else if (nodeName.equals("action")) {
                                if (nodeValue.equals("click")) {
                                    mExtensionInfo.kind = 10001;
                                } else if (nodeValue.equals("call")) {
                                    mExtensionInfo.kind = 10002;
                                } else if (nodeValue.equals("down")) {
                                    mExtensionInfo.kind = 10003;
                                } else if (nodeValue.equals("skip")) {
                                    mExtensionInfo.kind = 30000;
                                } else if (nodeValue.equals("skipwait")) {
                                    mExtensionInfo.kind = 40000;
                                } else if (nodeValue.equals("time")) {
                                    mExtensionInfo.kind = 50000;
                                } else if (nodeValue.equals("landing")) {
                                    mExtensionInfo.kind = 20000;
                                } else if (nodeValue.equals("none")) {
                                    mExtensionInfo.kind = 99999;
                                }
                            } else if (nodeName.equals("viewstart")) {
                                // The display window is kept as the raw attribute strings, with no
                                // conversion here.
                                mExtensionInfo.startTime = nodeValue;
                            } else if (nodeName.equals("viewend")) {
                                mExtensionInfo.endTime = nodeValue;
                            } else if (nodeName.equals("src")) {
                                // The URL goes to the shared holder rather than to this
                                // ExtensionInfo, and useImages is the only per-entry record of it.
                                extensionBitmap.setUrl(nodeValue);
                                mExtensionInfo.useImages = true;
                            }
                        }

                        // Children are read in document order, and that order decides which value
                        // wins when several children set the same field.
                        NodeList node = nodeList.item(i).getChildNodes();

                        for (int k = 0; k < node.getLength(); k++) {
                            if (node.item(k).getNodeName().equals("Image")) {
                                // type ends up set by the last Image or Text child.
                                mExtensionInfo.type = 200;
                                // The Image text becomes iconUrl, so with several Image children
                                // the last one's URL stays.
                                mExtensionInfo.iconUrl = node.item(k).getFirstChild().getNodeValue();
                                // Image and Background both write width, height and the four
                                // margins, so whichever of them comes later in the Extension
                                // overrides the earlier values.
                                attributes = node.item(k).getAttributes();

                                for (int l = 0; l < attributes.getLength(); l++) {
                                    String value = attributes.item(l).getNodeValue();
                                    String name = attributes.item(l).getNodeName();

                                    if (name.equals("width")) {
                                        mExtensionInfo.width = value;
                                    } else if (name.equals("height")) {
                                        mExtensionInfo.height = value;
                                    } else if (name.equals("left")) {
                                        mExtensionInfo.marginLeft = value;
                                    } else if (name.equals("top")) {
                                        mExtensionInfo.marginTop = value;
                                    } else if (name.equals("right")) {
                                        mExtensionInfo.marginRight = value;
                                    } else if (name.equals("bottom")) {
                                        mExtensionInfo.marginBottom = value;
                                    }
                                }
                            } else if (node.item(k).getNodeName().equals("Text")) {
                                mExtensionInfo.type = 100;
                                // Each Text child gets its own TextExtension, with every attribute
                                // stored as an unconverted string.
                                ExtensionInfo.TextExtension mText = new ExtensionInfo.TextExtension();
                                mText.text = node.item(k).getFirstChild().getNodeValue();
                                attributes = node.item(k).getAttributes();

                                for (int l = 0; l < attributes.getLength(); l++) {
                                    String value = attributes.item(l).getNodeValue();
                                    String name = attributes.item(l).getNodeName();

                                    if (name.equals("font")) {
                                        mText.fontFamily = value;
                                    } else if (name.equals("format")) {
                                        mText.countdownFormat = value;
                                    } else if (name.equals("counter")) {
                                        mText.countdownDirection = value;
                                    } else if (name.equals("size")) {
                                        mText.textSize = value;
                                    } else if (name.equals("color")) {
                                        mText.textColor = value;
                                    } else if (name.equals("style")) {
                                        mText.fontStyle = value;
                                    } else if (name.equals("edgecolor")) {
                                        mText.shadowColor = value;
                                    } else if (name.equals("edgesize")) {
                                        mText.shadowSize = value;
                                    } else if (name.equals("left")) {
                                        mText.marginLeft = value;
                                    } else if (name.equals("top")) {
                                        mText.marginTop = value;
                                    } else if (name.equals("right")) {
                                        mText.marginRight = value;
                                    } else if (name.equals("bottom")) {
                                        mText.marginBottom = value;
                                    }
                                }

                                // Several Text children add up in elements.
                                mExtensionInfo.elements.add(mText);
                            } else if (node.item(k).getNodeName().equals("Background")) {
                                // Background supplies the colour, border and corner radius as raw
                                // strings. Its size and margin attributes share the fields that
                                // Image also writes.
                                attributes = node.item(k).getAttributes();

                                for (int l = 0; l < attributes.getLength(); l++) {
                                    String value = attributes.item(l).getNodeValue();
                                    String name = attributes.item(l).getNodeName();

                                    if (name.equals("color")) {
                                        mExtensionInfo.backgroundColor = value;
                                    } else if (name.equals("edgecolor")) {
                                        mExtensionInfo.borderColor = value;
                                    } else if (name.equals("edgesize")) {
                                        mExtensionInfo.borderWidth = value;
                                    } else if (name.equals("left")) {
                                        mExtensionInfo.marginLeft = value;
                                    } else if (name.equals("top")) {
                                        mExtensionInfo.marginTop = value;
                                    } else if (name.equals("right")) {
                                        mExtensionInfo.marginRight = value;
                                    } else if (name.equals("bottom")) {
                                        mExtensionInfo.marginBottom = value;
                                    } else if (name.equals("width")) {
                                        mExtensionInfo.width = value;
                                    } else if (name.equals("height")) {
                                        mExtensionInfo.height = value;
                                    } else if (name.equals("radius")) {
                                        mExtensionInfo.cornerRadius = value;
                                    }
                                }
                            } else if (node.item(k).getNodeName().equals("Impression")) {
                                // A later duplicate of Impression, ClickThrough or ClickTracking
                                // overwrites the earlier one.
                                mExtensionInfo.impressionUrl = node.item(k).getFirstChild().getNodeValue();
                            } else if (node.item(k).getNodeName().equals("ClickThrough")) {
                                mExtensionInfo.clickThroughUrl = node.item(k).getFirstChild().getNodeValue();
                            } else if (node.item(k).getNodeName().equals("ClickTracking")) {
                                mExtensionInfo.clickTrackingUrl = node.item(k).getFirstChild().getNodeValue();
                            }
                        }

                        // Reached only when every attribute and child of this Extension was read
                        // without an exception.
                        extensionInfos.add(mExtensionInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (extensionInfos.size() > 0) {
                // Stays false when nodeLists is null or empty, or when every Extension failed, so
                // one false value covers all three cases.
                isAvailable = true;
            }
        }
    }

    /**
     * 확장 옵션 설정 여부
     *
     * @return 확장 옵션 설정 여부
     */
    public boolean getIsAvailable() {
        return isAvailable;
    }

    /**
     * 확장 옵션 
     *
     * @return 확장 옵션 정보
     */
    public ArrayList<ExtensionInfo> getExtensionInfo() {
        // Returns the parser's own list, so changes made by one caller are seen by any later
        // caller.
        return extensionInfos;
    }

    /**
     * Skip 버튼 노출시간
     *
     * @return Skip 버튼 노출시간
     */
    public int getSkipShowTime() {
        // A value of -1 means no usable skip offset was found.
        return skipShowTime;
    }

    /**
     * 확장 옵션 정보의 비트맵
     *
     * @return 확장 옵션 정보의 비트맵
     */
    public ExtensionBitmaps getExtensionBitmap() {
        // Returns the object that received every src URL, passed to setUrl in document order.
        return extensionBitmap;
    }
}
