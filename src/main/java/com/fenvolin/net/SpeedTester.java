/*
 * Throttled, once-per-host reporting of request targets to Monitor. testSpeed ignores the first
 * six calls, then reduces a URL to its host and port and skips pairs already seen in this process.
 * New pairs go to scheduleSpeedTest, which queues a SpeedTestTask on a single background thread
 * only when Monitor is ready and a network is available.
 */
package com.fenvolin.net;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.ErrorEntry;
import com.fenvolin.lib.monitor.Monitor;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 测速器
 */
class SpeedTester {
    
    static Logger logger = Logger.getLogger("net");
    
    /*测速器采用一个单线程池执行测速任务*/
    private static ExecutorService speedTestExecutor = Executors.newSingleThreadExecutor();
    
    /*已经测试过的测速的主机,在进程期间将不再会测试速度*/
    private static Set<ErrorEntry> testedHosts = Collections.synchronizedSet(new HashSet<ErrorEntry>());

    private static int  requestCount = 0;
    /**
     * 测试指定URL地址所处主机的连接速度
     * @param url
     */
    public static void testSpeed(Context context, String url) {
        if(context == null || !Monitor.isReady()) {
            return;
        }

        // The first six calls that get past the check above return here, and the counter is never
        // reset, so every later call goes on.
        requestCount++;
        if(requestCount < 7) {
            return;
        }

        try {
            URL u = new URL(url);
            String host = u.getHost();
            if(TextUtils.isEmpty(url)) {
                return;
            }
            int port = u.getPort();
            // getPort is -1 when the URL has no explicit port, so the protocol default is used,
            // e.g. 80 for http.
            if(port == -1) {
                port = u.getDefaultPort();
            }

            if(port <= 0) {
                return;
            }
            ErrorEntry entry = new ErrorEntry();
            entry.name = host;
            entry.count = port;

            if(testedHosts.contains(entry)) {
                return;
            }
            // The pair is recorded before scheduling, so it is not retried even if
            // scheduleSpeedTest returns early.
            testedHosts.add(entry);

            scheduleSpeedTest(entry);
        }catch (Exception e) {
        }
    }

    /**
     * 为测试连接速度计划测试任务
     * @param entry
     */
    private static void scheduleSpeedTest(ErrorEntry entry) {
        if(!Monitor.isReady() || !NetworkUtils.isNetworkAvailable(NetContext.getContext())) {
            return;
        }

        speedTestExecutor.execute(new SpeedTestTask(entry));
    }
}
