/*
 * Caller position copied from one stack frame, together with the throwable passed to the log call,
 * which may be null. The no-arg constructor leaves every field at its default.
 */
package com.fenvolin.lib.log;

import java.io.Serializable;

/**
 * 代码位置
 */
public class StackLocation implements Serializable {

	public String className;

	public String methodName;

	public int lineNumber;

	public String fileName;

	public Throwable throwable;

	public StackLocation() {
	}

	public StackLocation(StackTraceElement stackTraceElement, Throwable t) {
		className = stackTraceElement.getClassName();
		methodName = stackTraceElement.getMethodName();
		lineNumber = stackTraceElement.getLineNumber();
		fileName = stackTraceElement.getFileName();
		throwable = t;
	}
}
