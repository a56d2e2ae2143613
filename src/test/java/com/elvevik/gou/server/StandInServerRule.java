package com.elvevik.gou.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.request.AdRequest;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in server on a free loopback port for each test and makes it the JVM's HTTP
 * proxy, so the app's own host names reach it. At the end it lets the app's requests and image
 * loads of the test finish while the server still answers, so that none of them posts its result
 * to the main thread of the next test.
 */
public class StandInServerRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(StandInServer.defaultDataFile());
        int port = server.start(0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        // a new process has no ads in memory; a main screen that a test left open keeps them
        AdRequest.ads = null;
    }

    @Override
    protected void after() {
        // bounded, so a task that never ends only makes the test slower
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            } while (appBusy() && System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Whether a pool of the app's requests or image loads still runs or holds a task. */
    private static boolean appBusy() {
        TaskExecutor images = TaskExecutor.getInstance();
        Class<?> requests = ReflectionHelpers.loadClass(StandInServerRule.class.getClassLoader(), "com.fenvolin.net.ThreadPools");
        for (Object pool : new Object[] {ReflectionHelpers.getStaticField(requests, "ioExecutor"),
                ReflectionHelpers.getStaticField(requests, "priorityExecutor"),
                ReflectionHelpers.getField(images, "priorityExecutor"), ReflectionHelpers.getField(images, "defaultExecutor"),
                ReflectionHelpers.getField(images, "singleExecutor")}) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public StandInServer server() {
        return server;
    }
}
