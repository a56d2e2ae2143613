/*
 * Builds the two shared executors once, at class load. ioExecutor takes its sizes and bounded
 * priority queue from ThreadPoolConfig for IO_BUSY and its named background threads from the
 * config factory. priorityExecutor runs a fixed four threads over a PriorityBlockingQueue ordered
 * by TaskPriorityComparator. Both keep idle threads for 10 seconds and, when rejecting work, drop
 * the queue's head and retry.
 */
package com.fenvolin.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定义请求的线程池,提供两个
 */
class ThreadPools {
    
	/*IO线程池*/
    public static ExecutorService ioExecutor;
    
    /*按优先级执行的线程池*/
    public static ExecutorService priorityExecutor;
    
    static {
    	// IO线程池
        BlockingQueue<Runnable> workQueueInstance = ThreadPoolConfig.createWorkQueue(ThreadPoolConfig.PoolType.IO_BUSY);
        ioExecutor =new ThreadPoolExecutor(ThreadPoolConfig.getCorePoolSize(ThreadPoolConfig.PoolType.IO_BUSY), 
                ThreadPoolConfig.getMaxPoolSize(ThreadPoolConfig.PoolType.IO_BUSY), 
                10L, TimeUnit.SECONDS, 
                workQueueInstance,
                ThreadPoolConfig.createThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        priorityExecutor = new ThreadPoolExecutor(4, 4, 10L, 
                TimeUnit.SECONDS, 
                new PriorityBlockingQueue<Runnable>(60, new ThreadPoolConfig.TaskPriorityComparator()),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

}
