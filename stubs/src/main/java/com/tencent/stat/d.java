// Stand-in for the Tencent MTA SDK's app-monitor record (shrunk name d): takes the values and reports nothing.
package com.tencent.stat;

public class d {

    public d(String interfaceName) {
    }

    public void a(long startTime) {
    }

    public void a(int resultCode) {
    }

    public void b(long endTime) {
    }

    public void b(int retryCount) {
    }

    public void c(long size) {
    }
}
