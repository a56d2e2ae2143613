/*
 * NetException subtype that wraps a cause and adds no other state.
 */
package com.fenvolin.net.error;

public class ServerException extends NetException {
	public ServerException(Throwable throwable) {  
		super(throwable);  
	}  
}
