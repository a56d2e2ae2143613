/*
 * Priority queue that refuses new elements once it holds capacity items. PriorityBlockingQueue on
 * its own grows without limit, so offer checks the size under its own lock before inserting.
 */
package com.fenvolin.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 优先级队列，可设置容量
 * 
 */
public class BoundedPriorityQueue<E> extends PriorityBlockingQueue<E> {

	private volatile int capacity;

	private ReentrantLock lock;

	/**
	 * 构造函数
	 */
	public BoundedPriorityQueue(int capacity, Comparator<? super E> comparator) {
		super(capacity, comparator);
		this.capacity = capacity;
		this.lock = new ReentrantLock();
	}

	@Override
	public boolean add(E obj) {
		// PriorityBlockingQueue.add delegates to offer, so this also returns false when the queue
		// is full.
		return super.add(obj);
	}

	/**
	 * 重写offer方法，队列已满时不加入
	 */
	@Override
	public boolean offer(E request) {
		try {
			if (lock != null) {
				lock.lock();
			}
			if (size() >= capacity) {
				return false;
			}
			return super.offer(request);
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}
	}

	/**
	 * 返回该队列还可容纳的元素数量
	 * 
	 */
	@Override
	public int remainingCapacity() {
		// For example, capacity 10 with 3 items queued gives 7.
		return capacity - size();
	}
}
