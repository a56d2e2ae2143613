/*
 * Checked base exception for the network layer, built from nothing, a message or a cause.
 */
package com.fenvolin.net.error;

public class NetException extends Exception {
	public NetException() {  
		super();  
	}  

	public NetException(String detailMessage) {  
		super(detailMessage);  
	}  

	public NetException(Throwable throwable) {  
		super(throwable);  
	}  
}
