/*
 * NetException subtype that wraps a cause and adds no other state.
 */
package com.fenvolin.net.error;

public class ConnectionException extends NetException{
	public ConnectionException(Throwable throwable) {  
		super(throwable);  
	}  
}
