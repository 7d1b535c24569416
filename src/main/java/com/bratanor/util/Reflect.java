package com.bratanor.util;

/**
 * 리플렉션 호출 유틸리티.
 */
public class Reflect {

	/**
	 * 대상 객체의 public, 인자 없는 메소드 호출.
	 */
	public static class MethodCall {
		private Object target;
		private String methodName;

		public MethodCall(Object target, String methodName) {
			this.target = target;
			this.methodName = methodName;
		}

		public Object invoke() throws Exception {
			return target.getClass().getMethod(methodName).invoke(target);
		}
	}
}
