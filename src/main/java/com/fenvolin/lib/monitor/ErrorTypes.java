/*
 * Error categories whose toString gives the reported event id, e.g. ERROR_APP is sent as
 * "app_error".
 */
package com.fenvolin.lib.monitor;

/**
 * error类型
 */
public class ErrorTypes {

	/**
	 * 错误类型
	 */
	public enum ErrorType {
		// HTTP错误
		ERROR_HTTP("http_error"),
		
		// 类型区分好，不要使用重复枚举值
		// Proxy错误
		ERROR_PROXY("proxy_error"),
		// app错误
		ERROR_APP("app_error"),
		// 图片错误
		ERROR_IMAGE("image_error");
		
		private String value;
		
		private ErrorType(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}
	}

}
