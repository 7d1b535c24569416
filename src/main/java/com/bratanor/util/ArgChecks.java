package com.bratanor.util;

import android.content.Context;

/**
 * 인자 검사 유틸리티.
 */
public class ArgChecks {

	/**
	 * null이면 NullPointerException을 던진다.
	 */
	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public static class ContextCheck {
		/**
		 * Context를 사용할 수 있으면 true.
		 */
		public static boolean isValid(Context context) {
			return context != null;
		}
	}
}
