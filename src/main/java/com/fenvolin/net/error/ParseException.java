/*
 * NetException subtype that wraps a cause and adds no other state.
 */
package com.fenvolin.net.error;

public class ParseException extends NetException {
	public ParseException(Throwable throwable) {  
		super(throwable);  
	}  
}
