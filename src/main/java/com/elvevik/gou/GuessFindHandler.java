/*
 * Handles the overlay service's messages. Message 100 fades the overlay out, and message 101
 * checks every 50 ms and removes the overlay once the app leaves the foreground.
 */
package com.elvevik.gou;

import android.os.Handler;
import android.os.Message;

import com.elvevik.gou.helper.AppUtils;

class GuessFindHandler extends Handler {

    final GuessFindService service;

    GuessFindHandler(GuessFindService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 100:
            service.fadeOutOverlay();
            break;

        case 101:
            if (!AppUtils.isAppForeground(service)) {
                service.removeOverlay();
            } else if (service.overlayView != null) {
                // Re-posts itself only while an overlay still exists, so the 50 ms polling stops
                // once the overlay is gone.
                service.handler.sendEmptyMessageDelayed(101, 50);
            }
            break;
        }
    }
}
