/*
 * Describes a failed request as a proxy, HTTP or app error and maps it to a numeric code and a
 * message. The (request, code, message) constructor records a proxy-level error with the status
 * fixed at 200. The (request, status, throwable) constructor records a transport or client-side
 * failure. getErrorType picks the category from statusCode and from whether errorCode still holds
 * its Integer.MAX_VALUE sentinel. getErrorCode, getErrorMessage and toString branch on that to
 * return the proxy values, a code chosen by exception type, or a stack trace.
 */
package com.fenvolin.net.handler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.fenvolin.lib.monitor.ErrorTypes;
import com.fenvolin.net.error.ClientException;
import com.fenvolin.net.error.ConnectionException;
import com.fenvolin.net.error.NetException;
import com.fenvolin.net.request.Request;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class RequestException {
	private int statusCode;
	private String errorMessage;
	/**
	 * Integer.MAX_VALUE marks "no proxy error code"; only the first constructor replaces it.
	 */
	private int errorCode = Integer.MAX_VALUE;
	private Throwable throwable;
	private Request request;

	public RequestException(Request request, int proxyError, String errorMessage) {
		this.request = request;
		this.errorCode = proxyError;
		this.errorMessage = errorMessage;
		// Fixing the status at 200 is what lets getErrorType classify this instance as a proxy
		// error, provided proxyError is not Integer.MAX_VALUE.
		this.statusCode = 200;
	}

	public RequestException(Request request, int statusCode, Throwable throwable) {
		this.request = request;
		this.statusCode = statusCode;
		this.throwable = throwable;
	}

	/**
	 * Returns "" for null. Otherwise it returns "message:" plus the message, then CRLF,
	 * "exception:" and the full printed stack trace.
	 */
	private String stackTraceToString(Throwable throwable) {

		if (throwable == null) {
			return "";
		}

		StringBuffer exceptionMsg = new StringBuffer();
		exceptionMsg.append("message:" + throwable.getMessage());

		StringWriter sw = new StringWriter();
		PrintWriter printWriter = null;
		try {
			printWriter = new PrintWriter(sw);
			throwable.printStackTrace(printWriter);
			printWriter.flush();
		} finally {
			printWriter.close();
		}

		exceptionMsg.append("\r\n").append("exception:" + sw.toString());
		return exceptionMsg.toString();
	}

	/**
	 * ClientException and ConnectionException are matched before any unwrapping. Any other
	 * NetException is replaced by its cause, so a NetException wrapping an UnknownHostException
	 * yields code 18.
	 */
	private ErrorInfo toErrorInfo(Throwable throwable) {
		ErrorInfo errorInfo = null;
		if (throwable == null) {
			errorInfo = new ErrorInfo(10, "unknown http exception");
		} else {
			if (throwable instanceof ClientException) {
				errorInfo = new ErrorInfo(11, "Unable to establish a network connection");
			} else if (throwable instanceof ConnectionException) {
				errorInfo = new ErrorInfo(12, "Return 500 status code,internal server error");
			} else {
				Throwable paseThrowable = null;
				if (throwable instanceof NetException) {
					paseThrowable = ((NetException) throwable).getCause();
				} else {
					paseThrowable = throwable;
				}

				// Order matters here: HttpResponseException, HttpHostConnectException,
				// SocketTimeoutException and ConnectTimeoutException are all IOException
				// subclasses. They must be tested before the generic IOException branch, which
				// yields 16.
				if (paseThrowable instanceof HttpResponseException) {
					errorInfo = new ErrorInfo(19, "statusCode:" + ((HttpResponseException) paseThrowable).getStatusCode() + ",reason:" + paseThrowable.getMessage());
				} else if (paseThrowable instanceof UnknownHostException) {
					errorInfo = new ErrorInfo(18, "unknown host exception");
				} else if (paseThrowable instanceof HttpHostConnectException) {
					errorInfo = new ErrorInfo(17, "http host connection exception");
				} else if (paseThrowable instanceof MalformedURLException) {
					errorInfo = new ErrorInfo(15, "bad url");
				} else if (paseThrowable instanceof SocketTimeoutException) {
					errorInfo = new ErrorInfo(13, "socket timeout exception");
				} else if (paseThrowable instanceof ConnectTimeoutException) {
					errorInfo = new ErrorInfo(14, "connection timeout exception");
				} else if (paseThrowable instanceof IOException) {
					errorInfo = new ErrorInfo(16, "IO exception when http request，\r\n" + stackTraceToString(paseThrowable));
				} else {
					errorInfo = new ErrorInfo(10, "unknown http exception，\r\n" + stackTraceToString(paseThrowable));
				}
			}
		}
		return errorInfo;
	}

	private ErrorTypes.ErrorType getErrorType() {

		ErrorTypes.ErrorType errorType = ErrorTypes.ErrorType.ERROR_APP;
		// Status 200 with a real errorCode is a proxy error, and a non-200 status with no
		// errorCode is an HTTP error. The two remaining mixes (200 without a code, or non-200 with
		// a code) fall back to ERROR_APP.
		if (statusCode == 200 && errorCode != Integer.MAX_VALUE) {
			errorType = ErrorTypes.ErrorType.ERROR_PROXY;
		} else if (statusCode != 200 && errorCode == Integer.MAX_VALUE) {
			errorType = ErrorTypes.ErrorType.ERROR_HTTP;
		}
		return errorType;
	}

	/**
	 * Example: a (req, 200, new JSONException("x")) instance is not a proxy error and has status
	 * 200, so it returns 21. With a null throwable it returns 20, and with status 503 and a
	 * SocketTimeoutException it returns 13.
	 */
	public int getErrorCode() {

		if (isProxyError()) {
			return errorCode;
		} else if (statusCode != 200) {
			ErrorInfo errorInfo = toErrorInfo(throwable);
			return errorInfo.code;
		} else {
			if (throwable == null) {
				return 20; /** no throwable recorded */
			} else {
				if (throwable instanceof JSONException) {
					return 21;/**  can not parase the response from server */
				} else {
					return 40;/**  other error */
				}

			}
		}
	}

	public boolean isProxyError() {
		if (getErrorType() == ErrorTypes.ErrorType.ERROR_PROXY) {
			return true;
		} else {
			return false;
		}
	}

	public String getErrorMessage() {

		if (isProxyError()) {
			return errorMessage;
		} else if (statusCode != 200) {
			ErrorInfo errorInfo = toErrorInfo(throwable);
			return errorInfo.message;
		} else {
			// With status 200 and no proxy code, the message is the throwable's stack text, or ""
			// when there is none.
			return stackTraceToString(throwable);
		}

	}

	@Override
	public String toString() {
		StringBuffer string = new StringBuffer();
		string.append("request[" + request.getUrl() + "] error，");
		// Any status of 200 prints the proxy code and message, even when errorCode is still the
		// sentinel.
		if (statusCode != 200) {
			string.append("HttpStatusCode[" + statusCode + "]-");
		} else {
			string.append("ProxyErrorCode[" + errorCode + "]-" + "ProxyErrorMessage[" + errorMessage + "]-");
		}
		string.append("\r\n" + stackTraceToString(throwable));

		return string.toString();
	}

	private static final class ErrorInfo {
		public int code;
		public String message;

		public ErrorInfo(int errorCode, String errorMessage) {
			this.code = errorCode;
			this.message = errorMessage;
		}
	}

}
