/*
 * Worker-thread body for DownloadTask.start2: it downloads, sends message 100 to install on
 * success, and then prunes old APKs in every case.
 */
package com.elvevik.gou.helper;

class DownloadRunnable implements Runnable {

    final DownloadTask task;

    DownloadRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.downloadApk(task.url)) {
            task.handler.sendEmptyMessage(100);
        }
        task.cleanDownloadDir();
    }
}
