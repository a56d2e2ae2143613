/*
 * Sizing and building blocks for the executors in ThreadPools. Core size, maximum size and queue
 * capacity are derived in turn from the processor count and a PoolType, each step calling the one
 * before. Threads come from a factory that names them and runs them at background priority, and
 * queued work is ordered by TaskPriorityComparator.
 */
package com.fenvolin.net;

import android.os.Process;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池配置信息,包括用于创建不同应用类型的工作队列,不同类型及容量的线程池
 */
class ThreadPoolConfig {
    
    enum PoolType {
        
        IO_BUSY,       //i/o密度高
        COMPUTE_BUSY;  //CPU计算密度高
    }  
    
    /**
     * 获取核心线程池数量
     * @param type
     * @return
     */
    public static int getCorePoolSize(PoolType type) {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // A single-core device counts as two here, so IO_BUSY gets 6 core threads and COMPUTE_BUSY
        // gets 3.
        availableProcessors = availableProcessors <= 1 ? 2 : availableProcessors;
        int size = 0;
        switch(type) {
            case IO_BUSY:
                size = 3 * availableProcessors;
                break;
            case COMPUTE_BUSY:
                size = availableProcessors + 1;
                break;
            default:
                break;
        }
        return size;
    }
    
    /**
     * 创建sdk的线程池工厂
     * @return
     */
    public static ThreadFactory createThreadFactory() {
        return new NamedThreadFactory();
    }

    /**
     * 获取线程池最大线程数
     * @param  type
     * @return 线程池最大线程数
     */
    public static int getMaxPoolSize(PoolType type) {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        int size = getCorePoolSize(type);
        
        switch(type) {
            case IO_BUSY:
                // Scales the core size using the raw processor count: with 4 cores IO_BUSY gives
                // 12 core and 24 max threads; with 1 core it gives 6 and 18. COMPUTE_BUSY keeps
                // max equal to core.
                size = availableProcessors <= 2 ? size * 3 : size * 2;
                break;
            case COMPUTE_BUSY:
            break;
            default:
                size = 0;
            break;
        }
        return size;
    }
    
    /**
     * 创建工作队列,采用有界的优先级队列
     * @param type
     * @return 返回阻塞队列
     */
    public static <E> BlockingQueue<E> createWorkQueue(PoolType type) {
        int size = getMaxPoolSize(type);
        switch(type) {
            case IO_BUSY:
                // IO_BUSY capacity is a sixth of the max size, e.g. 24 / 6 = 4 with 4 cores or 18
                // / 6 = 3 with 1 core.
                size = size / 6;
                break;
            case COMPUTE_BUSY:
                size = Integer.MAX_VALUE;
                break;
            default:
                size = 0;
                break;
        }
        return new BoundedPriorityQueue<E>(size, new TaskPriorityComparator<E>());
    }
    
    /**
     *  创建线程池的线程工厂
     *
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadId = new AtomicInteger(1);
        private final String namePrefix = "business_thread";
        private final ThreadGroup group;

        private NamedThreadFactory() {
            group = Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names run business_thread1, business_thread2 and so on; the atomic counter keeps
            // them unique across threads.
            Thread thread = new NamedThread(group, r, namePrefix + threadId.getAndIncrement());
            // New threads inherit the creator's daemon flag, so it is cleared to keep workers from
            // being daemon threads.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }

        private static class NamedThread extends Thread {

            public NamedThread(ThreadGroup group, Runnable r, String name) {
                super(group, r, name);
            }

            @Override
            public void run() {
                // setThreadPriority applies to the calling thread, so it must run inside the new
                // thread before the task starts.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }
    }
    
    /**
     * 任务比较器
     */
    public static class TaskPriorityComparator<T> implements Comparator<T> {

        /**
         * Orders Task instances ahead of any other element; two non-Task elements compare equal.
         */
        @Override
        public int compare(T lhs, T rhs) {
            int ret = 0;
            if(lhs instanceof Task || rhs instanceof Task) {
                if(lhs instanceof Task && !(rhs instanceof Task)) {
                    ret = -1;
                }else if(rhs instanceof Task && !(lhs instanceof Task)) {
                    ret = 1;
                }else if(lhs instanceof Task && rhs instanceof Task) {
                    Task task1 = (Task) lhs;
                    Task task2 = (Task) rhs;
                    // Higher request priority sorts first: priorities 5 and 3 give 3 - 5 = -2,
                    // placing the priority-5 task ahead. Equal priorities fall back to the lower
                    // request id first.
                    ret = task2.getRequest().getPriority() - task1.getRequest().getPriority();
                    if(ret == 0) {
                        if (task1.getRequest() != null && task2.getRequest() != null) {
                            ret = task1.getRequest().getRequestId() - task2.getRequest().getRequestId();
                        }
                    }
                }
            }
            return ret;
        }

    }

}
