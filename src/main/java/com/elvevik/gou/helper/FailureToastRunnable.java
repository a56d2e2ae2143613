/*
 * Posted to the main thread after a failed download: shows a failure toast and, for updateType 2,
 * sends the same exit broadcast as a successful install.
 */
package com.elvevik.gou.helper;

import android.widget.Toast;

import com.elvevik.gou.application.ElveVikApplication;

class FailureToastRunnable implements Runnable {

    final DownloadTask task;

    FailureToastRunnable(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.context, "下载失败，请稍候重试", Toast.LENGTH_SHORT).show();
        if(task.updateInfo!=null && task.updateInfo.updateType == 2) {
            ElveVikApplication.sendExitBroadcast();
        }
    }
}
