/*
 * Drives the once-per-second resend countdown on SetPasswordActivity. It shares the activity's
 * countdown field and re-posts message 0 through the activity's countdownHandler until the count
 * runs out.
 */
package com.elvevik.gou;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SetPasswordCountdownHandler extends Handler {

    final SetPasswordActivity activity;

    SetPasswordCountdownHandler(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.resendView.setText("（" + this.activity.countdown + "s）后可重新获取");
        this.activity.countdown -= 1;
        // Display happens before the decrement, so a start of 60 shows 60 through 0. The following
        // tick hits -1, enabling the resend button and hiding the label.
        if (this.activity.countdown < 0) {
            this.activity.resendButton.setEnabled(true);
            this.activity.resendView.setVisibility(View.GONE);
        } else {
            this.activity.countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
