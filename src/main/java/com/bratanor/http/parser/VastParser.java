/*
 * Parses a VAST XML string into a DOM and runs the section parsers over it in a fixed order.
 * BasicInfoParser runs first. Then, only for an applicable ad, the media file, tracking and
 * extension parsers run, and the extension parser takes the basic and tracking results as input.
 * getAdInfos bundles the four results, some of which may be null.
 */
package com.bratanor.http.parser;

import com.bratanor.objects.AdInfos;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * VAST 파싱 클래스
 */
public class VastParser {
    private Element xmlRoot; // 가져온 VAST 정보
    private BasicInfoParser basicInfo; // 광고 기본 정보
    private ExtensionInfoParser extensionInfo; // 광고 확장 정보
    private TrackingInfoParser tracking; // 트래킹 정보
    private MediaFileInfoParser mediaFile; // 미디어파일 정보
    
    /**
     * 생성자
     * 
     * @param xmlObject 파싱할 XML 객체
     */
    public VastParser(String xmlObject) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 외부 엔티티 로딩 차단 (지원하지 않는 파서에서는 무시)
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            // getBytes encodes the string with the platform default charset.
            InputStream is = new ByteArrayInputStream(xmlObject.getBytes());
            Document doc = documentBuilder.parse(is);
            xmlRoot = doc.getDocumentElement();
            
            is.close();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // If parsing failed, xmlRoot is still null. BasicInfoParser then only flags a problem and
        // mAdId stays "", so the xmlRoot check below is what stops the other parsers.
        basicInfo = new BasicInfoParser(xmlRoot);
        if(!basicInfo.mAdId.equals("-1") && xmlRoot != null) {
            try {
                mediaFile = new MediaFileInfoParser(xmlRoot.getElementsByTagName("MediaFiles"));
                // TrackingInfoParser calls Integer.parseInt on mAdDuration. When that value is "",
                // the exception reaches the catch below, leaving tracking and extensionInfo null
                // while mediaFile is already set.
                tracking = new TrackingInfoParser(xmlRoot.getElementsByTagName("TrackingEvents"), basicInfo.mAdDuration);
                extensionInfo = new ExtensionInfoParser(xmlRoot.getElementsByTagName("Extensions"), basicInfo, tracking);  
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 광고 정보
     *
     * @return 광고 정보
     */
    public AdInfos getAdInfos() {
        // Parsers that never ran are passed as null.
        return new AdInfos(basicInfo, tracking, mediaFile, extensionInfo);
    }
}
