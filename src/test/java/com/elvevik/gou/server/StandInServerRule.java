package com.elvevik.gou.server;

import java.net.InetAddress;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server on a free loopback port for each test and makes it the JVM's HTTP
 * proxy, so the app's own host names reach it.
 */
public class StandInServerRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(StandInServer.defaultDataFile());
        int port = server.start(0);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public StandInServer server() {
        return server;
    }
}
