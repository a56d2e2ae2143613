/*
 * Holds what an HttpExecutor returns: the raw body stream with its status code, length and content
 * type. Two string flags tell HttpUtils2.entityToBytes whether to gunzip and AES-decrypt the bytes
 * it reads.
 */
package com.elvevik.gou.http;

import java.io.InputStream;

public class HttpResponse2 {

	private String contentType;
	private InputStream stream;
	private int statusCode;
	/**
	 * entityToBytes treats a negative length as unknown and then starts with a 4096-byte buffer.
	 */
	private long contentLength;
	private int retryInterval = 1000;
	/**
	 * Only the value "1" is acted on, so the default "0" leaves the body as read.
	 */
	private String encrypted = "0";
	private String compressed = "0";
	
	public InputStream getStream() {
		return stream;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	public void setStream(InputStream mInputStream) {
		this.stream = mInputStream;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}


	/**
	 * 设置response是否加密
	 * @param encrypted "1"表示加密，其他值表示不加密
	 */
	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}
	
	public long getContentLength() {
	    return this.contentLength;
	}

	/**
	 * 设置response是否为压缩数据
	 * @param isCompress "1"表示压缩数据，其他值表示不压缩
	 */
	public void setCompressed(final String isCompress) {
		this.compressed = isCompress;
	}
	
	public String isEncrypted() {
	    return encrypted;
	}
	
	public String isCompressed() {
		return compressed;
	}

	

}
