package com.bratanor.objects;

import java.util.ArrayList;

/**
 * 확장 옵션(Extension) 한 개의 정보. ExtensionInfoParser가 채우고 ExtensionView와 BratanorVideoAd가 읽는다.
 */
public class ExtensionInfo {
	public String name = "";				// 로그용 이름
	public String label = "";				// 로그용 라벨
	public int viewType = -1;				// button 1000, banner 2000
	public int kind = -1;					// 액션: click 10001, call 10002, down 10003, landing 20000, skip 30000, skipwait 40000, time 50000, none 99999
	public int type = -1;					// 내용: Text 100, Image 200
	public String startTime = "";			// viewstart
	public String endTime = "";				// viewend
	public boolean useImages = false;		// src 스프라이트 이미지 사용 여부
	public String iconUrl = "";				// Image 아이콘 URL
	public ArrayList<TextExtension> elements = new ArrayList<TextExtension>();
	public String width = "";
	public String height = "";
	public String marginLeft = "";
	public String marginTop = "";
	public String marginRight = "";
	public String marginBottom = "";
	public String backgroundColor = "";
	public String borderColor = "";
	public String borderWidth = "";
	public String cornerRadius = "";
	public String impressionUrl = "";
	public String clickThroughUrl = "";
	public String clickTrackingUrl = "";

	/**
	 * Text 요소 한 개의 정보.
	 */
	public static class TextExtension {
		public String text = "";
		public String fontFamily = "";
		public String fontStyle = "";
		public String textSize = "";
		public String textColor = "";
		public String shadowColor = "";
		public String shadowSize = "";
		public String countdownFormat = "";		// s, ss, sss, m:ss, mm:ss
		public String countdownDirection = "";	// up, down
		public String marginLeft = "";
		public String marginTop = "";
		public String marginRight = "";
		public String marginBottom = "";
	}
}
