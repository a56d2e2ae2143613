/*
 * Size-capped recycler of byte arrays. Released buffers sit in two lists, one in release order for
 * evicting the oldest and one sorted by length for finding the smallest fit, while totalSize
 * tracks the bytes held. Both public methods synchronize on the pool.
 */
package com.fenvolin.net.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class ByteArrayPool {
	private List<byte[]> recentBuffers = new LinkedList<byte[]>();
	private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);
	private int totalSize = 0;
	private final int maxSize;

	public ByteArrayPool(int maxSize) {
		this.maxSize = maxSize;
	}

	protected static final Comparator<byte[]> sizeComparator = new ByteArraySizeComparator();

	private synchronized void trimBuffers() {
		while (totalSize > maxSize) {
			byte[] buffer = recentBuffers.remove(0);
			sortedBuffers.remove(buffer);
			totalSize -= buffer.length;
		}
	}

	public synchronized void release(byte[] buffer) {
		// Null buffers and buffers larger than maxSize are dropped rather than pooled.
		if (buffer != null && buffer.length <= maxSize) {
			recentBuffers.add(buffer);
			int pos = Collections.binarySearch(sortedBuffers, buffer,
					sizeComparator);
			// A miss returns -(insertion point) - 1, e.g. -3 becomes index 2.
			if (pos < 0) {
				pos = -pos - 1;
			}
			sortedBuffers.add(pos, buffer);
			totalSize += buffer.length;
			trimBuffers();
		}
	}

	public synchronized byte[] acquire(int length) {
		byte[] buffer = null;
		// The list is ascending, so the first long-enough buffer is the smallest; it may be longer
		// than the length requested.
		for (int x = 0; x < sortedBuffers.size(); x++) {
			buffer = sortedBuffers.get(x);
			if (buffer.length >= length) {
				totalSize -= buffer.length;
				sortedBuffers.remove(x);
				recentBuffers.remove(buffer);
				return buffer;
			}
		}
		return new byte[length];
	}
}
