/*
 * Drives a once-per-second resend countdown on RegisterForPadActivity, using the activity's
 * countdown field as shared state and re-posting message 0 through the activity's
 * countdownHandler.
 */
package com.elvevik.gou;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CountdownHandler extends Handler {

    final RegisterForPadActivity activity;

    CountdownHandler(RegisterForPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.resendTextView.setText("（" + activity.countdown + "s）后可重新获取");
        activity.countdown -= 1;
        // The counter drops after it is shown, so a start of 60 displays 60 down to 0. The next
        // tick reaches -1, which re-enables the resend button and hides the label.
        if (activity.countdown < 0) {
            activity.resendButton.setEnabled(true);
            activity.resendTextView.setVisibility(View.GONE);
        } else {
            activity.countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
