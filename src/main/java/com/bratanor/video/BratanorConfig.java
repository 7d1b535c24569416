/*
 * Holds process-wide SDK settings: a user-agent string fixed at class load, plus mutable
 * extra-agent text and a default timeout.
 */
package com.bratanor.video;

/**
 * SDK 설정 클래스.
 */
public class BratanorConfig {

	/**
	 * The http.agent property, when set, follows the bracketed tag. It is read once at class
	 * initialization, so later property changes are not reflected.
	 */
	public static final String USER_AGENT = (System.getProperty("http.agent") != null 
	?	"[Acme Library for Android/Linux] " + System.getProperty("http.agent")
	:   "[Acme Library for Android/Linux]") + " SDK Version : " + "1.1.0 | Date : 20191210";
	
	public static String extraAgent = "";
	public static int defaultTimeout = 3000;
}
