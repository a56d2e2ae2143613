/*
 * Serializable record of one log call, filled by Logger.createEvent and handed to appenders
 * directly or through the background writer.
 */
package com.fenvolin.lib.log;

import java.io.Serializable;

/**
 * 描述一条log信息
 */
public class LogEvent implements Serializable {

	public String loggerName;
	
	public LogLevel level;
	
	public String className;

	public String message;

	public String threadName;

	public long timeMillis;

	public StackLocation location;
	
    public boolean hasStackTrace() {
    	
    	// True only when a throwable is attached and its trace has more than three frames.
    	if (location != null && location.throwable != null
    			&& location.throwable.getStackTrace().length > 3) {
    		return true;
    	}
    	return false;
    }

}
