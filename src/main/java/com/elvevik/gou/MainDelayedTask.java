/*
 * Runnable that calls showGprsTip on the given MainActivity when it runs.
 */
package com.elvevik.gou;

class MainDelayedTask implements Runnable {
    final MainActivity activity;

    MainDelayedTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showGprsTip();
    }
}
