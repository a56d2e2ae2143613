/*
 * Holds three fixed-size thread pools: a priority pool of 3 threads whose queue holds 50 tasks
 * ordered by TaskComparator, a default pool of 5 threads, and a single-thread pool, the last two
 * each with a 60-slot FIFO queue. A submitted PriorityTask is routed by its getPoolType, and any
 * other Runnable goes to the default pool. Queued tasks can be cancelled or re-prioritised by
 * matching their type strings. The instance is created lazily on the first getInstance call.
 */
package com.elvevik.gou.cache;

import android.content.Context;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.fenvolin.net.BoundedPriorityQueue;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final Logger LOG = LoggerFactory.getLogger("threadpool");
    private ThreadPoolExecutor priorityExecutor;
    private ThreadPoolExecutor defaultExecutor;
    private ThreadPoolExecutor singleExecutor;
    private static TaskExecutor instance = null;

    /**
     * Core and maximum sizes are equal, so the 1-second keep-alive never shrinks a pool. When a
     * queue is full, DiscardOldestPolicy polls one queued task away and retries the submission.
     */
    private TaskExecutor() {
        TaskComparator comparator = new TaskComparator();
        priorityExecutor = new ThreadPoolExecutor(
                3, 3, 1, TimeUnit.SECONDS,
                new BoundedPriorityQueue<Runnable>(50, comparator),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        defaultExecutor = new ThreadPoolExecutor(
                5, 5, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(60),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        singleExecutor = new ThreadPoolExecutor(
                1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(60),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Builds the instance on the first call, and every later call returns that same object.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    // pool types: 1 = priority pool, 2 = single-thread pool, 3 = default pool
    private ThreadPoolExecutor getExecutor(int poolType) {
        ThreadPoolExecutor executor = defaultExecutor;
        switch (poolType) {
            case 1:
                executor = priorityExecutor;
                break;
            case 2:
                executor = singleExecutor;
                break;
            case 3:
                executor = defaultExecutor;
                break;
            default:
                break;
        }
        return executor;
    }

    /**
     * Removes queued PriorityTasks whose type starts with the context's simple class name, the
     * same prefix CacheUtil.makeKey puts on keys. Tasks already running are not affected, and
     * errors are logged rather than thrown.
     */
    public void cancelTasksForContext(Context context, int poolType) {
        String cls = context.getClass().getSimpleName();
        try {
            ThreadPoolExecutor executor = getExecutor(poolType);
            BlockingQueue<Runnable> queue = executor.getQueue();
            if (queue != null) {
                for (Runnable task : queue) {
                    if (task instanceof PriorityTask) {
                        PriorityTask mTask = (PriorityTask) task;
                        String type = mTask.getType();
                        boolean mCanCancel = type != null && type.startsWith(cls);
                        if (mCanCancel) {
                            boolean result = executor.remove(task);
                            LOG.verbose("has removed a task for type:[" + type + "]，result：" + result);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.exception("cancel task error", e);
        }
    }

    /**
     * Only the priority pool is scanned. indexOf > 0 requires the match to appear after the first
     * character. Example: type "Home_banner" with "banner" gives 5 and the task is removed, while
     * "banner_x" gives 0 and is kept.
     */
    public void cancelTasksByType(Context context, List<String> types) {
        if (types == null || types.size() == 0) {
            return;
        }
        BlockingQueue<Runnable> queue = priorityExecutor.getQueue();
        if (queue != null) {
            for (Runnable task : queue) {
                if (task instanceof PriorityTask) {
                    PriorityTask mTask = (PriorityTask) task;
                    String type = mTask.getType();
                    for (int i = 0; i < types.size(); i++) {
                        if (type != null && type.indexOf(types.get(i)) > 0) {
                            boolean result = priorityExecutor.remove(task);
                            LOG.verbose("has removed a task for type:[" + type + "]，result：" + result);
                        }
                    }
                }
            }
        }
    }

    public void execute(Runnable command) {
        executeWithDedup(command, false);
    }

    /**
     * With dedup on, a LinkedBlockingQueue removes the first queued task for which command.equals
     * returns true. For a PriorityTask that is a task with the same non-empty type, so the new
     * submission replaces it.
     */
    public void executeWithDedup(Runnable command, boolean dedup) {
        if (dedup) {
            boolean result = getExecutorFor(command).remove(command);
            if (result) {
                LOG.verbose("has removed the repeat task");
            }
        }
        getExecutorFor(command).execute(command);
    }

    /**
     * Uses the same indexOf > 0 match as cancelTasksByType. The new value changes the outcome of
     * TaskComparator's later comparisons of that task.
     */
    public void adjustPriority(List<String> types, int newPrior) {
        if (types == null || types.size() == 0) {
            return;
        }
        BlockingQueue<Runnable> queue = priorityExecutor.getQueue();
        if (queue != null) {
            for (Runnable task : queue) {
                if (task instanceof PriorityTask) {
                    String type = ((PriorityTask) task).getType();
                    for (int i = 0; i < types.size(); i++) {
                        if (type != null && type.indexOf(types.get(i)) > 0) {
                            ((PriorityTask) task).setPriority(newPrior);
                            LOG.debug("has adjusted the task prior:" + newPrior);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain Runnables such as CleanupTask, ClearTask and TransferTask always land in the default
     * pool.
     */
    public ThreadPoolExecutor getExecutorFor(Runnable command) {
        ThreadPoolExecutor executor = defaultExecutor;
        if (command instanceof PriorityTask) {
            executor = getExecutor(((PriorityTask) command).getPoolType());
        }
        return executor;
    }

    /**
     * Orders the priority pool's queue so that PriorityTasks come before plain Runnables, and two
     * plain Runnables compare equal.
     */
    private class TaskComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareTasks((Runnable) object1, (Runnable) object2);
        }

        public int compareTasks(Runnable task1, Runnable task2) {
            int compare = 0;
            if (task1 instanceof PriorityTask || task2 instanceof PriorityTask) {
                if (task1 instanceof PriorityTask && !(task2 instanceof PriorityTask)) {
                    compare = -1;
                } else {
                    if (task2 instanceof PriorityTask && !(task1 instanceof PriorityTask)) {
                        compare = 1;
                    } else {
                        if (task1 instanceof PriorityTask && task2 instanceof PriorityTask) {
                            PriorityTask p_task1 = (PriorityTask) task1;
                            PriorityTask p_task2 = (PriorityTask) task2;
                            //compare by priority
                            compare = p_task2.getPriority() - p_task1.getPriority();
                            if (compare == 0) {
                                //if priority is same, compare by order
                                compare = (int) (p_task1.getOrder() - p_task2.getOrder());
                            }
                        }
                    }
                }
            }
            return compare;
        }
    }

}
