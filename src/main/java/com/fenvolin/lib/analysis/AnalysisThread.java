package com.fenvolin.lib.analysis;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

/**
 * Worker thread for analysis tasks, fed by {@link #post}.
 * It quits after 5 minutes without posted work.
 */
class AnalysisThread {

    private static AnalysisThread instance = null;
    private Looper looper;
    private static long lastActivity = 0L;
    private IdleHandler handler;
    private static Context appContext;
    private static final Logger LOG = LoggerRegistry.getLogger("analysis");

    private AnalysisThread(Context context) {
    	AnalysisThread.appContext = context;
    	HandlerThread thread = new HandlerThread("analysis");
        thread.start();
        
        looper = thread.getLooper();
        // start a handler ,the handler thread will be managed in a single thread.
        handler = new IdleHandler(looper);
        // setup Idle periods check task .
        this.handler.sendEmptyMessageDelayed(100, 15 * 1000);
    }

    /**
     * Obtain a single instance of handler working under {@link AnalysisThread}.
     * 
     * @param context
     *            The context of the caller.
     * @return A instance of handler
     */
    public static synchronized AnalysisThread getInstance(Context context) {
        if (instance == null) {
            instance = new AnalysisThread(context);
        }
        return instance;
    }

    // handler for the periodic idle check
	private class IdleHandler extends Handler {
		
		public IdleHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // check whether status in idle , or start next loop check
				checkIdle();
				break;
			}
		}
	}
	
	/**
	 * Quits after 5 minutes of idle state, otherwise schedules the next check.
	 */
	private void checkIdle() {
		synchronized (AnalysisThread.class) {
		if(lastActivity == 0L){ // nothing has been posted yet
			this.handler.sendEmptyMessageDelayed(100, 15 * 1000);
		}else if (System.currentTimeMillis() - lastActivity > 5 * 60 * 1000) {
			instance.quit();
		} else {
			this.handler.sendEmptyMessageDelayed(100, 15 * 1000);
			// store and collect  user behaviors
			UserLogStore store =  UserLogStore.getInstance(appContext);
			// notify store do some task .
			store.reportLogs(); 
			LOG.debug("check analysis thread IDLE");
		}
		}
	}


    /**
     * Worker quit as all job finished.
     */
    private void quit(){
    	this.handler.removeMessages(100);
        looper.quit();
        looper = null;
        handler = null;
    	instance = null;
    	lastActivity = 0L;
    	// request a report of the stored logs
    	UserLogStore store =  UserLogStore.getInstance(appContext);
        store.requestReport();
        LOG.debug("analysis thread quit");
    }

    /**
     * Queues the job to be run on the worker thread.
     * 
     * @param r
     *            The job to be queued.
     */
    public void post(Runnable r) {
        synchronized (AnalysisThread.class) {
            if (instance == null) {
                instance = new AnalysisThread(appContext);
            }
            instance.handler.post(r);
            lastActivity = System.currentTimeMillis();
        }
    }
    /**
     * @return true if handler really stopped .
     */
    public boolean isStopped() {
		return this.handler == null;
	}
}
