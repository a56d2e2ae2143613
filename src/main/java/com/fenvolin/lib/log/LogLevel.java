/*
 * Five named levels with values 1 to 5 in ascending severity, plus a name-to-level table filled
 * once when the class loads.
 */
package com.fenvolin.lib.log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Logger的级别
 */
public class LogLevel implements Serializable {

	public final static LogLevel VERBOSE = new LogLevel("VERBOSE", 1);
	public final static LogLevel DEBUG = new LogLevel("DEBUG", 2);
	public final static LogLevel INFO = new LogLevel("INFO", 3);
	public final static LogLevel WARN = new LogLevel("WARN", 4);
	public final static LogLevel ERROR = new LogLevel("ERROR", 5);
    
	private static Map<String, LogLevel> levelsByName = new HashMap<String, LogLevel>();
	
	static {
		levelsByName.put("VERBOSE", VERBOSE);
		levelsByName.put("DEBUG", DEBUG);
		levelsByName.put("INFO", INFO);
		levelsByName.put("WARN", WARN);
		levelsByName.put("ERROR", ERROR);
	}
	
	private String name = null;

	private int value;

	public LogLevel(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Equality needs both the name and the value to match, so new LogLevel("DEBUG", 2) equals
	 * DEBUG, but new LogLevel("DEBUG", 3) does not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LogLevel) {
			LogLevel level = (LogLevel) obj;
			return (level.name.equals(name) && level.value == value);
		}
		return false;
	}
	
	/**
	 * Hashing the name alone stays consistent with equals, because equal levels always share a
	 * name.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
