/*
 * Runnable that restarts the frame animation on the fragment's guangImage; a null image is
 * skipped.
 */
package com.elvevik.gou.fragment;

import android.graphics.drawable.AnimationDrawable;

class PayAfterAnimTask implements Runnable {
    final PayAfterFragment fragment;

    PayAfterAnimTask(PayAfterFragment payafterfragment) {
        fragment = payafterfragment;
    }

    @Override
    public void run() {
        if (fragment.guangImage != null) {
            AnimationDrawable anim = (AnimationDrawable)fragment.guangImage.getDrawable();
            // start() would ignore a running animation, so it is stopped first to restart from
            // frame one.
            if (anim.isRunning()) {
                anim.stop();
            }
            anim.start();
        }
    }
}
