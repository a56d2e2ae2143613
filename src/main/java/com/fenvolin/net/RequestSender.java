/*
 * Entry point for running a Request. It wraps the request and its handler in a RequestTask and
 * passes the task to a TaskDispatcher, which deduplicates by cache key, then returns a
 * RequestHandle for the task. Callers choose a thread pool by priority or pass their own Executor.
 * executeAsync skips the dispatcher entirely.
 */
package com.fenvolin.net;

import android.os.Build;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.handler.ResponseHandler;
import com.fenvolin.net.request.Request;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * 网络操作发送器
 * 
 */
public final class RequestSender {

    private static Logger logger = Logger.getLogger("net");

    static Fetcher createTransport() {
        Fetcher transport;
        // SDK level 9 and above use HttpURLConnection; older levels use the Apache client.
        if (Build.VERSION.SDK_INT >= 9) {
            transport = new UrlConnectionFetcher();
        } else {
            transport = new HttpClientFetcher();
        }
        return transport;
    }

    /**
     * 执行一个请求，异步返回结果
     */
    public static RequestHandle execute(Request request, ResponseHandler handler) {
        return execute(request, handler, 0);
    }

    /**
     * 执行一个请求，异步返回结果
     */
    public static RequestHandle execute(Request request, ResponseHandler handler, int priority) {
        return execute(request, handler, getExecutor(priority));
    }

    /**
     * 执行一个请求，异步返回结果
     */
    public static RequestHandle execute(Request request, ResponseHandler handler, Executor executor) {
        if (request == null) {
            throw new RuntimeException("reuqest is null");
        }
        RequestTask task = new RequestTask(request, handler);

        // A new dispatcher per call is enough, because the map of pending tasks it checks is
        // static and shared by all dispatchers.
        TaskDispatcher dispatcher = new TaskDispatcher(executor);
        dispatcher.submit(task);

        return new RequestHandle(task);
    }

    private static Executor getExecutor(int priority) {
        ExecutorService requestExecutor;
        // Priority 1 selects priorityExecutor; 0 and every other value fall back to ioExecutor.
        switch (priority) {
            case 0:
                requestExecutor = ThreadPools.ioExecutor;
                break;
            case 1:
                requestExecutor = ThreadPools.priorityExecutor;
                break;
            default:
                requestExecutor = ThreadPools.ioExecutor;
                break;
        }
        return requestExecutor;
    }

    /**
     * 直接执行一个请求，不经过任务分发
     */
    public static void executeAsync(Request request, ResponseHandler handler) {
        // Started directly, so this task is never checked against pending duplicates and never
        // placed on a pool.
        RequestTask restTaskAsync = new RequestTask(request, handler);
        restTaskAsync.start();
    }

}
