/*
 * Runnable that SpeedTester queues to report one host entry, whose count holds the port, to
 * Monitor and log it, swallowing any exception.
 */
package com.fenvolin.net;

import com.fenvolin.lib.monitor.ErrorEntry;
import com.fenvolin.lib.monitor.Monitor;

final class SpeedTestTask implements Runnable {
    
    final ErrorEntry entry;
    
    SpeedTestTask(ErrorEntry entry) {
        this.entry = entry;
    }
    
    @Override
    public void run() {
        try{
            Monitor.reportErrorCount(entry);
            SpeedTester.logger.debug("Test speed for the host[" + entry.name + ":" + entry.count + "]");
        }catch(Exception e) {
        }
    }

}
