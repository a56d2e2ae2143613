/*
 * NetException subtype built from either a message or a cause.
 */
package com.fenvolin.net.error;

public class ClientException extends NetException{
	public ClientException(String detailMessage) {  
		super(detailMessage);  
	}  
	
	public ClientException(Throwable throwable) {  
		super(throwable);  
	}  
}
