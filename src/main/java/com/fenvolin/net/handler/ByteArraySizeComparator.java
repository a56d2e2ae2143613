/*
 * Orders byte arrays by ascending length for ByteArrayPool's sorted list; equal lengths compare
 * equal.
 */
package com.fenvolin.net.handler;

import java.util.Comparator;

final class ByteArraySizeComparator implements Comparator<byte[]> {
	public int compareBySize(final byte[] left, final byte[] right) {
		return left.length - right.length;
	}

	@Override
	public int compare(byte[] left, byte[] right) {
		return compareBySize(left, right);
	}
}
