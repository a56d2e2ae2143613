/*
 * Name and count pair sent as a single key-value by MtaClient.reportErrorCount; equality needs
 * both fields to match, and name must be non-null for equals and hashCode.
 */
package com.fenvolin.lib.monitor;

/**
 * 对应错误次数Entry
 */
public class ErrorEntry {
	
	public String name;
	
	public int count;

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof ErrorEntry) {
			ErrorEntry entry = (ErrorEntry) o;
			if (name.equals(entry.name) && count == entry.count) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return name.hashCode() + count;
	}
}
