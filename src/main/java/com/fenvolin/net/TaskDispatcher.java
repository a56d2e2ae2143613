/*
 * Tracks pending RequestTasks in a static map keyed by request cache key and submits new tasks to
 * an executor. A duplicate is folded into the already pending task when that task reports
 * canMerge() false. Requests whose URL starts with context_ get a priority that grows each time
 * that URL changes. removeTask clears entries and resets this counter once nothing is pending.
 */
package com.fenvolin.net;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.request.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 分发任务
 * 
 */
class TaskDispatcher {
	private Executor executor;
    private static final Map<String, RequestTask> tasks = new HashMap<String, RequestTask>();
    private static Logger logger = Logger.getLogger("net");
    private static ContextTag lastContext = null;
    
    private static class ContextTag {
    	public String key;
    	public int count = 0;
    }
    
    /**
     * @param executor 执行任务的线程池
     */
    public TaskDispatcher(Executor executor) {
        this.executor = executor;
    }
    
    /**
     * 从队列中清除任务
     */
    public static void removeTask(RequestTask task) {
    	synchronized (tasks) {
			RequestTask t = tasks.remove(
	                task.getRequest().getCacheKey());
			
			if (tasks.size() == 0) {
				// Resetting here restarts the context_ priority sequence once every pending task
				// has been removed.
				lastContext = null;
			}
			
			if (t != null) {
				logger.verbose("had removed a task，prior："
						+ task.getRequest().getPriority() + " total task size："
						+ tasks.size());
			}
		}
    }
    
    private static void attachContext(RequestTask task) {
    	if (task.getRequest() != null && !TextUtils.isEmpty(task.getRequest().getRequestUrl()) &&
    			task.getRequest().getRequestUrl().startsWith("context_")) {
    		// The first context_ request only creates a tag with a null key and count 0, leaving
    		// its own priority unchanged. Trace: context_a next gives count 1, key context_a and
    		// priority 1; context_a again keeps priority 1; context_b then gives count 2 and
    		// priority 2.
    		if (lastContext == null) {
    			lastContext = new ContextTag();
    		} else {
    			String current = task.getRequest().getRequestUrl();
    			if (!current.equals(lastContext.key)) {
    				int after = lastContext.count + 1;
    				lastContext = new ContextTag();
    				lastContext.count = after;
    				lastContext.key = current;
    			}
    			
    			task.getRequest().setPriority(lastContext.count);
    		}
    	}
    }

    /**
     * 提交任务
     */
    public void submit(RequestTask task) {
        Request request = task.getRequest();
        if (request != null) {
            RequestTask requestTask = null;
            synchronized (tasks) {
                String hashKey = request.getCacheKey();
                requestTask = this.tasks.get(hashKey);
                // Only the first task under a key is recorded. A later one is either merged or,
                // when canMerge() is true, run without replacing the map entry.
                if (requestTask == null) {
                    this.tasks.put(hashKey, task);
                }
            }

            if (requestTask != null) {
                if (!requestTask.canMerge()) {
                    // 如果相同的request存在，合并同样的请求
                    requestTask.mergeWith(task);
                    logger.debug("there are repetitive tasks");
                    return;
                }
            }
            
            // 设置 context 优先级
            attachContext(task);

            // 提交给线程池执行
            executor.execute(task);
            logger.verbose("had added a task to perform，prior："+request.getPriority()+" total task size："+this.tasks.size());
        }
    }


}
