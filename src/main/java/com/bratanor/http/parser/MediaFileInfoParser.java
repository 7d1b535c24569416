/*
 * Extracts one media URL: the text of the first non-empty MediaFile child of the first MediaFiles
 * element. A null list, or an empty one that leaves nodeList null and throws, sets the problem
 * flag. A list without any MediaFile leaves the URL as "" with the flag false.
 */
package com.bratanor.http.parser;

import org.w3c.dom.NodeList;

/**
 * 미디어 파일 정보 파싱 클래스
 */
public class MediaFileInfoParser {
    public String mMediaFileUrl = ""; // 미디어 파일 URL
    private boolean problemOccurred = false; // 파싱 오류 여부

    /**
     * 생성자
     * 
     * @param nodeLists 파싱할 XML 노드 객체
     */
    public MediaFileInfoParser(NodeList nodeLists) {
        if(nodeLists != null) {
            try {
                NodeList nodeList = null;
                
                for(int i = 0; i < nodeLists.getLength(); i++) {
                    if(nodeLists.item(i) != null) {
                        nodeList = nodeLists.item(i).getChildNodes();
                        break;
                    }
                }
                
                for(int i = 0; i < nodeList.getLength(); i++) {
                    if(nodeList.item(i).getFirstChild() != null) {
                        if(nodeList.item(i).getNodeName().equals("MediaFile")) {
                            mMediaFileUrl = nodeList.item(i).getFirstChild().getNodeValue();
                            // The break keeps the first MediaFile, whereas the other parsers let
                            // the last match win.
                            break;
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
     * 미디어 파일 URL
     *
     * @return 미디어 파일 URL
     */
    public String getMediaFileUrl() {
        return mMediaFileUrl;
    }
}
